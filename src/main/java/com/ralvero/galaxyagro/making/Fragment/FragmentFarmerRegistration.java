/*
 * Shows a farmer form that either registers a new farmer or, when the arguments carry a farmer
 * parcel with "is_update" set to "yes", edits that farmer, and posts the form to the server with
 * Volley. init wires the views and starts the lookup requests for crops, cattle, products,
 * irrigation types, person categories and states. Picking a state loads its districts, and each
 * district carries its own talukas. Three picker dialogs fill shared SparseBooleanArrays and
 * comma-joined id strings. Submit checks the fields in order; a new record then waits for a
 * location broadcast or a timeout before posting, while an edit posts at once.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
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
import com.ralvero.galaxyagro.model.CropDetails;
import com.ralvero.galaxyagro.model.FarmerDetails;
import com.ralvero.galaxyagro.model.IrrigationDetails;
import com.ralvero.galaxyagro.model.ModelSpinnerDistrict;
import com.ralvero.galaxyagro.model.ModelSpinnerState;
import com.ralvero.galaxyagro.model.ModelSpinnerTaluka;
import com.ralvero.galaxyagro.model.PersonCategory;
import com.ralvero.galaxyagro.model.ProductDetails;
import com.ralvero.galaxyagro.utils.BatteryUtils;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.GetLocationUsingGoogleApi;
import com.ralvero.galaxyagro.utils.NetworkUtils;
import com.ralvero.galaxyagro.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

/**
 * Form values, spinner lists and picker selections live in instance fields, because the submit
 * handler, the network callbacks and the picker dialogs all read and write them between separate
 * UI events.
 */
public class FragmentFarmerRegistration extends Fragment {

    View rootview;
    Button btn_submit;

    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    /**
     * The plain text inputs; the submit handler copies their trimmed text into the fld_* fields
     * before it validates.
     */
    EditText et_name, et_address, et_mobile_no, et_mobile_no2, et_village, et_email, et_product_used;
    private ArrayAdapter<ModelSpinnerDistrict> arrayadapter_district;
    private ArrayAdapter<ModelSpinnerTaluka> arrayadapter_taluka;
    private ArrayAdapter<ModelSpinnerState> arrayadapter_state;
    private ArrayAdapter<PersonCategory> categoryArrayAdapter;

    Spinner spinnerSpecialPersonCategory, spinner_dist_name, spinner_taluka_name, spinner_state_name;
    TextView tvCrop, tvCattle, tvProduct;
    TableRow trLandDetails, trCattleDetails;

    /**
     * Backing lists for the state, district, taluka and category spinners. Each list starts with a
     * placeholder whose id is "0", and the submit checks read an id of "0" as "nothing chosen".
     */
    private ArrayList<ModelSpinnerDistrict> districtList = new ArrayList<>();
    private ArrayList<ModelSpinnerTaluka> talukaList = new ArrayList<>();
    private ArrayList<ModelSpinnerState> stateList = new ArrayList<>();
    private ArrayList<PersonCategory> categoryArrayList = new ArrayList<>();

    ArrayAdapter<CropDetails> arrayAdapterCropDetails;
    /**
     * One adapter shared by the irrigation spinner of every crop row. It is backed by
     * arrayListIrrigationDetails, whose entry at index 0 is the "Select Type" placeholder with id
     * "0".
     */
    private ArrayAdapter<IrrigationDetails> arrayAdapterIrrigationDetails;

    /**
     * Progress dialog shown while a new record waits for a location fix. The broadcast receiver or
     * the timeout runnable dismisses it, whichever runs first, and the runnable only acts if the
     * dialog is still showing.
     */
    ProgressDialog dialog;
    String aadhaarNo,marketNearby;
    EditText etRemark, etContactPersonName, etMeetingLocation, etMarketNearby, etAadhaarCard;

    /**
     * user_id is reloaded from preferences in init, with "" when no value is stored; dailyTranId
     * is taken from a successful add response.
     */
    String user_id = "0", dailyTranId;
    /**
     * Set to true once submit has asked for a location. The receiver posts the record only while
     * this is true and then clears it, so one submit press leads to at most one add request.
     */
    boolean callSubmitFunction = false;
    ClassConnectionDetector cd;
    Utilities utilities;
    /**
     * Seconds to wait for a location before falling back. Read from preferences with a default of
     * 30, which showDialog turns into 30 * 1000 = 30000 ms.
     */
    int locationTryTimeout;

    private final String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * setStateSelected reuses the last matched state index when no state matches, so a missing id
     * keeps the previous selection (the placeholder at 0 at first). selectedTalukaPosition is only
     * recorded.
     */
    private int selectedStatePosition = 0, selectedTalukaPosition = 0;

    /**
     * Parcel from the arguments. Its values seed the fld_* fields once; after that the form and
     * the spinners are the source of what is sent.
     */
    FarmerDetails farmerDetails;
    boolean isUpdate;

    /**
     * In edit mode these start from the parcel. The submit handler overwrites the text-backed ones
     * and the spinner ids before validation, and both request builders read them.
     */
    String fld_farmer_id;
    String fld_contact_person_name;
    String fld_farmer_name;
    String fld_farmer_address;
    String fld_farmer_mobile;
    String fld_farmer_mobile2;
    String fld_farmer_email;
    String fld_farmer_state;
    String fld_farmer_district;
    String fld_farmer_taluka;
    String fld_farmer_city;
    /**
     * Stored crop, acre, irrigation, product and cattle values from the parcel. The set*Selected
     * helpers use them to re-tick picker rows once the lookup lists arrive.
     */
    String fld_crop_id;
    String fld_acre;
    String fld_used_product;
    String fld_irrigation_id;
    String fld_product_id;
    String fld_meeting_location;
    String fld_category_id;
    String cattleId;
    String cattleCount;

    /**
     * Filled by getLocation. The timeout runnable sends these when no live fix arrives.
     */
    private double latitude;
    private double longitude;
    /**
     * Handler and runnable for the location timeout. The receiver removes the pending runnable so
     * the fallback does not also fire after a real fix.
     */
    private Runnable progressRunnable;
    private Handler pdCanceller;

    //land crop
    private ArrayList<CropDetails> arrayListCropDetailsLand = new ArrayList<>();
    private RecyclerViewAdapterCrop recyclerViewAdapterLand;
    /**
     * Crop selection keyed by row index in arrayListCropDetailsLand, with true for each ticked
     * row. The same instance is handed to the picker adapter, so ticks made in the dialog land
     * here directly.
     */
    private SparseBooleanArray sparseBooleanArrayLand = new SparseBooleanArray();

    //cattle
    private ArrayList<CropDetails> arrayListCropDetailsCattle = new ArrayList<>();
    private RecyclerViewAdapterCattle recyclerViewAdapterCattle;
    /**
     * Cattle selection keyed by row index in arrayListCropDetailsCattle and shared with the cattle
     * picker adapter in the same way.
     */
    private SparseBooleanArray sparseBooleanArrayCattle = new SparseBooleanArray();

    //Product
    private ArrayList<ProductDetails> arrayListProductDetails = new ArrayList<>();
    private RecyclerViewAdapterProduct recyclerViewAdapterProduct;
    /**
     * Product selection keyed by row index in arrayListProductDetails and shared with the product
     * picker adapter.
     */
    private SparseBooleanArray sparseBooleanArrayProduct = new SparseBooleanArray();

    private ArrayList<IrrigationDetails> arrayListIrrigationDetails = new ArrayList<>();

    /**
     * Comma-joined values rebuilt when a picker is confirmed. The crop, acre and irrigation
     * strings follow the same order, so crops "4" and "9" with 2 and 5 acres on irrigation types
     * "1" and "3" give "4,9", "2,5" and "1,3".
     */
    String selectedProductId = "", selectedCropId = "", selectedAcers = "", selectedIrrigationId = "", selectedCattleId = "", selectedCattleCount = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before init, because init looks up every view inside rootview.
        rootview = inflater.inflate(R.layout.xml_farmer_registration, container, false);
        //Bundle
        Bundle bundle = getArguments();

        // Fetches a first location before the form is built. These coordinates serve only as the
        // timeout fallback; a new record is posted with the coordinates from the broadcast.
        getLocation();
        // init queues the lookup requests before the arguments are read. Volley delivers responses
        // on the main thread after onCreateView has returned, so isUpdate and the fld_* values are
        // already set when those callbacks check them.
        init();

