/*
 * Collects a dealer's details in a form and either registers a new dealer or updates an existing
 * one on the server. onCreateView wires the form and loads states over the network. Picking a
 * state loads that state's districts, each carrying its own taluka list, and picking a district
 * fills the taluka spinner. On submit, an update is posted at once. A new registration first waits
 * for a location broadcast, or for a timeout that broadcasts the last known location, before
 * posting and then sending a shop-in record. The click handler and spinner listeners fill the
 * str_* fields, which the Volley getParams overrides read later.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.location.UpdateBackgroundLocation;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.ModelSpinnerDistrict;
import com.ralvero.galaxyagro.model.ModelSpinnerState;
import com.ralvero.galaxyagro.model.ModelSpinnerTaluka;
import com.ralvero.galaxyagro.model.OutletDetails;
import com.ralvero.galaxyagro.utils.BatteryUtils;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.DateTimeUtils;
import com.ralvero.galaxyagro.utils.GPSTracker;
import com.ralvero.galaxyagro.utils.GetLocationUsingGoogleApi;
import com.ralvero.galaxyagro.utils.NetworkUtils;
import com.ralvero.galaxyagro.utils.SharedPreferencesGlobal;
import com.ralvero.galaxyagro.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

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
 * Implements DateTimeUtils.SetDateTime so that the picker opened from the follow-up date field
 * hands its chosen date back through setDate.
 */
public class FragmentDealerRegistration extends Fragment implements DateTimeUtils.SetDateTime {

    /**
     * Set to true just after location updates are requested for a new registration. The broadcast
     * receiver submits only while it is true and then clears it, so later location broadcasts
     * never post the same dealer twice.
     */
    private boolean callSubmitFunction = false;
    /**
     * The three lists back the spinner adapters. Index 0 of each holds a placeholder whose id is
     * "0", which the submit validation treats as nothing chosen. Each district also owns its
     * taluka list, which is copied into talukaList when that district is picked.
     */
    private ArrayList<ModelSpinnerDistrict> districtList = new ArrayList<>();
    private ArrayList<ModelSpinnerTaluka> talukaList = new ArrayList<>();
    private ArrayList<ModelSpinnerState> stateList = new ArrayList<>();
    View rootview;
    Button btn_submit;
    EditText et_outlet_name, et_contact_person, et_mobile_no, et_mobile_no2,
            et_email, et_address, et_remark, etDealerCode,etFollowUpDate;
    Spinner spinner_dist_name, spinner_taluka_name, spinner_state_name, spFollowType,spDealerType;
    /**
     * Read by the getParams overrides only when Volley builds a request, so they must already hold
     * the submit-time values. The click handler fills most of them, and the spinner listeners fill
     * str_state, str_district and str_taluka.
     */
    String str_outlet_name = "", str_contact_person = "", str_mobile_no = "", str_gst_no = "", str_mobile_no2 = "", str_address = "",
            str_district = "", str_taluka = "", str_remark = " ", str_email = "", str_state = "";
    private ArrayAdapter<ModelSpinnerState> arrayadapter_state;
    private ArrayAdapter<ModelSpinnerDistrict> arrayadapter_district;
    private ArrayAdapter<ModelSpinnerTaluka> arrayadapter_taluka;
    /**
     * In edit mode, onCreateView copies these from the passed OutletDetails, turning null or empty
     * values into "".
     */
    String fld_outlet_id = "", fld_outlet_name = "", fld_outlet_person = "", fld_outletper_mobile = "", fld_gst_no = "", fld_outlet_address = "", fld_outlet_district = "", fld_outlet_taluka = "", fld_outlet_city = "",
            fld_remark = "", fld_latitude = "", fld_longitude = "", is_update = "", fld_name = "", fld_dist_name = "", fld_outlet_state = "",
            fld_outlet_mobile = "", fld_outletper_email = "", fld_code = "", fld_dob = "", fld_anniversary_date = "", fld_company_details = "",
            fld_turn_over = "", fld_established_year = "", fld_firm_type = "", fld_accountant_name = "", fld_accountant_email = "";
    /**
     * True only when the arguments carry an OutletDetails and "is_update" equals "yes". It hides
     * the new-only fields, relaxes the remark check and routes submit to update_outlet_details.
     */
    boolean isUpdate = false;

    String user_name;
    /**
     * Stays "0" unless the stored login flag is set, and then becomes the stored user id, which
     * defaults to "".
     */
    String user_id = "0";
    OutletDetails outletDetails;

