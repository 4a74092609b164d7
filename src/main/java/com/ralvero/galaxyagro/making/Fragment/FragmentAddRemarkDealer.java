/*
 * Shows the remark history for one dealer outlet and lets the user add a new remark with a
 * follow-up date and type, plus a drop-down section of cheque inputs whose bank spinner is filled
 * from the server. Tapping submit with a non-blank remark while online starts a location request
 * and registers localBroadcastReceiver, then waits for the coordinates to arrive. If the timeout
 * in showDialog passes first, its runnable falls back to getLocation and passes those coordinates
 * to utilities.broadcastLocation. The callSubmitFunction flag, the shared dialog field and the
 * lastLatitude/lastLongitude preferences tie these steps together. A usable fix leads to
 * submit_remark posting the remark and addShopInOut sending a shop-in record, and both measure
 * distance from the coordinates a previous successful submit stored.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.location.UpdateBackgroundLocation;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.Bank;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.utils.BatteryUtils;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.DateTimeUtils;
import com.ralvero.galaxyagro.utils.GPSTracker;
import com.ralvero.galaxyagro.utils.GetLocationUsingGoogleApi;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.ralvero.galaxyagro.utils.NetworkUtils;
import com.ralvero.galaxyagro.utils.SharedPreferencesGlobal;
import com.ralvero.galaxyagro.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.anthonyfdev.dropdownview.DropDownView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DateTimeUtils.SetDateTime so the follow-up date picker started in onCreateView
 * reports its result back through setDate.
 */
public class FragmentAddRemarkDealer extends Fragment implements DateTimeUtils.SetDateTime {

    private View rootview;
    /**
     * Holds the timeout runnable posted by showDialog so that localBroadcastReceiver can cancel it
     * once coordinates arrive.
     */
    private Handler pdCanceller;
    /**
     * Both fields start at 0 and are filled only by getLocation; 0 in either one is treated
     * everywhere as having no fix.
     */
    double latitude, longitude = 0;
    /**
     * Shared by get_remark_list, showDialog and submit_remark, so it always points at the latest
     * progress dialog; the receiver and the timeout runnable both check isShowing before
     * dismissing it.
     */
    private ProgressDialog dialog;

    TextView tvHeaderText, tvDealerName;
    private FrameLayout xml_add_remark;
    private String status, outlet_id, userId, strRemark, dealerName;
    /**
     * Set from the part of the add_remark status after '-', then passed to
     * UpdateBackgroundLocation on success.
     */
    String dailyTranId;
    DropDownView dropDownView;
    RecyclerView rv_remark;
    private EditText et_remark, etFollowUpDate, etBankName, etChequeNo, etChequeAmt;
    /**
     * Each row holds the five string fields that Parse_Remark_ist copies from one server record,
     * keyed by their JSON names.
     */
    ArrayList<HashMap<String, Object>> MyArrList_Remark;
    CheckBox checkBox;
    ClassConnectionDetector cd;
    Spinner spinnerChequeDepositBank;
    private Spinner spFollowType;
    private ArrayAdapter<String> adapterFollowUpType;
    private Button btn_submit;
    LinearLayout ll_back, ll_logo;
    ImageView ivFragmentHeader;
    DatePickerDialog picker;
    TextView tvChequeDate;
    Calendar calendar = Calendar.getInstance();
    private EditText etDepositedBankBranch;
    Utilities utilities;
    /**
     * Set by refreshLocation and cleared by the first broadcast handled afterwards, so each submit
     * tap sends at most one remark even if a second broadcast follows.
     */
    private boolean callSubmitFunction = false;
    ArrayAdapter<Bank> bankArrayAdapter;
    GPSTracker gps;
    View collapsedView, expandedView;
    private Runnable progressRunnable;
    /**
     * Seconds to wait for a location broadcast before the fallback in showDialog runs; it comes
     * from preferences and defaults to 30.
     */
    int locationTryTimeout;