        // Without arguments, or without a "farmer" parcel, isUpdate stays false and the form
        // starts empty in add mode.
        if (bundle != null) {
            farmerDetails = bundle.getParcelable("farmer");
            if (farmerDetails != null) {
                fld_farmer_id = farmerDetails.getFarmerId();
                fld_contact_person_name = farmerDetails.getFld_contact_person_name();
                fld_farmer_name = farmerDetails.getFld_farmer_name();
                fld_farmer_address = farmerDetails.getFld_address();
                fld_farmer_mobile = farmerDetails.getFld_mobile_no();
                fld_farmer_mobile2 = farmerDetails.getFld_mobile_no2();
                fld_farmer_email = farmerDetails.getFld_email();
                fld_farmer_state = farmerDetails.getState_id();
                fld_farmer_district = farmerDetails.getDist_id();
                fld_farmer_taluka = farmerDetails.getTaluka_id();
                fld_farmer_city = farmerDetails.getVillage();
                fld_crop_id = farmerDetails.getCrop_id();
                fld_acre = farmerDetails.getAcre();
                fld_used_product = farmerDetails.getCurrent_product_used();
                fld_irrigation_id = farmerDetails.getIrrigation_id();
                fld_product_id = farmerDetails.getProduct_id();
                fld_contact_person_name = farmerDetails.getFld_contact_person_name();
                fld_meeting_location = farmerDetails.getFld_meeting_location();
                fld_category_id = farmerDetails.getFld_category_id();
                aadhaarNo = farmerDetails.getFld_aadhaar_no();
                marketNearby = farmerDetails.getFld_market_nearby();
                cattleId = farmerDetails.getFld_cattle_id();
                cattleCount = farmerDetails.getFld_cattle_count();

                // Edit mode requires both the parcel and "is_update" equal to "yes"; any other
                // value, or none, keeps add mode.
                isUpdate = bundle.getString("is_update", "").equals("yes");
            }

        }

        // Only the text fields are filled here. Spinner and picker selections in edit mode are
        // applied later by the lookup callbacks through the set*Selected helpers.
        if (isUpdate) {
            btn_submit.setText("UPDATE");
            // The remark input is hidden in edit mode, and the submit check that requires a remark
            // is skipped for updates as well.
            ClassGlobal.getTextInputLayout(etRemark).setVisibility(View.GONE);

            //for farmer details
            et_mobile_no.setText(fld_farmer_mobile);
            et_mobile_no2.setText(fld_farmer_mobile2);
            et_address.setText(fld_farmer_address);
            et_product_used.setText(fld_used_product);
            et_village.setText(fld_farmer_city);
            et_email.setText(fld_farmer_email);
            etMeetingLocation.setText(fld_meeting_location);
            etContactPersonName.setText(fld_contact_person_name);
            et_name.setText(fld_farmer_name);
            etAadhaarCard.setText(aadhaarNo);
            etMarketNearby.setText(marketNearby);

        } else {
            btn_submit.setText("SUBMIT");
        }

