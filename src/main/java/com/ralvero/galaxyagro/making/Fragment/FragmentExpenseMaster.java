/*
 * Runs the add-expense screen: it loads the user's vehicles and a list of expense parameters from
 * the server, collects journey, kilometre and amount details, and posts them as one expense. The
 * selected vehicle decides whether opening and closing kilometre rows are shown and whether the
 * travelling amount is typed by hand or computed as rate times kilometres. Kilometre edits, the
 * debounced travelling-amount watcher and the parameter adapter's callback all lead to
 * calculateTotalExpense, and the totalSum it sets is the amount that gets sent. Parameter rows sit
 * in listExpenseParameters, which the rows dialog, the image-picker result and the submit path all
 * share. addMedia must be called with request code 1016, or onActivityResult ignores the picked
 * image.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.adapter.ExpenseParametersAdapter;
import com.ralvero.galaxyagro.location.UpdateBackgroundLocation;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.ExpenseParameters;
import com.ralvero.galaxyagro.model.Vehicle;
import com.ralvero.galaxyagro.utils.CameraUtils;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the submit button's click listener and as the adapter's callback target, so that
 * editing a row amount recomputes the total.
 */
public class FragmentExpenseMaster extends Fragment implements View.OnClickListener, ExpenseParametersAdapter.OnExpenseEventListener {
    Spinner spinnerFuleType;
    TableRow tbFuelType, tbFuelRate, tbOpeningKM, tbClosingKM, trTravellingAmt, tbTotalKM;
    View viewFuelType, viewFuelRate, viewOpeningKM, viewClosingKM, viewTotalKM;
    TextView tvVehicleType, tvVehicleNumber, tvTravellingAmt, viewFuelExpense;
    ImageView ivEdit, ivFragmentHeader;
    TextView tvHeaderText, tvAttachment;
    ArrayAdapter<String> arrayAdapterFuelType, arrayAdapterLodgingType;
    Button btnSubmit;
    EditText etRemark;
    LinearLayout llExpenseDialog;
    private ProgressDialog progressDialog;
    private Calendar myCalendar;
    private String strExpenseDate, userId;
    private RecyclerView rvExpenseParameters;
    private View myview;
    File file, compressedImageFile;
    EditText et_total_kilometer;
    TextView tv_expenses_date, tv_total_amount;
    EditText et_journy_from, et_journy_to, et_starting_kilometer, et_closing_kilometer, et_traveling_amount;
    Spinner spinner_traveling_mode;
    private ClassConnectionDetector cd;

    /**
     * Form values copied from the views by onClick just before sending;
     * add_details_expenses_master reads these strings, not the views. Until then the two kilometre
     * strings hold the readings of the admin-assigned vehicle, set in getVehicleType.
     */
    String str_journy_from = "", str_journy_to = "", str_starting_kilometer = "", str_closing_kilometer = "",
            str_traveling_mode = "", str_traveling_amount = "", str_total_kilometer = "", str_expenses_date = "",
            str_total_amount = "", strFuelType = "", strExpenseRate = "", strRemark = "";
    private String attachment_path_OpeningKm = "", attachment_path_ClosingKm = "", attachment_path = "";

    /**
     * Rows from getExpenseParameters. The dialog adapter, onActivityResult (through
     * adapterPosition) and calculateTotalExpense all work on this one list, and onClick may
     * replace it with the adapter's list before sending.
     */
    private ArrayList<ExpenseParameters> listExpenseParameters = new ArrayList<>();
    private ExpenseParametersAdapter expenseParametersAdapter;
    ArrayAdapter<Vehicle> vehicleArrayAdapter;
    /**
     * Filled by the dialog's onSubmitClick with the rows that have both a non-zero amount and a
     * non-empty image path.
     */
    private ArrayList<ExpenseParameters> finalListExpenseParameters = new ArrayList<>();
    /**
     * Ends up holding the admin type id of the last vehicle examined in getVehicleType's loop.
     */
    String adminVehicleTypeId = "";
    /**
     * Paths returned by the image selector; it is static, so every instance of this fragment
     * shares it.
     */
    public static ArrayList<String> mResults = new ArrayList<>();
    public static ArrayList<String> mCropResults = new ArrayList<>();
    public static String imageStoragePath = "";
    /**
     * Row index saved by the static addMedia and read when the compressed image arrives. Because
     * only one value is held, a second pick started before the first finishes redirects the first
     * image to the new row.
     */
    private static int adapterPosition;
    /**
     * Written only by calculateTotalExpense and sent as total_amount; it stays 0.0 if that method
     * never runs, for example when no parameter rows were loaded.
     */
    double totalSum = 0.0;
    /**
     * Set by onSubmitClick when a row has an image but no amount, which keeps the dialog open.
     */
    private boolean isEntered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myview = inflater.inflate(R.layout.xml_expense_master_galaxy, container, false);
        cd = new ClassConnectionDetector(getActivity());
        // The user id saved under the "galaxy_agro" preferences is sent with every request; an
        // empty string is used when none is stored.
        SharedPreferences preferences = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        preferences.getString("user_name", "");
        init();

