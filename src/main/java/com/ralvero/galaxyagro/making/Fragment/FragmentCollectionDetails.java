/*
 * Records a payment collected from a dealer. When the screen opens, a dealer search dialog appears
 * that cannot be cancelled. The user picks a dealer, enters an amount and a payment mode with its
 * mode-specific fields, and can add a remark and images. Everything is then sent as one multipart
 * request. Several callbacks fill shared fields that only the submit handler reads: the dealer row
 * tap sets strDealerId, the spinner sets strPaymentSelection, and the image picker result fills
 * mCropResults. The search dialog can only be left by tapping a dealer row or the close icon, and
 * the close icon also pops this fragment.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.DealerName;
import com.ralvero.galaxyagro.utils.CameraUtils;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.DateTimeUtils;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCollectionDetails extends Fragment implements DateTimeUtils.SetDateTime {

    /**
     * Inflated layout. init looks up every view through it, so init must run only after
     * onCreateView has inflated it.
     */
    View rootview;
    ClassConnectionDetector classConnectionDetector;
    ImageView ivFragmentHeader;
    TextView tvHeaderText, tvDealerName;
    Spinner spinnerPaymentType;
    EditText etAmount, etRemark, etChequeNo, etChequeDate, etBankName, etDepositedBankName, etDepositedBankBranch, etRTGSDetails, etNEFTDetails;
    LinearLayout llCheque, llRTGS, llNEFT;
    ArrayAdapter<String> arrayAdapterPaymentType;
    Button btnSubmit;
    TableRow trAddPhoto;
    TextView tvAttachment;
    /**
     * The user id and user type are read from preferences in init. The type defaults to "0" and is
     * sent as userType in dealer searches. strDealerId stays empty until a dealer row is tapped,
     * and submit sends it as it stands.
     */
    String strUserId = "", strUserType = "", strDealerId = "";
    String strRemark = "";
    RecyclerView recyclerViewDealerSearch;
    /**
     * Replaced by each successful search. Text shorter than three characters rebinds whatever list
     * this holds.
     */
    ArrayList<DealerName> dealerArrayList = new ArrayList<>();
    ImageView ivClose;
    Dialog popup_dialog;
    DealerSearchAdapter dealerSearchAdapter;
    private DateTimeUtils dateUtils;
    /**
     * strPaymentType and strPaymentSelection both take the spinner text on every selection.
     * strAmount is set at submit time and strChequeDate by setDate.
     */
    String strPaymentType, strPaymentSelection, strAmount, strChequeDate = "";
    private String attachment_path = "";
    /**
     * Paths of compressed copies, one per picked image that compressed without error. Submit
     * builds its image parts from this list.
     */
    private ArrayList<String> mCropResults = new ArrayList<>();
    /**
     * Request code matched in onActivityResult to recognise the picker's result.
     */
    private int PICK__REQUEST = 1;
    File compressedImageFile;
    /**
     * Raw paths returned by the picker. They are passed back as the initial selection, so
     * reopening the picker shows the earlier picks as already selected.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    File file;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself. init
        // runs next and needs rootview set.
        rootview = inflater.inflate(R.layout.xml_collection_details, container, false);
        // Used only by the submit button to decide whether to send.
        classConnectionDetector = new ClassConnectionDetector(getActivity());
        init();
        return rootview;
    }

    /**
     * Binds views, fills defaults and listeners, then opens the dealer dialog last so it appears
     * over the finished form.
     */
    private void init() {
        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Collection Details");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is a static field on the activity. The header image toggles it open
                // or closed.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        tvDealerName = rootview.findViewById(R.id.tvDealerName);
        spinnerPaymentType = rootview.findViewById(R.id.spinnerPaymentType);
        etAmount = rootview.findViewById(R.id.etAmount);
        etRemark = rootview.findViewById(R.id.etRemark);
        etChequeNo = rootview.findViewById(R.id.etChequeNo);
        etChequeDate = rootview.findViewById(R.id.etChequeDate);
        etBankName = rootview.findViewById(R.id.etBankName);
        etDepositedBankName = rootview.findViewById(R.id.etDepositedBankName);
        etDepositedBankBranch = rootview.findViewById(R.id.etDepositedBankBranch);
        etRTGSDetails = rootview.findViewById(R.id.etRTGSDetails);
        etNEFTDetails = rootview.findViewById(R.id.etNEFTDetails);
        llCheque = rootview.findViewById(R.id.llCheque);
        llRTGS = rootview.findViewById(R.id.llRTGS);
        llNEFT = rootview.findViewById(R.id.llNEFT);
        btnSubmit = rootview.findViewById(R.id.btnSubmit);
        trAddPhoto = rootview.findViewById(R.id.trAddPhotos);
        tvAttachment = rootview.findViewById(R.id.tvAttachment);

        // This fragment is passed as the SetDateTime callback, so a date picked in the dialog
        // comes back through setDate.
        dateUtils = new DateTimeUtils(getActivity(), getActivity(), this);
        SharedPreferences prefrence = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        strUserId = prefrence.getString("user_id", "");
        strUserType = prefrence.getString("user_type", "0");
        arrayAdapterPaymentType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterPaymentType.setDropDownViewResource(R.layout.spinner_dropdown);
        // The prompt sits at index 0. Validation and the mode listener compare these exact
        // strings, so renaming an item means changing those comparisons too.
        arrayAdapterPaymentType.addAll("Select Payment Mode *");
        arrayAdapterPaymentType.addAll("Cash");
        arrayAdapterPaymentType.addAll("Cheque");
        arrayAdapterPaymentType.addAll("RTGS");
        arrayAdapterPaymentType.addAll("NEFT");
        spinnerPaymentType.setAdapter(arrayAdapterPaymentType);
        // TYPE_NULL keeps the soft keyboard from opening, so the date can only change through the
        // picker opened on click.
        etChequeDate.setInputType(InputType.TYPE_NULL);
        etChequeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the initial text, which is the pattern submit converts with
                // getDatabaseDateFormat.
                dateUtils.getDate("dd-MM-yyyy");
            }
        });
        // The field starts out showing today's date. Submit sends the date the field shows (none
        // once another mode has emptied it).
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        etChequeDate.setText(simpleDateFormat.format(calendar.getTime()));
        spinnerPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strPaymentType = spinnerPaymentType.getSelectedItem().toString();
                strPaymentSelection = spinnerPaymentType.getSelectedItem().toString();
                // matches() takes a regex, but these plain words only match the whole string. For
                // example, "Cash" matches and "Cash " does not.
                if (strPaymentType.matches("Cash")) {
                    // Submit sends every mode field whatever the mode, so clearing the hidden
                    // fields here keeps them out of the request. Cash clears all of them.
                    llCheque.setVisibility(View.GONE);
                    llRTGS.setVisibility(View.GONE);
                    llNEFT.setVisibility(View.GONE);
                    etNEFTDetails.getText().clear();
                    etRTGSDetails.getText().clear();
                    etBankName.getText().clear();
                    etChequeDate.getText().clear();
                    etChequeNo.getText().clear();
                    etDepositedBankBranch.getText().clear();
                    etDepositedBankName.getText().clear();
                } else if (strPaymentType.matches("Cheque")) {
                    // Cheque clears nothing. If Cash, RTGS or NEFT was chosen before, they have
                    // already emptied the cheque date, so the check before submit then asks for a
                    // date to be picked.
                    llCheque.setVisibility(View.VISIBLE);
                    llRTGS.setVisibility(View.GONE);
                    llNEFT.setVisibility(View.GONE);
                } else if (strPaymentType.matches("RTGS")) {
                    // RTGS clears the NEFT and cheque fields but keeps its own details.
                    llCheque.setVisibility(View.GONE);
                    llRTGS.setVisibility(View.VISIBLE);
                    llNEFT.setVisibility(View.GONE);
                    etNEFTDetails.getText().clear();
                    etBankName.getText().clear();
                    etChequeDate.getText().clear();
                    etChequeNo.getText().clear();
                    etDepositedBankBranch.getText().clear();
                    etDepositedBankName.getText().clear();
                } else if (strPaymentType.matches("NEFT")) {
                    // NEFT clears the RTGS and cheque fields but keeps its own details.
                    llCheque.setVisibility(View.GONE);
                    llRTGS.setVisibility(View.GONE);
                    llNEFT.setVisibility(View.VISIBLE);
                    etRTGSDetails.getText().clear();
                    etBankName.getText().clear();
                    etChequeDate.getText().clear();
                    etChequeNo.getText().clear();
                    etDepositedBankBranch.getText().clear();
                    etDepositedBankName.getText().clear();
                } else {
                    // The prompt item only hides the panels and leaves their text as it was.
                    llCheque.setVisibility(View.GONE);
                    llRTGS.setVisibility(View.GONE);
                    llNEFT.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        trAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
                // Picker extras: at most 20 images, a minimum image size of 5000 as the selector
                // library reads it, a camera option, and the previous selection preselected.
                intent.putExtra("selector_max_image_number", 20);
                intent.putExtra("selector_min_image_size", 5000);
                intent.putExtra("selector_show_camera", true);
                intent.putStringArrayListExtra("selector_initial_selected_list", mResults);

                // Started from the fragment so the result is delivered to this fragment's
                // onActivityResult.
                startActivityForResult(intent, PICK__REQUEST);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: amount, then mode, then the chosen mode's fields in listed
                // order. The first failure shows a toast and stops. The amount is only checked for
                // being empty.
                strAmount = etAmount.getText().toString().trim();
                strRemark = etRemark.getText().toString().trim();
                if (strAmount.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Payment Amount", Toast.LENGTH_SHORT).show();
                } else if (spinnerPaymentType.getSelectedItem().equals("Select Payment Mode *")) {
                    Toast.makeText(getActivity(), "Please Select Payment Mode..", Toast.LENGTH_SHORT).show();
                } else if (spinnerPaymentType.getSelectedItem().equals("Cheque") && etChequeNo.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Cheque Number", Toast.LENGTH_SHORT).show();
                } else if (spinnerPaymentType.getSelectedItem().equals("Cheque") && etBankName.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Bank Name..", Toast.LENGTH_SHORT).show();
                } else if (spinnerPaymentType.getSelectedItem().equals("Cheque") && etChequeDate.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Cheque Date..", Toast.LENGTH_SHORT).show();
                } else if (spinnerPaymentType.getSelectedItem().equals("Cheque") && etDepositedBankName.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Deposited Bank Name.", Toast.LENGTH_SHORT).show();
                } else if (spinnerPaymentType.getSelectedItem().equals("Cheque") && etDepositedBankBranch.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Branch Name..", Toast.LENGTH_SHORT).show();
                } else if (spinnerPaymentType.getSelectedItem().equals("RTGS") && etRTGSDetails.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Valid Details..", Toast.LENGTH_SHORT).show();
                } else if (spinnerPaymentType.getSelectedItem().equals("NEFT") && etNEFTDetails.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Valid Details", Toast.LENGTH_SHORT).show();
                } else {
                    // With no connection the tap does nothing further and shows no message.
                    if (classConnectionDetector.isConnectingToInternet()) {
                        submitPaymentdetails();
                    }


                }
            }
        });

        showDealerSearchDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A cancelled pick leaves the earlier selection untouched.
            if (requestCode == PICK__REQUEST && resultCode == Activity.RESULT_OK) {
                // An exception thrown while reading or compressing, including on missing data,
                // falls to the outer catch, which shows the corrupted-images toast.
                mResults = data.getStringArrayListExtra("selector_results");
                // Compressed paths are rebuilt from scratch on every completed pick, so images
                // from an earlier pick are not uploaded twice, and a cancelled pick keeps them.
                mCropResults.clear();
                StringBuffer sb = new StringBuffer();
                // For two picks the label reads "Totally 2 images selected:" then a new line, then
                // "COLLECTION_IMG_1 , COLLECTION_IMG_2 , ". The count and the labels cover every
                // picked image, including any that failed to compress.
                sb.append(String.format("Totally %d images selected:", mResults.size()));
                sb.append("\n");
                for (int i = 0; i < mResults.size(); i++) {
                    compressedImageFile = new File(mResults.get(i));
                    file = null;
                    try {
                        // On IOException, file stays null, so that image is labelled but left out
                        // of mCropResults and never uploaded.
                        file = new Compressor(getActivity()).compressToFile(compressedImageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file != null) {
                        attachment_path = file.getAbsolutePath();
                        CameraUtils.refreshGallery(getActivity(), attachment_path);
                        mCropResults.add(attachment_path);
                    }

                    sb.append("COLLECTION_IMG_" + (i + 1));
                    sb.append(" , ");
                }
                tvAttachment.setText(sb);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Please select another images...selected images may be corrupted.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // The super call comes after this handling and runs whether or not the request code
        // matched.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps a string as a text/plain body. Every text field of the multipart request goes through
     * here.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Shows a progress dialog that cannot be dismissed by the user. It builds one file part per
     * compressed path plus a map of text parts and enqueues the call. Both callbacks dismiss the
     * dialog.
     */
    public void submitPaymentdetails() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        // The array is sized to mCropResults, so with no images an empty array is sent.
        MultipartBody.Part[] surveyImagesParts = new MultipartBody.Part[mCropResults.size()];

        for (int index = 0; index < mCropResults.size(); index++) {

            File file = new File(mCropResults.get(index));
            // Every image uses the same form name, "pictures[]", so the server receives them as
            // one array. Each part carries the compressed file's name.
            surveyImagesParts[index] = MultipartBody.Part.createFormData("pictures[]", file.getName(), RequestBody.create(MediaType.parse("image*//*"), file));
        }
        try {

            Map<String, RequestBody> map = new HashMap<>();
            map.put("userId", toRequestBody(strUserId));
            map.put("dealerId", toRequestBody(strDealerId));
            // The spinner text itself, for example "Cheque", is sent as the mode.
            map.put("strPaymentMode", toRequestBody(strPaymentSelection));
            map.put("strAmount", toRequestBody(strAmount));
            map.put("strNEFTNo", toRequestBody(etNEFTDetails.getText().toString()));
            map.put("strRTGSNo", toRequestBody(etRTGSDetails.getText().toString()));
            // The field text in dd-MM-yyyy is converted here at send time.
            map.put("strChequeDate", toRequestBody(DateTimeUtils.getDatabaseDateFormat(etChequeDate.getText().toString())));
            map.put("strChequeNumber", toRequestBody(etChequeNo.getText().toString()));
            map.put("strBankName", toRequestBody(etBankName.getText().toString()));
            map.put("strDepositBankName", toRequestBody(etDepositedBankName.getText().toString()));
            map.put("strDepositBrachName", toRequestBody(etDepositedBankBranch.getText().toString()));
            map.put("remark", toRequestBody(strRemark));
            MyRetrofit.getRetrofitAPI().submitPaymentDetails(map, surveyImagesParts).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                    try {
                        dialog.dismiss();
                        ClassGlobal.hideKeyboard(getActivity());
                        // Success needs both a body and a true status. The success dialog's button
                        // pops this fragment off the back stack.
                        if (response.body() != null && response.body().getStatus()) {
                            //collection details submitted fragment goes back
                            ClassGlobal.showSuccessDialog(getActivity(), response.body().getMessage(), view -> {
                                getActivity().getSupportFragmentManager().popBackStack();
                            });
                        } else {
                            // Falls back to a generic message when the server message is null or
                            // empty.
                            String strMessage = response.body().getMessage() != null && !response.body().getMessage().isEmpty() ? response.body().getMessage() : "Something Went Wrong..!";
                            ClassGlobal.showErrorDialog(getActivity(), strMessage, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            });
        } catch (Exception e) {
            // Covers failures while building the request map before the call is enqueued.
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
        }
    }

    private void showDealerSearchDialog() {
        // custom dialog
        popup_dialog = new Dialog(getActivity());
        // Not cancellable on back press or outside touch, so the dialog only closes through a
        // dealer row or the close icon.
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.dialog_search_dealer);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.setCancelable(false);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        // A 40-pixel inset around a transparent background keeps the dialog off the screen edges.
        InsetDrawable inset = new InsetDrawable(back, 40);
        popup_dialog.getWindow().setBackgroundDrawable(inset);
        popup_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerViewDealerSearch = popup_dialog.findViewById(R.id.mRecyclerView);
        final EditText mSearchBox = popup_dialog.findViewById(R.id.mSearchBox);
        ivClose = popup_dialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_dialog.dismiss();
                // Closing without a choice also leaves this screen, since a payment needs a
                // dealer.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mSearchBox.addTextChangedListener(new TextWatcher() {
            // Each keystroke cancels the pending timer and makes a new one, because a cancelled
            // java.util.Timer cannot schedule again. If "abc" is typed quickly, only the task
            // scheduled after "c" runs, 500 ms later.
            private Timer timer = new Timer();
            private final long DELAY = 500; // in ms, half second delay

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                try {
                    // Reads the box rather than s and trims it, so "  ab " counts as two
                    // characters and does not trigger a search.
                    final String strSearchText = mSearchBox.getText().toString().trim();
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                                       @Override
                                       public void run() {
                                           try {
                                               // The timer task runs on a background thread, so the
                                               // adapter changes and the search call are posted to
                                               // the main thread.
                                               getActivity().runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       // A search runs for 3 or more characters; shorter
                                                       // text rebinds the list of the last search.
                                                       if (strSearchText.length() > 2) {
                                                           // Passes the user type read from preferences.
                                                           getDealerDetails(strSearchText, strUserType);
                                                       } else {
                                                           dealerSearchAdapter = new DealerSearchAdapter(dealerArrayList);
                                                           recyclerViewDealerSearch.setAdapter(dealerSearchAdapter);
                                                       }
                                                   }
                                               });
                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }

                                       }
                                   },
                            DELAY
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        popup_dialog.show();
    }

    /**
     * Shows results only when the response is non-null and its message is non-empty. It replaces
     * dealerArrayList, which later short-text rebinds reuse, and sets a fresh layout manager each
     * time.
     */
    private void parseResponseFormData(BaseRetroResponse<ArrayList<DealerName>> dealerSearchResponse) {
        if (dealerSearchResponse != null && !dealerSearchResponse.getMessage().isEmpty()) {
            try {
                dealerArrayList = dealerSearchResponse.getResult();
                dealerSearchAdapter = new DealerSearchAdapter(dealerArrayList);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerViewDealerSearch.setLayoutManager(mLayoutManager);
                recyclerViewDealerSearch.setAdapter(dealerSearchAdapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens its own progress dialog for each search and posts user_id, userType and searchText as
     * form fields. A true status hands the body to parseResponseFormData. Otherwise an error
     * dialog shows the server message, or generic text when there is no body.
     */
    public void getDealerDetails(final String strSearchText, final String typeName) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("user_id", strUserId);
            postDataParams.put("userType", typeName);
            postDataParams.put("searchText", strSearchText);
            MyRetrofit.getRetrofitAPI().searchDealers(postDataParams).enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                    dialog.dismiss();
                    if (response.body() != null && response.body().getStatus()) {
                        parseResponseFormData(response.body());
                    } else {
                        String strMessage = response.body() != null ? response.body().getMessage() : getString(R.string.error_message);
                        ClassGlobal.showErrorDialog(getActivity(), strMessage, null);
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            // Shows the exception's own message when the call could not be built or enqueued.
            ClassGlobal.showErrorDialog(getActivity(), e.getMessage(), null);
        }
    }

    /**
     * Binds dealer rows and holds a reference to the list it was given, not a copy.
     */
    private class DealerSearchAdapter extends RecyclerView.Adapter<DealerRecyclerViewHolder> {
        ArrayList<DealerName> dealerNameArrayList;

        public DealerSearchAdapter(ArrayList<DealerName> dealerArrayList) {
            this.dealerNameArrayList = dealerArrayList;
        }

        @Override
        public DealerRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dealer_search, parent, false);
            return new DealerRecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DealerRecyclerViewHolder holder, int position) {
            DealerName dealerName = dealerNameArrayList.get(position);
            // Rows read like "C1-->Name-->Mobile-->Address". The code and its arrow are dropped
            // when the code is null or empty.
            if (dealerName.getFld_code() != null && !dealerName.getFld_code().isEmpty()) {
                holder.tvDealerName.setText(dealerName.getFld_code() + "-->" + dealerName.getFld_outlet_name() + "-->" + dealerName.getFld_outletper_mobile() + "-->" + dealerName.getFld_outlet_address());
            } else {
                holder.tvDealerName.setText(dealerName.getFld_outlet_name() + "-->" + dealerName.getFld_outletper_mobile() + "-->" + dealerName.getFld_outlet_address());
            }
            holder.llSelectDealer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Here tvDealerName is the fragment's label, not the holder's view, because
                    // the adapter has no field of that name. The chosen outlet name shows on the
                    // form.
                    tvDealerName.setVisibility(View.VISIBLE);
                    tvDealerName.setText(dealerName.getFld_outlet_name());
                    // The outlet id becomes the dealerId sent on submit. Picking again overwrites
                    // it.
                    strDealerId = dealerName.getOutlet_id();
                    popup_dialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return (dealerNameArrayList != null) ? dealerNameArrayList.size() : 0;
        }
    }

    /**
     * Caches the row's label and tap area so binding does not look them up again.
     */
    private class DealerRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvDealerName;
        LinearLayout llSelectDealer;

        private DealerRecyclerViewHolder(View itemView) {
            super(itemView);
            tvDealerName = itemView.findViewById(R.id.tvDealerName);
            llSelectDealer = itemView.findViewById(R.id.llSelectDealer);

        }
    }

    @Override
    public void setDate(String date) {
        etChequeDate.setText(date);
        // keep the picked date in database format for submission
        strChequeDate = DateTimeUtils.getDatabaseDateFormat(date);
    }

    @Override
    public void setTime(String time) {

    }
}
