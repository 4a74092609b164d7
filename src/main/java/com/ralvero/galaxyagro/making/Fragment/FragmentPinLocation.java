/*
 * Lists dealers near the user's position in a paged RecyclerView and runs location-based actions
 * on them. get_outlet_details sends the position, an offset and a search text through Retrofit.
 * The offset grows by 15 as the list scrolls, and the debounced text watcher or the refresh icon
 * restarts it at 0. Actions that need a new position show a progress dialog and wait for a
 * broadcast carrying latitude and longitude. localBroadcastReceiver then picks add_in_out_details,
 * getDealerLocation or addExistingDealerLocation from callAddInOutFunction, currentDealerLocation
 * and dealerId. The punch-in state and the last saved position are kept in SharedPreferences.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.location.UpdateBackgroundLocation;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.OutletDetails;
import com.ralvero.galaxyagro.utils.BatteryUtils;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.GPSTracker;
import com.ralvero.galaxyagro.utils.GetLocationUsingGoogleApi;
import com.ralvero.galaxyagro.utils.MyAutoCompleteTextView;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.ralvero.galaxyagro.utils.NetworkUtils;
import com.ralvero.galaxyagro.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class FragmentPinLocation extends Fragment {
    ImageView imgRefresh, ivFragmentHeader;
    RecyclerView rv_pin_location;
    Utilities utilities;
    TextView tv_pin_location, tvHeaderText, txtLocation;
    /**
     * Shared by showDialog and the Volley and Retrofit request methods, each of which puts a new
     * ProgressDialog here. localBroadcastReceiver and the request callbacks dismiss whichever one
     * the field holds at that moment.
     */
    ProgressDialog dialog;
    /**
     * Rows parsed by getDiagnosticNearByOutlets, one map per outlet keyed by the server's field
     * names. performSearch reads it, and both the refresh icon and each diagnostic response clear
     * it.
     */
    ArrayList<HashMap<String, Object>> arrayListPinLocation;
    /**
     * Subset of arrayListPinLocation whose outlet name or person contains the search text, rebuilt
     * by performSearch.
     */
    ArrayList<HashMap<String, Object>> arrayListPinLocationFiltered = new ArrayList<>();
    /**
     * The user's position as filled in by getLocation. A zero in either value stands for no
     * position and makes a first-page load stop with an alert.
     */
    double latitude, longitude;
    View myview;
    FrameLayout xml_pin_location;
    MyAutoCompleteTextView atv_dealer_name;
    ClassConnectionDetector cd;
    SharedPreferences prefs;
    String user_id, user_name;
    LinearLayout ll_back;
    boolean is_login,isAttend;
    ActHome actHome;
    /**
     * Request code handed to enableGps when the registration screen is opened while GPS is off.
     */
    public static final int REQUEST_ID = 222;
    /**
     * The id part of the last successful in/out result, passed on to UpdateBackgroundLocation.
     */
    String dailyTranId;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Seconds showDialog waits for a location broadcast before it falls back; read from prefs with
     * a default of 30.
     */
    int locationTryTimeout;

    /**
     * The list the adapter shows, held by reference. Page responses append to it, and a first-page
     * response clears it first.
     */
    private List<OutletDetails> outletList;

    private Outlet_Details_Adapter mAdapter;
    /**
     * Handler and timeout task set up by showDialog. localBroadcastReceiver removes the task when
     * a location arrives, so the fallback does not run after a real update.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;
    /**
     * When set, the next location broadcast goes to add_in_out_details, but only while dealerId is
     * empty. Opening registration clears it, and so does the receiver once it has called
     * add_in_out_details.
     */
    boolean callAddInOutFunction = false;
    /**
     * One-shot flag set by getDealerCurrentLocation. The receiver clears it and sends the position
     * to getDealerLocation.
     */
    boolean currentDealerLocation=false;
    /**
     * Non-empty while a dealer's location is being set. The row's set-location click stores the
     * outlet id, the receiver then calls addExistingDealerLocation, and a successful save empties
     * it again. It is also sent with the diagnose request.
     */
    private String dealerId="";
    /**
     * Sent as they are with the diagnose request, together with the coordinates declared below.
     */
    private String earlierLat="";
    private String earlierLong="";
    private String earlierRadius="";
    double currentDealersFetchingLatitude,currentDealersFetchingLongitude;
    /**
     * Parts of the device description assembled by getMobileInfo. Each keeps its last value if the
     * step that sets it throws.
     */
    private String mobileInfo = "";
    private String model = "";
    private String apkVersion = "";
    private String apiVersion = "";
    private String sdkVersion = "";
    private String firebaseToken = "";
    /**
     * True while a server-side search is active. Paging then sends the current search text instead
     * of "", and a later emptying of the field triggers the unfiltered reload.
     */
    boolean isAutoCompleteTextSearched = false;
    /**
     * Offset of the page being requested. 0 marks a first page, which shows the progress dialog,
     * needs a nonzero position and clears outletList when its response arrives.
     */
    private long startLimit=0;
    /**
     * Set when a page is requested and cleared only when a page with rows arrives. While it is set,
     * the scroll listener asks for no further page: not while one is loading, nor after a next page
     * came back empty (the end of the list) or failed, until the list is loaded again.
     */
    private boolean pageRequested = false;

    /**
     * Reads the user's session from prefs, registers the location receiver, reads a position and
     * builds the views. getLocation runs before init so that the first-page load in init has
     * coordinates to check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_pin_location, container, false);
        cd = new ClassConnectionDetector(getActivity());
        // The same "galaxy_agro" file is read and written throughout this class.
        prefs = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        // The cast ties this fragment to ActHome, whose showCustomSelfieDialog serves as the
        // punch-in prompt.
        actHome = (ActHome) getActivity();
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getBoolean("is_login", false);
        // isAttend is the punch-in state, true meaning punched in. Several click handlers read it
        // again from prefs, since add_in_out_details toggles and stores it.
        isAttend = prefs.getBoolean("isAttend", false);
        locationTryTimeout = prefs.getInt("locationTryTimeout", 30);
        outletList = new ArrayList<>();
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from inside this app. It
        // stays registered until onDestroy or an in/out response calls unregisterReceiver.
        ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME_FRAGMENT), ContextCompat.RECEIVER_NOT_EXPORTED);
        getLocation();
        init();
        return myview;
    }

    /**
     * Binds the views, ties mAdapter to outletList, and wires the search watcher, refresh icon,
     * add-dealer button and scroll paging. It then starts the first-page load when online.
     */
    private void init() {
        ivFragmentHeader = myview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = myview.findViewById(R.id.tvHeaderText);
        txtLocation = myview.findViewById(R.id.txtLocation);
        tvHeaderText.setText("Dealer");
        // The header icon toggles the drawer held statically by ActHome.
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ActHome.drawer.isDrawerOpen(Gravity.LEFT)){
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                }else{
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        imgRefresh = myview.findViewById(R.id.imgRefresh);
        arrayListPinLocation = new ArrayList<HashMap<String, Object>>();
        rv_pin_location = myview.findViewById(R.id.rv_pin_location);
        xml_pin_location = myview.findViewById(R.id.xml_pin_location);
        atv_dealer_name = myview.findViewById(R.id.atv_dealer_name);
        utilities = new Utilities(getActivity());
        rv_pin_location.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        rv_pin_location.setLayoutManager(layoutManager);
        rv_pin_location.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps the outletList reference, so addAll followed by notifyDataSetChanged
        // is enough to show a new page.
        mAdapter = new Outlet_Details_Adapter(outletList);
        rv_pin_location.setAdapter(mAdapter);
        // A search waits in two stages: a 50 ms Timer, then a 2000 ms Handler post on the main
        // thread. A burst of typing therefore sends one request about 2050 ms after the last edit.
        atv_dealer_name.addTextChangedListener(new TextWatcher() {
            // A cancelled java.util.Timer cannot take new tasks, so each edit cancels this one and
            // creates a fresh Timer.
            private Timer timer = new Timer();
            private final long DELAY = 50;
            // Holds the delayed fetch; each edit drops the one still waiting.
            private final Handler handler = new Handler();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(final Editable s) {
                try {
                    // && binds tighter than ||, so this passes for non-empty text or for any edit
                    // while a search is active. Example: clearing the field after a search passes
                    // through the flag and reaches the reset branch. Clearing it with no search
                    // active does nothing.
                    if (s != null && s.length()>0 || isAutoCompleteTextSearched) {
                        try {
                            // The text is captured at edit time, and the delayed tasks use this
                            // copy even if the field changes meanwhile.
                            final String strSearchText = atv_dealer_name.getText().toString().trim();
                            timer.cancel();
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // The Timer task runs on a background thread, so the view
                                        // work is posted to the UI thread. There the refresh icon
                                        // is hidden while typing and shown again only when the
                                        // field is emptied. getActivity() is null once the
                                        // fragment is detached, and the catch below swallows the
                                        // resulting exception.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                /*Checking Length Of String */
                                                imgRefresh.setVisibility(View.GONE);
                                                handler.removeCallbacksAndMessages(null);
                                                // Only 4 or more characters start a server search
                                                // (more than 3 after trimming), and only once a
                                                // first page has loaded or a search has run (its
                                                // result may be empty). Lengths 1 to 3 leave the
                                                // current list as it is. A length of 0 takes the
                                                // reset branch below.
                                                if (strSearchText.length() > 3 && (outletList.size() != 0 || isAutoCompleteTextSearched)) {
                                                    // Each new search starts from offset 0, and the flag
                                                    // set next makes paging keep sending this text.
                                                    startLimit = 0;
                                                    isAutoCompleteTextSearched = true;
                                                    // This adds a 2000 ms delay on top of the 50 ms
                                                    // debounce. A later edit removes this post, so
                                                    // only the last change sends its request.
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            // Clears any progress dialog still showing before
                                                            // get_outlet_details shows its own for offset 0.
                                                            Utilities.dismissProgressDialog();
                                                            get_outlet_details(strSearchText);
                                                        }
                                                    }, 2000);
                                                } else if (strSearchText.length() == 0) {
                                                    // An emptied field brings the refresh icon back and
                                                    // drops the search flag. It then reloads the
                                                    // unfiltered first page after the same 2000 ms
                                                    // delay, with "" as the search text.
                                                    imgRefresh.setVisibility(View.VISIBLE);
                                                    startLimit=0;
                                                    isAutoCompleteTextSearched=false;
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            Utilities.dismissProgressDialog();
                                                            get_outlet_details(strSearchText);
                                                        }
                                                    }, 2000);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, DELAY);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }

            }
        });


        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zeroing first makes the reload below fail the location check with an alert if
                // getLocation() finds no fix, rather than reusing the old position. The reload
                // starts from the first page.
                latitude = 0.0;
                longitude = 0.0;
                // Only the diagnostic rows are cleared here; outletList is cleared when the
                // first-page response comes back.
                arrayListPinLocation.clear();
                // Offline, the click only zeroes the position and clears those rows: no request is
                // sent and no message shown.
                if (cd.isConnectingToInternet()) {
                    getLocation();
                    startLimit=0;
                    get_outlet_details("");
                }
            }
        });
        tv_pin_location = myview.findViewById(R.id.tv_pin_location);
        // Opens dealer registration when punched in; otherwise it offers the punch-in dialog from
        // ActHome.
        tv_pin_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAttend is read again from prefs at click time, so a punch recorded after this
                // view was built is taken into account.
                SharedPreferences prefs = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                isAttend = prefs.getBoolean("isAttend", false);
                if(isAttend){
                    callAddInOutFunction=false;
                    // Registration goes through openPinLocationFragment, which first checks that
                    // GPS is on and location permission is granted.
                    openPinLocationFragment(new FragmentDealerRegistration(), REQUEST_ID);
                }else{
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    actHome.showCustomSelfieDialog();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    // "IN" opens ActHome's selfie dialog, while "Later" only closes this dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                            .setNegativeButton("Later", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                }


            }
        });
        // First load of the unfiltered list. It stops with the location alert when getLocation
        // found no position.
        if (cd.isConnectingToInternet()) {
            getLocation();
            startLimit=0;
            get_outlet_details("");
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        // Requests the next page when the last loaded row comes into view.
        rv_pin_location.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isDragging = false;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getChildCount counts the row views currently laid out, while getItemCount counts
                // all rows in the adapter.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) rv_pin_location.getLayoutManager()).findFirstVisibleItemPosition();

                // Load the next page once the end of the list is reached
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && outletList.size() >= 10 && !pageRequested)
                {
                    // An onScrolled callback that meets the end-of-list test while no page is
                    // requested moves the offset on by 15 and asks for the next page. The 10-item
                    // floor keeps a short first page from paging. Example: 15 rows loaded, first
                    // visible 10, 5 visible gives 10 + 5 >= 15, so startLimit goes from 0 to 15.
                    startLimit=startLimit+15;
                    // While a search is active the next page keeps the same search text; otherwise
                    // the unfiltered list continues.
                    get_outlet_details(isAutoCompleteTextSearched ? atv_dealer_name.getText().toString().trim() : "");
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isDragging = false;
                } else if(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == newState) {
                    isDragging = true;
                } else if(AbsListView.OnScrollListener.SCROLL_STATE_FLING == newState) {
                    isDragging = false;
                }
            }
        });

    }

    /**
     * Unregisters the location receiver together with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Called from onDestroy and from both in/out callbacks, so the receiver may already be
     * unregistered. Context.unregisterReceiver then throws IllegalArgumentException, which is
     * caught and printed, as is the exception from a null getActivity() after detach.
     */
    public void unregisterReceiver(){
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records a punch in or out at the given position with a Volley POST, after checking the
     * position. On a "success" result it starts background location updates with the returned id
     * and shows a success dialog. It then flips isAttend and stores it with today's date and this
     * position as the last known one.
     */
    private void add_in_out_details(final double latitude, final double longitude) {

        // The dialog is not cancelable, so the screen stays blocked until a response, an error or
        // the position check dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        // Both coordinates must be nonzero; either one at 0.0 counts as no position.
        if(!(latitude != 0.0 && longitude != 0.0)){
            dialog.dismiss();
            new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!").setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).show();
            return;
        }
        StringRequest strRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "add_in_out_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // After any in/out response this fragment stops receiving location broadcasts
                // until onCreateView registers the receiver again.
                unregisterReceiver();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // The result has the form "<code>-<id>". For example "success-42" gives
                    // resultCode "success" and dailyTranId "42". A result with no '-' gives an
                    // empty id.
                    String result = jsonObject.getString("result");
                    String[] resultArray = result.split("-");
                    String resultCode = resultArray[0];
                    dailyTranId = resultArray.length > 1 ? resultArray[1] : "";
                    // A result code other than "success" closes the dialog and changes nothing
                    // else.
                    if (resultCode.equals("success")) {
                        UpdateBackgroundLocation.updateBackgroundLocation(getActivity(),dailyTranId);
                        utilities.truncateDatabase();

                        String msg = "";
                        // The server's message "1" marks a punch in; any other value is reported
                        // as a punch out.
                        if (message.equals("1")) {
                            msg = "You are punched in successfully...!";
                        } else {
                            msg = "You are punched out successfully...!";
                        }
                        // Tapping the success dialog leaves this screen by popping the back stack.
                        ClassGlobal.showSuccessDialog(getActivity(), msg, v -> {
                            getActivity().getSupportFragmentManager().popBackStack();
                        });

                        try {
                            // The request's in_out_status was built from the old value, so the
                            // flip here records the punch just made. Example: false before means
                            // status "1" was sent, and true is stored now.
                            isAttend = !isAttend;
                            Calendar calender = Calendar.getInstance();
                            // The date is stored as dd-MM-yyyy text under "attend_date".
                            String timestampStr = new SimpleDateFormat("dd-MM-yyyy").format(calender.getTime());
                            SharedPreferences prefs = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("isAttend", isAttend);
                            editor.putString("attend_date", timestampStr);
                            // The position is stored as float, which keeps roughly seven
                            // significant digits. It becomes the reference point for
                            // differenceByAndroid on the next request.
                            editor.putFloat("lastLatitude", (float) latitude);
                            editor.putFloat("lastLongitude", (float) longitude);
                            // commit writes synchronously, so the new state is saved before the
                            // drawer label changes.
                            editor.commit();

                            try {
                                // The drawer's label is set to offer the opposite action. A
                                // missing view only prints a stack trace.
                                NavigationView nav_View = getActivity().findViewById(R.id.nav_view);
                                TextView tv_in_out = nav_View.findViewById(R.id.tv_in_out);
                                if (isAttend) {
                                    tv_in_out.setText("OUT PUNCH");
                                } else {
                                    tv_in_out.setText("IN PUNCH");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();  unregisterReceiver();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        }) {
            // Volley calls getParams when it builds the request body. isAttend, prefs and the
            // tracker are therefore read at send time, still before the response flips isAttend.
            protected Map<String, String> getParams() {

                Location previousLocation = new Location("");
                Location latestLocation = new Location("");
                latestLocation.setLatitude(latitude);
                latestLocation.setLongitude(longitude);
                SharedPreferences prefs = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                previousLocation.setLatitude(prefs.getFloat("lastLatitude",0));
                previousLocation.setLongitude(prefs.getFloat("lastLongitude",0));
                // Distance in metres from the last stored position to this one, or 0 when no
                // latitude was stored yet. Example: with no earlier punch, prefs return 0 and 0 is
                // sent. A stored point 500 m away sends about 500.0.
                double differenceByPrevious = previousLocation.getLatitude() != 0 ? previousLocation.distanceTo(latestLocation) : 0;
                String locationRouteHistory = utilities.getLocationRouteHistory();

                // Status "1" is sent when not yet punched in and "2" when punched in, so the same
                // method records both directions.
                String in_out_status = "1";
                if (isAttend) {
                    in_out_status = "2";
                } else {
                    in_out_status = "1";
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("in_out_status", String.valueOf(in_out_status));
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                // Besides the chosen coordinates, the separate network and GPS readings of
                // ActHome.gpsTracker are sent. getLocation replaces that tracker on each call.
                params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
                params.put("differenceByAndroid",String.valueOf(differenceByPrevious));
                params.put("locationHistoryString", locationRouteHistory);
                params.put("geoAddress", ClassGlobal.getGeoAddress(getActivity(), latitude, longitude));

                params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
                params.put("strBatteryInfo", BatteryUtils.getBatteryPercentage(getActivity()) + "");

                return params;
            }
        };
        // A 25 s socket timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new RequestQueue is created for each request.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(strRequest);
    }


    // Filters the loaded dealer list by outlet name or outlet person
    private void performSearch(String SearchText) {
        // Rebuilds arrayListPinLocationFiltered from the diagnostic rows whose lowercased outlet
        // name or person contains SearchText.
        if (arrayListPinLocation != null) {
            arrayListPinLocationFiltered.clear();
            for (int i = 0; i < arrayListPinLocation.size(); i++) {
                String str_outlet= "";
                String str_outlet_per="";
                if (arrayListPinLocation.get(i).get("fld_outlet_name").toString() != null) {
                    str_outlet = arrayListPinLocation.get(i).get("fld_outlet_name").toString().trim().toLowerCase();
                }
                if (arrayListPinLocation.get(i).get("fld_outlet_person").toString() != null) {
                     str_outlet_per = arrayListPinLocation.get(i).get("fld_outlet_person").toString().trim().toLowerCase();
                }

                if (str_outlet.contains(SearchText)||str_outlet_per.contains(SearchText)) {
                    arrayListPinLocationFiltered.add(arrayListPinLocation.get(i));

                }
            }
        }
        // Either way mAdapter, which shows outletList, is set again on the RecyclerView; an empty
        // result also shows a toast.
        if (arrayListPinLocationFiltered.size() == 0) {
            Toast.makeText(getActivity(), "No Dealer Found.!", Toast.LENGTH_SHORT).show();
            rv_pin_location.setAdapter(mAdapter);
        } else {
            rv_pin_location.setAdapter(mAdapter);
        }
    }


    /**
     * Requests one page of nearby outlets for the current position, offset startLimit and
     * strSearchText. A first page shows the progress dialog and needs a nonzero position. Its
     * response replaces outletList, while later pages append to it.
     */
    private void get_outlet_details(final String strSearchText) {
        try {

            if (startLimit ==0){
                Utilities.showProgressDialog(getActivity());
                // Either coordinate at 0 stops the load with an alert. Pages after the first skip
                // this check and reuse whatever position is held.
                if(latitude == 0 || longitude == 0){
                    Utilities.dismissProgressDialog();
                    new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!").setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
                    return;
                }
            }


            HashMap<String,String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("latitude", String.valueOf(latitude));
            params.put("longitude", String.valueOf(longitude));
            // Sent as text, so successive pages send "0", "15", "30" and so on.
            params.put("startLimit", String.valueOf(startLimit));
            params.put("searchText", strSearchText);

            // Set before the call is queued, so scroll callbacks during the request do not ask for
            // the same page again.
            pageRequested = true;
            // enqueue runs the call in the background, and Retrofit on Android delivers onResponse
            // and onFailure on the main thread, where the views can be changed.
            Call<BaseRetroResponse<List<OutletDetails>>> call = MyRetrofit.getRetrofitAPI().getNearByOutlets(params);
            call.enqueue(new Callback<BaseRetroResponse<List<OutletDetails>>>() {
                @Override
                public void onResponse(@NonNull Call<BaseRetroResponse<List<OutletDetails>>> call, @NonNull retrofit2.Response<BaseRetroResponse<List<OutletDetails>>> response) {
                    // For a first page the list is emptied on every response, whatever its code or
                    // body, before any new rows are added.
                    if (startLimit ==0) {
                        Utilities.dismissProgressDialog();
                        outletList.clear();
                    }

                    if (response.code() == 200) {
                        // A true status is needed for rows to be shown. A false status on a first
                        // page shows the server's message, or a generic one when the message is
                        // missing or empty.
                        if (response.body()!=null && response.body().getStatus()){
                            if (response.body().getResult() != null && response.body().getResult().size()>0) {
                                ClassGlobal.hideKeyboard(getActivity());
                                Utilities.dismissProgressDialog();
                                // Rows are appended after existing ones. For a first page the list
                                // was emptied just above, so the result replaces it.
                                outletList.addAll(response.body().getResult());
                                mAdapter.notifyDataSetChanged();
                                pageRequested = false;

                            } else {
                                // An empty first page still notifies the adapter so the cleared
                                // list shows. An empty later page leaves pageRequested set, which
                                // stops further paging.
                                if (startLimit==0){
                                    mAdapter.notifyDataSetChanged();
                                }

                                Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();

                            }

                        } else {
                            if (startLimit==0){
                                String msg = response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty() ? response.body().getMessage() : "Something went wrong" ;
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Non-200 codes are reported only for a first page. Later pages stay
                        // silent and leave pageRequested set.
                        if (startLimit==0){
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }

                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseRetroResponse<List<OutletDetails>>> call, @NonNull Throwable t) {
                    // A failed later page shows nothing and leaves pageRequested set, so scrolling
                    // asks for no more pages.
                    if (startLimit==0){
                        Utilities.dismissProgressDialog();
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                    }
                }
            });

        } catch (Exception e) {
            // An exception while building or sending the call only closes the first-page dialog.
            if (startLimit==0){
                Utilities.dismissProgressDialog();
            }
            e.printStackTrace();
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPinLocation,ivSetLocation;
        TextView tv_owner, tv_name;
        LinearLayout ll_edit, ll_add_remark,llSetLocation;

        public MyViewHolder(View view) {
            super(view);

            imgPinLocation = view.findViewById(R.id.imgPinLocation);
            tv_owner = view.findViewById(R.id.tv_owner);
            tv_name = view.findViewById(R.id.tv_name);
            ll_edit = view.findViewById(R.id.ll_edit);
            ll_add_remark = view.findViewById(R.id.ll_add_remark);
            llSetLocation = view.findViewById(R.id.llSetLocation);
            ivSetLocation = view.findViewById(R.id.ivSetLocation);

        }
    }

    /**
     * Posts an outlet id and a distance, then parses the returned JSON array into
     * arrayListPinLocation, one map of strings per outlet.
     */
    private void getDiagnosticNearByOutlets(final String outletId, final String outletDistance) {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Shop Details..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest strRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getDiagnosticNearByOutlets", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // Both lists are cleared before parsing, so the response replaces earlier
                // diagnostic rows.
                arrayListPinLocation.clear();
                arrayListPinLocationFiltered.clear();
                try {
                    // getString throws JSONException when a key is missing. Parsing then stops,
                    // the rows added so far are kept, and the catch below only prints the error.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> hashList = new HashMap<String, Object>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        hashList.put("fld_outlet_id", jsonObject.getString("fld_outlet_id"));
                        hashList.put("fld_outlet_name", jsonObject.getString("fld_outlet_name"));
                        hashList.put("fld_outlet_person", jsonObject.getString("fld_outlet_person"));
                        hashList.put("fld_fertilizer_licence", jsonObject.getString("fld_fertilizer_licence"));
                        hashList.put("fld_outletper_mobile", jsonObject.getString("fld_outletper_mobile"));
                        hashList.put("fld_outlet_mobile", jsonObject.getString("fld_outlet_mobile"));
                        hashList.put("fld_outletper_email", jsonObject.getString("fld_outletper_email"));
                        hashList.put("fld_pesticides_licence", jsonObject.getString("fld_pesticides_licence"));
                        hashList.put("fld_outlet_address", jsonObject.getString("fld_outlet_address"));
                        hashList.put("fld_outlet_state", jsonObject.getString("fld_outlet_state"));
                        hashList.put("fld_outlet_district", jsonObject.getString("fld_outlet_district"));

                        hashList.put("fld_outlet_taluka", jsonObject.getString("fld_outlet_taluka"));
                        hashList.put("fld_outlet_city", jsonObject.getString("fld_outlet_city"));
                        hashList.put("fld_remark", jsonObject.getString("fld_remark"));
                        hashList.put("fld_latitude", jsonObject.getString("fld_latitude"));
                        hashList.put("fld_longitude", jsonObject.getString("fld_longitude"));

                        hashList.put("fld_dist_name", jsonObject.getString("fld_dist_name"));
                        hashList.put("fld_name", jsonObject.getString("fld_name"));
                        hashList.put("definedRadius", jsonObject.getString("definedRadius"));
                        hashList.put("outletDistance", jsonObject.getString("outletDistance"));
                        hashList.put("fld_gst_no", jsonObject.getString("fld_gst_no"));
                        hashList.put("fld_dob", jsonObject.getString("fld_dob"));
                        hashList.put("fld_anniversary_date", jsonObject.getString("fld_anniversary_date"));
                        hashList.put("fld_company_details", jsonObject.getString("fld_company_details"));
                        hashList.put("fld_turn_over", jsonObject.getString("fld_turn_over"));
                        hashList.put("fld_established_year", jsonObject.getString("fld_established_year"));
                        hashList.put("fld_firm_type", jsonObject.getString("fld_firm_type"));
                        hashList.put("fld_accountant_name", jsonObject.getString("fld_accountant_name"));
                        hashList.put("fld_accountant_email", jsonObject.getString("fld_accountant_email"));

                        arrayListPinLocation.add(hashList);
                    }
                    // With rows the adapter is set again; with none a warning dialog is shown.
                    if (arrayListPinLocation.size() > 0) {
                        dialog.dismiss();
                        rv_pin_location.setAdapter(mAdapter);
                    } else
                    {
                        ClassGlobal.showWarningDialog(getActivity(), "No Match Record Found",null);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A network or server error closes the dialog and shows the generic error dialog.
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        }) {
            // Volley reads these form fields when it builds the POST body.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("outletId", outletId);
                params.put("outletDistance", outletDistance);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(strRequest);
    }

    /**
     * Shows OutletDetails rows from the list it was given, which is the same outletList the
     * fragment fills.
     */
    class Outlet_Details_Adapter extends RecyclerView.Adapter<MyViewHolder> {
        List<OutletDetails> outletDetailsList;

        public Outlet_Details_Adapter(List<OutletDetails> outletDetailsList) {
            this.outletDetailsList = outletDetailsList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(com.ralvero.galaxyagro.R.layout.list_item_pin_location, parent, false);
            return new MyViewHolder(itemView);


        }

        /**
         * Returning the position makes each row its own view type, so a recycled holder is reused
         * only for the same position.
         */
        @Override
        public int getItemViewType(int position) {

            return position;
        }

        /**
         * Binds one outlet: owner and phone, name and address, and click handlers for set
         * location, edit and add remark. Add remark is enabled only when the outlet's defined
         * radius is at least its distance.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final OutletDetails outletDetails = outletDetailsList.get(position);
            final String latitude = outletDetails.getFldLatitude();
            final String longitude = outletDetails.getFldLongitude();
            final String dealerRadius = outletDetails.getDefinedRadius();
            final String distance = outletDetails.getOutletDistance();
            // Both stay 0 if parsing fails. One catch covers both parses, so a bad distance after
            // a good radius keeps the radius and leaves the distance at 0.
            double radius_double = 0;
            double distance_double = 0;
            try {
                radius_double = Double.parseDouble(dealerRadius);
                distance_double = Double.parseDouble(distance);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String strSearchText = atv_dealer_name.getText().toString().trim();
            String strSearchTextBold = "<span style='background-color:yellow'>" + strSearchText + "</span>";
            String strOutletPer = outletDetails.getFldOutletPerson();
            holder.tv_owner.setText(outletDetails.getFldOutletPerson() + "\n" + outletDetails.getFldOutletperMobile());
            strOutletPer.replace(strSearchText, strSearchTextBold);

            String strCode = outletDetails.getFld_code();
            int strLen = strCode.length();
            SpannableString spannable = new SpannableString(strCode);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, strLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_name.setText(outletDetails.getFldOutletName() + "\n" + outletDetails.getFldOutletAddress());
            // Stores the outlet id and starts a location request. When the broadcast arrives with
            // dealerId set and no earlier flag pending, the receiver saves the position through
            // addExistingDealerLocation.
            holder.llSetLocation.setOnClickListener(view -> {
                dealerId = outletDetails.getFldOutletId();
                setDealerLocation();
            });
            holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These are the outlet's own stored coordinates, compared as text. Only an
                    // empty value or exactly "0.00000000" counts as unset.
                    if(latitude.length()==0 || latitude.equalsIgnoreCase("0.00000000") || longitude.length()==0 || longitude.equalsIgnoreCase("0.00000000")){
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Please set dealer location before editing.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .setTitle("SET LOCATION")
                                .show();
                        return;
                    }
                    // Here the isAttend field is used as it stands, whereas the add-remark click
                    // reads it again from prefs.
                    if (isAttend) {
                        Bundle bundle = new Bundle();
                        // The whole OutletDetails is passed as a Parcelable, with is_update "yes"
                        // to mark an edit.
                        bundle.putParcelable("list", outletDetailsList.get(position));
                        bundle.putString("is_update", "yes");

                        // Emptying the field fires the text watcher, which schedules the
                        // unfiltered reload when a search was active. startLimit is reset so that
                        // coming back starts from the first page.
                        atv_dealer_name.setText("");
                        startLimit=0;
                        FragmentDealerRegistration fragmentDealerRegistration = new FragmentDealerRegistration();
                        fragmentDealerRegistration.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, fragmentDealerRegistration);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        actHome.showCustomSelfieDialog();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder
                                .setMessage("Currently You don't have done IN Punch, Do it Now?")
                                .setPositiveButton("IN", dialogClickListener)
                                .setNegativeButton("Later", dialogClickListener)
                                .setCancelable(false)
                                .setTitle("Exit")
                                .show();
                    }
                }
            });

            // Example: radius "100" and distance "45.5" give 100 >= 45.5, so the pin shows and
            // remarks can be added, while distance "150" hides the pin. Two unparseable strings
            // give 0 >= 0, which also enables it.
            if (radius_double >= distance_double) {
                holder.imgPinLocation.setVisibility(View.VISIBLE);
                holder.ll_add_remark.setClickable(true);
                holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the punch-in state again from prefs at click time.
                        SharedPreferences prefs = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                        isAttend = prefs.getBoolean("isAttend", false);
                        if (isAttend) {
                            // FragmentPinLocation.this is needed because the row's latitude and
                            // longitude strings shadow the fragment's fields. The user's position,
                            // not the outlet's, is passed on.
                            if (FragmentPinLocation.this.latitude != 0.0 && FragmentPinLocation.this.longitude != 0.0) {
                                String fldOutletId = outletDetails.getFldOutletId();
                                Bundle bundle = new Bundle();
                                bundle.putString("dealerName", outletDetails.getFldOutletName());
                                bundle.putString("outlet_id", fldOutletId);
                                bundle.putDouble("latitude", FragmentPinLocation.this.latitude);
                                bundle.putDouble("longitude", FragmentPinLocation.this.longitude);
                                FragmentAddRemarkDealer fragmentAddRemarkDealer = new FragmentAddRemarkDealer();
                                fragmentAddRemarkDealer.setArguments(bundle);
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.content_frame, fragmentAddRemarkDealer);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            } else {
                                Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            actHome.showCustomSelfieDialog();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder
                                    .setMessage("Currently You don't have done IN Punch, Do it Now?")
                                    .setPositiveButton("IN", dialogClickListener)
                                    .setNegativeButton("Later", dialogClickListener)
                                    .setCancelable(false)
                                    .setTitle("Exit")
                                    .show();
                        }

                    }
                });
            } else {
                // Outside the radius the pin is hidden and the remark area is made not clickable.
                holder.imgPinLocation.setVisibility(View.GONE);
                holder.ll_add_remark.setClickable(false);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return outletDetailsList != null ? outletDetailsList.size() : 0;
        }

    }

    /**
     * Opens the given fragment in content_frame only when GPS is on and location permission is
     * granted. With GPS off it first tries enableGps with id, and if that returns false it offers
     * the system location settings. Without permission it shows a message. Exceptions are printed
     * and the current screen stays.
     */
    public void openPinLocationFragment(Fragment fragment, int id) {
        try {
            final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if(!ActHome.getLocationUsingGoogleApi.enableGps(getActivity(),id)){
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final String message = "Your GPS seems to be disabled, do you want to enable it?";
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }else{
                // The screen opens if either fine or coarse location is granted; the message
                // appears only when both are missing.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getActivity()).setMessage("Please allow location permission from setting and try again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
                } else {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reads a position into latitude and longitude from ActHome.getLocationUsingGoogleApi when
     * that object can give one, and otherwise creates a new instance there. A second try runs when
     * either value is still 0. When both tries give nothing, the fields keep their earlier values,
     * which may be 0.
     */
    public void getLocation() {
        // ActHome.gpsTracker is replaced on each call. Its network and GPS readings are what the
        // in/out and dealer-location requests send.
        ActHome.gpsTracker = new GPSTracker(getActivity());
        if(ActHome.getLocationUsingGoogleApi!=null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation()!=null){
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
        }else{
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
        // The retry reads from the instance the first branch may just have created.
        if(latitude==0||longitude==0){
            if(ActHome.getLocationUsingGoogleApi!=null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation()!=null){
                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
            }else{
                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }

    }


    /**
     * Receives location broadcasts with latitude and longitude extras, using 0.0 when an extra is
     * absent. It stops the showDialog timeout and closes the current dialog. It then routes the
     * position to the in/out flow first, then the diagnose flow, then saving a dealer's location.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Removing the timeout task keeps the fallback from broadcasting a second position
                // after this one.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // These locals shadow the fragment's fields, and only the broadcast values are
                // passed on.
                double latitude = intent.getDoubleExtra("latitude", 0.0);
                double longitude = intent.getDoubleExtra("longitude", 0.0);
                if (callAddInOutFunction) {
                    // With a dealer id pending, the in/out flag stays set and this broadcast is
                    // otherwise ignored.
                    if(dealerId.length()==0){
                        add_in_out_details(latitude,longitude);
                        callAddInOutFunction=false;
                    }
                }else if(currentDealerLocation){
                    // Cleared before use, so the diagnose flow runs for one broadcast only.
                    currentDealerLocation=false;
                    getDealerLocation(latitude,longitude);

                }else if(dealerId.length()>0){
                    addExistingDealerLocation(latitude,longitude);
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the "getting location" dialog and schedules the fallback to run after
     * locationTryTimeout seconds.
     */
    private void showDialog() {
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // Falls back to the last known location if no update arrives in time
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog check skips the fallback when a broadcast already arrived and
                    // closed the dialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        // Passes the position that getLocation reads now to
                        // utilities.broadcastLocation, with the activity context captured above.
                        utilities.broadcastLocation(mContext,latitude,longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        // The delay is the seconds times 1000, so the default 30 gives 30000 ms.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout*1000);
    }

    /**
     * Starts a location request for saving a dealer's position. dealerId must already be set,
     * since that is how the receiver picks addExistingDealerLocation.
     */
    private void setDealerLocation(){
        // Resets the static counters of GetLocationUsingGoogleApi before a new request round.
        GetLocationUsingGoogleApi.locationCallCount=0;
        GetLocationUsingGoogleApi.locationRequestCount=0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        // The dialog and timeout are set up before updates are requested, so a broadcast that
        // arrives quickly finds them to cancel.
        showDialog();
        ActHome.getLocationUsingGoogleApi.mRequestLocationUpdates();
    }

    /**
     * The same request round as setDealerLocation, but the flag set first routes the next
     * broadcast to getDealerLocation.
     */
    private void getDealerCurrentLocation() {
        currentDealerLocation=true;
        GetLocationUsingGoogleApi.locationCallCount=0;
        GetLocationUsingGoogleApi.locationRequestCount=0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        showDialog();
        ActHome.getLocationUsingGoogleApi.mRequestLocationUpdates();
    }

    /**
     * Asks the user to confirm the diagnose request. Submit sends it only when online, and Cancel
     * does nothing.
     */
    private void getDealerLocation(final double currentLat,final double currentLong){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (cd.isConnectingToInternet()) {
                            diagnosePinLocation(currentLat,currentLong);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setMessage("For pin location diagnostic purpose you need to submit your dealer information ?")
                .setPositiveButton("Submit", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener)
                .setCancelable(false)
                .setTitle("Pin Location Diagnose")
                .show();

    }

    /**
     * Sends the current position, the dealer id and device details to diagnosePinLocation. On a
     * 200 response with a body it shows the message and loads diagnostic rows, using the returned
     * result as the distance.
     */
    private void diagnosePinLocation(final double currentLat, final double currentLong){

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.show();
        dialog.setCancelable(false);
        // Both coordinates must be nonzero, as in the other location checks.
        if(!(currentLat != 0.0 && currentLong != 0.0)){
            dialog.dismiss();
            new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!").setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).show();
            return;
        }
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("empId",user_id);
        params.put("dealerId",dealerId);
        params.put("currentLat",String.valueOf(currentLat));
        params.put("currentLong",String.valueOf(currentLong));
        params.put("dealerListFetchingLatitude",String.valueOf(currentDealersFetchingLatitude));
        params.put("dealerListFetchingLongitude",String.valueOf(currentDealersFetchingLongitude));
        params.put("earlierLat",earlierLat);
        params.put("earlierLong",earlierLong);
        params.put("earlierRadius",earlierRadius);
        params.put("geoAddress",ClassGlobal.getGeoAddress(getActivity(),currentLat,currentLong));
        params.put("mobileInfo",getMobileInfo());
        // Network info and battery percentage are joined with "/" in one field.
        params.put("batteryInfo",NetworkUtils.getNetworkInfo(getActivity()) + "/" + BatteryUtils.getBatteryPercentage(getActivity()) + "");

        try {
            Call<BaseRetroResponse> call = MyRetrofit.getRetrofitAPI().diagnosePinLocation(params);
            call.enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, retrofit2.Response<BaseRetroResponse> response) {
                    try{
                        dialog.dismiss();
                        if(response.body()!=null){
                            if (response.code() == 200) {
                                BaseRetroResponse objCommon = response.body();
                                Toast.makeText(getActivity(), objCommon.getMessage(), Toast.LENGTH_SHORT).show();
                                // The result is passed on in its toString form. A null result
                                // throws, and the catch below only prints it.
                                String distance = response.body().getResult().toString();
                                getDiagnosticNearByOutlets(dealerId,distance);
                            } else {
                                ClassGlobal.showErrorDialog(getActivity(), "Failed to send dealer location, please try again later", null);
                            }
                        }else {
                            ClassGlobal.showErrorDialog(getActivity(), "Failed to send dealer location, please try again later", null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    // A failed call only closes the dialog, with no message.
                    dialog.dismiss();
                }
            });
        }catch (Exception ignored){ }
    }

    /**
     * Saves the position of the outlet in dealerId, using the latitude and longitude from the
     * broadcast. On a 200 response with a body it stores that position as the last known one,
     * clears dealerId and reloads the first page.
     */
    private void addExistingDealerLocation(final double latitude, final double longitude) {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.show();
        dialog.setCancelable(false);
        // getLocation updates only the fragment's fields. The parameters shadow them, so the
        // request uses the broadcast position.
        getLocation();
        if(!(latitude != 0.0 && longitude != 0.0)){
            dialog.dismiss();
            new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!").setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).show();
            return;
        }
        try {

            Location previousLocation = new Location("");
            Location latestLocation = new Location("");
            latestLocation.setLatitude(latitude);
            latestLocation.setLongitude(longitude);
            SharedPreferences prefs = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
            previousLocation.setLatitude(prefs.getFloat("lastLatitude",0));
            previousLocation.setLongitude(prefs.getFloat("lastLongitude",0));
            // Metres from the last stored position, or 0 when none is stored, computed as in
            // add_in_out_details.
            double differenceByPrevious = previousLocation.getLatitude() != 0 ? previousLocation.distanceTo(latestLocation) : 0;
            String locationRouteHistory = utilities.getLocationRouteHistory();
            String geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitude);

            HashMap<String, String> params = new HashMap<>();
            params.put("dealerId", dealerId);
            params.put("userId", user_id);
            params.put("locationHistoryString",locationRouteHistory);
            params.put("latitude", String.valueOf(latitude));
            params.put("longitude", String.valueOf(longitude));
            params.put("networkLatitude", String.valueOf(ActHome.gpsTracker.getNetworkLatitude()));
            params.put("networkLongitude", String.valueOf(ActHome.gpsTracker.getNetworkLongitude()));
            params.put("gpsLatitude", String.valueOf(ActHome.gpsTracker.getGPSLatitude()));
            params.put("gpsLongitude", String.valueOf(ActHome.gpsTracker.getGPSLongitude()));
            params.put("geoAddress",geoAddress);

            params.put("differenceByAndroid",String.valueOf(differenceByPrevious));
            // These two fields are sent empty.
            params.put("mobile_info","");
            params.put("mobile_imei","");

            params.put("strNetworkInfo", NetworkUtils.getNetworkInfo(getActivity()));
            params.put("strBatteryInfo", BatteryUtils.getBatteryPercentage(getActivity()) + "");


            Call<BaseRetroResponse> call = MyRetrofit.getRetrofitAPI().addExistingDealerLocation(params);
            call.enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, retrofit2.Response<BaseRetroResponse> response) {
                    try{
                        dialog.dismiss();
                        if(response.body()!=null){
                            if (response.code() == 200) {
                                BaseRetroResponse objCommon = response.body();
                                Toast.makeText(getActivity(), objCommon.getMessage(), Toast.LENGTH_SHORT).show();
                                // Storing this position makes it the reference for the next
                                // differenceByAndroid.
                                SharedPreferences prefs = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putFloat("lastLatitude", (float) latitude);
                                editor.putFloat("lastLongitude", (float) longitude);
                                editor.commit();
                                // Clearing dealerId stops later broadcasts from saving this dealer
                                // again, and the reload from offset 0 shows the updated rows.
                                dealerId="";
                                startLimit=0;
                                get_outlet_details("");
                            } else {
                                ClassGlobal.showErrorDialog(getActivity(), "Failed to send dealer location, please try again later", null);
                            }
                        }else {
                            ClassGlobal.showErrorDialog(getActivity(), "Failed to send dealer location, please try again later", null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a device string of the form "MODEL_<model>#APK_<version name>#API_<SDK
     * level>#OS_<release>" from Build and the package info.
     */
    private String getMobileInfo() {
        try {
            final String manufacturer = Build.MANUFACTURER;
            final String modelName = Build.MODEL;
            // The manufacturer is prefixed only when the model name does not already start with
            // it. Example: manufacturer "Maker" with model "Maker X1" gives "MODEL_Maker X1", and
            // with model "X1" also gives "MODEL_Maker X1".
            if (modelName.startsWith(manufacturer)) {
                model = "MODEL_" + modelName;
            } else {
                model = "MODEL_" + manufacturer + " " + modelName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and the catch
            // then keeps the old apkVersion.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            apkVersion = "#APK_" + pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            apiVersion = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sdkVersion = "#OS_" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mobileInfo = model + apkVersion + apiVersion + sdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileInfo;
    }
}
