/*
 * Shows the signed-in user's farmers in a paged, searchable list and opens the registration, edit
 * and remark screens from it. onCreateView reads the user and attendance values from shared
 * preferences, takes a location fix and calls init, which wires the header, search box, refresh
 * icon, add button and scroll listener, then loads the first page. Every load goes through
 * getFarmerList. Its page position is the shared startLimit offset and its in-flight state is
 * pageRequested, and the search watcher, refresh icon and scroll listener all set startLimit
 * before calling it. The adapter shares the fragment's farmerDetailsList object, so each response
 * changes the rows directly and then only needs a notify.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.FarmerDetails;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.GetLocationUsingGoogleApi;
import com.ralvero.galaxyagro.utils.MyAutoCompleteTextView;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.ralvero.galaxyagro.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentEditFarmer extends Fragment {

    /**
     * Root view inflated in onCreateView. init and every findViewById in it read from this view,
     * so init must run after it is set.
     */
    private View myview;

    ImageView ivFragmentHeader,imgRefresh;

    TextView tvHeaderText,btnAddFarmer;

    private List<FarmerDetails> farmerDetailsList;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecycleFarmerAdapter farmerAdapter;
    private ArrayList<FarmerDetails> arrayListFarmer = new ArrayList<>();

    ArrayList<FarmerDetails> arrayListFarmerFiltered = new ArrayList<>();

    /**
     * Set to true only when the user picks "IN" in one of the punch-in prompts. Choosing "Later"
     * or cancelling leaves it unchanged, and opening registration resets it to false.
     */
    boolean callAddInOutFunction = false;

    MyAutoCompleteTextView atv_farmer_name;
    /**
     * True once a search has been scheduled and false again after the box is cleared. It lets the
     * watcher react to an empty box by reloading the full list, lets a search run even when the
     * current list is empty, and makes the scroll listener page through search results instead of
     * the full list.
     */
    boolean isAutoCompleteTextSearched = false;

    ClassConnectionDetector cd;
    SharedPreferences prefs;
    String user_id,user_name;
    /**
     * Both are read once per view creation from the "galaxy_agro" preferences. isAttend gates
     * adding, editing and remarks, so a change stored elsewhere takes effect here only after the
     * view is rebuilt.
     */
    boolean is_login,isAttend;

    /**
     * Last fix copied from the shared location helper. A zero in either coordinate counts as no
     * fix, both for getLocation's second attempt and for the remark action, which will not open
     * with it.
     */
    double latitude,longitude;

    /**
     * Request code passed to the location helper's enableGps when GPS is off before registration
     * opens.
     */
    public static final int REQUEST_ID = 222;

    /**
     * Row offset sent as "startLimit". It is 0 for a fresh load and grows by 15 for each further
     * page. The value 0 also decides whether a progress dialog shows and whether a response
     * replaces or appends to the list.
     */
    private long startLimit = 0;
    /**
     * Set when a page is requested and cleared only when a page with rows arrives. While it is set,
     * the scroll listener asks for no further page: not while one is loading, nor after a next page
     * came back empty (the end of the list) or failed, until the list is loaded again.
     */
    private boolean pageRequested = false;

    /**
     * Preferences are read before init because init's first load sends user_id and the click
     * handlers test isAttend. getLocation also runs first, so coordinates may be ready for the
     * remark action. This method runs again each time the fragment returns from the back stack,
     * and init then fetches again, when online, at the current startLimit.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        myview = inflater.inflate(R.layout.xml_edti_farmer, container, false);

        prefs = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getBoolean("is_login", false);
        isAttend = prefs.getBoolean("isAttend",false);

        getLocation();

        init();

        return myview;
    }

    /**
     * Each call builds a new empty farmerDetailsList and a new adapter around it, so rows from an
     * earlier view are dropped before the first fetch.
     */
    public void init() {
        ivFragmentHeader = myview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = myview.findViewById(R.id.tvHeaderText);

        tvHeaderText.setText("Farmer");

        // Toggles the drawer held statically by ActHome: closes it if it is open on the left,
        // opens it otherwise.
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        cd = new ClassConnectionDetector(getActivity());

        btnAddFarmer = myview.findViewById(R.id.btnAddFarmer);
        atv_farmer_name = myview.findViewById(R.id.atv_dealer_name);
        imgRefresh = myview.findViewById(R.id.imgRefresh);

        recyclerView = myview.findViewById(R.id.recycleFarmer);

        farmerDetailsList = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter keeps this exact list rather than a copy, so the clear and addAll in
        // getFarmerList change what it shows.
        farmerAdapter = new RecycleFarmerAdapter(getActivity(),farmerDetailsList);
        recyclerView.setAdapter(farmerAdapter);

        btnAddFarmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Registration opens only after an IN punch recorded in preferences. startLimit is
                // reset so the list reloads from the first page when this fragment's view is
                // rebuilt on return.
                if (isAttend) {
                    callAddInOutFunction = false;
                    startLimit = 0;
                    openPinLocationFragment(new FragmentFarmerRegistration(), REQUEST_ID);
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                callAddInOutFunction = true;
                            }
                        }
                    };
                    // Without a punch, the user only gets this prompt. Its positive button just
                    // sets callAddInOutFunction, and no screen opens.
                    new AlertDialog.Builder(getActivity()).setMessage("Currently you don't have done IN Punch, Do it Now?")
                            .setPositiveButton("IN", dialogClickListener).setNegativeButton("Later", dialogClickListener)
                            .setCancelable(true).setTitle("Exit").show();
                }
            }
        });

        // Search box watcher. Pending work is dropped on every edit at two levels, the Timer for
        // the short step and the handler for the two second fetch, so typing "Ramesh" quickly
        // sends a single search for "Ramesh".
        atv_farmer_name.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();
            // The 50 ms debounce only collapses rapid keystrokes. The actual fetch waits a further
            // two seconds on this handler, and each edit drops the fetch still waiting there.
            private final long DELAY = 50; // milliseconds
            private final Handler handler = new Handler();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

                // An empty box is acted on only after a search has run. Typing "ab" and erasing it
                // with no search yet does nothing here, while erasing after a search reloads the
                // full list.
                if((s!=null && s.length() > 0) || isAutoCompleteTextSearched){

                    try {

                        // Text is read again from the view and trimmed, so "  Rame " is sent as
                        // "Rame" and a box holding only spaces counts as empty.
                        final String strSearchText = atv_farmer_name.getText().toString().trim();

                        // A cancelled Timer cannot schedule again, so a fresh one is made after
                        // cancelling the task left by the previous edit.
                        timer.cancel();
                        timer = new Timer();

                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {

                                try {

                                    // The TimerTask runs on the Timer's own thread, so views and
                                    // the handler's queue are touched on the UI thread.
                                    // getActivity() returns null once the fragment is detached,
                                    // and the catch below absorbs the resulting exception.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {

                                            // The refresh icon stays hidden while the box has text
                                            // and shows again only when the box is cleared.
                                            // Lengths one to three only hide it and drop any
                                            // pending fetch.
                                            imgRefresh.setVisibility(View.GONE);
                                            handler.removeCallbacksAndMessages(null);

                                            // Searching starts only above three characters and
                                            // only once a list has loaded or a search has run (its
                                            // result may be empty). For example, "Ram" (3) does
                                            // nothing but "Rame" (4) searches. Clearing the box
                                            // reloads the unfiltered list.
                                            if(strSearchText.length() > 3 && (farmerDetailsList.size() != 0 || isAutoCompleteTextSearched)) {

                                                // A new search restarts at the first page, so its
                                                // response replaces the rows rather than appending
                                                // to them.
                                                startLimit = 0;
                                                isAutoCompleteTextSearched = true;

                                                // The handler was created on the main thread with
                                                // this watcher, so the delayed fetch also runs there.
                                                // Only the last edit's fetch is left to run.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // Any dialog still showing is dismissed first.
                                                        // getFarmerList shows its own dialog because
                                                        // startLimit is 0.
                                                        Utilities.dismissProgressDialog();
                                                        getFarmerList(strSearchText);

                                                    }
                                                },2000);
                                            } else if(strSearchText.length() == 0){

                                                imgRefresh.setVisibility(View.VISIBLE);

                                                startLimit = 0;
                                                isAutoCompleteTextSearched = false;

                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Utilities.dismissProgressDialog();
                                                        getFarmerList(strSearchText);

                                                    }
                                                },2000);
                                            }
                                        }
                                    });
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }, DELAY);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Refresh does nothing while offline. It reloads from the first page.
                if(cd.isConnectingToInternet()) {
                    getLocation();
                    startLimit = 0;
                    getFarmerList("");
                }
            }
        });

        // First load. When offline, the list stays empty and searching cannot start, because the
        // watcher needs a loaded list or an earlier search, so only the refresh icon can fill it
        // later.
        if(cd.isConnectingToInternet()) {
            getLocation();
            getFarmerList("");
        }

        // Drives paging. Every scroll event re-checks whether the last row is visible, so
        // duplicate requests are held back by pageRequested alone.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isDragging = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // Load the next page once the end of the list is reached
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && farmerDetailsList.size() >= 10 && !pageRequested) {
                    // For example, with startLimit 0 and 12 rows, seeing the last row requests
                    // startLimit 15. Once that page arrives with rows, the next time the bottom is
                    // reached asks for 30. A first page of fewer than 10 rows never pages further.
                    startLimit = startLimit + 15;
                    // While a search is active, later pages use the box's current text, so they
                    // stay within the search results.
                    getFarmerList(isAutoCompleteTextSearched ? atv_farmer_name.getText().toString().trim() : "");
                }
            }


            // Keeps isDragging true only while a finger drags the list. Settling and idle both set
            // it to false.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    isDragging = false;
                } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    isDragging = true;
                } else if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    isDragging = false;
                }
            }
        });
    }

    /**
     * Sends user_id, startLimit and searchText, which is empty for the full list, and handles the
     * reply in the callback. With startLimit 0 it is a fresh load: a progress dialog shows and the
     * reply replaces the list. Any other value appends. pageRequested is set before enqueue and is
     * cleared only by a reply with status true.
     */
    public void getFarmerList(String strSearchText) {

        try {

            if(startLimit == 0) {
                Utilities.showProgressDialog(getActivity());
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("startLimit", String.valueOf(startLimit));
            params.put("searchText", strSearchText);

            pageRequested = true;
            MyRetrofit.getRetrofitAPI().getFarmerList(params).enqueue(new Callback<BaseRetroResponse<List<FarmerDetails>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<List<FarmerDetails>>> call, Response<BaseRetroResponse<List<FarmerDetails>>> response) {

                    // The list is cleared before the isAdded check, so a fresh load empties the
                    // rows even when the reply comes after the fragment has left. This check and
                    // the later ones read startLimit as it is when the reply arrives, not when it
                    // was sent.
                    if (startLimit == 0) {
                        Utilities.dismissProgressDialog();
                        farmerDetailsList.clear();
                    }
                    if (!isAdded()) return;

                    if (response.code() == 200) {
                        // On a fresh load, a reply with status false or no body leaves the list
                        // empty after the clear above, so the toast appears over an empty list. On
                        // a later page it only toasts and keeps pageRequested set, so paging
                        // stops.
                        if (response.body() != null && response.body().getStatus()) {

                            ClassGlobal.hideKeyboard(getActivity());
                            Utilities.dismissProgressDialog();
                            // getResult is appended as returned. Rows the server repeats across
                            // pages are not filtered out.
                            farmerDetailsList.addAll(response.body().getResult());
                            farmerAdapter.notifyDataSetChanged();
                            pageRequested = false;

                        } else {
                            if(startLimit == 0)
                            farmerAdapter.notifyDataSetChanged();

                            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
                            farmerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Non-200 replies toast only on a fresh load. A later page fails without a
                        // message.
                        if (startLimit == 0) {
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<List<FarmerDetails>>> call, Throwable t) {

                    // A failure is reported only for a fresh load and only while attached, because
                    // getString and the dialog need a Context.
                    if (startLimit == 0) {
                        Utilities.dismissProgressDialog();
                        if (isAdded()) ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_error_internal_server), null);
                    }
                }
            });
        } catch (Exception e){
            // Only a fresh load put up a dialog, so only a fresh load takes it down.
            if (startLimit == 0) {
                Utilities.dismissProgressDialog();
            }
            e.printStackTrace();
        }
    }


    /**
     * Puts the given fragment in content_frame, on the back stack, only when GPS is on and fine or
     * coarse location is granted. With GPS off, it first lets the shared location helper try to
     * enable GPS with the request code, and it offers the system location settings only if that
     * returns false. In both GPS cases the fragment is not opened on this tap. A denied permission
     * only shows a message and requests nothing.
     */
    public void openPinLocationFragment(Fragment fragment, int request) {

        try {

            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                if (!ActHome.getLocationUsingGoogleApi.enableGps(getActivity(), request)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }

            } else if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(getActivity()).setMessage("Please allow location permission from setting and try again..!")
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();
            } else {

                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies latitude and longitude from the location helper held statically by ActHome. When the
     * helper is missing or has no location, a new helper is created and stored there, and this
     * call keeps the old coordinates. The second block repeats the attempt whenever either
     * coordinate is still zero, so a newly created helper is checked at once.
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
     * Holds the row views of xml_edit_farmer_row, looked up once per row so binding does not
     * search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPinLocation;
        TextView tvFarmerName, tvFarmerAddress;
        LinearLayout llFarmerEdit, ll_add_remark;

        ViewHolder(View itemView) {
            super(itemView);

            imgPinLocation = itemView.findViewById(R.id.imgPinLocation);
            tvFarmerName = itemView.findViewById(R.id.tv_name);
            tvFarmerAddress = itemView.findViewById(R.id.tv_address);
            llFarmerEdit = itemView.findViewById(R.id.ll_edit);
            ll_add_remark = itemView.findViewById(R.id.ll_add_remark);
        }
    }

    /**
     * Binds each FarmerDetails to a row. Its list is the fragment's farmerDetailsList object, so
     * it holds no data of its own and depends on the fragment's notify calls.
     */
    private class RecycleFarmerAdapter extends RecyclerView.Adapter<ViewHolder> {

        Context context;
        List<FarmerDetails> farmerDetailsList;

        public RecycleFarmerAdapter(Context context, List<FarmerDetails> farmerDetailsArrayList){
            this.context = context;
            this.farmerDetailsList = farmerDetailsArrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.xml_edit_farmer_row,parent,false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            final FarmerDetails farmerDetails = farmerDetailsList.get(position);

            // Name shows as "name (mobile)" and address as "district, taluka, village". A null
            // field prints as "null" under String.format.
            holder.tvFarmerName.setText(String.format("%s (%s)", farmerDetails.getFld_farmer_name(), farmerDetails.getFld_mobile_no()));
            holder.tvFarmerAddress.setText(String.format("%s, %s, %s", farmerDetails.getDist_name(), farmerDetails.getTaluka_name(), farmerDetails.getVillage()));

            holder.llFarmerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Edit hands the row's farmer to the registration screen as a Parcelable, with
                    // is_update set to "yes".
                    if (isAttend) {

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("farmer", farmerDetailsList.get(position));
                        bundle.putString("is_update", "yes");

                        startLimit = 0;
                        Fragment fragment = new FragmentFarmerRegistration();
                        fragment.setArguments(bundle);

                        // Clearing the box runs the search watcher, so after a search it also
                        // schedules the unfiltered reload.
                        atv_farmer_name.setText("");
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callAddInOutFunction = true;
                                }
                            }
                        };
                        new AlertDialog.Builder(getActivity()).setMessage("Currently You don't have done IN Punch, Do it Now?")
                                .setPositiveButton("IN", dialogClickListener)
                                .setNegativeButton("Later", dialogClickListener)
                                .setCancelable(false)
                                .setTitle("Exit")
                                .show();
                    }
                }
            });

            holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isAttend) {

                        // Remarks need a fix with both coordinates nonzero. The remark screen is
                        // added over this one instead of replacing it, so this list's view stays
                        // in place and startLimit is left as it is.
                        if (latitude != 0 && longitude != 0) {
                            String farmerId = farmerDetailsList.get(position).getFarmerId();
                            Bundle bundle = new Bundle();
                            bundle.putString("farmerName",farmerDetails.getFld_farmer_name());
                            bundle.putString("farmer_id", farmerId);
                            bundle.putDouble("latitude", latitude);
                            bundle.putDouble("longitude", longitude);

                            Fragment fragment = new FragmentAddRemarkFarmer();
                            fragment.setArguments(bundle);

                            atv_farmer_name.setText("");
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.add(R.id.content_frame, fragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else {

                            Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callAddInOutFunction = true;
                                }
                            }
                        };
                        new AlertDialog.Builder(getActivity()).setMessage("Currently You don't have done IN Punch, Do it Now?")
                                .setPositiveButton("IN", dialogClickListener)
                                .setNegativeButton("Later", dialogClickListener)
                                .setCancelable(false)
                                .setTitle("Exit")
                                .show();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so it changes as soon as getFarmerList clears or
            // fills it.
            return farmerDetailsList.size();
        }
    }
}