    Utilities utilities;

    /**
     * Zero means no fix yet. getLocation fills these, and the timeout in showDialog broadcasts
     * them as a fallback.
     */
    double latitude = 0, longitude = 0;

    ClassConnectionDetector cd;

    TableRow tbFollowUpType,tbFollowUpDate,trDealerType;

    LinearLayout llFollowupType;

    EditText etContactPersonName, etGstNo;

    TelephonyManager telephonyManager;

    ImageView ivFragmentHeader;

    TextView tvHeaderText;

    ProgressDialog dialog;


    DatePickerDialog picker;

    private ArrayAdapter<String> arrayAdapterFollowUp;
    ArrayAdapter<String> demo,arrayAdapterDealerType;

    /**
     * Taken from the id suffix of a successful registration status. addShopInOut sends it and also
     * stores it as lastOutletId.
     */
    private String outlet_id = "";
    /**
     * Holds the same status suffix as outlet_id and is passed to UpdateBackgroundLocation after a
     * successful registration.
     */
    String dailyTranId = "0";


    /**
     * Labels for the follow-up spinner, which adds them as Visit, Phone, Mail. The selected label
     * text is sent unchanged as followUpType.
     */
    public static class FOLLOWUP_TYPE {

        public static String Mail = "Mail";
        public static String Phone = "Phone";
        public static String Visit = "Visit";

    }

    /**
     * Recomputed inside getParams from the dealer type spinner each time a registration request is
     * built.
     */
    String strRegistrationType = "";

    /**
     * Builds the form and runs the edit-mode prefill. It loads states at once for a new dealer, or
     * loads them only when the stored state id is not "0" for an edit. Listeners are attached
     * after the prefill, and the state, district and taluka listeners drive the chained loading
     * that later selects the stored ids.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.xml_outlet_details, container, false);
        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Dealer Registration");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the static drawer on ActHome, so the fragment must be hosted by that
                // activity.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {

                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        cd = new ClassConnectionDetector(getActivity());
        // An OutletDetails parcelable under "list" marks an edit. Without it the form stays in
        // new-dealer mode.
        Bundle extras = getArguments();
        if (extras != null) {
            outletDetails = extras.getParcelable("list");
        }

        //shared preferences
        SharedPreferences sh = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        boolean is_login = sh.getBoolean("is_login", false);
        // The location wait in seconds before the timeout fallback fires. It defaults to 30, which
        // showDialog turns into 30000 ms.
        locationTryTimeout = sh.getInt("locationTryTimeout", 30);

        //utilities
        utilities = new Utilities(getActivity());

        if (is_login) {
            user_id = sh.getString("user_id", "");
            user_name = sh.getString("user_name", "");
        }

        // Starts or refreshes the shared location helper early, so a fix may already exist when
        // the user submits.
        getLocation();

        et_outlet_name = rootview.findViewById(R.id.et_outlet_name);
        et_contact_person = rootview.findViewById(R.id.et_contact_person);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_email = rootview.findViewById(R.id.et_email);
        etGstNo = rootview.findViewById(R.id.etGstNo);
        et_address = rootview.findViewById(R.id.et_address);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        et_remark = rootview.findViewById(R.id.et_remark);
        etDealerCode = rootview.findViewById(R.id.etDealerCode);
        etFollowUpDate = rootview.findViewById(R.id.etFollowUpDate);
        spFollowType = rootview.findViewById(R.id.spFollowType);
        spDealerType = rootview.findViewById(R.id.spDealerType);
        trDealerType = rootview.findViewById(R.id.trDealerType);
        // Must run before submit, because validation reads the dealer type spinner's selected
        // item.
        DealerType();

        final DateTimeUtils dateTimeUtils = new DateTimeUtils(getActivity(), this);
        // Defaults the follow-up date to today in dd-MM-yyyy, the same pattern the picker returns
        // through setDate.
        etFollowUpDate.setText(DateTimeUtils.getCurrentDate("dd-MM-yyyy"));
        etFollowUpDate.setOnClickListener(v -> dateTimeUtils.getDate("dd-MM-yyyy", DateTimeUtils.getCurrentDate("dd-MM-yyyy"), null));


        etContactPersonName = rootview.findViewById(R.id.etContactPersonName);

        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);


        arrayadapter_district = new ArrayAdapter<ModelSpinnerDistrict>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);

        arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);

        /*Taluka DropDown List*/
        ArrayList<ModelSpinnerTaluka> items = new ArrayList<>();
        items.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
        districtList.clear();
        districtList.add(new ModelSpinnerDistrict("0", "Select District *", items));
        stateList.clear();
        stateList.add(new ModelSpinnerState("0", "Select State *"));

