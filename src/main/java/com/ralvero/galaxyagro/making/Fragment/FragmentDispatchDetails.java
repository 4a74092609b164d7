/*
 * Shows a list of dispatch records, each row with a product name, its ordered quantity, the
 * quantity dispatched, the quantity still remaining and a remark. The caller hands the list in
 * through getDispatchDetails. Then onCreateView inflates the layout, and init builds a
 * DispatchAdapter around that same list reference. The header image opens or closes the left
 * drawer held statically by ActHome. The adapter works out each row's remaining quantity through
 * the fragment's calculateDispatchPendingQty.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.DispatchDetailList;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;

import java.util.ArrayList;

public class FragmentDispatchDetails extends Fragment {

    View rootview;
    Context mContext;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    RecyclerView dispatchDetailsRecyclerview;
    DispatchAdapter dispatchAdapter;

    /**
     * Set only by getDispatchDetails. It must be set before onCreateView runs, because init passes
     * this reference to the adapter once, and a later call that replaces the field does not reach
     * the adapter.
     */
    ArrayList<DispatchDetailList> dispatchDetailListArrayList;
    ClassConnectionDetector cd;


    public FragmentDispatchDetails() {

    }

    /**
     * Keeps the given list by reference for init to hand to the adapter; nothing is copied or
     * shown until the view is created.
     */
    public void getDispatchDetails(ArrayList<DispatchDetailList> dispatchDetailListArrayList) {
        this.dispatchDetailListArrayList = dispatchDetailListArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_dispatch, container, false);
        // Kept so the adapter can inflate each row with the same context that inflated the
        // fragment's layout.
        mContext = inflater.getContext();
        init();
        return rootview;
    }

    private void init() {
        //---------------------Header---------------------------
        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Dispatch History Details");

        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the left drawer when it is open and opens it otherwise; this relies on
                // ActHome.drawer already being assigned.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        dispatchDetailsRecyclerview=rootview.findViewById(R.id.recyclerView);
        // The adapter shares whatever list the field holds at this moment; if that is null,
        // getItemCount reports zero rows.
        dispatchAdapter=new DispatchAdapter(mContext,dispatchDetailListArrayList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        dispatchDetailsRecyclerview.setLayoutManager(mLayoutManager);
        dispatchDetailsRecyclerview.setAdapter(dispatchAdapter);
        dispatchAdapter.notifyDataSetChanged();

    }

    /**
     * Remaining quantity is total minus dispatched: 10 ordered and 4 dispatched gives 6. No
     * clamping is applied, so 10 ordered and 12 dispatched gives -2.
     */
    private int calculateDispatchPendingQty(int fld_total_qty,int fld_total_dispatch_qty){
        return fld_total_qty-fld_total_dispatch_qty;
    }

    public class DispatchAdapter extends RecyclerView.Adapter<DispatchAdapter.DispatchClass> {
        Context context;
        ArrayList<DispatchDetailList> dispatchDetailListArrayList;

        public DispatchAdapter(Context context, ArrayList<DispatchDetailList> dispatchDetailListArrayList) {
            this.context = context;
            this.dispatchDetailListArrayList = dispatchDetailListArrayList;
        }

        @Override
        public DispatchClass onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_dispatch_details, viewGroup, false);
            return new DispatchClass(v);
        }

        @Override
        public void onBindViewHolder(final DispatchClass holder, final int position) {

            holder.tvProductName.setText(dispatchDetailListArrayList.get(position).getFld_product_name());
            holder.tvProductQty.setText(String.valueOf(dispatchDetailListArrayList.get(position).getFld_product_qty()));
            holder.tvDispatchQty.setText(String.valueOf(dispatchDetailListArrayList.get(position).getFld_actual_dispatch_qty()));
            // The product quantity serves as the total, so a row with quantity 20 and actual
            // dispatch 15 shows 5 remaining.
            int remainingQty=calculateDispatchPendingQty(dispatchDetailListArrayList.get(position).getFld_product_qty()
                    ,dispatchDetailListArrayList.get(position).getFld_actual_dispatch_qty());
            holder.tvRemainingQty.setText(String.valueOf(remainingQty));
            holder.tvRemark.setText(dispatchDetailListArrayList.get(position).getFld_remark());

        }

        @Override
        public int getItemCount() {
            // A null list yields zero items, so onBindViewHolder is never called for any position.
            return (dispatchDetailListArrayList != null) ? dispatchDetailListArrayList.size() : 0;
        }

        /**
         * Looks up the five row views once for each inflated row, so binding reuses them without
         * searching the layout again.
         */
        public class DispatchClass extends RecyclerView.ViewHolder {
            TextView tvProductName, tvProductQty, tvDispatchQty, tvRemainingQty, tvRemark;

            public DispatchClass(View view) {
                super(view);
                tvProductName = view.findViewById(R.id.tvProductName);
                tvProductQty = view.findViewById(R.id.tvProductQty);
                tvDispatchQty = view.findViewById(R.id.tvDispatchQty);
                tvRemainingQty = view.findViewById(R.id.tvRemainingQty);
                tvRemark = view.findViewById(R.id.tvRemark);

            }
        }
    }


}