        // Replaces the thread policy with one that allows every operation on the calling thread,
        // which here is the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        return myview;
    }

    public void init() {

        ivFragmentHeader = myview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = myview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Add Expense");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the home activity's static navigation drawer from this screen's header
                // icon.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        rvExpenseParameters = myview.findViewById(R.id.rvExpenseParameters);
        llExpenseDialog = myview.findViewById(R.id.llexpenseDialog);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvExpenseParameters.setLayoutManager(layoutManager);
        rvExpenseParameters.setAdapter(expenseParametersAdapter);

        // Fuel types are a fixed two-entry list. The selected value is read at submit but is not
        // included in the request.
        arrayAdapterFuelType = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterFuelType.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapterFuelType.addAll("Petrol");
        arrayAdapterFuelType.addAll("Diesel");

        arrayAdapterLodgingType = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterLodgingType.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapterLodgingType.addAll("Plan 1");
        arrayAdapterLodgingType.addAll("Plan 2");
        arrayAdapterLodgingType.addAll("Plan 3");

        tv_expenses_date = myview.findViewById(R.id.tv_expenses_date);
        et_total_kilometer = myview.findViewById(R.id.et_total_kilometer);
        tv_total_amount = myview.findViewById(R.id.tvTotal);

        et_journy_from = myview.findViewById(R.id.et_journy_from);
        et_journy_to = myview.findViewById(R.id.et_journy_to);
        et_starting_kilometer = myview.findViewById(R.id.et_starting_kilometer);
        et_closing_kilometer = myview.findViewById(R.id.et_closing_kilometer);
        et_traveling_amount = myview.findViewById(R.id.et_traveling_amount);
        etRemark = myview.findViewById(R.id.etRemark);


        spinner_traveling_mode = myview.findViewById(R.id.spinner_traveling_mode);
        spinnerFuleType = myview.findViewById(R.id.spinnerFuleType);

        tbFuelType = myview.findViewById(R.id.tbFuelType);
        tbFuelRate = myview.findViewById(R.id.tbFuelRate);
        tbOpeningKM = myview.findViewById(R.id.tbOpeningKM);
        tbClosingKM = myview.findViewById(R.id.tbClosingKM);
        tbTotalKM = myview.findViewById(R.id.tbTotalKM);

        viewOpeningKM = myview.findViewById(R.id.viewOpeningKM);
        viewClosingKM = myview.findViewById(R.id.viewClosingKM);
        viewTotalKM = myview.findViewById(R.id.viewTotalKM);
        viewFuelType = myview.findViewById(R.id.viewFuelType);
        viewFuelRate = myview.findViewById(R.id.viewFuelRate);

        tvVehicleType = myview.findViewById(R.id.tvVehicleType);
        tvVehicleNumber = myview.findViewById(R.id.tvVehicleNumber);
        tvAttachment = myview.findViewById(R.id.tvAttachment);
        ivEdit = myview.findViewById(R.id.ivEdit);
        viewFuelExpense = myview.findViewById(R.id.viewFuelExpense);
        tvTravellingAmt = myview.findViewById(R.id.tvTravellingAmt);


        // Opens a full-width, non-cancelable dialog that lists the expense parameter rows so the
        // user can enter an amount and attach an image for each one.
        llExpenseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity context = getActivity();
                final Dialog expenseDialog = new Dialog(context);
                expenseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                expenseDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                expenseDialog.setContentView(R.layout.expense_dialog_synwood);
                expenseDialog.setCancelable(false);

                ImageView ivClose = expenseDialog.findViewById(R.id.ivClose);
                TextView tvSubmit = expenseDialog.findViewById(R.id.tvSubmit);
                RecyclerView rvExpenseParameters = expenseDialog.findViewById(R.id.rvExpenseParameters);
                //set data into adapter
                String travellingAmt = et_traveling_amount.getText().toString().trim();
                // A new adapter is built every time the dialog opens, but it wraps the same
                // listExpenseParameters, so amounts and images entered earlier reappear. The
                // travelling amount is passed as a number, with an empty field counting as 0.0.
                // This adapter replaces the one built in getExpenseParameters.
                expenseParametersAdapter = new ExpenseParametersAdapter(getActivity(), listExpenseParameters, FragmentExpenseMaster.this, Double.parseDouble(travellingAmt.isEmpty() ? "0.0" : travellingAmt));
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                rvExpenseParameters.setLayoutManager(layoutManager);
                rvExpenseParameters.setAdapter(expenseParametersAdapter);
                expenseParametersAdapter.notifyDataSetChanged();

                // Close and submit share the same check, so the close icon cannot dismiss the
                // dialog while any row has an image without an amount.
                ivClose.setOnClickListener(view -> onSubmitClick(expenseDialog));
                tvSubmit.setOnClickListener(view -> onSubmitClick(expenseDialog));

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(expenseDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                expenseDialog.show();
                // The attributes are applied after show() so that the full-width size takes effect
                // on the window that is actually displayed.
                expenseDialog.getWindow().setAttributes(lp);

            }

            // Keeps only parameters that have both an amount and an image; blocks closing while an image lacks an amount
            private void onSubmitClick(Dialog expenseDialog) {

                isEntered = false;
                finalListExpenseParameters.clear();
                // With no parameters loaded, the dialog is only closed.
                if (listExpenseParameters.size() > 0) {
                    for (ExpenseParameters parameters : listExpenseParameters) {
                        // Any row whose image is set while its amount is 0 blocks closing. Only
                        // the first such row triggers the toast, because the loop breaks there.
                        if (parameters.getFldImageName() != null && parameters.getAmount() == 0) {
                            Toast.makeText(getActivity(), "Please insert amount for selected image..!", Toast.LENGTH_SHORT).show();
                            isEntered = true;
                            break;
                        }
                    }

                    if (listExpenseParameters.size() > 0) {
                        int position = 0;
                        for (ExpenseParameters parameters : listExpenseParameters) {
                            // Example: a row with amount 250 and an image is kept; a row with
                            // amount 250 and no image is dropped without any message; a row with
                            // an image and amount 0 has already blocked the close above.
                            if (parameters.getAmount() != 0 && parameters.getFldImageName() != null && !parameters.getFldImageName().isEmpty()) {
                                finalListExpenseParameters.add(listExpenseParameters.get(position));
                            }
                            position++;
                        }

                    }
                    if (!isEntered) {
                        expenseDialog.dismiss();
                        isEntered = false;
                    }
                } else {
                    expenseDialog.dismiss();
                }
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only while online. It clears the kilometre readings filled in from the
                // assigned vehicle so the user can type them, and unlocks the vehicle spinner that
                // getVehicleType locked.
                if (cd.isConnectingToInternet()) {
                    str_starting_kilometer = "";
                    str_closing_kilometer = "";
                    et_starting_kilometer.setText("");
                    et_closing_kilometer.setText("");
                    et_traveling_amount.setText("");
                    spinner_traveling_mode.setEnabled(true);
                    ivEdit.setVisibility(View.GONE);
                    // With both kilometre fields empty, this writes 0 to total kilometres and 0.0
                    // to the travelling amount.
                    calculate_total_kilometer();
                    if (vehicleArrayAdapter != null) {
                        vehicleArrayAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        totalKilometerTextChangeListener(et_starting_kilometer);
        totalKilometerTextChangeListener(et_closing_kilometer);

        et_traveling_amount.addTextChangedListener(new TextWatcher() {
            // Debounce: each edit cancels the pending timer and starts a new one, so the total is
            // recomputed once, 500 ms after the last keystroke. Typing "1", "12" and "120" quickly
            // therefore gives one recalculation.
            private Timer timer = new Timer();
            private final long DELAY = 500;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // The Timer runs on its own thread, so the view update is
                                        // posted to the UI thread. If the fragment has been
                                        // detached, getActivity() returns null, and the exception
                                        // this causes is caught and printed.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A field cleared to empty counts as 0 in the
                                                // total.
                                                calculateTotalExpense();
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

        final Calendar c = Calendar.getInstance();
        // The date is shown with its weekday ("dd-MM-yyyy EEEE"), while strExpenseDate keeps the
        // "yyyy-MM-dd" form that is sent to the server.
        String currentDate = new SimpleDateFormat("dd-MM-yyyy EEEE").format(c.getTime());
        tv_expenses_date.setText(currentDate);
        strExpenseDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

        btnSubmit = myview.findViewById(R.id.bt_submit);
        btnSubmit.setOnClickListener(this);

        tv_expenses_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myCalendar is created here, and the date listener writes into it, so the
                // listener relies on this click having happened first.
                myCalendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                Calendar minCalendar = Calendar.getInstance();
                // Only today and the two days before it can be chosen.
                minCalendar.add(Calendar.DAY_OF_YEAR, -2);
                dialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        // Both lists load only when a connection is present; offline, the spinner and the
        // parameter list stay empty.
        if (cd.isConnectingToInternet()) {
            getVehicleType();
            getExpenseParameters();
        }
        tv_expenses_date.setFocusable(false);

        spinner_traveling_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // fld_opening_closing_km "0" hides the kilometre and fuel rows and lets the user
                // type the amount. Any other value shows the kilometre rows and disables the
                // amount field, so its value comes from the rate. In both cases the stored
                // readings are restored and the kilometre total is recomputed with this vehicle's
                // rate.
                Vehicle travelingMode = (Vehicle) spinner_traveling_mode.getSelectedItem();
                if (travelingMode != null) {
                    String str = travelingMode.getFld_opening_closing_km();
                    strExpenseRate = travelingMode.getFld_vehicle_rate_admin();
                    if (str.equals("0")) {
                        et_starting_kilometer.setText(str_starting_kilometer);
                        et_closing_kilometer.setText(str_closing_kilometer);
                        // This clearing is overwritten almost at once, because
                        // calculate_total_kilometer below writes rate times kilometres into the
                        // same field.
                        et_traveling_amount.setText("");
                        tbOpeningKM.setVisibility(View.GONE);
                        tbClosingKM.setVisibility(View.GONE);
                        tbFuelType.setVisibility(View.GONE);
                        tbFuelRate.setVisibility(View.GONE);
                        tbTotalKM.setVisibility(View.GONE);

                        viewOpeningKM.setVisibility(View.GONE);
                        viewClosingKM.setVisibility(View.GONE);
                        viewFuelType.setVisibility(View.GONE);
                        viewFuelRate.setVisibility(View.GONE);

                        et_traveling_amount.setEnabled(true);
                        et_total_kilometer.setEnabled(true);
                        calculate_total_kilometer();
                    } else {
                        et_starting_kilometer.setText(str_starting_kilometer);
                        et_closing_kilometer.setText(str_closing_kilometer);
                        et_traveling_amount.setText("");
                        tbOpeningKM.setVisibility(View.VISIBLE);
                        tbClosingKM.setVisibility(View.VISIBLE);
                        viewOpeningKM.setVisibility(View.VISIBLE);
                        viewClosingKM.setVisibility(View.VISIBLE);
                        tbTotalKM.setVisibility(View.VISIBLE);
                        et_traveling_amount.setEnabled(false);
                        et_total_kilometer.setEnabled(false);
                        calculate_total_kilometer();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerFuleType.setAdapter(arrayAdapterFuelType);
        tv_expenses_date.setFocusable(false);
    }

    /**
     * Loads the user's vehicles into the travelling-mode spinner. If the admin has assigned one,
     * it is selected, its readings are filled in and the spinner is locked; otherwise the user may
     * choose any vehicle.
     */
    private void getVehicleType() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Wait while loading..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        try {
            MyRetrofit.getRetrofitAPI().getVehicleType(map).enqueue(new Callback<BaseRetroResponse<ArrayList<Vehicle>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Vehicle>>> call, Response<BaseRetroResponse<ArrayList<Vehicle>>> response) {
                    progressDialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            ArrayList<Vehicle> vehicles = response.body().getResult();
                            if (vehicles.size() > 0) {
                                for (int i = 0; i < vehicles.size(); i++) {
                                    // Entries with no admin type id (null or "0") keep the spinner
                                    // free and select the current index, and the loop continues.
                                    // If no vehicle is assigned, the spinner ends on the last
                                    // entry.
                                    adminVehicleTypeId = vehicles.get(i).getFld_vehicle_type_id_admin();
                                    if (adminVehicleTypeId == null || adminVehicleTypeId.equals("0")) {
                                        ivEdit.setVisibility(View.GONE);
                                        vehicleArrayAdapter = new ArrayAdapter<Vehicle>(getActivity(), R.layout.spinner_dropdown, vehicles);
                                        vehicleArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                                        spinner_traveling_mode.setAdapter(vehicleArrayAdapter);
                                        vehicleArrayAdapter.notifyDataSetChanged();
                                        spinner_traveling_mode.setEnabled(true);
                                        spinner_traveling_mode.setSelection(i);
                                    } else {
                                        // For the first assigned vehicle, a "0" opening/closing
                                        // flag hides the kilometre rows. Any other value shows
                                        // them and stores the vehicle's starting and closing
                                        // readings for the fields.
                                        if (vehicles.get(i).getFld_opening_closing_km().equals("0")) {
                                            tbOpeningKM.setVisibility(View.GONE);
                                            tbClosingKM.setVisibility(View.GONE);
                                            tbFuelType.setVisibility(View.GONE);
                                            tbFuelRate.setVisibility(View.GONE);

                                            viewOpeningKM.setVisibility(View.GONE);
                                            viewClosingKM.setVisibility(View.GONE);
                                            viewFuelType.setVisibility(View.GONE);
                                            viewFuelRate.setVisibility(View.GONE);
                                        } else {
                                            str_starting_kilometer = vehicles.get(i).getFld_starting_km();
                                            str_closing_kilometer = vehicles.get(i).getFld_closing_km();

                                            tbOpeningKM.setVisibility(View.VISIBLE);
                                            tbClosingKM.setVisibility(View.VISIBLE);

                                            viewOpeningKM.setVisibility(View.VISIBLE);
                                            viewClosingKM.setVisibility(View.VISIBLE);
                                        }
                                        ivEdit.setVisibility(View.VISIBLE);
                                        vehicleArrayAdapter = new ArrayAdapter<Vehicle>(getActivity(), R.layout.spinner_dropdown, vehicles);
                                        vehicleArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                                        spinner_traveling_mode.setAdapter(vehicleArrayAdapter);
                                        vehicleArrayAdapter.notifyDataSetChanged();
                                        spinner_traveling_mode.setSelection(i);
                                        spinner_traveling_mode.setEnabled(false);
                                        // Stops at the first assigned vehicle, which stays
                                        // selected with the spinner disabled until ivEdit is
                                        // tapped.
                                        break;
                                    }
                                }
                                // Writing these fields fires the kilometre watchers, which
                                // recompute total kilometres and the travelling amount. The fields
                                // are empty unless an assigned vehicle provided readings.
                                et_starting_kilometer.setText(str_starting_kilometer);
                                et_closing_kilometer.setText(str_closing_kilometer);
                            } else {
                                ClassGlobal.showWarningDialog(getActivity(), "No record found for vehicles", null);
                            }
                        } else {
                            String strMessage = "Unable to get vehicle details";
                            // The server's message is used when it is present and non-empty;
                            // otherwise the generic text is shown.
                            if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                strMessage = (response.body().getMessage());
                            }
                            ClassGlobal.showWarningDialog(getActivity(), strMessage, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Vehicle>>> call, Throwable t) {
                    progressDialog.dismiss();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            });

        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
            ClassGlobal.showErrorDialog(getActivity(), e.getMessage(), null);
        }
    }

    /**
     * Fetches the expense parameter rows with an empty request map. If the result is empty or the
     * call fails, a dialog is shown whose button pops this fragment off the back stack.
     */
    private void getExpenseParameters() {
        ProgressDialog progressDialog = ClassGlobal.showProgressDialog(getActivity(), "Wait while loading..!!");
        HashMap<String, String> map = new HashMap<>();
        try {
            MyRetrofit.getRetrofitAPI().getExpenseParameters(map).enqueue(new Callback<BaseRetroResponse<ArrayList<ExpenseParameters>>>() {
                @Override
                public void onResponse(@NonNull Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> call, @NonNull Response<BaseRetroResponse<ArrayList<ExpenseParameters>>> response) {
                    progressDialog.dismiss();
                    if (response.code() == 200) {
                        BaseRetroResponse<ArrayList<ExpenseParameters>> baseRetroResponse = response.body();
                        if (baseRetroResponse != null && baseRetroResponse.getStatus()) {
                            if (baseRetroResponse.getResult() != null && !baseRetroResponse.getResult().isEmpty()) {
                                String strAmt = et_traveling_amount.getText().toString().trim();
                                listExpenseParameters.clear();
                                listExpenseParameters.addAll(baseRetroResponse.getResult());
                                // The adapter built here is not attached to any RecyclerView; the
                                // dialog builds its own over the same list. onClick can still read
                                // rows from this one if the dialog was never opened.
                                expenseParametersAdapter = new ExpenseParametersAdapter(getActivity(), listExpenseParameters, FragmentExpenseMaster.this, Double.parseDouble(strAmt.isEmpty() ? "0.0" : strAmt));
                                expenseParametersAdapter.notifyDataSetChanged();
                            } else {
                                // An empty result leaves nothing to fill in, so confirming the
                                // warning closes the screen.
                                ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), v -> {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                });
                            }
                        } else {
                            // A null body or a missing message gets the generic message.
                            String message = baseRetroResponse != null && baseRetroResponse.getMessage() != null ? baseRetroResponse.getMessage() : getString(R.string.msg_something_wrong_exclamation);
                            ClassGlobal.showWarningDialog(getActivity(), message, v -> {
                                getActivity().getSupportFragmentManager().popBackStack();
                            });
                            Log.i("ERROR:", message);
                        }
                    } else {
                        ClassGlobal.showWarningDialog(getActivity(), response.message(), v -> {
                            getActivity().getSupportFragmentManager().popBackStack();
                        });
                        Log.i("ERROR:", response.message());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> call, @NonNull Throwable t) {
                    progressDialog.dismiss();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), v -> {
                        getActivity().getSupportFragmentManager().popBackStack();
                    });
                }
            });

        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
            ClassGlobal.showErrorDialog(getActivity(), e.getMessage(), v -> {
                getActivity().getSupportFragmentManager().popBackStack();
            });
        }
    }

    /**
     * Copies the picked date into myCalendar, then updates both the displayed text and the value
     * that is sent.
     */
    private DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy EEEE");
            tv_expenses_date.setText(sdf.format(myCalendar.getTime()));

            strExpenseDate = new SimpleDateFormat("yyyy-MM-dd").format(myCalendar.getTime());
        }

    };

    /**
     * Sends the expense. When rows are present, each image path is replaced in place by the
     * image's Base64 text while the rows are serialised to JSON, and then put back.
     */
    private void add_details_expenses_master(ArrayList<ExpenseParameters> finalExpParameters) {

        progressDialog = ClassGlobal.showProgressDialog(getContext(), "Loading please wait..");
        Map<String, String> map = new HashMap<>();
        // When rows are present they go out as the expenseJson field; with none, that key is left
        // out of the request.
        if (finalExpParameters != null && finalExpParameters.size() > 0) {
            String[] paths = new String[finalExpParameters.size()];

            for (int i = 0; i < finalExpParameters.size(); i++) {
                ExpenseParameters expenseParameters = finalExpParameters.get(i);
                // The objects are changed in place for the JSON, and their paths are put back
                // afterwards, so a second submission reads the images again.
                if (expenseParameters.getFldImageName() != null) {
                    // paths keeps each original path by index. Rows without an image keep a null
                    // entry, and that null is written back below, just as before.
                    String path = paths[i] = expenseParameters.getFldImageName();
                    String base64 = ClassGlobal.getBase64FromImgPath(path);
                    expenseParameters.setFldImageName(base64);
                }

                // The row whose id is "1" takes the current travelling amount.
                // calculateTotalExpense skips this same row and adds the travelling field on its
                // own, so the amount is counted once in both places.
                if (expenseParameters.getFldExpId().equals("1")) {
                    String strTravellingAmt = et_traveling_amount.getText().toString().trim();
                    double travellingAmt = Double.parseDouble(strTravellingAmt.isEmpty() ? "0.0" : strTravellingAmt);
                    expenseParameters.setAmount(travellingAmt);
                }
                finalExpParameters.set(i, expenseParameters);
            }

            // The TypeToken gives Gson the generic element type, so each row is serialised as an
            // ExpenseParameters object in the JSON array.
            JsonArray jsonArray = (JsonArray) new Gson().toJsonTree(finalExpParameters,
                    new TypeToken<List<ExpenseParameters>>() {
                    }.getType());
            // Restores the file paths in the shared row objects right after serialising, so the
            // list again holds paths and not Base64 text.
            for (int i = 0; i < paths.length; i++) finalExpParameters.get(i).setFldImageName(paths[i]);
            map.put("expenseJson", jsonArray.getAsJsonArray().toString());
        }
        // The same journey-from text is sent as both visited_place and journy_from.
        map.put("user_id", String.valueOf(userId));
        map.put("expenses_date", strExpenseDate);
        map.put("starting_kilometer", str_starting_kilometer);
        map.put("visited_place", str_journy_from);
        map.put("closing_kilometer", str_closing_kilometer);
        map.put("travaling_amount", str_traveling_amount);
        map.put("travaling_mode", str_traveling_mode);
        map.put("journy_from", str_journy_from);
        map.put("journy_to", str_journy_to);
        map.put("total_kilometer", str_total_kilometer);
        // The total comes from the totalSum field, not from the text parsed in onClick; that text
        // is used only to check that it is greater than 0.
        map.put("total_amount", String.valueOf(totalSum));
        map.put("remark", strRemark);

        MyRetrofit.getRetrofitAPI().add_expense_details(map).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {

                progressDialog.dismiss();
                try {
                    String message = "Something went wrong..!";
                    if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                        message = (response.body().getMessage());
                    }
                    // On success the dialog's button pops this screen off the back stack. A false
                    // status shows the server's message, or the fallback text, and the screen
                    // stays open.
                    if (response.body() != null && response.body().getStatus()) {
                        ClassGlobal.showSuccessDialog(getActivity(), message, v -> {
                            getActivity().getSupportFragmentManager().popBackStack();
                        });
                        UpdateBackgroundLocation.updateBackgroundLocation(getActivity(), "0");
                        ClassGlobal.hideKeyboard(getActivity());
                    } else {
                        ClassGlobal.showWarningDialog(getActivity(), message, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                progressDialog.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_submit) {
            // Copies every view into the str_ fields first, because add_details_expenses_master
            // reads only those fields.
            str_expenses_date = tv_expenses_date.getText().toString().trim();
            str_total_kilometer = et_total_kilometer.getText().toString().trim();
            str_total_amount = tv_total_amount.getText().toString().trim();
            str_journy_from = et_journy_from.getText().toString().trim();
            str_journy_to = et_journy_to.getText().toString().trim();
            str_starting_kilometer = et_starting_kilometer.getText().toString().trim();
            str_closing_kilometer = et_closing_kilometer.getText().toString().trim();
            // No vehicle is selected when the vehicles were never loaded (screen opened offline).
            str_traveling_mode = spinner_traveling_mode.getSelectedItem() == null ? "" : spinner_traveling_mode.getSelectedItem().toString();
            str_traveling_amount = et_traveling_amount.getText().toString().trim();
            strRemark = etRemark.getText().toString().trim();
            strFuelType = spinnerFuleType.getSelectedItem().toString();

            double total = 0, starting_km = 0, closing_km = 0;
            try {

                if (str_total_amount.length() != 0) {
                    total = Double.parseDouble(str_total_amount);
                }
                // Closing is parsed before starting, so an empty or non-numeric closing value
                // throws before starting is read, and both stay 0. Example: closing "", starting
                // "1200" leaves both at 0.
                closing_km = Double.parseDouble(str_closing_kilometer);
                starting_km = Double.parseDouble(str_starting_kilometer);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // This local copy shadows the field but holds the same trimmed text, so it makes no
            // difference to what is sent.
            String str_journy_from = et_journy_from.getText().toString().trim();

            // Takes the rows from the adapter built in getExpenseParameters, when they were
            // loaded. This full list is sent, not finalListExpenseParameters.
            if (expenseParametersAdapter != null) listExpenseParameters = expenseParametersAdapter.getList();
            if (str_journy_from.length() == 0) {
                Toast.makeText(getActivity(), "Please Enter Visited Place!", Toast.LENGTH_SHORT).show();
                et_journy_from.requestFocus();
            } else if ((str_starting_kilometer.length() != 0 && !str_starting_kilometer.equals("0")) || str_traveling_mode.equals("Public Transport")) {
                if ((str_closing_kilometer.length() != 0 && !str_closing_kilometer.equals("0")) || str_traveling_mode.equals("Public Transport")) {
                    // Example: opening 1200 and closing 1150 are rejected here; opening 1200 and
                    // closing 1200 pass on to the total check.
                    if (closing_km < starting_km) {
                        Toast.makeText(getActivity(), "Closing KM cannot be less than Starting KM", Toast.LENGTH_SHORT).show();
                    } else if (total <= 0) {
                        Toast.makeText(getActivity(), "Total Amount should be greater than 0  ....!", Toast.LENGTH_SHORT).show();

                    } else {
                        // When offline, the tap does nothing and no message is shown.
                        if (cd.isConnectingToInternet()) {
                            add_details_expenses_master(listExpenseParameters);
                        }
                    }

                } else {
                    Toast.makeText(getActivity(), "Please Enter Closing Kilometer Manually..!!", Toast.LENGTH_SHORT).show();
                    et_closing_kilometer.requestFocus();

                }
            } else {
                Toast.makeText(getActivity(), "Please Enter Opening Kilometer Manually..!", Toast.LENGTH_SHORT).show();
                et_starting_kilometer.requestFocus();
            }

        }
    }


    /**
     * Wraps a string as a text/plain request body for multipart calls.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Recomputes the kilometre total and the travelling amount on every character change in the
     * given field.
     */
    public void totalKilometerTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculate_total_kilometer();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Total kilometres is closing minus opening, and only when both are present and closing is
     * larger; otherwise it is 0. The result is rounded to a whole number and multiplied by the
     * selected vehicle's rate. Example: 1200 and 1245.6 give 45.6, rounded to 46; with rate "3.5"
     * the amount is 161.0.
     */
    private void calculate_total_kilometer() {

        String str_starting_km = et_starting_kilometer.getText().toString().trim();
        String str_closing_km = et_closing_kilometer.getText().toString().trim();
        double starting_km = 0, closing_km = 0, totalKm = 0;
        try {
            if (str_starting_km.length() != 0 && str_closing_km.length() != 0) {
                starting_km = Double.parseDouble(str_starting_km);
                closing_km = Double.parseDouble(str_closing_km);
                if (starting_km < closing_km) {
                    totalKm = closing_km - starting_km;
                }
            }

        } catch (NumberFormatException e) {
            // Non-numeric input is printed and treated as 0 kilometres.
            e.printStackTrace();
        }
        try {
            int totalKilometer = (int) Math.round(totalKm);
            float expenseRate = 0;
            // An empty rate or the exact text "0.00" leaves the amount at 0.0, so vehicles without
            // a rate produce no computed amount.
            if (strExpenseRate != null && !strExpenseRate.isEmpty() && !strExpenseRate.equals("0.00")) {
                expenseRate = Float.parseFloat(strExpenseRate) * totalKilometer;
            }
            // Writing the amount fires its debounced watcher, which then refreshes the overall
            // total.
            et_traveling_amount.setText(String.valueOf(expenseRate));

            et_total_kilometer.setText(String.valueOf(totalKilometer));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter when a row amount changes; the position is not needed because the
     * whole list is summed again.
     */
    @Override
    public void onExpTextChange(int position) {
        calculateTotalExpense();
    }

    /**
     * Sums every row except id "1", then adds the travelling amount. Example: rows of 200 and 150
     * plus a travelling amount of 161.0 give 511.0. When the list is null or empty, the total and
     * totalSum are left unchanged.
     */
    public void calculateTotalExpense() {
        if (listExpenseParameters != null && listExpenseParameters.size() > 0) {
            double totalAmount = 0, travelingAmt = 0;
            for (ExpenseParameters parameters : listExpenseParameters) {
                if (parameters.getFldExpId().equals("1")) continue;
                totalAmount += parameters.getAmount();
            }
            String strTravellingAmt = et_traveling_amount.getText().toString();
            // An empty travelling field adds 0.
            if (strTravellingAmt.length() > 0) {
                travelingAmt = Double.parseDouble(et_traveling_amount.getText().toString().trim());
            }

            totalSum = travelingAmt + totalAmount;
            tv_total_amount.setText(String.valueOf(totalSum));
        }
    }

    /**
     * Starts the image selector for a single image, with the camera option and a minimum size of
     * 5000, for the row at pos. onActivityResult handles the result only when requestCode is 1016.
     */
    public static void addMedia(int requestCode, Activity activity, int pos) {
        mResults.clear();
        adapterPosition = pos;
        Intent intent = new Intent(activity, ImagesSelectorActivity.class);
        intent.putExtra("selector_max_image_number", 1);
        intent.putExtra("selector_min_image_size", 5000);
        intent.putExtra("selector_show_camera", true);
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results for request code 1016 are handled; any other code, or a cancelled pick,
        // leaves the rows unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1016) {
            mResults = data.getStringArrayListExtra("selector_results");
            for (int i = 0; i < mResults.size(); i++) {
                compressedImageFile = new File(mResults.get(i));
                // Each picked file is compressed asynchronously (max size 500, gear 4). The
                // compressed file's path, not the original's, is what gets attached to the row.
                Luban.compress(getActivity(), compressedImageFile)
                        .setMaxSize(500)
                        .putGear(4)
                        .launch(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                if (file != null) {
                                    imageStoragePath = file.getAbsolutePath();
                                    CameraUtils.refreshGallery(getActivity(), imageStoragePath);
                                    mCropResults.add(imageStoragePath);
                                    // The path is stored on the row saved by addMedia. If
                                    // compression fails, onError does nothing and the row keeps
                                    // its previous image.
                                    listExpenseParameters.get(adapterPosition).setFldImageName(imageStoragePath);
                                    expenseParametersAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            }
        }
    }
}