        // Wraps talukaList, which stays empty until the district listener copies the selected
        // district's talukas into it.
        arrayadapter_taluka = new ArrayAdapter<ModelSpinnerTaluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);

        // Replaces the adapter fields with new adapters over the same lists. The spinners keep the
        // earlier adapters until setAdapter is called again, which the district listener does for
        // talukas and ParseJSON_District_taluka does for districts.
        arrayadapter_district = new ArrayAdapter<ModelSpinnerDistrict>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<ModelSpinnerTaluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);

        // Built without a backing list, so the add calls below fix the display order.
        arrayAdapterFollowUp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterFollowUp.setDropDownViewResource(R.layout.spinner_dropdown);

        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Visit);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Phone);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Mail);

        spFollowType.setAdapter(arrayAdapterFollowUp);

        if (extras != null) {

            if (outletDetails != null) {

                // Each value falls back to "" when missing or empty, so the later equals checks
                // and setText calls never get null.
                fld_outlet_id = outletDetails.getFldOutletId() != null && !outletDetails.getFldOutletId().isEmpty() ? outletDetails.getFldOutletId() : "";
                fld_outlet_name = outletDetails.getFldOutletName() != null && !outletDetails.getFldOutletName().isEmpty() ? outletDetails.getFldOutletName() : "";
                fld_outlet_person = outletDetails.getFldOutletPerson() != null && !outletDetails.getFldOutletPerson().isEmpty() ? outletDetails.getFldOutletPerson() : "";
                fld_outletper_mobile = outletDetails.getFldOutletperMobile() != null && !outletDetails.getFldOutletperMobile().isEmpty() ? outletDetails.getFldOutletperMobile() : "";
                fld_outlet_mobile = outletDetails.getFldOutletMobile() != null && !outletDetails.getFldOutletMobile().isEmpty() ? outletDetails.getFldOutletMobile() : "";
                fld_outletper_email = outletDetails.getFldOutletperEmail() != null && !outletDetails.getFldOutletperEmail().isEmpty() ? outletDetails.getFldOutletperEmail() : "";
                fld_gst_no = outletDetails.getFldGstNo() != null && !outletDetails.getFldGstNo().isEmpty() ? outletDetails.getFldGstNo() : "";
                fld_outlet_address = outletDetails.getFldOutletAddress() != null && !outletDetails.getFldOutletAddress().isEmpty() ? outletDetails.getFldOutletAddress() : "";
                fld_outlet_state = outletDetails.getFldOutletState() != null && !outletDetails.getFldOutletState().isEmpty() ? outletDetails.getFldOutletState() : "";
                // Seeds the location ids from the stored record, so an update request carries them
                // even before the spinner listeners overwrite them.
                str_state = fld_outlet_state;
                fld_outlet_district = outletDetails.getFldOutletDistrict() != null && !outletDetails.getFldOutletDistrict().isEmpty() ? outletDetails.getFldOutletDistrict() : "";
                str_district = fld_outlet_district;
                fld_outlet_taluka = outletDetails.getFldOutletTaluka() != null && !outletDetails.getFldOutletTaluka().isEmpty() ? outletDetails.getFldOutletTaluka() : "";
                str_taluka = fld_outlet_taluka;
                fld_latitude = outletDetails.getFldLatitude() != null && !outletDetails.getFldLatitude().isEmpty() ? outletDetails.getFldLatitude() : "";
                fld_longitude = outletDetails.getFldLongitude() != null && !outletDetails.getFldLongitude().isEmpty() ? outletDetails.getFldLongitude() : "";
                fld_code = outletDetails.getFld_code() != null && !outletDetails.getFld_code().isEmpty() ? outletDetails.getFld_code() : "";
                fld_remark = outletDetails.getFld_remark() != null && !outletDetails.getFld_remark().isEmpty() ? outletDetails.getFld_remark() : "";
                // Only the exact value "yes" switches the form into edit mode.
                is_update = extras.getString("is_update");
                if (is_update.equals("yes")) {
                    isUpdate = true;
                }
            }
        }

        llFollowupType = rootview.findViewById(R.id.llFollowupType);
        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Inputs are trimmed at click time. A field holding only spaces counts as empty
                // for the checks below.
                str_outlet_name = et_outlet_name.getText().toString().trim();
                str_contact_person = et_contact_person.getText().toString().trim();
                str_gst_no = etGstNo.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_mobile_no2 = et_mobile_no2.getText().toString().trim();
                str_email = et_email.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                str_remark = et_remark.getText().toString().trim();

                // The ids stay "0" when a spinner has no selection. A selected placeholder also
                // yields "0", so both cases fail the location checks.
                String state_id = "0",district_id="0",taluka_id="0";
                ModelSpinnerState modelState = (ModelSpinnerState) spinner_state_name.getSelectedItem();
                if (modelState != null) {
                    state_id = modelState.getState_id();
                }

                ModelSpinnerDistrict modelDistrict = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
                if (modelDistrict != null) {
                    district_id = modelDistrict.getDistrict_id();
                }
                ModelSpinnerTaluka modelSpinnerTaluka = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
                if (modelSpinnerTaluka != null) {
                    taluka_id = modelSpinnerTaluka.getTaluka_id();
                }

                // The checks run in order, and the first failure shows its toast and stops the
                // chain. For example, a 9-digit mobile number is rejected, while 10 or more digits
                // pass, since only the minimum length is checked.
                if (str_outlet_name.length() == 0) {

                    et_outlet_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Dealer Name", Toast.LENGTH_SHORT).show();

                } else if (str_contact_person.length() == 0) {
                    et_contact_person.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Proprietor Name", Toast.LENGTH_SHORT).show();
                } else if (str_mobile_no.length() < 10) {
                    et_mobile_no.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
                } else if (str_mobile_no2.length() > 0 && str_mobile_no2.length() < 10) {
                    et_mobile_no2.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_SHORT).show();
                } else if (str_email.length() > 0 && !str_email.matches(regEx)) {
                    et_email.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_SHORT).show();
                } else if (str_address.length() == 0) {
                    et_address.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
                } else if (state_id != null && state_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
                } else if (district_id != null && district_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
                } else if (taluka_id != null && taluka_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
                } else if (!isUpdate && et_remark.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Remark", Toast.LENGTH_SHORT).show();
                    et_remark.requestFocus();
                } else if (trDealerType.getVisibility() == View.VISIBLE && spDealerType.getSelectedItem().toString().equals("Select Dealer Type *")) {
                    Toast.makeText(getActivity(), "Please Select Dealer Type", Toast.LENGTH_SHORT).show();
                } else if (cd.isConnectingToInternet()) {
                    if (isUpdate) {
                        // The coordinates passed here are ignored, because update_outlet_details
                        // sends empty latitude and longitude.
                        update_outlet_details(0,0);
                    } else {



                        // The receiver is registered before updates are requested, so the first
                        // location broadcast cannot arrive unheard. RECEIVER_NOT_EXPORTED keeps
                        // broadcasts from other apps out.
                        try {
                            ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver,
                                    new IntentFilter(ClassGlobal.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showDialog();
                        // Resets the helper's static counters and flag before each fresh request.
                        GetLocationUsingGoogleApi.locationCallCount = 0;
                        GetLocationUsingGoogleApi.locationRequestCount = 0;
                        GetLocationUsingGoogleApi.checkLocationForCount = true;

                        ActHome.getLocationUsingGoogleApi.mRequestLocationUpdates();
                        // Set right after the request. The receiver's onReceive also runs on the
                        // main thread, so it cannot run before this flag is set.
                        callSubmitFunction = true;

                    }
                }
            }
        });

        // Edit mode hides the dealer type, remark, follow-up date and follow-up type inputs, so
        // those checks and fields apply only to registrations.
        if (isUpdate) {

            trDealerType.setVisibility(View.GONE);
            ClassGlobal.getTextInputLayout(et_remark).setVisibility(View.GONE);
            et_outlet_name.setText(fld_outlet_name);
            et_contact_person.setText(fld_outlet_person);
            etGstNo.setText(fld_gst_no);
            et_mobile_no.setText(fld_outletper_mobile);
            et_mobile_no2.setText(fld_outlet_mobile);
            et_email.setText(fld_outletper_email);
            et_address.setText(fld_outlet_address);
            etDealerCode.setText(fld_code);
            et_remark.setText(fld_remark);

            ClassGlobal.getTextInputLayout(etFollowUpDate).setVisibility(View.GONE);
            llFollowupType.setVisibility(View.GONE);
            btn_submit.setText("UPDATE");
            if (fld_outlet_state != null && !fld_outlet_state.equals("0")) {
                // getState selects the stored state, which triggers the state listener and then
                // the district and taluka selections in turn.
                getState();
            }

        }


        // Each district change replaces talukaList with that district's talukas and re-attaches
        // the adapter, which returns the taluka spinner to the placeholder. In edit mode, the
        // stored taluka is then selected if present.
        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ModelSpinnerDistrict model = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
                str_district = model.getDistrict_id();
                talukaList.clear();
                talukaList.addAll(model.getTalukaList());
                arrayadapter_taluka.notifyDataSetChanged();
                spinner_taluka_name.setAdapter(arrayadapter_taluka);
                if (isUpdate) {
                    for (int j = 0; j < talukaList.size(); j++) {
                        String dist_taluka_id = talukaList.get(j).getTaluka_id();
                        if (fld_outlet_taluka.equals(dist_taluka_id)) {
                            if (spinner_taluka_name.getAdapter().getCount() > j) {
                                // The count check prevents selecting an index beyond what the
                                // adapter holds.
                                spinner_taluka_name.setSelection(j, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Records the chosen taluka id and, for a real taluka, moves focus to the remark field as
        // the next input.
        spinner_taluka_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ModelSpinnerTaluka modelTaluka = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
                str_taluka = modelTaluka.getTaluka_id();
                if (str_taluka != null && !str_taluka.isEmpty() && !str_taluka.equals("0")) {
                    et_remark.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // A real state fetches its districts. Choosing the placeholder resets the district list to
        // the single placeholder district and empties talukaList.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ModelSpinnerState model = (ModelSpinnerState) spinner_state_name.getSelectedItem();
                if (model != null) {
                    str_state = model.getState_id();
                    if (model.getState_id() != null && !model.getState_id().equals("0")) {
                        get_district_taluka(str_state);
                    } else {
                        districtList.clear();
                        talukaList.clear();
                        ArrayList<ModelSpinnerTaluka> items = new ArrayList<>();
                        items.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                        districtList.add(new ModelSpinnerDistrict("0", "Select District *", items));
                        arrayadapter_district.notifyDataSetChanged();
                        arrayadapter_taluka.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // New registrations load states immediately. Edit mode loaded them earlier, and only when
        // a stored state exists.
        if (!isUpdate) {        //for insertion only
            if (cd.isConnectingToInternet()) {
                getState();
            }
        }

        return rootview;
    }

    /**
     * Receives the date chosen in the picker opened from the follow-up field.
     */
    @Override
    public void setDate(String date) {
        etFollowUpDate.setText(date);
    }

    @Override
    public void setTime(String time) {

    }

    /**
     * Unregisters the location receiver when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Also called from the request error handlers. The catch absorbs the exception Android raises
     * when the receiver was never registered, as in edit mode or before any submit.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************************Date Method********************************************************************/
    Calendar myCalendar;

    Calendar calendar = Calendar.getInstance();

    /**
     * Opens a date picker preset to today and writes the chosen day into the given view as
     * dd-MM-yyyy. The zero-based month from the picker matches Calendar.MONTH, so no adjustment is
     * needed.
     */
    public void selectDate(final TextView start_date) {
        calendar = Calendar.getInstance();
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                start_date.setText(sdf.format(calendar.getTime()));
                SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy");
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.setTitle("Select Date");
        datePicker.show();

    }

    /**
     * Posts user_id to get_state. It expects a JSON array of objects with fld_state_id and
     * fld_name, which are appended after the placeholder. The progress dialog blocks input until
     * either callback dismisses it. A malformed response only prints a stack trace.
     */
    private void getState() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Loading please wait..!!");
        pd.setCancelable(false);
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_state",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    stateList.add(new ModelSpinnerState(jsonObject.getString("fld_state_id"),
                                            jsonObject.getString("fld_name")));
                                    // The adapter is rebuilt and re-attached for each appended
                                    // state, so the spinner ends up wrapping the full list.
                                    arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);
                                    arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                                    spinner_state_name.setAdapter(arrayadapter_state);
                                }

                                // Selects the stored state in edit mode. The resulting selection
                                // event loads that state's districts.
                                if (isUpdate) {
                                    for (int i = 0; i < stateList.size(); i++) {
                                        String stateId = stateList.get(i).getState_id();
                                        if (fld_outlet_state.equals(stateId)) {
                                            if (spinner_state_name.getAdapter().getCount() > i) {
                                                spinner_state_name.setSelection(i);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", user_id);
                return map;
            }
        };
        // Allows 25 seconds per attempt with Volley's default retry count and backoff. A new
        // request queue is created for each call.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the chosen state id to get_district_taluka, and ParseJSON_District_taluka fills the
     * district spinner from the reply.
     */
    private void get_district_taluka(final String str_state) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Loading please wait..");
        pd.setCancelable(false);
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_district_taluka",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        ParseJSON_District_taluka(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), error.getMessage(), null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("state_id", str_state);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an array of districts with fld_dist_id, fld_dist_name and a taluka array of
     * fld_taluka_id and fld_name. For example, a reply with two districts gives a district list of
     * three, with the placeholder at index 0, and each taluka list also starts with its own
     * placeholder.
     */
    private void ParseJSON_District_taluka(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // An empty array leaves the previous district list in place, but the adapter below is
            // still re-attached.
            if (jsonArray.length() > 0) {

                districtList.clear();

                ArrayList<ModelSpinnerTaluka> placeholderTalukas = new ArrayList<>();
                placeholderTalukas.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                districtList.add(new ModelSpinnerDistrict("0", "Select District *", placeholderTalukas));


                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray jsonArrayTaluka = jsonObject.getJSONArray("taluka");
                    ArrayList<ModelSpinnerTaluka> items = new ArrayList<>();

                    ModelSpinnerTaluka model = new ModelSpinnerTaluka("0", "Select Taluka *");
                    items.add(model);
                    for (int j = 0; j < jsonArrayTaluka.length(); j++) {
                        model = new ModelSpinnerTaluka(jsonArrayTaluka.getJSONObject(j).getString("fld_taluka_id"),
                                jsonArrayTaluka.getJSONObject(j).getString("fld_name"));
                        items.add(model);
                    }
                    districtList.add(new ModelSpinnerDistrict(jsonObject.getString("fld_dist_id"),
                            jsonObject.getString("fld_dist_name"), items));
                }
            }
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);

            // In edit mode, selecting the stored district fires the district listener, which then
            // selects the stored taluka.
            if (isUpdate) {
                for (int i = 0; i < districtList.size(); i++) {
                    String distId = districtList.get(i).getDistrict_id();
                    if (fld_outlet_district.equals(distId)) {
                        if (spinner_dist_name.getAdapter().getCount() > i) {
                            spinner_dist_name.setSelection(i, false);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    int flag = 0;

    /**
     * Send Outlet Details
     */
    private void submit_new_outlet_details(final double latitude, final double longitd) {
        final ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), "Loading please wait..");
        // Refreshes the fragment's own location fields. The request itself uses the latitude and
        // longitude passed in.
        getLocation();

        if (latitude != 0 && longitd != 0) {


            StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "pin_location",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The status is expected to look like "success-<id>". For example,
                                // "success-42" splits into "success" and "42", and 42 becomes both
                                // dailyTranId and outlet_id.
                                String[] status_val = jsonObject.getString("status").split("-");


                                switch (status_val[0]) {

                                    case "success":
                                        dailyTranId = status_val[1];
                                        UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);

                                        utilities.truncateDatabase();
                                        // Runs after getParams has computed the difference from
                                        // the previous stored point. Because this commit happens
                                        // before addShopInOut, that call measures its distance
                                        // from these same coordinates.
                                        SharedPreferences sharedPreferences = getActivity()
                                                .getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putFloat("lastLatitude", (float) latitude);
                                        editor.putFloat("lastLongitude", (float) longitd);
                                        editor.commit();

                                        outlet_id = status_val[1];
                                        addShopInOut(latitude, longitd);
                                        // The back stack is popped only when the user dismisses
                                        // the success dialog.
                                        ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted), view -> {
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            fm.popBackStack();
                                        });
                                        ClassGlobal.hideKeyboard(getActivity());
                                        break;
                                    case "already_exists_delar":
                                        ClassGlobal.showErrorDialog(getActivity(), "Dealer already exits..!", null);
                                        break;
                                    case "already_exists_mobile_imei":
                                        ClassGlobal.showErrorDialog(getActivity(), "Please contact admin..!", null);
                                        break;
                                    default:
                                        // Any other status shows the text before the first "-" as
                                        // the error message.
                                        ClassGlobal.showErrorDialog(getActivity(), status_val[0], null);

                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                ClassGlobal.showErrorDialog(getActivity(), e1.getMessage(), null);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    // A failed request unregisters the receiver. The catch in unregisterReceiver
                    // covers the case where it is already gone.
                    unregisterReceiver();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    // Measures the distance in meters from the last stored submission point, but
                    // only when a previous latitude is stored. Otherwise differenceByAndroid is
                    // sent as 0.
                    Location previousLocation = new Location("");
                    Location currentLocation = new Location("");
                    currentLocation.setLatitude(latitude);
                    currentLocation.setLongitude(longitd);

                    SharedPreferences sharedPreferences = getActivity()
                            .getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                    previousLocation.setLatitude(sharedPreferences.getFloat("lastLatitude", 0));
                    previousLocation.setLongitude(sharedPreferences.getFloat("lastLongitude", 0));

                    double difference = 0;
                    if (previousLocation.getLatitude() != 0) {
                        difference = previousLocation.distanceTo(currentLocation);
                    }

                    String locationRouteHistory = utilities.getLocationRouteHistory();
                    String geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitd);

                    params.put("locationHistoryString", locationRouteHistory);

                    params.put("user_id", user_id);
                    params.put("outlet_name", str_outlet_name);
                    params.put("contact_person", str_contact_person);
                    params.put("gst_no", str_gst_no);
                    params.put("mobile_no", str_mobile_no);
                    params.put("mobile_no2", str_mobile_no2);
                    params.put("email_id", str_email);
                    params.put("address", str_address);
                    params.put("state", str_state);
                    params.put("district", str_district);
                    params.put("taluka", str_taluka);
                    params.put("remark", et_remark.getText().toString());
                    params.put("city", "");
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitd));
                    params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                    params.put("geoAddress", geoAddress);
                    params.put("differenceByAndroid", String.valueOf(difference));
                    params.put("mobile_info", "");
                    params.put("mobile_imei", "");
                    params.put("followUpDate", etFollowUpDate.getText().toString());
                    params.put("followUpType", spFollowType.getSelectedItem().toString());
                    params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
                    params.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));
                    // "New Dealer" maps to NEW, and any other selection maps to EXISTING.
                    // Validation has already ruled out the placeholder.
                    if(spDealerType.getSelectedItem().toString().equals("New Dealer"))
                    {
                        strRegistrationType="NEW";
                    }
                    else {
                        strRegistrationType="EXISTING";
                    }

                    params.put("registrationType",strRegistrationType);
                    params.put("flag","1");
                    params.put("dealerCode",etDealerCode.getText().toString());



                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } else {

            dialog.dismiss();
            ClassGlobal.getAlertDialog(getActivity(),
                    getString(R.string.msg_unable_to_get_location),
                    getString(R.string.msg_check_gps)).show();

        }
    }
    /**
     * Builds and sends the shop-in record for the newly registered outlet. The previous
     * lastOutletId is read before being replaced with outlet_id, so the record carries both the
     * old and new outlet. lastFarmerId is written back unchanged.
     */
    private void addShopInOut(final double latitude, final double longitd) {
        Map<String, String> params = new HashMap<>();

        Location previousLocation = new Location("");
        Location currentLocation = new Location("");
        currentLocation.setLatitude(latitude);
        currentLocation.setLongitude(longitd);

        SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        previousLocation.setLatitude(sharedPreferences.getFloat("lastLatitude", 0));
        previousLocation.setLongitude(sharedPreferences.getFloat("lastLongitude", 0));

        double difference = 0;
        if (previousLocation.getLatitude() != 0) {
            difference = previousLocation.distanceTo(currentLocation);
        }

        // Stored as a string and defaults to "50". A stored value that is not an integer makes
        // parseInt throw here.
        int shopInOutDistance = Integer.parseInt(sharedPreferences.getString("shopInOutDistance", "50"));
        SharedPreferencesGlobal.getInstance(getActivity()).setIsUserShopIn(true);

        String lastOutletId = sharedPreferences.getString("lastOutletId", "");
        String lastFarmerId = sharedPreferences.getString("lastFarmerId", "");

        sharedPreferences.edit().putString("lastOutletId", outlet_id).apply();
        sharedPreferences.edit().putString("lastFarmerId", lastFarmerId).apply();

        String locationRouteHistory = utilities.getLocationRouteHistory();
        String geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitd);

        params.put("locationHistoryString", locationRouteHistory);
        params.put("differenceByAndroid", String.valueOf(difference));
        params.put("shopInOutDistance", String.valueOf(shopInOutDistance));
        params.put("userId", user_id);
        params.put("outletId", outlet_id);
        params.put("farmerId", lastFarmerId);
        params.put("shopInOutStatus", "1");
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitd));
        params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
        params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
        params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
        params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
        params.put("geoAddress", geoAddress);
        params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
        params.put("strBatteryInfo", String.valueOf(BatteryUtils.getBatteryPercentage(getActivity())));

        params.put("lastShopInOutStatus", "0");
        params.put("lastOutletId", lastOutletId);
        params.put("lastFarmerId", lastFarmerId);
        Utilities.sendShopInOut(params);
    }

    /**
     * Posts the edited fields with fld_outlet_id to update_pin_location. Both parameters are
     * unused, and latitude and longitude are sent as empty strings. The screen leaves only after
     * the success dialog is dismissed.
     */
    private void update_outlet_details(final double latitude, final double longtd) {
        final ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), "Loading please wait..");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "update_pin_location",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            switch (jsonObject.getString("status")) {
                                case "success":
                                    ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_updated), view -> {
                                        FragmentManager fm = getActivity().getSupportFragmentManager();
                                        fm.popBackStack();
                                    });
                                    break;
                                case "gst_already_exists":
                                    ClassGlobal.showErrorDialog(getActivity(), "Entered GST No is already exist", null);
                                    break;
                                case "mobile_already_exists":
                                    ClassGlobal.showErrorDialog(getActivity(), "Entered mobile No is already exist", null);
                                    break;
                                default:
                                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ClassGlobal.showErrorDialog(getActivity(), e1.getMessage(), null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // In edit mode the receiver was never registered, so this call relies on the catch
                // in unregisterReceiver.
                unregisterReceiver();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("outlet_id", fld_outlet_id);
                params.put("user_id", user_id);
                params.put("outlet_name", str_outlet_name);
                params.put("contact_person", str_contact_person);
                params.put("gst_no", str_gst_no);
                params.put("mobile_no", str_mobile_no);
                params.put("mobile_no2", str_mobile_no2);
                params.put("email_id", str_email);
                params.put("address", str_address);
                params.put("state", str_state);
                params.put("district", str_district);
                params.put("taluka", str_taluka);
                params.put("remark", et_remark.getText().toString());
                params.put("city", "");
                params.put("latitude", "");
                params.put("longitude", "");
                params.put("dealerCode",etDealerCode.getText().toString());

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * The pending timeout and its task. The receiver cancels them when a location arrives first.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;
    int locationTryTimeout;

    /**
     * Shows a blocking location dialog and schedules a timeout of locationTryTimeout seconds, so
     * 30 becomes a 30000 ms delay on the main thread's looper. The receiver dismisses the dialog
     * when it submits, so the timeout acts only while the dialog is still showing. The fallback
     * may broadcast zeros if no fix was ever obtained, and submit then shows the location alert.
     */
    private void showDialog() {

        final Context mContext = getActivity();

        //progress dialog
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // if no location arrives in time, broadcast the last known one
        progressRunnable = new Runnable() {
            @Override
            public void run() {

                try {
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

    /**
     * Replaces ActHome.gpsTracker on every call. It copies a fix from the shared Google location
     * helper when one is available, and otherwise creates a new helper. When still at zero, it
     * checks the helper again once. Without a fix, the fields keep their previous values.
     */
    public void getLocation() {

        ActHome.gpsTracker = new GPSTracker(getActivity());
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
     * Cancels the pending timeout first, then submits once with the broadcast's latitude and
     * longitude extras, which default to 0. It stays registered until onDestroy or a request
     * error, and clears the flag so later broadcasts do nothing.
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
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);
                    submit_new_outlet_details(latitude, longitude);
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
     * Fills the dealer type spinner with a placeholder followed by the two real choices. The
     * placeholder text must match the string checked in the submit validation, and "New Dealer"
     * must match the check in getParams.
     */
    private void DealerType() {

        arrayAdapterDealerType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterDealerType.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapterDealerType.addAll(new String[]{"Select Dealer Type *"});
        arrayAdapterDealerType.addAll(new String[]{"New Dealer"});
        arrayAdapterDealerType.addAll(new String[]{"Existing Dealer"});
        spDealerType.setAdapter(arrayAdapterDealerType);

    }
}
