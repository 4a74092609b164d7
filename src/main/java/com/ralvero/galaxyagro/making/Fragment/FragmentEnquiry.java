/*
 * Collects a visitor's name, mobile number and message and posts them to the enquiry endpoint.
 * onCreateView binds the form and wires two listeners. The header image toggles the navigation
 * drawer. The submit button checks the fields in order before calling addEnquiry. addEnquiry reads
 * the fields again, sends them without any user id, and on success clears the form and shows the
 * server's message.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyRetrofit;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A visitor's enquiry: name, mobile number and message, sent to the office.
 */
public class FragmentEnquiry extends Fragment {

    View rootView;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    EditText etName, etMobile, etMessage;
    Button btnSubmit;
    /**
     * Created once per view and used at each submit, so connectivity is checked when the button is
     * tapped, not when the screen opens.
     */
    ClassConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_enquiry, container, false);
        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        etName = rootView.findViewById(R.id.etName);
        etMobile = rootView.findViewById(R.id.etMobile);
        etMessage = rootView.findViewById(R.id.etMessage);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        cd = new ClassConnectionDetector(getActivity());
        tvHeaderText.setText("Enquiry");

        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the static ActHome.drawer, which must be set before the header is tapped.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run name, then mobile, then message, and the first blank one stops
                // with its own warning. Trimming means spaces alone count as blank, so "  " fails.
                // Connectivity is checked only after all three pass.
                if (etName.getText().toString().trim().isEmpty()) {
                    ClassGlobal.showWarningDialog(getActivity(), "Please enter your name", null);
                } else if (etMobile.getText().toString().trim().isEmpty()) {
                    ClassGlobal.showWarningDialog(getActivity(), "Please enter your mobile number", null);
                } else if (etMessage.getText().toString().trim().isEmpty()) {
                    ClassGlobal.showWarningDialog(getActivity(), "Please enter your enquiry", null);
                } else if (cd.isConnectingToInternet()) {
                    addEnquiry();
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }

    private void addEnquiry() {
        // The dialog comes from ClassGlobal.showProgressDialog, and both callbacks dismiss it.
        final ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), "Sending Enquiry..!");
        HashMap<String, String> hashMap = new HashMap<>();
        // The values are trimmed again here, so what is sent matches what was validated.
        hashMap.put("name", etName.getText().toString().trim());
        hashMap.put("mobile", etMobile.getText().toString().trim());
        hashMap.put("message", etMessage.getText().toString().trim());

        MyRetrofit.getRetrofitAPI().addEnquiry(hashMap).enqueue(new Callback<BaseRetroResponse>() {
            @Override
            public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                dialog.dismiss();
                // The form is cleared only on a true status, so a rejected send keeps the typed
                // text for another try.
                if (response.body() != null && response.body().getStatus()) {
                    etName.setText("");
                    etMobile.setText("");
                    etMessage.setText("");
                    ClassGlobal.showSuccessDialog(getActivity(), response.body().getMessage(), null);
                } else {
                    // The generic text is used only when there is no body; with a body, its
                    // message is shown as sent.
                    ClassGlobal.showWarningDialog(getActivity(), response.body() != null ? response.body().getMessage() : "Something Went Wrong..!", null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                dialog.dismiss();
                // On a network failure the form keeps its text and only the shared error string is
                // shown.
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        });
    }
}