        return rootview;
    }

    private void init() {

        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Farmer Registration");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActHome.drawer is a static drawer owned by the host activity; the header image
                // opens it when closed and closes it when open.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        // Preferences named "galaxy_agro" are shared with the submit code, which also stores the
        // last submitted coordinates there.
        SharedPreferences sp = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        locationTryTimeout = sp.getInt("locationTryTimeout", 30);

        utilities = new Utilities(getActivity());

        cd = new ClassConnectionDetector(getActivity());

        //state spinner
        arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);      //district spinner
        arrayadapter_district = new ArrayAdapter<ModelSpinnerDistrict>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<ModelSpinnerTaluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        categoryArrayAdapter = new ArrayAdapter<PersonCategory>(getActivity(), R.layout.spinner_dropdown, categoryArrayList);
        // Placeholder with id "0"; the submit check treats "0" or "" as no category chosen.
        // Categories from the server are appended after it.
        categoryArrayList.add(new PersonCategory("0", "Select Person Category"));

        //Crop
        arrayAdapterCropDetails = new ArrayAdapter<CropDetails>(getActivity(), R.layout.spinner_dropdown, arrayListCropDetailsLand);
        arrayAdapterIrrigationDetails = new ArrayAdapter<IrrigationDetails>(getActivity(), R.layout.spinner_dropdown, arrayListIrrigationDetails);
        // ArrayAdapter.add writes to the backing arrayListIrrigationDetails, so the placeholder
        // sits at index 0 until the lookup response clears the list and adds it again.
        arrayAdapterIrrigationDetails.add(new IrrigationDetails("0", "Select Type"));

        et_name = rootview.findViewById(R.id.et_farmer_name);
        et_address = rootview.findViewById(R.id.et_address);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_village = rootview.findViewById(R.id.et_village);
        et_email = rootview.findViewById(R.id.et_email);
        et_product_used = rootview.findViewById(R.id.et_product_used);

        spinnerSpecialPersonCategory = rootview.findViewById(R.id.spinner_spicial_person_cate);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);

        tvCrop = rootview.findViewById(R.id.tvCrop);
        trLandDetails = rootview.findViewById(R.id.trLandDetails);

        tvCattle = rootview.findViewById(R.id.tvCattle);
        trCattleDetails = rootview.findViewById(R.id.trCattleDetails);

        tvProduct = rootview.findViewById(R.id.tvProduct);

        etContactPersonName = rootview.findViewById(R.id.etContactPersonName);
        etMeetingLocation = rootview.findViewById(R.id.etmeetingLocation);

        etRemark = rootview.findViewById(R.id.et_remark);

        btn_submit = rootview.findViewById(R.id.btn_submit);

        etMarketNearby = rootview.findViewById(R.id.etMarketNearby);
        etAadhaarCard = rootview.findViewById(R.id.etAadhaarCard);

        // Selecting District
        arrayadapter_district = new ArrayAdapter<ModelSpinnerDistrict>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);

        // Selecting State
        arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);

        // Placeholder district carrying a one-entry taluka list, so choosing the placeholder
        // district still fills the taluka spinner with "Select Taluka *".
        ArrayList<ModelSpinnerTaluka> placeholderTalukaList = new ArrayList<>();
        placeholderTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka *"));

        districtList.clear();
        districtList.add(new ModelSpinnerDistrict("0", "Select District *", placeholderTalukaList));
        stateList.clear();
        stateList.add(new ModelSpinnerState("0", "Select State *"));

        // Selecting Taluka
        arrayadapter_taluka = new ArrayAdapter<ModelSpinnerTaluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);

        // The spinners are bound to the adapters created just above; later setAdapter calls rebind
        // them when new data arrives.
        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);
        spinnerSpecialPersonCategory.setAdapter(categoryArrayAdapter);

        // The lookups run only when a connection is reported. Offline, the spinners keep just
        // their placeholders and the pickers open empty, so validation blocks submission.
        if (cd.isConnectingToInternet()) {
            getCropAndIrigationDetails();
            getPersonCategory();
            getState();
        }


        // Selecting District
        arrayadapter_district = new ArrayAdapter<ModelSpinnerDistrict>(getActivity(), R.layout.spinner_dropdown, districtList);

        // Selecting Taluka
        arrayadapter_taluka = new ArrayAdapter<ModelSpinnerTaluka>(getActivity(), R.layout.spinner_dropdown, talukaList);

        // Selecting State
        arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);

        // The crop, cattle and product rows open modal pickers and pass in the label each picker
        // rewrites with the chosen items.
        trLandDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMultiSelectionDialogLandDetails(tvCrop);
            }
        });
        trCattleDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMultiSelectionDialogCattle(tvCattle);
            }
        });

        tvProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMultiSelectionDialogProduct(tvProduct);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every press re-reads all fields, so the values posted are the ones on screen
                // when the last check passed.
                fld_farmer_name = et_name.getText().toString().trim();
                fld_farmer_address = et_address.getText().toString().trim();
                fld_farmer_mobile = et_mobile_no.getText().toString().trim();
                fld_farmer_mobile2 = et_mobile_no2.getText().toString().trim();

                fld_farmer_city = et_village.getText().toString().trim();
                fld_farmer_email = et_email.getText().toString().trim();
                fld_used_product = et_product_used.getText().toString().trim();

                // A spinner returns null as its selected item only when its adapter is empty. In
                // that case the earlier value, such as the parcel id in edit mode, is kept.
                ModelSpinnerState modelSpinnerState = (ModelSpinnerState) spinner_state_name.getSelectedItem();
                if (modelSpinnerState != null) {
                    fld_farmer_state = modelSpinnerState.getState_id();
                }

                ModelSpinnerDistrict modelSpinnerDistrict = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
                if (modelSpinnerDistrict != null) {
                    fld_farmer_district = modelSpinnerDistrict.getDistrict_id();
                }

                ModelSpinnerTaluka modelSpinnerTaluka = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
                if (modelSpinnerTaluka != null) {
                    fld_farmer_taluka = modelSpinnerTaluka.getTaluka_id();
                }

                PersonCategory personCategory = (PersonCategory) spinnerSpecialPersonCategory.getSelectedItem();
                if (personCategory != null) {
                    fld_category_id = personCategory.getFld_category_id();
                }
                // Normalised so the .equals checks below cannot throw when no category was read.
                fld_category_id = fld_category_id == null ? "" : fld_category_id;

                // The checks run in this order and only the first failure is reported. Cattle is
                // optional; crop and product need at least one tick.
                if (fld_farmer_name.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Farmer Name", Toast.LENGTH_SHORT).show();
                } else if (fld_farmer_address.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
                } else if (fld_farmer_mobile.length() < 10) {
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
                } else if (fld_farmer_mobile2.length() > 0 && fld_farmer_mobile2.length() < 10) {
                    Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_SHORT).show();
                } else if (fld_farmer_email.length() > 0 && !fld_farmer_email.matches(regEx)) {
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_SHORT).show();
                } else if (fld_farmer_city.length() == 0) {
                    et_village.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Village Name", Toast.LENGTH_SHORT).show();
                } else if (fld_farmer_state != null && fld_farmer_state.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
                } else if (fld_farmer_district != null && fld_farmer_district.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
                } else if (fld_farmer_taluka != null && fld_farmer_taluka.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
                } else if (fld_category_id.equals("0") || fld_category_id.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Person Category", Toast.LENGTH_SHORT).show();
                } else if (sparseBooleanArrayLand.size() == 0) {
                    Toast.makeText(getActivity(), "Please Select Crop", Toast.LENGTH_SHORT).show();
                } else if (sparseBooleanArrayProduct.size() == 0) {
                    Toast.makeText(getActivity(), "Please Select Products(उत्पादने)", Toast.LENGTH_SHORT).show();
                } else if (!isUpdate && etRemark.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Remark", Toast.LENGTH_SHORT).show();

                } else if (isUpdate) {
                    update_farmer_details(0, 0);
                } else {
                    //WAIT FOR LISTENER (CURRENT LOCATION GET THEN PROCESS)
                    try {
                        // Registered before location updates are requested, so a fix that arrives
                        // quickly is not missed. A failed registration, for example one already in
                        // place, is only logged.
                        getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Starts the wait dialog and the timeout. If no fix arrives, the timeout
                    // runnable hands fallback coordinates to utilities.broadcastLocation.
                    showDialog();

                    // Static counters and flag on the location helper are reset before each
                    // request, so that helper starts counting again for this submit.
                    GetLocationUsingGoogleApi.locationCallCount = 0;
                    GetLocationUsingGoogleApi.locationRequestCount = 0;
                    GetLocationUsingGoogleApi.checkLocationForCount = true;

                    // Asks the shared location helper on ActHome for updates; the resulting
                    // coordinates come back to localBroadcastReceiver as intent extras.
                    ActHome.getLocationUsingGoogleApi.mRequestLocationUpdates();

                    // Set last, after registration and the request, so only a broadcast arriving
                    // from now on leads to a post.
                    callSubmitFunction = true;

                }

            }
        });

        // Choosing a district copies that district's own taluka list, placeholder first, into
        // talukaList and rebinds the taluka spinner.
        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ModelSpinnerDistrict modelSpinnerDistrict = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
                if (modelSpinnerDistrict != null) {
                    talukaList.clear();
                    talukaList.addAll(modelSpinnerDistrict.getTalukaList());
                    arrayadapter_taluka.notifyDataSetChanged();
                    spinner_taluka_name.setAdapter(arrayadapter_taluka);
                }

                // In edit mode every district change tries to reselect the stored taluka. If the
                // new district does not contain that id, the spinner stays on the placeholder.
                if (isUpdate) {
                    setTalukaSelected(fld_farmer_taluka);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // A real state triggers a district download. The placeholder state instead resets
        // districts to the placeholder and empties talukaList, which the district listener then
        // refills with the placeholder taluka.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ModelSpinnerState modelSpinnerState = (ModelSpinnerState) spinner_state_name.getSelectedItem();

                if (modelSpinnerState != null) {

                    if (!modelSpinnerState.getState_id().equals("0")) {
                        // Despite the local name, this holds the state id, which is what
                        // get_district_taluka posts.
                        String stateName = modelSpinnerState.getState_id();
                        get_district_taluka(stateName);
                    } else {
                        districtList.clear();
                        talukaList.clear();

                        ArrayList<ModelSpinnerTaluka> placeholderTalukaList = new ArrayList<>();

                        placeholderTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                        ModelSpinnerDistrict modelSpinnerDistrict = new ModelSpinnerDistrict("0", "Select District *", placeholderTalukaList);

                        districtList.add(modelSpinnerDistrict);
                        arrayadapter_district.notifyDataSetChanged();
                        arrayadapter_taluka.notifyDataSetChanged();
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Gets the coordinates for a new record. It always cancels the pending timeout, but posts only
     * while callSubmitFunction is set; exceptions are caught so a bad intent cannot crash the
     * fragment.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            try {

                // Removing the runnable stops the timeout fallback from broadcasting a second set
                // of coordinates after this one.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                if (callSubmitFunction) {

                    if (dialog != null)
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    // A missing extra reads as 0, which submit_farmer_details treats as no
                    // location and reports in a dialog.
                    final double latitude = intent.getDoubleExtra("latitude", 0);
                    final double longitude = intent.getDoubleExtra("longitude", 0);

                    submit_farmer_details(latitude, longitude);

                    // Cleared after the call so later broadcasts, such as ongoing location
                    // updates, do not post the record again.
                    callSubmitFunction = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field is always assigned, so this always attempts to unregister; unregisterReceiver
        // logs the exception Android throws when the receiver is not registered.
        if (localBroadcastReceiver != null) {
            unregisterReceiver();
        }
    }

    /**
     * Also called after each add or update response, so the receiver is released once a request
     * finishes. A second call only logs an exception.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends states from the server after the placeholder already in stateList. A non-array
     * response is logged, and the spinner keeps whatever entries it has.
     */
    private void getState() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest strreq = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_state", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each JSON item must have "fld_state_id" and "fld_name"; a missing
                            // key throws JSONException, which stops the loop with the states read
                            // so far.
                            stateList.add(new ModelSpinnerState(jsonObject.getString("fld_state_id"), jsonObject.getString("fld_name")));
                            // A new adapter over the same stateList is bound on each pass; after
                            // the last pass the spinner shows every state.
                            arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);
                            arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                            // Assigning ArrayAdapter to State Spinner
                            spinner_state_name.setAdapter(arrayadapter_state);
                        }

                        // Reselects the stored state when one is known. setSelection fires the
                        // state listener, which then loads that state's districts.
                        if (fld_farmer_state != null && !fld_farmer_state.equals(""))
                            setStateSelected(fld_farmer_state);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Any network or server error shows the generic error dialog; the placeholder list
                // remains.
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);

                return params;
            }
        };

        // 25000 ms socket timeout with Volley's default retry count and backoff multiplier; every
        // request here uses the same policy.
        strreq.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(strreq);
    }

    /**
     * Posts with no parameters and appends the returned categories after the "Select Person
     * Category" placeholder.
     */
    private void getPersonCategory() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest strreq = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_person_category", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            categoryArrayList.add(new PersonCategory(jsonObject.getString("fld_category_id"), jsonObject.getString("fld_category_name")));
                            categoryArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            // Assigning ArrayAdapter to Person Category Spinner
                            spinnerSpecialPersonCategory.setAdapter(categoryArrayAdapter);
                        }

                        // Reselects the stored category only after the list is filled, because
                        // setSpecialCategorySelected searches categoryArrayList by index.
                        if (isUpdate) {
                            setSpecialCategorySelected(fld_category_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        strreq.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(strreq);
    }

    /**
     * Posts user_id and state_id, then hands the raw response to ParseJSON_District_taluka; the
     * wait dialog is dismissed before parsing.
     */
    private void get_district_taluka(final String state_id) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest strreq = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_district_taluka", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                ParseJSON_District_taluka(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // Unlike the other requests, this shows Volley's own error message, which can be
                // null.
                ClassGlobal.showErrorDialog(getActivity(), error.getMessage(), null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("state_id", state_id);
                return params;
            }
        };

        strreq.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(strreq);
    }

    /**
     * Each item must carry "fld_dist_id", "fld_dist_name" and a "taluka" array of objects with
     * "fld_taluka_id" and "fld_name". An empty array leaves the previous districtList unchanged.
     */
    private void ParseJSON_District_taluka(String json) {
        try {

            JSONArray jArray = new JSONArray(json);

            // The list is rebuilt from scratch with the placeholder district first, so indexes
            // match the spinner rows and index 0 stays "not chosen".
            if (jArray.length() > 0) {
                districtList.clear();
                ArrayList<ModelSpinnerTaluka> arrayList = new ArrayList<>();
                arrayList.add(new ModelSpinnerTaluka("0", "Select Taluka *"));
                ModelSpinnerDistrict modelSpinnerDistrict = new ModelSpinnerDistrict("0", "Select District *", arrayList);

                districtList.add(modelSpinnerDistrict);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);

                    JSONArray talukaArray = jObj.getJSONArray("taluka");

                    // Every district gets its own list led by "Select Taluka *", so a district
                    // with no talukas still offers the placeholder.
                    ArrayList<ModelSpinnerTaluka> districtTalukaList = new ArrayList<>();

                    districtTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka *"));

                    for (int j = 0; j < talukaArray.length(); j++) {

                        districtTalukaList.add(new ModelSpinnerTaluka(talukaArray.getJSONObject(j).getString("fld_taluka_id"), talukaArray.getJSONObject(j).getString("fld_name")));
                    }

                    modelSpinnerDistrict = new ModelSpinnerDistrict(jObj.getString("fld_dist_id"), jObj.getString("fld_dist_name"), districtTalukaList);
                    districtList.add(modelSpinnerDistrict);

                }

            }
            // Rebinding makes the spinner select an item and fire the district listener, which
            // loads the talukas of the selected district.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);

            // In edit mode the stored district is picked once its list is ready; that selection in
            // turn triggers the taluka reselect in the district listener.
            if (isUpdate) {
                setDistrictSelected(fld_farmer_district);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a new farmer with the coordinates from the location broadcast. On success it starts
     * background location updates for the returned transaction id, truncates the local database
     * and saves these coordinates as the last submitted point.
     */
    private void submit_farmer_details(final double clatitude, final double clongitude) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A coordinate of exactly 0 on either axis counts as no fix. The user gets a dialog, and
        // nothing is posted.
        if (clatitude == 0 || clongitude == 0) {
            progressDialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
            return;
        }

        // The response must be a JSON object whose "status" is "success-<id>",
        // "already_exists_mobile" or another value, which gets the generic error.
        StringRequest strreq = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "add_farmer_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                unregisterReceiver();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // For "success-123" the split gives key[0] "success" and key[1] "123", and
                    // "123" becomes dailyTranId.
                    String key[] = status.split("-");

                    if (key[0].equals("success")) {
                        dailyTranId = key[1];

                        UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), dailyTranId);
                        // Cleared only after a successful post; the route history read into the
                        // request body comes from the same local store.
                        utilities.truncateDatabase();
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Stored as floats for the next submission, whose distance field measures
                        // from this point.
                        editor.putFloat("lastLatitude", (float) clatitude);
                        editor.putFloat("lastLongitude", (float) clongitude);
                        editor.commit();

                        // Closing the success dialog pops this fragment off the back stack.
                        ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted),
                                v -> getActivity().getSupportFragmentManager().popBackStack());
                        ClassGlobal.hideKeyboard(getActivity());
                    } else if (key[0].equals("already_exists_mobile")) {
                        ClassGlobal.showErrorDialog(getActivity(), "Farmer entered mobile No. is exits.....!", null);
                    } else {
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                unregisterReceiver();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // getParams runs when Volley builds the body, so the form values, last location
                // and device details are read then, not when submit was pressed.
                Location currentLocation = new Location("");
                currentLocation.setLatitude(clatitude);
                currentLocation.setLongitude(clongitude);
                SharedPreferences sp = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);

                Location lastLocation = new Location("");
                lastLocation.setLatitude(sp.getFloat("lastLatitude", Float.valueOf("0")));
                lastLocation.setLongitude(sp.getFloat("lastLongitude", Float.valueOf("0")));

                double androidDistance = 0;

                // A saved latitude of 0 means no earlier submission, and the distance stays 0.
                // Otherwise distanceTo gives metres between the last and current points.
                if (lastLocation.getLatitude() != 0) {
                    androidDistance = lastLocation.distanceTo(currentLocation);
                }

                // A human-readable address for the coordinates from the shared helper, sent as
                // geoAddress.
                String geoAddress = ClassGlobal.getGeoAddress(getActivity(), clatitude, clongitude);

                Map<String, String> params = new HashMap<String, String>();

                // The stored route history goes out as one string with the record.
                String locationHistoryString = utilities.getLocationRouteHistory();
                params.put("locationHistoryString", locationHistoryString);

                params.put("fld_farmer_name", fld_farmer_name);
                params.put("fld_address", fld_farmer_address);
                params.put("user_id", user_id);
                params.put("fld_category_id", fld_category_id);
                params.put("state", fld_farmer_state);
                params.put("district", fld_farmer_district);
                params.put("taluka", fld_farmer_taluka);
                params.put("fld_mobile_no", fld_farmer_mobile);
                params.put("fld_mobile_no2", fld_farmer_mobile2);
                // Total acres are sent empty; per-crop acres travel in selectedAcers instead.
                params.put("fld_total_acre", "");
                params.put("fld_email_id", fld_farmer_email);
                params.put("fld_village", fld_farmer_city);
                params.put("selectedProductId", selectedProductId);
                params.put("selectedCropId", selectedCropId);
                params.put("selectedAcers", selectedAcers);
                params.put("selectedIrrigationId", selectedIrrigationId);
                params.put("selectedCattleId", selectedCattleId);
                params.put("selectedCattleCount", selectedCattleCount);
                params.put("currentProductUsed", fld_used_product);
                params.put("latitude", String.valueOf(clatitude));
                params.put("longitude", String.valueOf(clongitude));
                // Network and GPS readings are taken from the static tracker on ActHome alongside
                // the broadcast coordinates, so the server receives the chosen fix and both raw
                // sources.
                params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                params.put("differenceByAndroid", String.valueOf(androidDistance));

                //Additional details
                params.put("contactPersonName", etContactPersonName.getText().toString());
                params.put("meetingLocation", etMeetingLocation.getText().toString());
                params.put("marketNearby", etMarketNearby.getText().toString());
                params.put("aadhaarNo", etAadhaarCard.getText().toString());
                params.put("remark", etRemark.getText().toString());

                params.put("geoAddress", geoAddress);

                // get network info
                String strNetworkInfo = NetworkUtils.getNetworkInfo(getActivity());
                params.put("strNetworkInfo", strNetworkInfo);

                // get battery info
                String strBatteryInfo = String.valueOf(BatteryUtils.getBatteryPercentage(getActivity()));
                params.put("strBatteryInfo", strBatteryInfo);

                return params;
            }
        };
        strreq.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(strreq);
    }

    /**
     * Posts changes for fld_farmer_id. The submit button calls it with 0 and 0, so those
     * coordinates are what latitude, longitude and the distance field are based on.
     */
    private void update_farmer_details(final double latitude, final double longitude) {

        // The shared helper creates and shows the wait dialog; the response and error paths both
        // dismiss it.
        final ProgressDialog progressDialog = ClassGlobal.showProgressDialog(getActivity(), "Loading please wait..");
        StringRequest strreq = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "update_farmer_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                unregisterReceiver();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    // Only "success" and "already_mobile_exists" produce a message; any other
                    // status closes the wait dialog silently. A non-JSON body shows "Invalid
                    // response".
                    if (status.equals("success")) {
                        ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_updated),
                                v -> getActivity().getSupportFragmentManager().popBackStack());
                        ClassGlobal.hideKeyboard(getActivity());
                    } else if (status.equals("already_mobile_exists")) {
                        ClassGlobal.showErrorDialog(getActivity(), "Entered mobile No. already exists..", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ClassGlobal.showErrorDialog(getActivity(), "Invalid response", null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                unregisterReceiver();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Same last-point distance as the add request. Here the current point is the one
                // passed in, and nothing is saved afterwards.
                Location currentLocation = new Location("");
                currentLocation.setLatitude(latitude);
                currentLocation.setLongitude(longitude);
                SharedPreferences sp = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);

                Location lastLocation = new Location("");
                lastLocation.setLatitude(sp.getFloat("lastLatitude", Float.valueOf("0")));
                lastLocation.setLongitude(sp.getFloat("lastLongitude", Float.valueOf("0")));

                double androidDistance = 0;

                if (lastLocation.getLatitude() != 0) {
                    androidDistance = lastLocation.distanceTo(currentLocation);
                }

                Map<String, String> params = new HashMap<String, String>();

                String locationHistoryString = utilities.getLocationRouteHistory();
                // farmerID identifies the record to change. Several keys differ from the add
                // request, such as "farmer_name" against "fld_farmer_name", so each endpoint gets
                // its own names.
                params.put("farmerID", fld_farmer_id);
                params.put("locationHistoryString", locationHistoryString);
                params.put("farmer_name", fld_farmer_name);
                params.put("address", fld_farmer_address);
                params.put("user_id", user_id);
                params.put("category_id", fld_category_id);
                params.put("state", fld_farmer_state);
                params.put("district", fld_farmer_district);
                params.put("taluka", fld_farmer_taluka);
                params.put("mobile_no", fld_farmer_mobile);
                params.put("mobile_no2", fld_farmer_mobile2);
                params.put("fld_total_acre", "");
                params.put("email_id", fld_farmer_email);
                params.put("village", fld_farmer_city);

                params.put("selectedProductId", selectedProductId);
                params.put("selectedCropId", selectedCropId);
                params.put("selectedAcers", selectedAcers);
                params.put("selectedIrrigationId", selectedIrrigationId);
                params.put("selectedCattleId", selectedCattleId);
                params.put("selectedCattleCount", selectedCattleCount);

                params.put("currentProductUsed", fld_used_product);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                params.put("differenceByAndroid", String.valueOf(androidDistance));

                //Additional details
                params.put("contactPersonName", etContactPersonName.getText().toString());
                params.put("meetingLocation", etMeetingLocation.getText().toString());
                params.put("marketNearby", etMarketNearby.getText().toString());
                params.put("aadhaarNo", etAadhaarCard.getText().toString());
                params.put("remark", etRemark.getText().toString());

                return params;
            }
        };
        strreq.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(strreq);
    }

    /**
     * One response fills four lists, each from its own key: "cropDetailsData",
     * "cattleDetailsData", "irrigationDetailsData" and "productDetailsData". Each list is parsed
     * in its own try, so a missing key empties only that list.
     */
    private void getCropAndIrigationDetails() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest strreq = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getCropAndIrigationDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Each list is cleared before parsing, so a second call replaces entries
                    // instead of adding duplicates.
                    arrayListCropDetailsLand.clear();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("cropDetailsData");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject cropObject = jsonArray.getJSONObject(i);
                            arrayListCropDetailsLand.add(new CropDetails(cropObject.getString("fld_crop_id"), cropObject.getString("fld_crop_name")));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    arrayListCropDetailsCattle.clear();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("cattleDetailsData");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject cropObject = jsonArray.getJSONObject(i);
                            // Cattle entries reuse CropDetails and the crop key names, so both
                            // pickers can use the same row model and acre field.
                            arrayListCropDetailsCattle.add(new CropDetails(cropObject.getString("fld_crop_id"), cropObject.getString("fld_crop_name")));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    arrayListIrrigationDetails.clear();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("irrigationDetailsData");
                        // The placeholder is added only if the key exists; if it is missing, the
                        // list stays empty after the clear above.
                        arrayListIrrigationDetails.add(new IrrigationDetails("0", "Select Type"));

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject irrObject = jsonArray.getJSONObject(i);
                            arrayListIrrigationDetails.add(new IrrigationDetails(irrObject.getString("fld_id"), irrObject.getString("fld_irrigation_name")));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    arrayListProductDetails.clear();
                    try {
                        JSONArray productArray = jsonObject.getJSONArray("productDetailsData");
                        for (int i = 0; i < productArray.length(); i++) {
                            JSONObject productObject = productArray.getJSONObject(i);
                            arrayListProductDetails.add(new ProductDetails(productObject.getString("fld_product_id"), productObject.getString("fld_product_name")));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In edit mode each picker adapter is built before its set*Selected helper runs,
                // because those helpers read the selection array through the adapter.
                try {
                    if (arrayListProductDetails.size() > 0) {
                        if (isUpdate) {
                            recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(getActivity(), arrayListProductDetails, sparseBooleanArrayProduct);
                            setProductSelected(fld_product_id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (arrayListCropDetailsLand.size() > 0) {
                        if (isUpdate) {
                            // Crop rows take acre and irrigation values from the stored
                            // comma-separated strings in the same order as the ids.
                            recyclerViewAdapterLand = new RecyclerViewAdapterCrop(getActivity(), arrayListCropDetailsLand, sparseBooleanArrayLand, arrayListIrrigationDetails);
                            setCropSelected(fld_crop_id, fld_acre, fld_irrigation_id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (arrayListCropDetailsCattle.size() > 0) {
                        if (isUpdate) {
                            recyclerViewAdapterCattle = new RecyclerViewAdapterCattle(getActivity(), arrayListCropDetailsCattle, sparseBooleanArrayCattle);
                            setCattleSelected(cattleId,cattleCount);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        strreq.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getActivity()).add(strreq);
    }

    /**
     * Tries the shared Google location helper twice, creating a new helper when none is usable,
     * and finally falls back to coordinates saved as strings in preferences.
     */
    public void getLocation() {
        if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        // A second attempt is made only if the first left a 0; a helper created just above may
        // already have a location.
        if (latitude == 0 || longitude == 0) {
            if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }

        // Last fallback: the saved strings "currentLatitude" and "currentLongitude", with "0" when
        // absent.
        if (latitude == 0 || longitude == 0) {
            SharedPreferences prefs = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
            String currentLatitude = prefs.getString("currentLatitude", "0");
            String currentLongitude = prefs.getString("currentLongitude", "0");
            // A blank string gives 0. A non-numeric string throws NumberFormatException, which
            // nothing in this method catches.
            latitude = currentLatitude.trim().length() > 0 ? Double.parseDouble(currentLatitude) : 0;
            longitude = currentLongitude.trim().length() > 0 ? Double.parseDouble(currentLongitude) : 0;
        }

    }

    //LAND DETAILS
    private void openMultiSelectionDialogLandDetails(final TextView tvCrop) {
        // Opens the crop picker. A new adapter is built on every open over the same crop list and
        // the current selection array, so earlier ticks, acres and irrigation choices reappear.
        // Cancel puts back the ticks the picker opened with.
        try {
            // The clone is taken before the adapter can change the shared array, so Cancel can put
            // back the ticks as they were when the dialog opened.
            final SparseBooleanArray selectionBefore = sparseBooleanArrayLand.clone();
            recyclerViewAdapterLand = new RecyclerViewAdapterCrop(getActivity(), arrayListCropDetailsLand, sparseBooleanArrayLand, arrayListIrrigationDetails);
            final Dialog dialogCropList = new Dialog(getActivity());
            dialogCropList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCropList.setContentView(R.layout.xml_popup_spinner_multiselect);
            // Taps outside are ignored, so the dialog closes only through OK, a rule that fails,
            // or Cancel.
            dialogCropList.setCanceledOnTouchOutside(false);

            RecyclerView rvCrop = dialogCropList.findViewById(R.id.rv_crop);
            TextView tvOk = dialogCropList.findViewById(R.id.tv_ok);
            TextView tvCancel = dialogCropList.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = dialogCropList.findViewById(R.id.tv_popupTitle);
            tv_popupTitle.setText("SELECT CROP");

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field now points to the clone. The discarded array may hold the
                    // cancelled ticks, but the next open builds its adapter over the clone.
                    sparseBooleanArrayLand = selectionBefore;
                    dialogCropList.dismiss();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // This is the same array the adapter has been changing. The loop rebuilds
                        // the label and the three id strings from it in key order.
                        sparseBooleanArrayLand = recyclerViewAdapterLand.getSparseBooleanArrayselectedItems();
                        String strSelectedLand = "";
                        for (int i = 0; i < sparseBooleanArrayLand.size(); i++) {
                            int key = sparseBooleanArrayLand.keyAt(i);

                            // Negative row keys are dropped instead of indexing the crop list.
                            if (key < 0) {
                                sparseBooleanArrayLand.delete(key);
                                continue;
                            }
                            String cropName = arrayListCropDetailsLand.get(key).getFld_crop_name();
                            String cropId = arrayListCropDetailsLand.get(key).getFld_crop_id();
                            String acerCount = arrayListCropDetailsLand.get(key).getAcer();
                            String fld_irrigation_id = arrayListCropDetailsLand.get(key).getFld_irrigation_id();
                            // A crop with no irrigation choice reads as "0", the placeholder, and
                            // fails the check below.
                            fld_irrigation_id = fld_irrigation_id == null ? "0" : fld_irrigation_id;
                            acerCount = acerCount != null ? acerCount.trim() : "";

                            // Each ticked crop needs a non-blank acre count and a real irrigation
                            // type. The first failure shows a toast and returns with the dialog
                            // still open.
                            if (acerCount.isEmpty()) {
                                Toast.makeText(getActivity(), "Please Enter Valid Acer Count ..!", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (fld_irrigation_id.equalsIgnoreCase("0")) {
                                Toast.makeText(getActivity(), "Please Enter Irrigation Type ..!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The first pass starts each string and later passes append to it.
                            // Crops A and B with 2 and 5 acres give the label "A (2), B (5)" and
                            // acres "2,5".
                            if (i == 0) {
                                strSelectedLand = cropName + " (" + acerCount + ")";
                                selectedCropId = cropId;
                                selectedAcers = acerCount;
                                selectedIrrigationId = fld_irrigation_id;
                            } else {
                                strSelectedLand += ", " + cropName + " (" + acerCount + ")";
                                selectedCropId += "," + cropId;
                                selectedAcers += "," + acerCount;
                                selectedIrrigationId += "," + fld_irrigation_id;
                            }
                        }

                        try {
                            // An emptied selection puts back the required-field prompt, and submit
                            // then reports "Please Select Crop".
                            if (sparseBooleanArrayLand.size() > 0) {
                                tvCrop.setText(strSelectedLand);
                            } else {
                                sparseBooleanArrayLand.clear();
                                tvCrop.setText("Select Crop *");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialogCropList.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogCropList.dismiss();
                    }
                }
            });

            // With no crops loaded, the recycler gets no adapter and the dialog opens empty.
            if (arrayListCropDetailsLand.size() > 0) {
                try {
                    rvCrop.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rvCrop.setItemAnimator(new DefaultItemAnimator());
                    rvCrop.setAdapter(recyclerViewAdapterLand);
                    recyclerViewAdapterLand.notifyDataSetChanged();

                    if (isUpdate) {
                        setCropSelected(fld_crop_id, fld_acre, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Window attributes are applied after show(), so the picker spans the screen width and
            // wraps its height.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogCropList.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogCropList.show();
            dialogCropList.getWindow().setAttributes(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //CATTLE DETAILS
    private void openMultiSelectionDialogCattle(final TextView tvCattle) {
        // Works like the crop picker but over the cattle list, with one count per row and no
        // irrigation type.
        try {
            // The clone lets Cancel put back the cattle ticks that were present when the picker
            // opened.
            final SparseBooleanArray selectionBefore = sparseBooleanArrayCattle.clone();
            recyclerViewAdapterCattle = new RecyclerViewAdapterCattle(getActivity(), arrayListCropDetailsCattle, sparseBooleanArrayCattle);
            final Dialog dialogCattleList = new Dialog(getActivity());
            dialogCattleList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCattleList.setContentView(R.layout.xml_popup_spinner_multiselect);
            dialogCattleList.setCanceledOnTouchOutside(false);

            RecyclerView rvCrop = dialogCattleList.findViewById(R.id.rv_crop);
            TextView tvOk = dialogCattleList.findViewById(R.id.tv_ok);
            TextView tvCancel = dialogCattleList.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = dialogCattleList.findViewById(R.id.tv_popupTitle);
            tv_popupTitle.setText("SELECT CATTLE");

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sparseBooleanArrayCattle = selectionBefore;
                    dialogCattleList.dismiss();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        sparseBooleanArrayCattle = recyclerViewAdapterCattle.getSparseBooleanArrayselectedItems();
                        String strSelectedCattle = "";
                        // Cattle label and id strings are rebuilt in key order. For example, two
                        // ticked rows with counts 3 and 1 give selectedCattleCount "3,1".
                        for (int i = 0; i < sparseBooleanArrayCattle.size(); i++) {

                            int key = sparseBooleanArrayCattle.keyAt(i);

                            if (key < 0) {
                                sparseBooleanArrayCattle.delete(key);
                                continue;
                            }

                            String cropName = arrayListCropDetailsCattle.get(key).getFld_crop_name();
                            String cropId = arrayListCropDetailsCattle.get(key).getFld_crop_id();
                            String acerCount = arrayListCropDetailsCattle.get(key).getAcer();
                            acerCount = acerCount != null ? acerCount.trim() : "";

                            // A ticked row with a blank count shows a toast and returns with the
                            // dialog open; rows that are not ticked are never checked.
                            if (acerCount.isEmpty()) {
                                Toast.makeText(getActivity(), "Please Enter Valid Count ..!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (i == 0) {
                                strSelectedCattle = cropName + " (" + acerCount + ")";
                                selectedCattleId = cropId;
                                selectedCattleCount = acerCount;
                            } else {
                                strSelectedCattle += ", " + cropName + " (" + acerCount + ")";
                                selectedCattleId += "," + cropId;
                                selectedCattleCount += "," + acerCount;
                            }
                        }

                        try {
                            if (sparseBooleanArrayCattle.size() > 0) {
                                tvCattle.setText(strSelectedCattle);
                            } else {
                                sparseBooleanArrayCattle.clear();
                                tvCattle.setText("Select Cattle *");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // From now on the picker opens with the user's choice, not the stored cattle.
                        cattleId = null;
                        dialogCattleList.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogCattleList.dismiss();
                    }
                }
            });

            if (arrayListCropDetailsCattle.size() > 0) {
                try {
                    rvCrop.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rvCrop.setItemAnimator(new DefaultItemAnimator());
                    rvCrop.setAdapter(recyclerViewAdapterCattle);
                    recyclerViewAdapterCattle.notifyDataSetChanged();

                    if (isUpdate) {
                        // In edit mode the stored cattle are applied again while cattleId is set;
                        // OK clears it, so the user's later choices are kept on the next open.
                        setCattleSelected(cattleId, cattleCount);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogCattleList.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogCattleList.show();
            dialogCattleList.getWindow().setAttributes(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //PRODUCT DETAILS
    private void openMultiSelectionDialogProduct(final TextView tvProduct) {
        try {
            // Same pattern for products. Rows have no count field, so confirming never fails a
            // check.
            final SparseBooleanArray selectionBefore = sparseBooleanArrayProduct.clone();
            recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(getActivity(), arrayListProductDetails, sparseBooleanArrayProduct);
            final Dialog dialogProductList = new Dialog(getActivity());
            dialogProductList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogProductList.setContentView(R.layout.xml_popup_spinner_multiselect);
            dialogProductList.setCanceledOnTouchOutside(false);

            RecyclerView rvCrop = dialogProductList.findViewById(R.id.rv_crop);
            TextView tvOk = dialogProductList.findViewById(R.id.tv_ok);
            TextView tvCancel = dialogProductList.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = dialogProductList.findViewById(R.id.tv_popupTitle);
            tv_popupTitle.setText("SELECT PRODUCT (उत्पादने)");

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sparseBooleanArrayProduct = selectionBefore;
                    dialogProductList.dismiss();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String strSelectedProduct = "";
                        // Read from the adapter's array, the same instance the field held when the
                        // dialog opened.
                        sparseBooleanArrayProduct = recyclerViewAdapterProduct.getSparseBooleanArrayselectedItems();
                        for (int i = 0; i < sparseBooleanArrayProduct.size(); i++) {
                            int key = sparseBooleanArrayProduct.keyAt(i);

                            if (key < 0) {
                                sparseBooleanArrayProduct.delete(key);
                                continue;
                            }

                            String productName = arrayListProductDetails.get(key).getFld_product_name();
                            String productId = arrayListProductDetails.get(key).getFld_product_id();
                            // Ids are joined with a bare comma. Ticked products "7" and "12" give
                            // selectedProductId "7,12".
                            if (i == 0) {
                                strSelectedProduct = productName;
                                selectedProductId = productId;
                            } else {
                                strSelectedProduct += ", " + productName;
                                selectedProductId += "," + productId;
                            }
                        }
                        try {
                            if (sparseBooleanArrayProduct.size() > 0) {
                                tvProduct.setText(strSelectedProduct);
                            } else {
                                sparseBooleanArrayProduct.clear();
                                tvProduct.setText("Select Suggested Product (उत्पादने) *");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // From now on the picker opens with the user's choice, not the stored products.
                        fld_product_id = null;
                        dialogProductList.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogProductList.dismiss();
                    }
                }
            });

            if (arrayListProductDetails.size() > 0) {
                try {
                    rvCrop.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rvCrop.setItemAnimator(new DefaultItemAnimator());
                    rvCrop.setAdapter(recyclerViewAdapterProduct);
                    recyclerViewAdapterProduct.notifyDataSetChanged();
                    if (isUpdate) {
                        // Stored product ids are applied again while fld_product_id is set; OK
                        // clears it, so later opens show the user's choice.
                        setProductSelected(fld_product_id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogProductList.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogProductList.show();
            dialogProductList.getWindow().setAttributes(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the non-cancelable wait dialog and schedules the fallback that runs if no location
     * broadcast arrives within locationTryTimeout seconds.
     */
    private void showDialog() {
        // The activity is captured here so the delayed runnable broadcasts with the same context.
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // If the dialog is still showing when the delay ends, no fix has come in. The runnable
        // dismisses it, fetches the best available coordinates and passes them to
        // utilities.broadcastLocation.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        //LAST LATITUDE LONGITUDE
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        // The delay in milliseconds: a timeout of 30 seconds posts the runnable after 30000 ms.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    //SET SELECTED PRODUCTS
    public void setProductSelected(String productIds) {
        // Splits the stored ids on "," and ticks every product row whose id matches. A null
        // argument does nothing, and ids with no matching product are skipped.
        if (productIds != null) {
            // "7,12" gives "7" and "12"; ids joined with ", " would keep the leading space and
            // match nothing.
            String prdIds[] = productIds.split(",");
            for (int i = 0; i < prdIds.length; i++) {
                for (int j = 0; j < arrayListProductDetails.size(); j++) {
                    if (arrayListProductDetails.get(j).getFld_product_id().equals(prdIds[i])) {
                        sparseBooleanArrayProduct.put(j, true);
                    }
                }
            }
            try {
                String strSelectedProduct = "";
                // Needs recyclerViewAdapterProduct built over the current selection array; without
                // it the call throws, and the catch below leaves the label unchanged.
                sparseBooleanArrayProduct = recyclerViewAdapterProduct.getSparseBooleanArrayselectedItems();
                for (int i = 0; i < sparseBooleanArrayProduct.size(); i++) {
                    int key = sparseBooleanArrayProduct.keyAt(i);

                    if (key < 0) {
                        sparseBooleanArrayProduct.delete(key);
                        continue;
                    }

                    String productName = arrayListProductDetails.get(key).getFld_product_name();
                    String productId = arrayListProductDetails.get(key).getFld_product_id();
                    if (i == 0) {
                        strSelectedProduct = productName;
                        selectedProductId = productId;
                    } else {
                        strSelectedProduct += ", " + productName;
                        selectedProductId += "," + productId;
                    }
                }
                try {
                    if (sparseBooleanArrayProduct.size() > 0) {
                        tvProduct.setText(strSelectedProduct);
                    } else {
                        sparseBooleanArrayProduct.clear();
                        tvProduct.setText("Select Suggested Product (उत्पादने) *");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //SET SELECTED CROPS
    public void setCropSelected(String crop_ids, String acres, String irrigationIds) {
        // Ticks each stored crop and copies its acre and irrigation value from the same position
        // in the parallel strings, then rebuilds the label and selected strings. A null crop_ids
        // does nothing.
        if (crop_ids != null) {
            try {
                // The stored strings are split on ", ". "4, 9" with acres "2, 5" ticks crops 4 and
                // 9 with 2 and 5 acres. If acres has fewer entries than ids, the out-of-range
                // index is caught below and marking stops.
                String fld_cropIds[] = crop_ids.split(", ");
                String fld_acers[] = acres.split(", ");
                String fld_irrIds[] = irrigationIds.split(", ");
                for (int i = 0; i < fld_cropIds.length; i++) {
                    for (int j = 0; j < arrayListCropDetailsLand.size(); j++) {
                        if (arrayListCropDetailsLand.get(j).getFld_crop_id().equals(fld_cropIds[i])) {
                            sparseBooleanArrayLand.put(j, true);
                            arrayListCropDetailsLand.get(j).setAcer(fld_acers[i]);
                            arrayListCropDetailsLand.get(j).setFld_irrigation_id(fld_irrIds[i]);
                        }
                    }
                }
                try {
                    String strSelectedLand = "";
                    // Reads the adapter's array, so recyclerViewAdapterLand must already exist
                    // over sparseBooleanArrayLand.
                    sparseBooleanArrayLand = recyclerViewAdapterLand.getSparseBooleanArrayselectedItems();
                    for (int i = 0; i < sparseBooleanArrayLand.size(); i++) {
                        int key = sparseBooleanArrayLand.keyAt(i);

                        if (key < 0) {
                            sparseBooleanArrayLand.delete(key);
                            continue;
                        }
                        String cropName = arrayListCropDetailsLand.get(key).getFld_crop_name();
                        String cropId = arrayListCropDetailsLand.get(key).getFld_crop_id();
                        String acerCount = arrayListCropDetailsLand.get(key).getAcer();
                        String fld_irrigation_id = arrayListCropDetailsLand.get(key).getFld_irrigation_id();
                        acerCount = acerCount != null ? acerCount.trim() : "";

                        if (acerCount.isEmpty()) {
                            Toast.makeText(getActivity(), "Please Enter Valid Acer Count ..!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The first kept row starts each string and the others append with ",".
                        // Irrigation ids are copied as stored, without the "0" default the picker
                        // applies.
                        if (i == 0) {
                            strSelectedLand = cropName + " (" + acerCount + ")";
                            selectedCropId = cropId;
                            selectedAcers = acerCount;
                            selectedIrrigationId = fld_irrigation_id;
                        } else {
                            strSelectedLand += ", " + cropName + " (" + acerCount + ")";
                            selectedCropId += "," + cropId;
                            selectedAcers += "," + acerCount;
                            selectedIrrigationId += "," + fld_irrigation_id;
                        }
                    }

                    try {
                        if (sparseBooleanArrayLand.size() > 0) {
                            tvCrop.setText(strSelectedLand);
                        } else {
                            sparseBooleanArrayLand.clear();
                            tvCrop.setText("Select Crop *");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //SET SELECTED CATTLES
    public void setCattleSelected(String crop_ids, String acres) {
        // Same as setCropSelected for cattle: ids and counts are split on ", " and paired by
        // position. A null crop_ids does nothing.
        if (crop_ids != null) {
            try {
                String fld_cropIds[] = crop_ids.split(", ");
                String fld_acers[] = acres.split(", ");
                for (int i = 0; i < fld_cropIds.length; i++) {
                    for (int j = 0; j < arrayListCropDetailsCattle.size(); j++) {
                        if (arrayListCropDetailsCattle.get(j).getFld_crop_id().equals(fld_cropIds[i])) {
                            sparseBooleanArrayCattle.put(j, true);
                            arrayListCropDetailsCattle.get(j).setAcer(fld_acers[i]);
                        }
                    }
                }
                try {
                    String strSelectedCattle = "";
                    // Reads the cattle adapter's array, so recyclerViewAdapterCattle must exist
                    // first; getCropAndIrigationDetails builds it just before calling.
                    sparseBooleanArrayCattle = recyclerViewAdapterCattle.getSparseBooleanArrayselectedItems();
                    for (int i = 0; i < sparseBooleanArrayCattle.size(); i++) {
                        int key = sparseBooleanArrayCattle.keyAt(i);

                        if (key < 0) {
                            sparseBooleanArrayCattle.delete(key);
                            continue;
                        }
                        String cropName = arrayListCropDetailsCattle.get(key).getFld_crop_name();
                        String cropId = arrayListCropDetailsCattle.get(key).getFld_crop_id();
                        String acerCount = arrayListCropDetailsCattle.get(key).getAcer();
                        acerCount = acerCount != null ? acerCount.trim() : "";

                        if (acerCount.isEmpty()) {
                            Toast.makeText(getActivity(), "Please Enter Valid Count ..!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (i == 0) {
                            strSelectedCattle = cropName + " (" + acerCount + ")";
                            selectedCattleId = cropId;
                            selectedCattleCount = acerCount;
                        } else {
                            strSelectedCattle += ", " + cropName + " (" + acerCount + ")";
                            selectedCattleId += "," + cropId;
                            selectedCattleCount += "," + acerCount;
                        }
                    }

                    try {
                        if (sparseBooleanArrayCattle.size() > 0) {
                            tvCattle.setText(strSelectedCattle);
                        } else {
                            sparseBooleanArrayCattle.clear();
                            tvCattle.setText("Select Cattle Details *");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Selects the first category whose id equals the argument, without firing the spinner
     * listener. No match leaves the current selection.
     */
    public void setSpecialCategorySelected(String specialPersonCategory) {
        for (int i = 0; i < categoryArrayList.size(); i++) {
            if (specialPersonCategory.equals(categoryArrayList.get(i).getFld_category_id())) {
                // The index comes from categoryArrayList, so it is used only if the spinner's
                // adapter has that many rows.
                if (spinnerSpecialPersonCategory.getAdapter().getCount() > i) {
                    spinnerSpecialPersonCategory.setSelection(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Searches the bound adapter, not stateList, so the index matches what the spinner shows. No
     * match falls back to selectedStatePosition.
     */
    public void setStateSelected(String stateId) {
        for (int i = 0; i < spinner_state_name.getAdapter().getCount(); i++) {
            ModelSpinnerState mStates = (ModelSpinnerState) spinner_state_name.getAdapter().getItem(i);

            if (mStates.getState_id().equals(stateId)) {
                selectedStatePosition = i;

                break;
            }
        }
        // Selecting a real state here triggers the state listener, which downloads that state's
        // districts.
        spinner_state_name.setSelection(selectedStatePosition, false);
    }

    /**
     * Searches districtList and selects the first match if the spinner has that many rows. No
     * match leaves the placeholder.
     */
    public void setDistrictSelected(String districtId) {
        for (int i = 0; i < districtList.size(); i++) {
            if (districtId.equals(districtList.get(i).getDistrict_id())) {
                if (spinner_dist_name.getAdapter().getCount() > i) {
                    spinner_dist_name.setSelection(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Searches the taluka adapter currently bound. The id must belong to the selected district,
     * since talukaList holds only that district's talukas.
     */
    public void setTalukaSelected(String talukaId) {
        for (int i = 0; i < spinner_taluka_name.getAdapter().getCount(); i++) {
            ModelSpinnerTaluka taluka = (ModelSpinnerTaluka) spinner_taluka_name.getAdapter().getItem(i);

            if (taluka.getTaluka_id().equals(talukaId)) {
                selectedTalukaPosition = i;
                spinner_taluka_name.setSelection(i, false);
                break;
            }

        }
    }

    /**
     * Maps an irrigation id to its row in the shared adapter. An unknown id returns 0, the "Select
     * Type" placeholder.
     */
    public int getIrrigationSelectionPosition(String irrigationId) {

        for (int i = 0; i < arrayAdapterIrrigationDetails.getCount(); i++) {

            IrrigationDetails mIrrigationDetails = arrayAdapterIrrigationDetails.getItem(i);

            if (mIrrigationDetails.getFld_id().equals(irrigationId)) {
                return i;
            }
        }
        return 0;
    }

    //LAND DETAILS
    class RecyclerViewAdapterCrop extends RecyclerView.Adapter<RecyclerViewHolderCrop> {

        ArrayList<CropDetails> arrayListCropDetails;
        ArrayList<IrrigationDetails> arrayListIrrigationDetails;
        /**
         * The fragment's own selection array, not a copy; ticks made here are what the OK handler
         * and the set*Selected helpers read.
         */
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        private Context context;

        /**
         * The irrigation list passed here is not used for the row spinners; they bind the
         * fragment's shared arrayAdapterIrrigationDetails.
         */
        RecyclerViewAdapterCrop(Context context, ArrayList<CropDetails> arrayListCropDetails, SparseBooleanArray sparseBooleanArrayselectedItems, ArrayList<IrrigationDetails> arrayListIrrigationDetails) {
            this.arrayListCropDetails = arrayListCropDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.arrayListIrrigationDetails = arrayListIrrigationDetails;
            this.context = context;
        }

        /**
         * Returns the shared array itself, so callers that assign it back keep the same instance
         * the adapter changes.
         */
        SparseBooleanArray getSparseBooleanArrayselectedItems() {
            return sparseBooleanArrayselectedItems;
        }

        /**
         * Each position is its own view type, so a holder is only reused for the same position,
         * and the listeners added in onBindViewHolder, which capture position, keep pointing at
         * the right row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerViewHolderCrop onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_multiple_spinner, viewGroup, false);
            return new RecyclerViewHolderCrop(itemView);
        }

        @Override
        public int getItemCount() {
            return (null != arrayListCropDetails ? arrayListCropDetails.size() : 0);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolderCrop holder, final int position) {

            // The acre text is restored from the model, which the text watcher keeps up to date,
            // so reopened pickers show earlier entries.
            holder.alertTextView.setText(arrayListCropDetails.get(position).getFld_crop_name());
            if (arrayListCropDetails.get(position).getAcer() != null)
                holder.etAcer.setText(arrayListCropDetails.get(position).getAcer());
            if (sparseBooleanArrayselectedItems.get(position, false)) {
                holder.alertCheckbox.setChecked(true);
            } else {
                holder.alertCheckbox.setChecked(false);
            }

            // Each edit writes the acre text straight into the shared crop model; the OK handler
            // reads it from there, not from the view.
            holder.etAcer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    arrayListCropDetails.get(position).setAcer(holder.etAcer.getText().toString());
                }
            });

            // Ticking toggles the shared array. Unticking deletes the key instead of storing
            // false, so the array's size equals the number of ticked rows.
            holder.alertCheckbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        if (sparseBooleanArrayselectedItems.get(position, false)) {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // All rows share one adapter, so each row's selection comes only from its own model's
            // irrigation id.
            holder.spinnerIrrigationType.setAdapter(arrayAdapterIrrigationDetails);
            String fld_irrigationId = arrayListCropDetails.get(position).getFld_irrigation_id();
            if (fld_irrigationId != null)
                holder.spinnerIrrigationType.setSelection(getIrrigationSelectionPosition(fld_irrigationId));

            // The spinner selects a row as soon as it is bound, so a crop without a stored choice
            // receives id "0" from the placeholder.
            holder.spinnerIrrigationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    IrrigationDetails irrigationDetails = (IrrigationDetails) holder.spinnerIrrigationType.getSelectedItem();
                    arrayListCropDetails.get(position).setFld_irrigation_id(irrigationDetails.getFld_id());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

        }
    }

    //CATTLE DETAILS
    class RecyclerViewAdapterCattle extends RecyclerView.Adapter<RecyclerViewHolderCattle> {

        /**
         * Cattle rows use CropDetails, and the acer field holds the animal count.
         */
        ArrayList<CropDetails> arrayListCropDetails;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        private Context context;

        RecyclerViewAdapterCattle(Context context, ArrayList<CropDetails> arrayListCropDetails, SparseBooleanArray sparseBooleanArrayselectedItems) {
            this.arrayListCropDetails = arrayListCropDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.context = context;
        }

        SparseBooleanArray getSparseBooleanArrayselectedItems() {
            return sparseBooleanArrayselectedItems;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerViewHolderCattle onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_multiple_spinner, viewGroup, false);
            return new RecyclerViewHolderCattle(itemView);
        }

        @Override
        public int getItemCount() {
            return (null != arrayListCropDetails ? arrayListCropDetails.size() : 0);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolderCattle holder, final int position) {

            holder.alertTextView.setText(arrayListCropDetails.get(position).getFld_crop_name());
            // The count typed earlier is restored from the model, which the watcher below updates
            // on every edit.
            if (arrayListCropDetails.get(position).getAcer() != null)
                holder.etAcer.setText(arrayListCropDetails.get(position).getAcer());
            if (sparseBooleanArrayselectedItems.get(position, false)) {
                holder.alertCheckbox.setChecked(true);
            } else {
                holder.alertCheckbox.setChecked(false);
            }

            holder.etAcer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    arrayListCropDetails.get(position).setAcer(holder.etAcer.getText().toString());
                }
            });

            holder.alertCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The same toggle as the crop rows: unticking deletes the key, so the
                        // array size is the number of ticked cattle.
                        if (sparseBooleanArrayselectedItems.get(position, false)) {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    //PRODUCT DETAILS
    class RecyclerViewAdapterProduct extends RecyclerView.Adapter<RecyclerViewHolderProduct> {

        /**
         * Product rows hold only a name and a tick; there is no text input or spinner.
         */
        ArrayList<ProductDetails> arrayListproductDetails;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        private Context context;

        RecyclerViewAdapterProduct(Context context, ArrayList<ProductDetails> arrayListproductDetails, SparseBooleanArray sparseBooleanArrayselectedItems) {
            this.arrayListproductDetails = arrayListproductDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.context = context;
        }

        SparseBooleanArray getSparseBooleanArrayselectedItems() {
            return sparseBooleanArrayselectedItems;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerViewHolderProduct onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_multiple_spinner, viewGroup, false);
            return new RecyclerViewHolderProduct(itemView);
        }

        @Override
        public int getItemCount() {
            return (null != arrayListproductDetails ? arrayListproductDetails.size() : 0);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolderProduct holder, final int position) {

            holder.alertTextView.setText(arrayListproductDetails.get(position).getFld_product_name());
            if (sparseBooleanArrayselectedItems.get(position, false)) {
                holder.alertCheckbox.setChecked(true);
            } else {
                holder.alertCheckbox.setChecked(false);
            }

            // Product rows toggle on a tap anywhere in the row. Crop and cattle rows toggle only
            // from the checkbox, since their rows also hold inputs.
            holder.rl_select_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (sparseBooleanArrayselectedItems.get(position, false)) {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /** View Holders **/
    //LAND CROP DETAILS
    class RecyclerViewHolderCrop extends RecyclerView.ViewHolder {
        /**
         * All three holders inflate the same row layout and show or hide parts of it for their
         * kind of row.
         */
        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;
        EditText etAcer;
        Spinner spinnerIrrigationType;

        RecyclerViewHolderCrop(View view) {
            super(view);
            alertTextView = view.findViewById(R.id.alertTextView);
            alertCheckbox = view.findViewById(R.id.alertCheckbox);
            rl_select_row = view.findViewById(R.id.rl_select_row);
            etAcer = view.findViewById(R.id.etAcer);
            spinnerIrrigationType = view.findViewById(R.id.spinnerIrrigationType);

            // Crop rows show both the irrigation type row and the acre input.
            TableRow trIrrigationType = view.findViewById(R.id.trIrrigationType);
            trIrrigationType.setVisibility(View.VISIBLE);

            etAcer.setVisibility(View.VISIBLE);
            etAcer.setHint("Acer");
        }
    }

    //CATTLE DETAILS
    class RecyclerViewHolderCattle extends RecyclerView.ViewHolder {
        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;
        EditText etAcer;

        RecyclerViewHolderCattle(View view) {
            super(view);
            alertTextView = view.findViewById(R.id.alertTextView);
            alertCheckbox = view.findViewById(R.id.alertCheckbox);
            rl_select_row = view.findViewById(R.id.rl_select_row);
            etAcer = view.findViewById(R.id.etAcer);

            // Cattle rows hide the irrigation row and reuse the acre input as a count, with the
            // hint "Count".
            TableRow trIrrigationType = view.findViewById(R.id.trIrrigationType);
            trIrrigationType.setVisibility(View.GONE);

            etAcer.setVisibility(View.VISIBLE);
            etAcer.setHint("Count");
        }
    }

    //PRODUCT DETAILS
    class RecyclerViewHolderProduct extends RecyclerView.ViewHolder {
        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;

        RecyclerViewHolderProduct(View view) {
            super(view);
            alertTextView = view.findViewById(R.id.alertTextView);
            alertCheckbox = view.findViewById(R.id.alertCheckbox);
            rl_select_row = view.findViewById(R.id.rl_select_row);
            // Product rows hide both the acre input and the irrigation row, leaving just the name
            // and the checkbox.
            EditText etAcer = view.findViewById(R.id.etAcer);
            TableRow trIrrigationType = view.findViewById(R.id.trIrrigationType);
            trIrrigationType.setVisibility(View.GONE);
            etAcer.setVisibility(View.GONE);
        }
    }
}
