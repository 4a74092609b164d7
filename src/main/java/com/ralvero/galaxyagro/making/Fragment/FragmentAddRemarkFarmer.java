/*
 * Shows a farmer's earlier remarks and lets the user add a new one with a follow-up date and type,
 * sent together with a fresh location. On creation, the farmer id and name come from the
 * arguments, a location is seeded through getLocation, and the remark list is fetched and handed
 * to Remark_List_Adapter. On submit, refreshLocation registers localBroadcastReceiver, shows a
 * progress dialog with a timeout and asks the shared location helper for updates. The receiver
 * then calls submit_remark_farmer with the broadcast coordinates. The dialog field is shared by
 * every progress dialog here, and callSubmitFunction lets one location broadcast trigger one
 * submission.
 */
package com.ralvero.galaxyagro.making.Fragment;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.location.UpdateBackgroundLocation;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.utils.BatteryUtils;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.DateTimeUtils;
import com.ralvero.galaxyagro.utils.GPSTracker;
import com.ralvero.galaxyagro.utils.GetLocationUsingGoogleApi;
import com.ralvero.galaxyagro.utils.NetworkUtils;
import com.ralvero.galaxyagro.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddRemarkFarmer extends Fragment implements DateTimeUtils.SetDateTime {

    /**
     * Root view of the inflated layout, returned from onCreateView.
     */
    private View rootview;
    Utilities utilities;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    LinearLayout ll_back, ll_logo;
    private Button btn_submit;
    /**
     * Reused by the list load, the location wait and the submit, so each dismiss acts on whichever
     * dialog was created last.
     */
    private ProgressDialog dialog;

    private String farmer_id, userId, farmerName, str_remark;
    /**
     * Last status string read from the remark list response.
     */
    private String status;
    TextView tvFarmerName;
    /**
     * One map per remark row, keyed by the server field names; the adapter reads the same keys.
     */
    ArrayList<HashMap<String, Object>> MyArrList_Remark;

    RecyclerView rv_remark;
    private EditText etFollowUpDate;
    private Spinner spFollowType;
    private EditText et_remark;
    TextView tvChequeDate;
    DatePickerDialog picker;

    ClassConnectionDetector cd;
    GPSTracker gps;
    /**
     * Filled by getLocation and used by the timeout fallback in showDialog; the receiver uses its
     * own local values instead.
     */
    double latitude, longitude;
    /**
     * True only between refreshLocation and the next broadcast the receiver handles, so at most
     * one submission follows each tap.
     */
    private boolean callSubmitFunction = false;
    /**
     * Seconds to wait for a location broadcast before falling back; read from preferences with a
     * default of 30.
     */
    int locationTryTimeout;
    private Runnable progressRunnable;
    private Handler pdCanceller;
    /**
     * Transaction id taken from the submit response status and passed to UpdateBackgroundLocation.
     */
    String dailyTranId;

    public FragmentAddRemarkFarmer() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.xml_add_remark, container, false);

        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Farmer Remark");
        // Header icon toggles the home activity's navigation drawer on the left side.
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT))
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                else
                    ActHome.drawer.openDrawer(Gravity.LEFT);

            }
        });

        utilities = new Utilities(getActivity());
        cd = new ClassConnectionDetector(getActivity());

        // Without arguments, farmer_id stays null and farmerName stays null, so the name label
        // shows nothing.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            farmer_id = bundle.getString("farmer_id");
            farmerName = bundle.getString("farmerName", "");
        }

        // Seeds latitude and longitude early, so the timeout fallback has a value even if no
        // broadcast arrives.
        getLocation();

        SharedPreferences preferences = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        locationTryTimeout = preferences.getInt("locationTryTimeout", 30);

        tvFarmerName = rootview.findViewById(R.id.tvFarmerName);
        rv_remark = rootview.findViewById(R.id.rv_remark);
        etFollowUpDate = rootview.findViewById(R.id.etFollowUpDate);
        spFollowType = rootview.findViewById(R.id.spFollowType);
        et_remark = rootview.findViewById(R.id.et_remark);
        tvChequeDate = rootview.findViewById(R.id.tvChequeDate);

        tvFarmerName.setText(farmerName);
        MyArrList_Remark = new ArrayList<>();

        DateTimeUtils dateTimeUtils = new DateTimeUtils(getActivity(), this);
        // The follow-up date defaults to today in dd-MM-yyyy; the picker reports a chosen date
        // back through setDate.
        etFollowUpDate.setText(DateTimeUtils.getCurrentDate("dd-MM-yyyy"));
        etFollowUpDate.setOnClickListener(view -> dateTimeUtils.getDate("dd-MM-yyyy", DateTimeUtils.getCurrentDate("dd-MM-yyyy"), null));

        // Spinner entries reuse the follow-up type constants from FragmentDealerRegistration; the
        // selected item's text is sent as followUpType.
        ArrayAdapter spFollowTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        spFollowTypeAdapter.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Visit);
        spFollowTypeAdapter.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Phone);
        spFollowTypeAdapter.add(FragmentDealerRegistration.FOLLOWUP_TYPE.Mail);
        spFollowType.setAdapter(spFollowTypeAdapter);

        btn_submit = rootview.findViewById(R.id.btn_submit);
        // An empty or whitespace-only remark shows a field error; when there is no connection the
        // tap does nothing.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_remark = et_remark.getText().toString().trim();
                if (str_remark.isEmpty()) {
                    et_remark.setError("Please Enter Remark");
                    et_remark.requestFocus();
                } else if (cd.isConnectingToInternet()) {
                    refreshLocation();
                }
            }
        });

        // The remark history is loaded only when a connection is detected at view creation.
        if (cd.isConnectingToInternet()) {
            get_farmer_remark_list();
        }
        return rootview;
    }

    /**
     * Starts the location-then-submit sequence. The actual submit happens later in
     * localBroadcastReceiver, not here.
     */
    private void refreshLocation() {
        try {
            // Registration errors are logged and the flow continues, so the dialog and location
            // request still start.
            getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
        showDialog();
        // Resets the shared counters and flag on GetLocationUsingGoogleApi before asking the
        // activity's instance for location updates.
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        ActHome.getLocationUsingGoogleApi.mRequestLocationUpdates();
        // Set after the request is made; the receiver submits only while this is true.
        callSubmitFunction = true;
    }

    /**
     * Posts farmer_id to farmer_remark_list behind a non-cancelable progress dialog. Any failure
     * while parsing the response is only logged, and a network error shows the internal server
     * error dialog.
     */
    private void get_farmer_remark_list() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "farmer_remark_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    Parse_Remark_ist_farmer(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                String message = getString(R.string.msg_error_internal_server);
                ClassGlobal.showErrorDialog(getActivity(), message, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("farmer_id", farmer_id);
                return params;
            }
        };

        // Set retry policy for the request
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new request queue is built for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * A "success" status with a non-empty data array appends each row's five fields to
     * MyArrList_Remark and binds a new adapter. An empty array or a "no_records" status shows a
     * warning. Any other status does nothing. A missing key or malformed JSON throws, and the
     * catch shows the no-internet warning.
     */
    private void Parse_Remark_ist_farmer(String response) {
        try {
            JSONObject jsonRootObject = new JSONObject(response);
            status = jsonRootObject.getString("status");
            if (status.equals("success")) {
                JSONArray allSubArray = jsonRootObject.getJSONArray("data");
                if (allSubArray.length() > 0) {
                    for (int i = 0; i < allSubArray.length(); i++) {
                        JSONObject jsonObject = allSubArray.getJSONObject(i);

                        HashMap<String, Object> rowAllRecords = new HashMap<>();
                        rowAllRecords.put("fld_adm_name", jsonObject.getString("fld_adm_name"));
                        rowAllRecords.put("fld_farmer_name", jsonObject.getString("fld_farmer_name"));
                        rowAllRecords.put("fld_date", jsonObject.getString("fld_date"));
                        rowAllRecords.put("fld_time", jsonObject.getString("fld_time"));
                        rowAllRecords.put("fld_remark", jsonObject.getString("fld_remark"));

                        // Rows are appended, not replaced; the list is only re-created in
                        // onCreateView.
                        MyArrList_Remark.add(rowAllRecords);
                    }
                    Remark_List_Adapter adapter = new Remark_List_Adapter(MyArrList_Remark);
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    rv_remark.setLayoutManager(layoutManager);
                    rv_remark.setItemAnimator(new DefaultItemAnimator());
                    rv_remark.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
                }
            } else if (status.equals("no_records")) {
                ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
            }
        } catch (Exception e) {
            ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_alert_no_internet), null);
        }

    }

    /**
     * Receives the coordinates from the location broadcast. If either one is exactly 0, no request
     * is sent and the user is told the location is unavailable.
     */
    private void submit_remark_farmer(double latitude, double longitude) {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        // Either coordinate equal to 0 counts as having no fix, even if the other is valid.
        if (latitude == 0 || longitude == 0) {

            dialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        } else {

            String url = ClassGlobal.Base_Url + "add_remark_farmer";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // On both success and error paths, the receiver is unregistered after the
                    // submit completes.
                    dialog.dismiss();
                    unregisterReceiver();
                    try {
                        JSONObject jsonStatus = new JSONObject(response);

                        // status is "<result>-<daily transaction id>"
                        String[] values = jsonStatus.getString("status").split("-");
                        // For example, "success-57" splits into ["success","57"] and dailyTranId
                        // becomes "57", while a plain "error" gives one element and dailyTranId
                        // becomes "".
                        dailyTranId = values.length > 1 ? values[1] : "";
                        // Only the first part decides the outcome; statuses other than "success"
                        // and "error" just close the dialog.
                        if (values[0].equals("success")) {
                            UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);
                            // Local stored data is cleared only after the server accepts the
                            // remark.
                            utilities.truncateDatabase();
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).edit();
                            // Stores this position as the start point for the distance sent by the
                            // next submit.
                            editor.putFloat("lastLatitude", (float) latitude);
                            editor.putFloat("lastLongitude", (float) longitude);
                            editor.commit();
                            ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Confirming the success dialog pops this fragment and returns
                                    // to the previous screen.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            });
                            ClassGlobal.hideKeyboard(getActivity());
                        } else if (values[0].equals("error")) {
                            String message = getString(R.string.msg_error_internal_server);
                            ClassGlobal.showErrorDialog(getActivity(), message, null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    unregisterReceiver();
                    String message = getString(R.string.msg_error_internal_server);
                    ClassGlobal.showErrorDialog(getActivity(), message, null);
                }
            }) {
                // Reads the current view state, preferences and tracker values when Volley builds
                // the request body, not when the request object is created.
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();

                    Location startLocation = new Location("");
                    Location endLocation = new Location("");
                    endLocation.setLatitude(latitude);
                    endLocation.setLongitude(longitude);

                    SharedPreferences preferences = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                    startLocation.setLatitude(preferences.getFloat("lastLatitude", 0.0f));
                    startLocation.setLongitude(preferences.getFloat("lastLongitude", 0.0f));

                    // Distance in metres from the last submitted position to the current one. It
                    // stays 0 when no position has been saved, because the stored latitude
                    // defaults to 0.0f.
                    double distanceInMeters = 0;
                    if (startLocation.getLatitude() != 0.0)
                        distanceInMeters = startLocation.distanceTo(endLocation);

                    String locationRouteHistory = utilities.getLocationRouteHistory();
                    String geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitude);

                    params.put("locationHistoryString", locationRouteHistory);
                    params.put("differenceByAndroid", String.valueOf(distanceInMeters));

                    params.put("user_id", userId);
                    params.put("farmer_id", farmer_id);
                    params.put("followUpDate", etFollowUpDate.getText().toString());
                    params.put("followUpType", spFollowType.getSelectedItem().toString());
                    params.put("remark", str_remark);

                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    // The network and GPS fixes from the activity's tracker are sent separately
                    // from the chosen latitude and longitude.
                    params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                    params.put("geoAddress", geoAddress);

                    params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
                    params.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));
                    return params;
                }
            };

            // Set retry policy for the request
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Callback from DateTimeUtils with the picked date, already formatted as requested in
     * onCreateView.
     */
    @Override
    public void setDate(String txtDate) {
        etFollowUpDate.setText(txtDate);
    }

    /**
     * No time is picked on this screen, so the time callback is left empty.
     */
    @Override
    public void setTime(String txtTime) {

    }

    /**
     * Holds the same list object the fragment fills, not a copy, so rows added later show after a
     * notify call.
     */
    static class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {
        ArrayList<HashMap<String, Object>> MyArrList_Remark;

        Remark_List_Adapter(ArrayList<HashMap<String, Object>> MyArrList) {
            MyArrList_Remark = MyArrList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_remark, parent, false);
            return new MyViewHolder(itemView);
        }


        /**
         * Swaps the three dash-separated parts of fld_date, so a value with parts A-B-C shows as
         * C-B-A above fld_time. "0000-00-00" shows "-". A date with fewer than three parts throws
         * inside the try and also leaves "-".
         */
        @Override
        public void onBindViewHolder(final Remark_List_Adapter.MyViewHolder holder, final int position) {

            String strName = MyArrList_Remark.get(position).get("fld_adm_name").toString();
            String strDate = MyArrList_Remark.get(position).get("fld_date").toString();
            String strTime = MyArrList_Remark.get(position).get("fld_time").toString();
            String strRemark = MyArrList_Remark.get(position).get("fld_remark").toString();

            String dateFormated = "-";
            if (!strDate.equals("0000-00-00")) {
                try {
                    String[] arrData = strDate.split("-");
                    dateFormated = arrData[2] + "-" + arrData[1] + "-" + arrData[0];
                } catch (Exception e) {
                }
            }
            holder.tv_emp_name.setText(strName);
            holder.tv_date.setText(dateFormated + "\n" + strTime);
            holder.tv_remark.setText(strRemark);
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView never reuses a
         * holder for a different position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return MyArrList_Remark != null ? MyArrList_Remark.size() : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_date, tv_emp_name, tv_remark;

            MyViewHolder(View itemView) {
                super(itemView);

                tv_date = itemView.findViewById(R.id.tv_date);
                tv_emp_name = itemView.findViewById(R.id.tv_emp_name);
                tv_remark = itemView.findViewById(R.id.tv_remark);
            }
        }
    }

    /**
     * Tries the shared Google location helper twice, replacing it with a new instance each time it
     * has no fix. It then falls back to the currentLatitude and currentLongitude strings in
     * preferences, which default to "0". A coordinate of exactly 0 counts as missing at each
     * stage.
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

        if (latitude == 0 || longitude == 0) {
            SharedPreferences preferences = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
            String lat = preferences.getString("currentLatitude", "0");
            String lng = preferences.getString("currentLongitude", "0");

            // A blank stored string gives 0 instead of being parsed.
            latitude = lat.trim().length() > 0 ? Double.parseDouble(lat) : 0;
            longitude = lng.trim().length() > 0 ? Double.parseDouble(lng) : 0;
        }
    }

    /**
     * Handles location broadcasts. It first cancels the pending timeout so the fallback does not
     * also run, then submits once if a submit is pending, and clears the flag in both branches.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                if (callSubmitFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // A missing extra defaults to 0.0, which makes submit_remark_farmer show the
                    // location alert instead of sending.
                    double latitude = intent.getDoubleExtra("latitude", 0.0);
                    double longitude = intent.getDoubleExtra("longitude", 0.0);

                    submit_remark_farmer(latitude, longitude);
                    callSubmitFunction = false;
                } else
                    callSubmitFunction = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unregisters on destroy as well, since a submit may never have reached a response.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Also called after every submit response; unregistering a receiver that is not registered
     * throws, and that is caught and logged here.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the location wait dialog and schedules a fallback. If no broadcast cancels it first,
     * the runnable re-reads the location through getLocation and passes it to
     * utilities.broadcastLocation.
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
                    // The fallback acts only while the dialog is still showing; it captures the
                    // activity context as it was when the dialog opened.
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
        // The timeout is in seconds, so the default of 30 gives a delay of 30000 ms.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

}
