/*
 * Lets a user pick an employee and a date, fetches that employee's recorded route for the day over
 * Retrofit, and shows it either on a Google map or as a table of legs with distances and a running
 * total. onCreateView reads preferences and calls init, which binds the views, loads the employee
 * list into a debounced autocomplete and wires the buttons; picking a dropdown entry sets empId.
 * Search sends the date and empId, stores the LocationRout reply in locationRouts, attaches a
 * fresh report adapter and calls addPolyLine to draw lettered visit markers and the recorded
 * track. The map and report buttons only swap visibility, and lifecycle calls are forwarded to the
 * MapView, whose GoogleMap arrives later through onMapReady.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.greendaodb.TblLocationMaster;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.Employee;
import com.ralvero.galaxyagro.model.LocationDetails;
import com.ralvero.galaxyagro.model.LocationPoints;
import com.ralvero.galaxyagro.model.LocationRout;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.DateTimeUtils;
import com.ralvero.galaxyagro.utils.MyAutoCompleteTextView;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so the MapView can hand over its GoogleMap, and
 * DateTimeUtils.SetDateTime so the date picker started from etDate can write its result back
 * through setDate.
 */
public class FragmentLocationRoutes extends Fragment implements OnMapReadyCallback, DateTimeUtils.SetDateTime {
    MyAutoCompleteTextView atvEmployeeName;
    ClassConnectionDetector cd;
    EditText etDate;
    LinearLayout llLocationReport;
    Button btnSearch;
    Button btnOnMap, btnReport, btnReset;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    String strDate;

    RecyclerView recyclerView;
    LocationReportAdapter locationReportAdapter;

    private Calendar myCalendar;
    private DateTimeUtils dateTimeUtils;

    public MapView mapView;
    private GoogleMap mGoogleMap;
    View rootView;

    /**
     * Id of the employee picked from the dropdown; it is set only in the item click listener and
     * cleared only by Reset, and Search refuses to run while it is null.
     */
    String empId;
    /**
     * Latest route reply; addPolyLine and the report adapter both read from it, so it must be
     * replaced before either runs.
     */
    LocationRout locationRouts = new LocationRout();
    String empName, strEmpName, userId = "";
    List<TblLocationMaster> locationMasters;