    public FragmentAddRemarkDealer() {
        // Required empty public constructor
    }


    /**
     * Reads the outlet id and dealer name from the arguments and the user id and location timeout
     * from preferences. It then builds the header, the cheque drop-down and the follow-up inputs.
     * Bank names are always requested, while the remark list is fetched only when a connection is
     * available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.xml_add_remark_dealer, container, false);

        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Dealer Remark");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is a static field of ActHome, so this toggle only works while this
                // fragment is hosted by that activity.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        utilities = new Utilities(getActivity());
        cd = new ClassConnectionDetector(getActivity());
        // Without arguments, outlet_id stays null and dealerName stays unset, and both are then
        // used as they are.
        Bundle input = getArguments();
        if (input != null) {
            outlet_id = input.getString("outlet_id");
            dealerName = input.getString("dealerName", "");
        }
        // Called early so that the shared location helper exists, or is created, before any submit
        // needs a fix.
        getLocation();
        SharedPreferences preferences = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        // The value is kept in seconds; showDialog multiplies it by 1000, so the default 30
        // becomes a 30000 ms delay.
        locationTryTimeout = preferences.getInt("locationTryTimeout", 30);
        tvDealerName = rootview.findViewById(R.id.tvDealerName);
        xml_add_remark = rootview.findViewById(R.id.xml_add_remark);

        rv_remark = rootview.findViewById(R.id.rv_remark);
        rv_remark.setNestedScrollingEnabled(false);
        etFollowUpDate = rootview.findViewById(R.id.etFollowUpDate);
        spFollowType = rootview.findViewById(R.id.spFollowType);
        et_remark = rootview.findViewById(R.id.et_remark);
        dropDownView = rootview.findViewById(R.id.dropDownView);

        // Both views are inflated with no parent because DropDownView takes them as its header and
        // expanded content.
        collapsedView = LayoutInflater.from(getActivity()).inflate(R.layout.view_my_drop_down_header, null, false);
        expandedView = LayoutInflater.from(getActivity()).inflate(R.layout.view_my_drop_down_expanded, null, false);
        dropDownView.setHeaderView(collapsedView);
        dropDownView.setExpandedView(expandedView);

        dropDownView.setDropDownListener(new DropDownView.DropDownListener() {
            @Override
            public void onExpandDropDown() {
                // Spins the view a full turn as it opens; the collapsed header spins back from
                // -360 to 0 when it closes.
                ObjectAnimator.ofFloat(expandedView, View.ROTATION.getName(), 0f, 360f).start();
            }

            @Override
            public void onCollapseDropDown() {
                ObjectAnimator.ofFloat(collapsedView, View.ROTATION.getName(), -360f, 0f).start();
            }
        });

        // The cheque fields live inside the expanded view, not rootview, so they must be looked up
        // there.
        tvChequeDate = expandedView.findViewById(R.id.tvChequeDate);
        etChequeAmt = expandedView.findViewById(R.id.etChequeAmt);
        etBankName = expandedView.findViewById(R.id.etBankName);
        spinnerChequeDepositBank = expandedView.findViewById(R.id.spinnerChequeDepositBank);
        etChequeNo = expandedView.findViewById(R.id.etChequeNo);
        etDepositedBankBranch = expandedView.findViewById(R.id.etDepositedBankBranch);
        // Called after spinnerChequeDepositBank has been found, because the response callback sets
        // its adapter.
        getBankNames();

        checkBox = collapsedView.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked and unchecked take the same path: each change of the box flips the
                // drop-down between expanded and collapsed.
                if (compoundButton.isChecked()) {
                    if (dropDownView.isExpanded()) {
                        dropDownView.collapseDropDown();
                    } else dropDownView.expandDropDown();
                } else {
                    if (dropDownView.isExpanded()) {
                        dropDownView.collapseDropDown();
                    } else dropDownView.expandDropDown();
                }
            }
        });

        collapsedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the header also flips the drop-down but leaves the checkbox as it is.
                if (dropDownView.isExpanded())
                    dropDownView.collapseDropDown();
                else
                    dropDownView.expandDropDown();
            }
        });

        tvChequeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDate(tvChequeDate);
            }
        });

        tvDealerName.setText(dealerName);
        MyArrList_Remark = new ArrayList<>();
        final DateTimeUtils dateTimeUtils = new DateTimeUtils(getActivity(), this);
        // Defaults to today in dd-MM-yyyy; setDate replaces it with whatever the picker returns,
        // in the same pattern.
        etFollowUpDate.setText(DateTimeUtils.getCurrentDate("dd-MM-yyyy"));
        etFollowUpDate.setOnClickListener(view -> dateTimeUtils.getDate("dd-MM-yyyy", DateTimeUtils.getCurrentDate("dd-MM-yyyy"), null));

        // The three follow-up types are added in a fixed order, and submit_remark sends the text
        // of the selected one.
        adapterFollowUpType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown);
        adapterFollowUpType.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Visit);
        adapterFollowUpType.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Phone);
        adapterFollowUpType.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Mail);
        spFollowType.setAdapter(adapterFollowUpType);

        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Trimmed so that a remark made only of spaces counts as empty and fails
                // validation.
                strRemark = et_remark.getText().toString().trim();

                if (strRemark.isEmpty()) {
                    et_remark.setError("Please Enter Remark");
                    et_remark.requestFocus();

                } else {
                    // With no connection the tap does nothing further and shows no message;
                    // otherwise submission continues asynchronously from the location broadcast.
                    if (cd.isConnectingToInternet()) {
                        refreshLocation();
                    }
                }

            }
        });

        // The history list is loaded only once per view creation, into the list created just
        // above.
        if (cd.isConnectingToInternet()) {
            get_remark_list();
        }

        return rootview;
    }

    /**
     * Fetches the bank list with Retrofit behind a non-cancelable progress dialog and shows it in
     * the cheque deposit spinner. The isAdded checks skip all UI work once the fragment is
     * detached.
     */
    private void getBankNames() {

        ProgressDialog progDialog = new ProgressDialog(getActivity());
        progDialog.setTitle(R.string.app_name);
        progDialog.setMessage("Wait while loading..!!");
        progDialog.setCancelable(false);
        progDialog.show();

        try {
            retrofit2.Call<BaseRetroResponse<ArrayList<Bank>>> call = MyRetrofit.getRetrofitAPI().getBankDetails();
            call.enqueue(new retrofit2.Callback<BaseRetroResponse<ArrayList<Bank>>>() {
                @Override
                public void onResponse(retrofit2.Call<BaseRetroResponse<ArrayList<Bank>>> call, retrofit2.Response<BaseRetroResponse<ArrayList<Bank>>> response) {
                    if (!isAdded()) return;
                    progDialog.dismiss();
                    // An ArrayAdapter shows each Bank through its toString, so that method decides
                    // the text in the spinner.
                    if (response.body() != null && response.body().getStatus()) {
                        ArrayList<Bank> result = response.body().getResult();

                        bankArrayAdapter = new ArrayAdapter<Bank>(getActivity(), R.layout.spinner_dropdown,
                                result);
                        bankArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                        spinnerChequeDepositBank.setAdapter(bankArrayAdapter);
                        bankArrayAdapter.notifyDataSetChanged();

                    } else {
                        // Uses the server message when it is non-empty, otherwise a fixed fallback
                        // text.
                        String msg = (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) ? response.body().getMessage() : "Unable to get bank details";
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<BaseRetroResponse<ArrayList<Bank>>> call, Throwable t) {
                    if (!isAdded()) return;
                    progDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueuing the call throws; failures of the call itself
            // arrive in onFailure.
            progDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Starts one submit attempt: it registers the receiver, shows the location dialog with its
     * timeout, resets the shared request counters of GetLocationUsingGoogleApi, asks the
     * activity's helper for updates, and arms callSubmitFunction. A failure while registering is
     * only logged, so the dialog and the request still go ahead.
     */
    private void refreshLocation() {
        try {
            getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
        showDialog();
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        ActHome.getLocationUsingGoogleApi.mRequestLocationUpdates();
        callSubmitFunction = true;
    }

    /**
     * Opens a date picker that starts on the shared calendar field, so reopening it shows the date
     * picked last time.
     */
    public void selectDate(final TextView textViewDate) {
        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // DatePicker months start at 0 like Calendar.MONTH, so day 5 with monthOfYear 2
                // formats as 05-03 followed by the year.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                textViewDate.setText(sdf.format(calendar.getTime()));

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        fromDatePickerDialog.setTitle("Select Date");
        fromDatePickerDialog.show();

    }

    /**
     * POSTs outlet_id to remark_list and hands the raw response to Parse_Remark_ist. Any exception
     * thrown while parsing is only logged.
     */
    private void get_remark_list() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading.. !");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ClassGlobal.Base_Url + "remark_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        try {
                            Parse_Remark_ist(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                dialog.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postmap = new HashMap<String, String>();

                postmap.put("outlet_id", outlet_id);

                return postmap;
            }

        };
        // Allows 60 s for the first attempt, then uses Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Appends rows to MyArrList_Remark only when status is "success" and data is non-empty. Both
     * an empty array and "no_records" show the no-records warning, and any other status shows
     * nothing. Any JSON error, including a missing field in a record, shows the no-internet
     * dialog.
     */
    private void Parse_Remark_ist(String response) {
        try {


            JSONObject myobj = new JSONObject(response);
            status = myobj.getString("status");
            if (status.equals("success")) {

                JSONArray myarr = myobj.getJSONArray("data");
                if (myarr.length() > 0) {
                    for (int i = 0; i < myarr.length(); i++) {

                        JSONObject jsonObj = myarr.getJSONObject(i);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("fld_adm_name", jsonObj.getString("fld_adm_name"));
                        map.put("fld_outlet_name", jsonObj.getString("fld_outlet_name"));
                        map.put("fld_date", jsonObj.getString("fld_date"));
                        map.put("fld_time", jsonObj.getString("fld_time"));
                        map.put("fld_remark", jsonObj.getString("fld_remark"));
                        MyArrList_Remark.add(map);

                    }
                    // The adapter keeps a reference to the shared list instead of a copy, so rows
                    // appended to it later show up after a notify call.
                    Remark_List_Adapter remark_list_adapter = new Remark_List_Adapter(MyArrList_Remark);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    rv_remark.setLayoutManager(layoutManager);
                    rv_remark.setItemAnimator(new DefaultItemAnimator());
                    rv_remark.setAdapter(remark_list_adapter);
                    remark_list_adapter.notifyDataSetChanged();
                } else {
                    ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
                }

            } else if (status.equals("no_records")) {
                ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);

            }
        } catch (Exception e) {
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_alert_no_internet), null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs even if no submit was attempted; unregisterReceiver catches the exception that
        // unregistering an unknown receiver causes.
        unregisterReceiver();
    }

    /**
     * Receives ClassGlobal.BROADCAST_NAME intents while it is registered and turns the first
     * coordinates after a submit tap into a remark submission.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Cancels the pending timeout first, so that the fallback in showDialog cannot run
                // and produce a second broadcast for the same tap.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if (callSubmitFunction) {
                    // Closes the "Getting your current location" dialog before submit_remark
                    // replaces the dialog field with its own.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Missing extras read as 0, which submit_remark treats as no fix.
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);
                    submit_remark(latitude, longitude);
                    // With no fix submit_remark sends nothing, so no shop-in is recorded either.
                    if (latitude != 0 && longitude != 0) {
                        // Runs right after submit_remark queues its request and before that
                        // request answers, so the distance here uses the coordinates stored by an
                        // earlier successful submit.
                        addShopInOut(latitude, longitude);
                    }
                    // Cleared on every handled broadcast, so later broadcasts are ignored until
                    // the next tap arms the flag again.
                    callSubmitFunction = false;
                } else {
                    callSubmitFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called from both submit callbacks and from onDestroy, so repeated calls are expected;
     * Android throws IllegalArgumentException for a receiver that is not registered, and this
     * catch only logs it.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the remark, the follow-up data and a set of location and device details to add_remark.
     * A zero latitude or longitude stops it before any request and shows a blocking alert. Each
     * answer from the server dismisses the dialog and unregisters the receiver.
     */
    private void submit_remark(final double latitude, final double longitude) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading..!");
        dialog.setCancelable(false);
        dialog.show();

        if (latitude == 0 || longitude == 0) {
            dialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" + "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        // The OK button only closes the alert; the user has to tap submit again to
                        // retry.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }).show();
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    ClassGlobal.Base_Url + "add_remark",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            unregisterReceiver();
                            try {
                                JSONObject myobj = new JSONObject(response);
                                // The status has the form "<result>-<id>". For example,
                                // "success-42" splits into ["success", "42"], so dailyTranId
                                // becomes "42". A status without '-' gives an empty id.
                                String[] result = myobj.getString("status").split("-");
                                dailyTranId = result.length > 1 ? result[1] : "";
                                if (result[0].equals("success")) {

                                    // On success the new transaction id goes to
                                    // UpdateBackgroundLocation, and the local data behind
                                    // utilities is truncated.
                                    UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);
                                    utilities.truncateDatabase();

                                    SharedPreferences preferences = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // The coordinates are stored as floats; the next submit_remark
                                    // and addShopInOut measure their distance from this point.
                                    editor.putFloat("lastLatitude", (float) latitude);
                                    editor.putFloat("lastLongitude", (float) longitude);
                                    // commit writes synchronously, so the new position is stored
                                    // before the success dialog appears.
                                    editor.commit();

                                    // Tapping the success dialog pops this fragment off the back
                                    // stack.
                                    ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted), view -> {
                                        getActivity().getSupportFragmentManager()
                                                .popBackStack();
                                    });
                                    if (getActivity() != null) {
                                        ClassGlobal.hideKeyboard(getActivity());
                                    }
                                } else if (result[0].equals("error")) {
                                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
                                }
                            } catch (JSONException e) {
                                // Only JSON errors are caught here, and they show the generic
                                // failure dialog.
                                e.printStackTrace();
                                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network failure or timeout also unregisters the receiver, so a retry needs
                    // a new tap, which registers it again.
                    dialog.dismiss();
                    unregisterReceiver();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            })

            {
                // Volley calls this when it builds the request body, so the views and preferences
                // are read at send time, not when the request is created.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> postmap = new HashMap<String, String>();

                    Location gpsLocation = new Location("");
                    Location endLocation = new Location("");
                    endLocation.setLatitude(latitude);
                    endLocation.setLongitude(longitude);
                    SharedPreferences preferences = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                    // With no stored position the latitude reads 0, the distance check below is
                    // skipped and differenceByAndroid is sent as 0.0.
                    gpsLocation.setLatitude(preferences.getFloat("lastLatitude", 0));
                    gpsLocation.setLongitude(preferences.getFloat("lastLongitude", 0));
                    double distance = 0.0;
                    if (gpsLocation.getLatitude() != 0) {
                        // distanceTo returns metres along the earth's surface between the stored
                        // position and the new fix.
                        distance = gpsLocation.distanceTo(endLocation);
                    }

                    // The route history is sent as the string utilities returns; after a success
                    // that data is truncated.
                    String locationHistoryString = utilities.getLocationRouteHistory();
                    String geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitude);

                    postmap.put("locationHistoryString", locationHistoryString);
                    postmap.put("differenceByAndroid", String.valueOf(distance));
                    postmap.put("user_id", userId);
                    postmap.put("outlet_id", outlet_id);
                    postmap.put("followUpDate", etFollowUpDate.getText().toString());
                    postmap.put("followUpType", spFollowType.getSelectedItem().toString());

                    postmap.put("remark", strRemark);
                    postmap.put("latitude", String.valueOf(latitude));
                    postmap.put("longitude", String.valueOf(longitude));

                    // The separate network and GPS readings from ActHome.gpsTracker are sent next
                    // to the chosen coordinates.
                    postmap.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                    postmap.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
                    postmap.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                    postmap.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                    postmap.put("geoAddress", geoAddress);
                    postmap.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
                    postmap.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));

                    return postmap;
                }

            };

            int socketTimeout = 60000;// 60 seconds
            // Uses a 60 s first-attempt timeout with default retries, and caching is turned off.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setShouldCache(false);
            stringRequest.setRetryPolicy(policy);
            // Adding request to request queue
            Volley.newRequestQueue(getActivity()).add(stringRequest);
        }
    }

    /**
     * Builds and sends a shop-in record for this outlet. It measures the distance from the last
     * stored submit position and compares it with the shopInOutDistance preference, which is a
     * numeric string defaulting to "50". If the distance is within that limit and the outlet
     * differs from the stored lastOutletId, the previous outlet is reported as left. Example: a
     * distance of 30 with stored outlet "7" and current outlet "9" sends lastOutletId "7" and
     * lastShopInOutStatus "0".
     */
    private void addShopInOut(double latitude, double longitude) {
        Map<String, String> postmap = new HashMap<>();
        Location gpsLocation = new Location("");
        Location endLocation = new Location("");
        endLocation.setLatitude(latitude);
        endLocation.setLongitude(longitude);
        SharedPreferences preferences = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        gpsLocation.setLatitude(preferences.getFloat("lastLatitude", 0));
        gpsLocation.setLongitude(preferences.getFloat("lastLongitude", 0));
        double distance = 0.0;
        if (gpsLocation.getLatitude() != 0) {
            distance = gpsLocation.distanceTo(endLocation);
        }
        int shopInOutDistance = Integer.parseInt(preferences.getString("shopInOutDistance", "50"));
        // The user is marked as shopped-in before the record is sent, whatever the outcome.
        SharedPreferencesGlobal.getInstance(getActivity()).setIsUserShopIn(true);
        String lastShopInOutStatus = "";
        // Always "1" here, because this call only records a shop-in.
        String shopInOutStatus = "1";
        String lastOutletId = "";
        String lastFarmerId = "0";
        // With no stored position the distance stays 0, so the check passes whenever the outlet
        // has changed.
        if (distance < shopInOutDistance) {
            if (!outlet_id.equals(preferences.getString("lastOutletId", ""))) {
                lastOutletId = preferences.getString("lastOutletId", "");
                lastFarmerId = preferences.getString("lastFarmerId", "");
                lastShopInOutStatus = "0";
            }
        }

        // The current outlet becomes the last outlet for the next call. The farmer id stored is
        // the one just read when the outlet changed within range, and "0" otherwise.
        preferences.edit().putString("lastOutletId", outlet_id).apply();
        preferences.edit().putString("lastFarmerId", lastFarmerId).apply();

        String locationHistoryString = utilities.getLocationRouteHistory();
        String geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitude);

        postmap.put("locationHistoryString", locationHistoryString);
        postmap.put("differenceByAndroid", String.valueOf(distance));
        postmap.put("shopInOutDistance", String.valueOf(shopInOutDistance));
        postmap.put("userId", userId);
        postmap.put("outletId", outlet_id);
        postmap.put("farmerId", lastFarmerId);
        postmap.put("shopInOutStatus", shopInOutStatus);
        postmap.put("latitude", String.valueOf(latitude));
        postmap.put("longitude", String.valueOf(longitude));
        postmap.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
        postmap.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
        postmap.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
        postmap.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
        postmap.put("geoAddress", geoAddress);
        postmap.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
        postmap.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));
        postmap.put("lastShopInOutStatus", lastShopInOutStatus);
        postmap.put("lastOutletId", lastOutletId);
        postmap.put("lastFarmerId", lastFarmerId);
        // The record is handed to Utilities.sendShopInOut, and its result is not checked here.
        Utilities.sendShopInOut(postmap);
    }

    /**
     * Shows each remark row with the admin name, the date and time on two lines, and the remark
     * text.
     */
    class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {

        ArrayList<HashMap<String, Object>> remarkList;

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_emp_name, tv_date, tv_remark;

            MyViewHolder(View itemView) {
                super(itemView);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_emp_name = itemView.findViewById(R.id.tv_emp_name);
                tv_remark = itemView.findViewById(R.id.tv_remark);
            }
        }

        Remark_List_Adapter(ArrayList<HashMap<String, Object>> remarks) {
            remarkList = remarks;
        }

        @Override
        public Remark_List_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_remark, parent, false);
            return new Remark_List_Adapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Remark_List_Adapter.MyViewHolder holder, final int position) {

            // Parse_Remark_ist stores all five keys through getString, so these lookups find a
            // value for every row it added.
            String fld_adm_name = remarkList.get(position).get("fld_adm_name").toString();
            String fld_date = remarkList.get(position).get("fld_date").toString();
            String fld_time = remarkList.get(position).get("fld_time").toString();
            String fld_remark = remarkList.get(position).get("fld_remark").toString();

            // The server zero date shows as "-". Other dates are split on '-' as year, month and
            // day and shown day first, so parts Y, 07, 15 show as 15-07-Y. A value with fewer than
            // three parts throws and also shows "-".
            if (fld_date.equals("0000-00-00")) {
                fld_date = "-";
            } else {
                try {
                    String[] datesplit = fld_date.split("-");
                    String year = datesplit[0];
                    String month = datesplit[1];
                    String day = datesplit[2];
                    fld_date = day + "-" + month + "-" + year;
                } catch (Exception e) {
                    // Malformed date: show a placeholder
                    fld_date = "-";
                }
            }


            holder.tv_emp_name.setText(fld_adm_name);
            holder.tv_date.setText(fld_date + "\n" + fld_time);
            holder.tv_remark.setText(fld_remark);

        }

        /**
         * Giving every position its own view type means RecyclerView never reuses a holder created
         * for another row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return remarkList != null ? remarkList.size() : 0;
        }
    }

    /**
     * Callback from DateTimeUtils; the date string already uses the pattern requested in
     * onCreateView.
     */
    @Override
    public void setDate(String date) {
        etFollowUpDate.setText(date);
    }

    @Override
    public void setTime(String time) {

    }

    /**
     * Copies the last location from the activity's shared GetLocationUsingGoogleApi. If that
     * helper is missing, cannot give a location or has none yet, a new one is created in its
     * place. A second pass runs when either coordinate is still 0, and when no fix is found the
     * fields keep their previous values.
     */
    public void getLocation() {
        if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        if (latitude == 0 || longitude == 0) {
            if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }

    }

    /**
     * Shows the non-cancelable location dialog and posts a fallback after locationTryTimeout *
     * 1000 ms, for example 30000 ms by default. The mContext captured here is reused when the
     * fallback runs.
     */
    private void showDialog() {
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog is dismissed only by the receiver or here, so a dialog still
                    // showing means no broadcast arrived in time; the fallback then uses the best
                    // known coordinates, which may be 0.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    private void startWorkManager() {

    }

}
