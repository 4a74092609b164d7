/*
 * Shows the dealer stock screen, with a header that toggles the home drawer and a button that
 * starts a new stock entry. The entry screen is added over this one with a back-stack entry, so
 * this view stays in place underneath and Back returns to it.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;

/**
 * The drawer's dealer stock screen. Add Stock opens FragmentStockAddStock on top of it (that screen
 * pops back here when closed).
 */
public class FragmentStock extends Fragment {

    View rootView;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    Button btnAddStock;

    public FragmentStock() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_stock, container, false);

        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Dealer Stock");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActHome.drawer is static, so the header reaches the activity's drawer from
                // inside this fragment.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        btnAddStock = rootView.findViewById(R.id.btnAddStock);
        btnAddStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new stock entry needs a new signature.
                ClassGlobal.SIGNATURE_IMAGE_NAME = "";
                // SIGNATURE_IMAGE_NAME is static and filled by FragmentSignature's Save, so
                // clearing it first keeps a name saved for an earlier entry from carrying into
                // this one.
                FragmentTransaction mTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                mTransaction.add(R.id.content_frame, new FragmentStockAddStock());
                mTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // With this entry, a popBackStack from the add screen removes it and lands back
                // here.
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            }
        });

        return rootView;
    }
}