    private ArrayList<Employee> employeesArrayList = new ArrayList<>();
    private ArrayList<Employee> employeesArrayListFilter = new ArrayList<>();
    private LinearLayout llTotalKm;
    private TextView tvTotalKm;
    /**
     * Running sum in kilometres that each bound report row adds to through calculateTotalKm;
     * Search and Reset set it back to zero.
     */
    double totalKm = 0;
    private ArrayAdapter<Employee> employeesArrayAdapter;
    /**
     * Recorded track points and visits of the latest reply, assigned by addPolyLine; the report
     * adapter reads locationPoint from here to work out leg distances.
     */
    ArrayList<LocationPoints> locationPoint;
    ArrayList<LocationDetails> locationDetails;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_location_routes, container, false);
        SharedPreferences sharedPref = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        userId = sharedPref.getString("user_id", "");

        init(savedInstanceState);
        return rootView;
    }

    private void init(Bundle savedInstanceState) {
        dateTimeUtils = new DateTimeUtils(getActivity(), getActivity(), FragmentLocationRoutes.this);
        cd = new ClassConnectionDetector(getActivity());
        etDate = rootView.findViewById(R.id.etDate);
        llLocationReport = rootView.findViewById(R.id.llLocationReport);
        btnSearch = rootView.findViewById(R.id.btnSearch);
        mapView = rootView.findViewById(R.id.mapViewRoute);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        btnOnMap = rootView.findViewById(R.id.btnOnMap);
        btnReport = rootView.findViewById(R.id.btnReport);
        btnReset = rootView.findViewById(R.id.btnReset);
        atvEmployeeName = rootView.findViewById(R.id.atvEmployeeName);
        llTotalKm = rootView.findViewById(R.id.llTotalKm);
        tvTotalKm = rootView.findViewById(R.id.tvTotalKm);

        // MapView needs its own onCreate with the saved state before getMapAsync; the map object
        // only arrives later in onMapReady, so mGoogleMap is null until then.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // The field starts at today's date in the same yyyy-MM-dd form that the picker and the
        // request use.
        etDate.setText(DateTimeUtils.getCurrentDate("yyyy-MM-dd"));

        // This adapter is not attached to the RecyclerView here; getLocationPoints builds and
        // attaches a new one for each successful search.
        locationReportAdapter = new LocationReportAdapter(locationRouts.getLocationDetails());
        mapView.setVisibility(View.VISIBLE);
        llLocationReport.setVisibility(View.GONE);


        // With no connection the employee list is never fetched, and the autocomplete stays empty
        // until the fragment is created again.
        if (cd.isConnectingToInternet()) {
            getEmployeeList();
        }


        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker; its result comes back through setDate.
                dateTimeUtils.getDate("yyyy-MM-dd", null, DateTimeUtils.getCurrentDate("yyyy-MM-dd"));
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset only clears the selection and date; the map, the report rows and the total
                // label keep showing the last result.
                totalKm = 0;
                empId = null;
                atvEmployeeName.setText("");
                etDate.setText(DateTimeUtils.getCurrentDate("yyyy-MM-dd"));
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is zeroed before a new search so that the rows bound for the new reply
                // start counting from nothing.
                totalKm = 0;
                ClassGlobal.hideKeyboard(getActivity());
                // empId is only set by choosing from the dropdown, so typed text that was never
                // picked is rejected here.
                if (empId == null) {
                    Toast.makeText(getActivity(), "Please select Employee Name.!", Toast.LENGTH_SHORT).show();
                } else if (etDate.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please select date.!", Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        getLocationPoints();
                    }
                }
            }
        });


        btnOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.setVisibility(View.VISIBLE);
                llLocationReport.setVisibility(View.GONE);
                llTotalKm.setVisibility(View.GONE);

            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.setVisibility(View.GONE);
                llTotalKm.setVisibility(View.VISIBLE);
                llLocationReport.setVisibility(View.VISIBLE);

            }
        });

        atvEmployeeName.addTextChangedListener(new TextWatcher() {
            // Debounce state: each edit cancels the pending timer and schedules a new one, so a
            // search runs only 2000 ms after the last change.
            private Timer timer = new Timer();
            private final long DELAY = 2000;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Only the first character is kept as the search term, so typing "Ravi"
                    // searches for "r". On empty text substring throws, the catch below prints it,
                    // and no new search is scheduled.
                    strEmpName = atvEmployeeName.getText().toString().trim().substring(0, 1);
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's own thread; adapter and
                                    // dropdown changes are posted to the UI thread, unless the
                                    // user has left the screen meanwhile.
                                    if (getActivity() == null) return;
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {

                                            try {
                                                // Matches are found by performSearch on the lowered
                                                // first letter; otherwise the dropdown is rebuilt
                                                // from the full employee list and shown.
                                                if (strEmpName.length() > 0) {
                                                    performSearch(strEmpName.trim().toLowerCase());
                                                } else {

                                                    employeesArrayAdapter = new ArrayAdapter<Employee>(getActivity(), R.layout.spinner_dropdown);
                                                    employeesArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);

                                                    employeesArrayAdapter.addAll(employeesArrayList);

                                                    atvEmployeeName.setAdapter(employeesArrayAdapter);
                                                    atvEmployeeName.showDropDown();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            },
                            DELAY
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        atvEmployeeName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position refers to the adapter currently set on the view, which is why
                // employeesArrayAdapter is replaced together with every setAdapter call.
                empId = employeesArrayAdapter.getItem(position).getEmpId();
                empName = employeesArrayAdapter.getItem(position).getEmpName();
            }
        });

    }

    /**
     * Keeps every employee whose trimmed, lower-cased name contains the search text anywhere, not
     * just at the start; for example "r" matches both "Ravi" and "Karan". If nothing matches, the
     * dropdown falls back to the whole list, so it is never left empty while the list has entries.
     */
    private void performSearch(String strSearchText) {
        if (employeesArrayList != null) {
            employeesArrayListFilter.clear();
            for (int i = 0; i < employeesArrayList.size(); i++) {

                // A missing name becomes an empty string, so it only matches an empty search text.
                String employee_name = employeesArrayList.get(i).getEmpName() != null ? employeesArrayList.get(i).getEmpName().trim().toLowerCase() : "";

                if (employee_name.contains(strSearchText)) {
                    employeesArrayListFilter.add(employeesArrayList.get(i));
                }
            }
        }

        if (employeesArrayListFilter.size() == 0) {
            employeesArrayAdapter = new ArrayAdapter<Employee>(getActivity(), R.layout.spinner_dropdown);
            employeesArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);

            employeesArrayAdapter.addAll(employeesArrayList);

            atvEmployeeName.setAdapter(employeesArrayAdapter);
            atvEmployeeName.performFiltering(atvEmployeeName.getText().toString().trim(), 1);
        } else {
            employeesArrayAdapter = new ArrayAdapter<Employee>(getActivity(), R.layout.spinner_dropdown);
            employeesArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);

            employeesArrayAdapter.addAll(employeesArrayListFilter);

            atvEmployeeName.setAdapter(employeesArrayAdapter);
            atvEmployeeName.performFiltering(atvEmployeeName.getText().toString().trim(), 1);
        }
    }

    /**
     * Loads all employees once and makes them the autocomplete's source. The blocking dialog
     * cannot be cancelled, so it is dismissed on every path: success, error reply, failure
     * callback, and an exception while building the call.
     */
    private void getEmployeeList() {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {
            MyRetrofit.getRetrofitAPI().getEmployeeList().enqueue(new Callback<BaseRetroResponse<ArrayList<Employee>>>() {

                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Employee>>> call, Response<BaseRetroResponse<ArrayList<Employee>>> response) {
                    dialog.dismiss();
                    try {

                        // Success needs both a body and a true status; the result then replaces
                        // employeesArrayList, which later searches filter.
                        if (response.body() != null && response.body().getStatus()) {
                            employeesArrayList = response.body().getResult();
                            employeesArrayAdapter = new ArrayAdapter<Employee>(getActivity(), R.layout.spinner_dropdown, employeesArrayList);
                            atvEmployeeName.setAdapter(employeesArrayAdapter);
                            atvEmployeeName.performFiltering(atvEmployeeName.getText().toString().trim(), 1);
                        } else {
                            // Uses the server's message when it is present and not empty,
                            // otherwise a generic text.
                            String strStatusMsg = response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty() ? response.body().getMessage() : "Something Went Wrong..!";
                            ClassGlobal.showErrorDialog(getActivity(), strStatusMsg, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Employee>>> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
        }
    }

    @Override
    public void setDate(String date) {
        // Called back by DateTimeUtils with the picked date already formatted.
        etDate.setText(date);
    }

    @Override
    public void setTime(String time) {

    }

    /**
     * Requests the route of the selected employee for the date in etDate. On a reply with at least
     * one visit it rebuilds the report list, draws the map and shows the total; any other reply
     * shows a warning and leaves the previous map and rows on screen.
     */
    public void getLocationPoints() {
        strDate = etDate.getText().toString().trim();
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {
            HashMap<String, String> stringStringHashMap = new HashMap<>();
            stringStringHashMap.put("date", strDate);
            // The "userId" key carries the picked employee's id, not the user id read from
            // preferences.
            stringStringHashMap.put("userId", empId);

            MyRetrofit.getRetrofitAPI().getUserWiseLocationDetails(stringStringHashMap).enqueue(new Callback<BaseRetroResponse<LocationRout>>() {

                @Override
                public void onResponse(Call<BaseRetroResponse<LocationRout>> call, Response<BaseRetroResponse<LocationRout>> response) {
                    dialog.dismiss();
                    // A missing body, a false status, a null result and an empty visit list all
                    // lead to the same no-records warning.
                    if (response.body() != null && response.body().getStatus()) {
                        locationRouts = response.body().getResult();

                        if (locationRouts != null) {
                            if (locationRouts.getLocationDetails() != null && locationRouts.getLocationDetails().size() > 0) {

                                locationReportAdapter = new LocationReportAdapter(locationRouts.getLocationDetails());
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                recyclerView.setLayoutManager(mLayoutManager);

                                // Sizing the view cache to the row count lets rows that scroll out
                                // and back be reused without another onBindViewHolder, which
                                // matters because each bind adds its distance to totalKm.
                                recyclerView.setItemViewCacheSize(locationRouts.getLocationDetails().size());
                                recyclerView.setAdapter(locationReportAdapter);
                                locationReportAdapter.notifyDataSetChanged();
                                // addPolyLine assigns locationPoint, which the adapter needs when
                                // it binds rows; binding happens on a later layout pass, after
                                // this handler has returned.
                                addPolyLine();
                                llTotalKm.setVisibility(View.VISIBLE);
                            } else {
                                ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
                            }
                        } else {
                            ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
                        }
                    } else {
                        ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_no_records_exclamation), null);
                        // Only refreshes the adapter that is already attached, so the report keeps
                        // the last successful result.
                        locationReportAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<LocationRout>> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ClassGlobal.showErrorDialog(getActivity(), e.getMessage(), null);
        }
    }

    public void addRouteMarkers() {
        mGoogleMap.clear();
        if (locationMasters.size() >= 2) {
            for (int i = 0; i < locationMasters.size(); i++) {
                TblLocationMaster locationMaster = locationMasters.get(i);
                if (locationMaster.getLatitude() > 0 && locationMaster.getLongitude() > 0) {
                    LatLng latLng = new LatLng(locationMaster.getLatitude(), locationMaster.getLongitude());
                    String strAddress = "location " + i;
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(strAddress);
                    mGoogleMap.addMarker(markerOptions);
                    if (i == locationMasters.size() - 1) {
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationMaster.getLatitude(), locationMaster.getLongitude()), 13));
                    }
                }
            }
        }

    }

    /**
     * Draws lettered visit markers and a red line. Expects locationRouts to hold non-null point
     * and detail lists; any exception is printed and swallowed, and the progress dialog closed.
     */
    private void addPolyLine() {
        // These are read before the try block, so the adapter gets locationPoint even if drawing
        // fails.
        locationPoint = locationRouts.getLocationPoint();
        locationDetails = locationRouts.getLocationDetails();
        ProgressDialog dialog = null;
        try {
            // Removes the markers and line of any earlier search before drawing the new ones.
            mGoogleMap.clear();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please wait......");
            dialog.setCancelable(false);
            dialog.show();
            // The line is built from the recorded points followed by the visit points. For
            // example, points P1, P2 and visits D1, D2 give [P1, P2, D1, D2] before the pruning
            // below.
            List<LatLng> points = new ArrayList<LatLng>();
            PolylineOptions lineOptions = new PolylineOptions();
            for (int i = 0; i < locationPoint.size(); i++) {
                LatLng latLng = new LatLng(locationPoint.get(i).getFld_latitude(), locationPoint.get(i).getFld_longitude());
                points.add(latLng);

            }

            for (int i = 0; i < locationDetails.size(); i++) {
                LatLng latLng = new LatLng(locationDetails.get(i).getFld_latitude(), locationDetails.get(i).getFld_longitude());

                points.add(latLng);

                // Generating a lettered marker icon
                TextView textView = new TextView(getActivity());
                textView.setTextSize(10);
                textView.setPaddingRelative(5, 5, 5, 5);
                // Letter for the marker: code 65 is 'A', so the first visit is A and the third is
                // C.
                textView.setText(Character.toString((char) (65 + i)));
                textView.setTextColor(Color.BLACK);
                LinearLayout linearLayout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // Add view to parent layout
                linearLayout.addView(textView);
                IconGenerator iconFactory = new IconGenerator(getActivity());
                iconFactory.setContentView(linearLayout);
                Bitmap bmpMarkerOptions = iconFactory.makeIcon();
                // The marker's tap title joins outlet name, date and time of the visit.
                String strAddress = locationDetails.get(i).getFld_outlet_name() + " " + locationDetails.get(i).getFld_date() + " " + locationDetails.get(i).getFld_time();
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(strAddress).icon(BitmapDescriptorFactory.fromBitmap(bmpMarkerOptions));
                mGoogleMap.addMarker(markerOptions);

                // After the last visit has its marker, the camera centres on it at zoom 13.
                if (i == (locationDetails.size() - 1)) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationDetails.get(i).getFld_latitude(), locationDetails.get(i).getFld_longitude()), 13));
                }

            }

            // When there is more than one visit, every point whose latitude and longitude exactly
            // equal those of any visit is dropped, including recorded points that land on a visit,
            // so the line follows only the other recorded points. In the example above [P1, P2,
            // D1, D2] becomes [P1, P2]; with one visit nothing is removed and the line ends at
            // that visit.
            for (int i = 0; i < points.size(); i++) {
                if (locationDetails.size() > 1) {
                    for (int j = 0; j < locationDetails.size(); j++) {
                        if (((points.get(i).latitude) == locationDetails.get(j).getFld_latitude()) && (points.get(i).longitude == locationDetails.get(j).getFld_longitude())) {
                            // the next point has moved to index i: look at it again
                            points.remove(i--);
                            break;
                        }
                    }
                }
            }

            lineOptions.addAll(points);
            lineOptions.width(5);
            lineOptions.color(Color.RED);
            // Turns on the map toolbar, which Google Maps shows when a marker is tapped.
            mGoogleMap.getUiSettings().setMapToolbarEnabled(true);
            mGoogleMap.addPolyline(lineOptions);
            // The dialog is closed here on success; the catch below closes it when drawing throws.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (dialog != null) dialog.dismiss();
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for addPolyLine.
        mGoogleMap = googleMap;
    }

    @Override
    public void onResume() {
        // Each lifecycle call is passed on to the MapView after the fragment's own; exceptions are
        // printed and dropped.
        try {
            super.onResume();
            mapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
            mapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one row per leg between consecutive visits, from visit i to visit i+1. With n visits
     * the first n-1 rows are filled and the last is hidden, except that a single visit shows one
     * row with no destination and zero distance.
     */
    private class LocationReportAdapter extends RecyclerView.Adapter<LocationReportViewHolder> {

        ArrayList<LocationDetails> locationDetails;

        public LocationReportAdapter(ArrayList<LocationDetails> locationDetails) {
            this.locationDetails = locationDetails;
        }

        @NonNull
        @Override
        public LocationReportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_location_report, viewGroup, false);
            return new LocationReportViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull LocationReportViewHolder viewHolder, int i) {
            double distance = 0;
            viewHolder.itemView.setVisibility(View.VISIBLE);
            // Row i has a next visit only while i is below size-1; that next visit supplies the
            // "To" name and the tran id used for the distance.
            if ((i < locationDetails.size() - 1) && locationDetails.size() != i) {
                viewHolder.tvSrNo.setText(String.valueOf(i + 1));
                viewHolder.tvDateTime.setText(locationDetails.get(i).getFld_date() + " \n " + locationDetails.get(i).getFld_time());
                viewHolder.tvFrom.setText(locationDetails.get(i).getFld_outlet_name());
                // Sum the distances of the points recorded on the way to the next location
                for (int lp = 0; lp < locationPoint.size(); lp++) {
                    // A track point belongs to the leg when its daily tran id equals that of the
                    // visit the leg ends at.
                    if (locationDetails.get(i + 1).getFld_daily_tran_id().equals(locationPoint.get(lp).getFld_daily_tran_id())) {
                        distance += locationPoint.get(lp).getFld_distance();
                    }
                }

                // Distances are summed in metres and shown in kilometres to two places; for
                // example, points of 1200 and 850 give 2050 / 1000, shown as 2.05.
                viewHolder.tvDistance.setText(String.valueOf(ClassGlobal.round((distance / 1000), 2)));
                // The total adds the value as displayed, after rounding, by parsing the text just
                // written.
                calculateTotalKm(Double.parseDouble(viewHolder.tvDistance.getText().toString()));
                viewHolder.tvTo.setText(locationDetails.get(i + 1).getFld_outlet_name());

            } else if (locationDetails.size() == 1) {
                viewHolder.tvSrNo.setText(String.valueOf(i + 1));
                viewHolder.tvDateTime.setText(locationDetails.get(i).getFld_date() + " \n " + locationDetails.get(i).getFld_time());
                viewHolder.tvFrom.setText(locationDetails.get(i).getFld_outlet_name());
                viewHolder.tvTo.setText("");
                viewHolder.tvDistance.setText("0.0 KM");
                // Non-digit characters except the dot are stripped so that "0.0 KM" parses as 0.0
                // before it is added.
                calculateTotalKm(Double.parseDouble(viewHolder.tvDistance.getText().toString().replaceAll("[^\\d.]", "")));
            } else {
                // The last visit gets no row of its own because it already appears as the "To" of
                // the leg before it.
                viewHolder.itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows when the reply carried no visit list.
            return locationDetails != null ? locationDetails.size() : 0;
        }

    }

    /**
     * Holds the five text views of one report row, looked up once when the row is inflated.
     */
    private class LocationReportViewHolder extends RecyclerView.ViewHolder {
        TextView tvSrNo, tvDateTime, tvFrom, tvTo, tvDistance;

        public LocationReportViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSrNo = itemView.findViewById(R.id.tvSrNo);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tvFrom = itemView.findViewById(R.id.tvFrom);
            tvTo = itemView.findViewById(R.id.tvTo);
            tvDistance = itemView.findViewById(R.id.tvDistance);
        }
    }

    /**
     * Adds to the fragment-wide total on every call, so callers must reset totalKm before the rows
     * are bound again.
     */
    public void calculateTotalKm(double distance) {
        // Each bound row adds its leg here; for example, legs of 2.05 and 1.3 make the label read
        // 3.35 Km.
        totalKm += distance;
        tvTotalKm.setText(String.valueOf(ClassGlobal.roundFromString(totalKm, 2)) + " Km");
    }
}
