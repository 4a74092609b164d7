/*
 * Runs the app's main screen. A side drawer and a bottom bar swap fragments into content_frame, a
 * WebView shows the cached home HTML, and the screen drives the attendance flow. A punch passes
 * GPS and permission checks and a selfie or remark dialog. refreshLocation then waits for a
 * location broadcast or a timeout, and add_in_out_details uploads the position. The reply toggles
 * isAttend, attend_date and msg in the galaxy_agro preferences, which the handlers re-read, and
 * starts or stops the bound MyLocationService. Play in-app updates are checked on create and on
 * every resume.
 */
package com.ralvero.galaxyagro.making.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.database.location.LocationRepository;
import com.ralvero.galaxyagro.database.location.MyLocation;
import com.ralvero.galaxyagro.location.MyLocationService;
import com.ralvero.galaxyagro.location.UpdateBackgroundLocation;
import com.ralvero.galaxyagro.location.UpdateGPSStatus;
import com.ralvero.galaxyagro.making.Fragment.FragmentAboutUS;
import com.ralvero.galaxyagro.making.Fragment.FragmentCategoryProduct;
import com.ralvero.galaxyagro.making.Fragment.FragmentCollectionDetails;
import com.ralvero.galaxyagro.making.Fragment.FragmentCollectionTargetAchievement;
import com.ralvero.galaxyagro.making.Fragment.FragmentCollectionWiseForm;
import com.ralvero.galaxyagro.making.Fragment.FragmentContactUs;
import com.ralvero.galaxyagro.making.Fragment.FragmentDealerRegistration;
import com.ralvero.galaxyagro.making.Fragment.FragmentDispatch;
import com.ralvero.galaxyagro.making.Fragment.FragmentEditFarmer;
import com.ralvero.galaxyagro.making.Fragment.FragmentEnquiry;
import com.ralvero.galaxyagro.making.Fragment.FragmentExpenseList;
import com.ralvero.galaxyagro.making.Fragment.FragmentExpenseMaster;
import com.ralvero.galaxyagro.making.Fragment.FragmentGallery;
import com.ralvero.galaxyagro.making.Fragment.FragmentLeave;
import com.ralvero.galaxyagro.making.Fragment.FragmentLeaveList;
import com.ralvero.galaxyagro.making.Fragment.FragmentLocationRoutes;
import com.ralvero.galaxyagro.making.Fragment.FragmentLogin;
import com.ralvero.galaxyagro.making.Fragment.FragmentNotifications;
import com.ralvero.galaxyagro.making.Fragment.FragmentOrderHistory;
import com.ralvero.galaxyagro.making.Fragment.FragmentPinLocation;
import com.ralvero.galaxyagro.making.Fragment.FragmentPlaceOrderAddProducts;
import com.ralvero.galaxyagro.making.Fragment.FragmentProductDetails;
import com.ralvero.galaxyagro.making.Fragment.FragmentScheme;
import com.ralvero.galaxyagro.making.Fragment.FragmentStock;
import com.ralvero.galaxyagro.making.Fragment.FragmentTargetAchievement;
import com.ralvero.galaxyagro.making.Fragment.FragmentTestimonial;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.utils.BatteryUtils;
import com.ralvero.galaxyagro.utils.CameraUtils;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.DateTimeUtils;
import com.ralvero.galaxyagro.utils.GPSTracker;
import com.ralvero.galaxyagro.utils.GetLocationUsingGoogleApi;
import com.ralvero.galaxyagro.utils.GpsEnabledReceiver;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.ralvero.galaxyagro.utils.NetworkUtils;
import com.ralvero.galaxyagro.utils.SharedPreferencesGlobal;
import com.ralvero.galaxyagro.utils.UpdateMobileInfo;
import com.ralvero.galaxyagro.utils.Utilities;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity passes itself to LocationRepository as its SetLocations receiver. setLocations
 * uploads whatever list of stored location rows it is given, together with the current
 * dailyTranId.
 */
public class ActHome extends AppCompatActivity implements LocationRepository.SetLocations {
    /**
     * Request code for the system camera intent started by captureImage. onActivityResult matches
     * this code to compress the captured file, show it as the selfie preview and mark the selfie
     * as taken.
     */
    private final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Request code for the Play immediate update flow started in checkUpdate. When this code comes
     * back with anything other than RESULT_OK, onActivityResult logs the code and calls
     * checkUpdate again.
     */
    private static final int MY_REQUEST_CODE = 5001;
    /**
     * Request code sent with the single batch permission request that allowPermissions builds from
     * every permission not yet granted.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Request code handed to enableGps when the dealer row opens the pin-location screen. The
     * farmer, punch and pin prompts pass 999 instead, so the results of the two GPS prompts can be
     * told apart.
     */
    public static final int REQUEST_ID = 111;
    public static String PACKAGE_NAME;
    public static GPSTracker gpsTracker;
    Utilities utilities;
    public static GetLocationUsingGoogleApi getLocationUsingGoogleApi;
    /**
     * Set true only in onActivityResult, after a captured image has been compressed and shown. It
     * is reset when the selfie dialog opens or is cancelled, and submit refuses to continue while
     * it is false.
     */
    public static boolean isSelfieTaken = false;
    public static boolean isIsSelfieTaken = false;
    public static boolean isProductCategory = false;
    public static LinearLayout llBottomNavigationItems;
    /**
     * True when the next upload is a location pin rather than a punch. add_in_out_details then
     * sends status 3, attaches no selfie, and leaves isAttend and attend_date untouched. The pin
     * icon sets it before asking the user, and every selfie path resets it to false before opening
     * the selfie dialog.
     */
    public boolean doSendCurrentLocation = false;
    private static final int RC_APP_UPDATE = 110;
    public static DrawerLayout drawer;
    String user_id, user_name, user_type, attend_date;
    String dailyTranId;
    public static ImageView ivSelfieImage;
    public static Dialog popup_dialog;
    Button btnSubmit, btnCancel;
    ProgressDialog pDialog;
    WebView wvHome, wvUserGuide;
    private Runnable progressRunnable;
    private Handler pdCanceller;
    /**
     * isAttend mirrors the stored flag and is refreshed from preferences in each handler before
     * use. callAddInOutFunction is raised by refreshLocation and lowered by the receiver, so one
     * location request leads to at most one upload.
     */
    boolean is_login, isAttend, isFarmer, callAddInOutFunction = false;
    TableRow tr_home, tr_gallery, trLocations, tr_products, tr_farmer, tr_expenses_master, tr_login, tr_contactus, tr_about_us, tr_in_out, tr_notifications,
            tr_dealer_enquiry, tr_expenses_list, trEnquiry, trOrderHistory, trSalesOrder, trAddStock, trCollectionDetails, trCollectionWiseForm, trCollectionwiseTargetAchievement,
            trTargetAchievement, trLeaveList, trLeave, trScheme, trDispatchList, trTestimonial, trUserGuide;
    View view_home, viewRout, view_farmer, view_expenses_master, view_contactus, view_in_out, view_notifications,
            viewOrderHistory, view_about_us, view_dealer_enquiry, view_expenses_list, viewTestimonial,
            viewAddStock, viewCollectionDetails, viewCollectionWiseForm, viewCollectionwiseTargetAchievement,
            viewLeaveList, viewLeave, viewTargetAchievement, viewDispatchList, viewGuide, viewSchemes, viewSalesOrder;
    float fontSize;
    String in_out_status;
    double latitude, longitude;
    ClassConnectionDetector cd;
    TextView tv_login, tv_in_out;
    ImageView ivPinLocation;
    private FrameLayout pinLayout;
    ImageView ivMenu;
    private SharedPreferences preferences;
    public static LinearLayout llFrontCamera, llBackCamera;
    EditText etRemark;
    BottomSheetDialog sheetDialog;
    private MyLocationService myLocationService;
    BottomNavigationViewEx bottomNavigationViewEx;
    File file;
    /**
     * Seconds that showDialog waits for a location broadcast before falling back to the last known
     * fix. It is read from preferences with a default of 30, which gives a 30000 ms delay.
     */
    int locationTryTimeout;
    /**
     * Path of the selfie to upload. onActivityResult sets it to the camera output, then to the
     * compressed copy once compression returns a file. add_in_out_details attaches a file only
     * when this path is non-empty.
     */
    public static String imageStoragePath = "";
    /**
     * Punch state copied from the msg preference: 0 means nothing stored, 1 means punched in, 2
     * means punched out. The expense row checks it together with attend_date before opening the
     * expense form.
     */
    private int msg;
    TextView txtPermission, txtNoThanks;
    private LocationRepository locationRepository;
    private ProgressDialog dialog;
    private GpsEnabledReceiver gpsEnabledReceiver;
    private AppUpdateManager mAppUpdateManager;
    /**
     * Multipart selfie part, set back to null at the start of every upload. It stays null for a
     * pin or when no image path is stored, and the request then carries no image part.
     */
    MultipartBody.Part cameraSelfieImageUpload = null;
    private String file_extension;

    /**
     * Wraps a string as a text/plain body so that it can travel as one named field of the
     * multipart punch request alongside the optional image part.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private AppUpdateManager appUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_home);
        cd = new ClassConnectionDetector(this);

        // Detect Intenet Connection Change
        gpsEnabledReceiver = new GpsEnabledReceiver();
        // One receiver listens for connectivity, location-provider, user-background and screen
        // on/off broadcasts. It is registered for the life of the activity and unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_USER_BACKGROUND);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(gpsEnabledReceiver, filter);
        // Detect Intenet Connection Change

        checkUpdate();

        // Constructing the repository with this activity registers it as the SetLocations
        // callback, whose setLocations method uploads the stored rows and clears them on success.
        locationRepository = new LocationRepository(this);

        // After every back-stack change, the fragment now in content_frame is passed to
        // updateActionBarTitle. An empty frame is skipped.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (currentFragment != null) {
                    updateActionBarTitle(currentFragment);
                }
            }
        });
        drawer = findViewById(R.id.drawer_layout);
        // All session and punch state lives in the galaxy_agro preferences. Missing keys fall back
        // to empty strings, false, or 30 seconds for the location timeout.
        preferences = getSharedPreferences("galaxy_agro", MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        user_name = preferences.getString("user_name", "");
        is_login = preferences.getBoolean("is_login", false);
        user_type = preferences.getString("user_type", "");
        isAttend = preferences.getBoolean("isAttend", false);
        attend_date = preferences.getString("attend_date", "");
        locationTryTimeout = preferences.getInt("locationTryTimeout", 30);
        // Both location helpers are built before getLocation runs. getLocation reads the Google
        // API helper and rebuilds it when the helper has no fix.
        getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, this);
        gpsTracker = new GPSTracker(this);
        utilities = new Utilities(this);
        getLocation();
        ivMenu = findViewById(R.id.ivMenu);
        ivMenu.setVisibility(View.VISIBLE);
        // The notification receiver uses a filter whose action is the empty string. The local
        // receiver gets the location broadcasts named by ClassGlobal.BROADCAST_NAME. Both are
        // registered as not exported.
        ContextCompat.registerReceiver(this, notificationBroadcastReceiver, new IntentFilter(""), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        NavigationView navView = findViewById(R.id.nav_view);

        TextView tv_navUserName = navView.findViewById(R.id.tv_navUserName);
        TextView tvNavAppVersionNo = navView.findViewById(R.id.tvNavAppVersionNo);
        // If the package lookup fails, the version label keeps its layout text and the stack trace
        // is printed.
        try {
            String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            tvNavAppVersionNo.setText("V " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // When no user name is stored or it is only whitespace, the name label keeps its layout
        // default.
        if (user_name != null && user_name.trim().length() > 0)
            tv_navUserName.setText(user_name);

        tr_home = navView.findViewById(R.id.tr_home);
        trLocations = navView.findViewById(R.id.trLocations);
        tr_products = navView.findViewById(R.id.tr_products);
        tr_dealer_enquiry = navView.findViewById(R.id.tr_dealer_enquiry);
        tr_farmer = navView.findViewById(R.id.tr_farmer);
        tr_expenses_master = navView.findViewById(R.id.tr_expenses_master);
        tr_login = navView.findViewById(R.id.tr_login);
        tr_contactus = navView.findViewById(R.id.tr_contactus);
        tr_in_out = navView.findViewById(R.id.tr_in_out);
        tr_notifications = navView.findViewById(R.id.tr_notifications);
        tr_about_us = navView.findViewById(R.id.tr_about_us);
        tr_gallery = navView.findViewById(R.id.tr_gallery);
        tr_expenses_list = navView.findViewById(R.id.tr_expenses_list);
        trEnquiry = navView.findViewById(R.id.trEnquiry);
        trSalesOrder = navView.findViewById(R.id.trSalesOrder);
        trOrderHistory = navView.findViewById(R.id.trOrderHistory);
        trTestimonial = navView.findViewById(R.id.trTestimonial);
        trAddStock = navView.findViewById(R.id.trAddStock);
        trCollectionDetails = navView.findViewById(R.id.trCollectionDetails);
        trCollectionWiseForm = navView.findViewById(R.id.trCollectionCollectionWiseForm);
        trCollectionwiseTargetAchievement = navView.findViewById(R.id.trCollectionwiseTargetAchievement);
        trLeaveList = navView.findViewById(R.id.trLeaveList);
        trLeave = navView.findViewById(R.id.trLeave);
        trTargetAchievement = navView.findViewById(R.id.trTargetAchievement);
        trDispatchList = navView.findViewById(R.id.trDispatchList);
        trUserGuide = navView.findViewById(R.id.trUserGuide);
        trScheme = navView.findViewById(R.id.trSchemes);

        view_home = navView.findViewById(R.id.view_home);
        viewRout = navView.findViewById(R.id.viewRout);
        view_dealer_enquiry = navView.findViewById(R.id.view_dealer_enquiry);
        view_farmer = navView.findViewById(R.id.view_farmer);
        view_expenses_master = navView.findViewById(R.id.view_expenses_master);
        viewOrderHistory = navView.findViewById(R.id.viewOrderHistory);
        view_contactus = navView.findViewById(R.id.view_contact_us);
        view_in_out = navView.findViewById(R.id.view_in_out);
        view_notifications = navView.findViewById(R.id.view_notification);
        view_about_us = navView.findViewById(R.id.view_about_us);
        view_expenses_list = navView.findViewById(R.id.view_expenses_list);
        viewAddStock = navView.findViewById(R.id.viewAddStock);
        viewCollectionDetails = navView.findViewById(R.id.viewCollectionDetails);
        viewCollectionWiseForm = navView.findViewById(R.id.viewCollectionWiseForm);
        viewCollectionwiseTargetAchievement = navView.findViewById(R.id.viewCollectionwiseTargetAchievement);
        viewLeaveList = navView.findViewById(R.id.viewLeaveList);
        viewLeave = navView.findViewById(R.id.viewLeave);
        viewTargetAchievement = navView.findViewById(R.id.viewTargetAchievement);
        viewDispatchList = navView.findViewById(R.id.viewDispatchList);
        viewGuide = navView.findViewById(R.id.viewGuide);
        viewSchemes = navView.findViewById(R.id.viewSchemes);
        viewTestimonial = navView.findViewById(R.id.viewTestimonial);

        llBackCamera = findViewById(R.id.llBackCamera);
        llFrontCamera = findViewById(R.id.llFrontCamera);

        tv_login = navView.findViewById(R.id.tv_login);
        tv_in_out = navView.findViewById(R.id.tv_in_out);
        view_in_out = navView.findViewById(R.id.view_in_out);
        viewSalesOrder = navView.findViewById(R.id.viewSalesOrder);
        bottomNavigationViewEx = findViewById(R.id.bottom_navigation);
        ivPinLocation = findViewById(R.id.ivPinLocation);
        pinLayout = findViewById(R.id.pinLayout);
        llBottomNavigationItems = findViewById(R.id.llBottomNavigationItems);
        // Hidden from the start. The login block further down shows it again only when the
        // logged-in user name is admin.
        trLocations.setVisibility(View.GONE);

        wvHome = findViewById(R.id.wvHome);
        PACKAGE_NAME = getApplicationContext().getPackageName();
        WebSettings webSettings = wvHome.getSettings();
        // JavaScript is enabled for the home HTML. MyWebViewClient decides whether a tapped link
        // opens About Us or loads inside this WebView.
        webSettings.setJavaScriptEnabled(true);
        wvHome.setWebViewClient(new MyWebViewClient());
        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);
        // Cached home HTML is Base64 encoded with NO_PADDING and loaded with the base64 flag. With
        // nothing cached, getOrganizationDetails fetches the page and loads it into wvHome when
        // the reply arrives. The inner connectivity check applies only when encoding yields an
        // empty string.
        String homePage = SharedPreferencesGlobal.getInstance(getApplicationContext()).getHomeData();
        if (homePage != null && !homePage.isEmpty()) {
            String homeData = Base64.encodeToString(homePage.getBytes(), Base64.NO_PADDING);
            if (homeData != null && !homeData.isEmpty()) {
                wvHome.loadData(homeData, "text/html", "base64");
            } else {
                if (cd.isConnectingToInternet()) {
                    getOrganizationDetails();
                }
            }
        } else {
            getOrganizationDetails();
        }

        // The bottom bar is plain: no animation, no shifting of the bar or its items, no labels,
        // and icons at size 32.
        bottomNavigationViewEx.enableAnimation(false);
        bottomNavigationViewEx.enableShiftingMode(false);
        bottomNavigationViewEx.enableItemShiftingMode(false);
        bottomNavigationViewEx.setTextVisibility(false);
        bottomNavigationViewEx.setIconSize(32f);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // Today's date as dd-MM-yyyy, the same pattern used when storing attend_date after a
        // punch. Equal strings therefore mean the stored punch happened today.
        currentDate = sdf.format(cal.getTime());
        // Punched in today: show the pin icon, label the row OUT PUNCH, store msg 1 and make sure
        // background location updates run. A stored punch-in from an earlier day falls into the
        // else branch, which clears isAttend, so the user has to punch in again.
        if (isAttend && currentDate.equals(attend_date)) {
            pinLayout.setVisibility(View.VISIBLE);
            preferences.edit().putInt("msg", 1).apply();
            tv_in_out.setText("OUT PUNCH");
            msg = 1;

            // If the service is already bound, it is asked for updates directly. Otherwise
            // getBackgroundLocation binds it, and onServiceConnected requests the updates.
            if (myLocationService != null)
                myLocationService.requestLocationUpdates();
            else
                getBackgroundLocation();
        } else {
            pinLayout.setVisibility(View.GONE);
            tv_in_out.setText("IN PUNCH");
            // msg keeps its stored value here, so after a punch-out it stays 2 and the expense row
            // stays open.
            msg = preferences.getInt("msg", 0);

            isAttend = false;
            // commit writes synchronously, so the handlers that re-read isAttend from preferences
            // see false straight away.
            SharedPreferences.Editor editor = this.getSharedPreferences("galaxy_agro", MODE_PRIVATE).edit();
            editor.putBoolean("isAttend", false);
            editor.commit();
        }

        // The guide row closes the drawer and shows the user-guide dialog. Most other rows call
        // replaceFragment, which closes the drawer itself.
        trUserGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer != null)
                    drawer.closeDrawer(Gravity.LEFT);

                showUserGuideDialog();
            }
        });

        trLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentLeave());
            }
        });
        trDispatchList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentDispatch());
            }
        });

        trTargetAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentTargetAchievement());
            }
        });
        trLeaveList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentLeaveList());
            }
        });

        trTestimonial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentTestimonial());
            }
        });
        trAddStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentStock());
            }
        });
        trCollectionDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentCollectionDetails());
            }
        });
        trCollectionWiseForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentCollectionWiseForm());
            }
        });
        trCollectionwiseTargetAchievement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentCollectionTargetAchievement());
            }
        });

        trSalesOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassGlobal.SIGNATURE_IMAGE_NAME = "";
                replaceFragment(new FragmentPlaceOrderAddProducts());
            }
        });
        trScheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentScheme());
            }
        });
        tr_expenses_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentExpenseList());
            }
        });

        trEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentEnquiry());
            }
        });


        tr_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new FragmentCategoryProduct());
            }
        });

        trLocations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The route screen hides the bottom bar, clears the whole back stack and commits
                // its fragment as the only entry. It opens without the slide animations that
                // replaceFragment adds.
                drawer.closeDrawer(Gravity.LEFT);
                bottomNavigationViewEx.setVisibility(View.GONE);

                FragmentLocationRoutes fragLoc = new FragmentLocationRoutes();

                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragLoc);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });



        trOrderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentOrderHistory());
            }
        });

        // Home starts a fresh ActHome and finishes this one, so the new instance reloads
        // preferences and starts with an empty back stack. Toggling the drawer just before has no
        // lasting effect.
        tr_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
                ivMenu.setVisibility(View.VISIBLE);
                Intent intent = new Intent(ActHome.this, ActHome.class);
                startActivity(intent);
                finish();
            }
        });

        // With no stored user_type, the dealer registration form opens directly. Otherwise the
        // pin-location screen opens through openPinLocationFragment, which first checks GPS and
        // permissions. Both fragments receive type Dealer in their arguments.
        tr_dealer_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.LEFT);

                Bundle bundle = new Bundle();
                bundle.putString("type", "Dealer");
                if (user_type.equals("")) {
                    FragmentDealerRegistration fragReg = new FragmentDealerRegistration();
                    fragReg.setArguments(bundle);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragReg);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    FragmentPinLocation fragPinLoc = new FragmentPinLocation();
                    fragPinLoc.setArguments(bundle);
                    openPinLocationFragment(fragPinLoc, REQUEST_ID);
                }
            }
        });

        tr_farmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get boolean isAttend from SharedPreferences.
                SharedPreferences prefs = getSharedPreferences("galaxy_agro", MODE_PRIVATE);
                // Re-read from preferences because punch replies and logout rewrite the stored
                // flag after onCreate copied it into the field.
                isAttend = prefs.getBoolean("isAttend", false);

                drawer.closeDrawer(Gravity.LEFT);
                try {
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // With GPS off, enableGps is tried first with request code 999. Only a false
                    // return shows the dialog that leads to the system location settings.
                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // notify user
                        boolean isGpsEnabled = getLocationUsingGoogleApi.enableGps(ActHome.this, 999);
                        if (!isGpsEnabled) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            final String message = "Your GPS seems to be disabled, do you want to enable it?";
                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Reached only when fine, coarse and background location are all denied.
                        // Holding any one of the three is enough to go on to the punch logic.
                        new AlertDialog.Builder(ActHome.this)
                                .setMessage("Please allow location permission from setting and try again..!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .show();
                    } else {
                        // Punched in today: the farmer form opens. Otherwise the user is offered
                        // an IN punch, which sets isFarmer and continues through the selfie
                        // dialog.
                        if (isAttend && currentDate.equals(attend_date)) {
                            replaceFragment(new FragmentEditFarmer());
                        } else {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            // add_in_out_details derives the status it sends from
                                            // isAttend and doSendCurrentLocation, so with isAttend
                                            // false this becomes an In punch with status 1.
                                            isFarmer = true;
                                            doSendCurrentLocation = false;
                                            showCustomSelfieDialog();
                                        }
                                        break;
                                        case DialogInterface.BUTTON_NEGATIVE: {
                                        }
                                        break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                    .setNegativeButton("Close", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tr_expenses_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get boolean isAttend from SharedPreferences.
                SharedPreferences prefs = getSharedPreferences("galaxy_agro", MODE_PRIVATE);
                // Both values come fresh from preferences, because a punch reply in this session
                // may have changed them after onCreate.
                isAttend = prefs.getBoolean("isAttend", false);
                msg = prefs.getInt("msg", 0);

                // msg 0 means no punch is stored, and msg 1 with today's attend_date means the
                // user is still punched in. Any other case opens the expense form, for example msg
                // 2 after punching out, or msg 1 left from an earlier day.
                if (msg == 0) {
                    Toast.makeText(ActHome.this, "You need to In punch before filling expense form..!", Toast.LENGTH_LONG).show();
                } else if (msg == 1 && currentDate.equals(attend_date)) {
                    Toast.makeText(ActHome.this, "You need to Out punch before filling expense form..!", Toast.LENGTH_LONG).show();
                } else {
                    replaceFragment(new FragmentExpenseMaster());
                }
            }
        });

        tr_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is_login is read once in onCreate. Logging out clears every galaxy_agro key,
                // including punch state and the last saved coordinates, and then restarts ActHome.
                // A logged-out user gets the login fragment instead.
                if (is_login) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Clearing the editor removes every key in the file, not only
                                    // the login ones. The restarted activity then sees defaults:
                                    // not logged in, not attended, and a timeout of 30.
                                    SharedPreferences.Editor editor = getSharedPreferences("galaxy_agro", MODE_PRIVATE).edit();
                                    editor.clear();
                                    editor.commit();

                                    Intent intent = new Intent(ActHome.this, ActHome.class);
                                    startActivity(intent);
                                    finish();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                    builder.setMessage("Are you sure to logout?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                } else {
                    Fragment fragLogin = new FragmentLogin();
                    replaceFragment(fragLogin);
                }
            }
        });

        tr_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragContactUs = new FragmentContactUs();
                replaceFragment(fragContactUs);
            }
        });

        tr_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragAboutUs = new FragmentAboutUS();
                replaceFragment(fragAboutUs);
            }
        });

        tr_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragNotifications = new FragmentNotifications();
                replaceFragment(fragNotifications);
            }
        });

        tr_in_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get boolean isAttend from SharedPreferences.
                SharedPreferences prefs = getSharedPreferences("galaxy_agro", MODE_PRIVATE);
                // The stored flag decides the direction of this punch. Punched in means the next
                // punch is Out, otherwise it is In.
                isAttend = prefs.getBoolean("isAttend", false);

                drawer.closeDrawer(Gravity.LEFT);
                try {
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // notify user
                        boolean isGpsEnabled = getLocationUsingGoogleApi.enableGps(ActHome.this, 999);
                        if (!isGpsEnabled) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            final String message = "Your GPS seems to be disabled, do you want to enable it?";
                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(ActHome.this)
                                .setMessage("Please allow location permission from setting and try again..!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .show();
                    } else {
                        // The title and in_out_status follow the stored flag: punched in gives Out
                        // with status 2, otherwise In with status 1. The upload recomputes its own
                        // status from isAttend and doSendCurrentLocation.
                        String title = isAttend ? "Out" : "In";
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        isFarmer = false;
                                        in_out_status = isAttend ? "2" : "1";
                                        doSendCurrentLocation = false;
                                        showCustomSelfieDialog();
                                    }
                                    break;

                                    case DialogInterface.BUTTON_NEGATIVE: {
                                    }
                                    break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                        builder.setMessage("Are you sure you want to " + title + "?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tr_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragGallery = new FragmentGallery();
                replaceFragment(fragGallery);
            }
        });

        // Admin is recognised by the user name alone, compared ignoring case. Admin sees routes,
        // products, gallery and notifications, but no punch, farmer, order, stock, leave or
        // dispatch rows, and no bottom bar.
        if (is_login) {
            tv_login.setText("LOGOUT");
            if (user_name.equalsIgnoreCase("admin")) { // Admin
                trLocations.setVisibility(View.VISIBLE);
                viewRout.setVisibility(View.VISIBLE);
                bottomNavigationViewEx.setVisibility(View.GONE);
                tr_products.setVisibility(View.VISIBLE);
                tr_gallery.setVisibility(View.VISIBLE);
                tr_notifications.setVisibility(View.VISIBLE);
                tr_farmer.setVisibility(View.GONE);
                view_farmer.setVisibility(View.GONE);
                tr_expenses_master.setVisibility(View.GONE);
                view_expenses_master.setVisibility(View.GONE);
                tr_in_out.setVisibility(View.GONE);
                view_in_out.setVisibility(View.GONE);
                tr_dealer_enquiry.setVisibility(View.GONE);
                view_dealer_enquiry.setVisibility(View.GONE);
                tr_expenses_list.setVisibility(View.GONE);
                view_expenses_list.setVisibility(View.GONE);
                trSalesOrder.setVisibility(View.GONE);
                viewSalesOrder.setVisibility(View.GONE);
                trOrderHistory.setVisibility(View.GONE);
                viewOrderHistory.setVisibility(View.GONE);
                trAddStock.setVisibility(View.GONE);
                viewAddStock.setVisibility(View.GONE);
                viewLeave.setVisibility(View.GONE);
                viewLeaveList.setVisibility(View.GONE);
                trLeave.setVisibility(View.GONE);
                trLeaveList.setVisibility(View.GONE);
                trCollectionDetails.setVisibility(View.GONE);
                viewCollectionDetails.setVisibility(View.GONE);
                trCollectionWiseForm.setVisibility(View.GONE);
                viewCollectionWiseForm.setVisibility(View.GONE);
                trCollectionwiseTargetAchievement.setVisibility(View.GONE);
                viewCollectionwiseTargetAchievement.setVisibility(View.GONE);
                trTargetAchievement.setVisibility(View.GONE);
                viewTargetAchievement.setVisibility(View.GONE);
                trDispatchList.setVisibility(View.GONE);
                viewDispatchList.setVisibility(View.GONE);
                trUserGuide.setVisibility(View.GONE);
                viewGuide.setVisibility(View.VISIBLE);
                trCollectionWiseForm.setVisibility(View.GONE);
                viewCollectionWiseForm.setVisibility(View.GONE);
                trCollectionDetails.setVisibility(View.GONE);
                viewCollectionDetails.setVisibility(View.GONE);
                trCollectionwiseTargetAchievement.setVisibility(View.GONE);
                viewCollectionwiseTargetAchievement.setVisibility(View.GONE);
                // Admin gets the permission request at once, without the first-run guide or the
                // location explainer that other users see.
                allowPermissions();
            } else { // All User Type expect Admin.
                // Each first-run dialog checks its own stored flag. The location explainer shows
                // again on later launches until its accept button stores true. Once the flag is
                // true, permissions are requested directly.
                if (!SharedPreferencesGlobal.getInstance(getApplicationContext()).getIsUserguidelinedataShown()) { // Check user guide dialog is shown or not.
                    showUserGuideDialogFirstTime();
                }
                if (!SharedPreferencesGlobal.getInstance(getApplicationContext()).getIsUserglocationPermission()) {
                    showLocationDialogFirstTime();
                } else {
                    allowPermissions();
                }

                // Non-admin users get the bottom items plus the punch, farmer, dealer, order,
                // stock, leave, dispatch, guide, scheme and notification rows. Expense list,
                // collection and target rows stay hidden.
                llBottomNavigationItems.setVisibility(View.VISIBLE);
                trLocations.setVisibility(View.GONE);
                viewRout.setVisibility(View.GONE);
                tr_farmer.setVisibility(View.VISIBLE);
                view_farmer.setVisibility(View.VISIBLE);
                tr_dealer_enquiry.setVisibility(View.VISIBLE);
                view_dealer_enquiry.setVisibility(View.VISIBLE);
                trSalesOrder.setVisibility(View.VISIBLE);
                viewSalesOrder.setVisibility(View.VISIBLE);
                trOrderHistory.setVisibility(View.VISIBLE);
                viewOrderHistory.setVisibility(View.VISIBLE);
                tr_in_out.setVisibility(View.VISIBLE);
                view_in_out.setVisibility(View.VISIBLE);
                tr_expenses_master.setVisibility(View.VISIBLE);
                view_expenses_master.setVisibility(View.VISIBLE);
                tr_expenses_list.setVisibility(View.GONE);
                view_expenses_list.setVisibility(View.GONE);
                trAddStock.setVisibility(View.VISIBLE);
                viewAddStock.setVisibility(View.VISIBLE);
                trCollectionDetails.setVisibility(View.GONE);
                trCollectionWiseForm.setVisibility(View.GONE);
                trCollectionwiseTargetAchievement.setVisibility(View.GONE);
                viewCollectionDetails.setVisibility(View.GONE);
                viewCollectionWiseForm.setVisibility(View.GONE);
                viewCollectionwiseTargetAchievement.setVisibility(View.GONE);
                viewLeave.setVisibility(View.VISIBLE);
                viewLeaveList.setVisibility(View.VISIBLE);
                trLeave.setVisibility(View.VISIBLE);
                trLeaveList.setVisibility(View.VISIBLE);
                trTargetAchievement.setVisibility(View.GONE);
                viewTargetAchievement.setVisibility(View.GONE);
                trDispatchList.setVisibility(View.VISIBLE);
                viewDispatchList.setVisibility(View.VISIBLE);
                trUserGuide.setVisibility(View.VISIBLE);
                viewGuide.setVisibility(View.VISIBLE);
                trScheme.setVisibility(View.VISIBLE);
                viewSchemes.setVisibility(View.VISIBLE);
                tr_notifications.setVisibility(View.VISIBLE);
                view_notifications.setVisibility(View.VISIBLE);
            }
        } else {
            // Logged out: the punch, order, stock, leave, guide, scheme and notification rows and
            // the bottom items are hidden. Rows not listed keep whatever visibility the layout
            // gives them.
            llBottomNavigationItems.setVisibility(View.GONE);
            tv_login.setText("LOGIN");
            trLocations.setVisibility(View.GONE);
            tr_farmer.setVisibility(View.GONE);
            viewRout.setVisibility(View.GONE);
            view_farmer.setVisibility(View.GONE);
            tr_expenses_master.setVisibility(View.GONE);
            view_expenses_master.setVisibility(View.GONE);
            tr_in_out.setVisibility(View.GONE);
            view_in_out.setVisibility(View.GONE);
            tr_dealer_enquiry.setVisibility(View.GONE);
            view_dealer_enquiry.setVisibility(View.GONE);
            tr_expenses_list.setVisibility(View.GONE);
            view_expenses_list.setVisibility(View.GONE);
            trSalesOrder.setVisibility(View.GONE);
            viewSalesOrder.setVisibility(View.GONE);
            trOrderHistory.setVisibility(View.GONE);
            viewOrderHistory.setVisibility(View.GONE);
            trAddStock.setVisibility(View.GONE);
            viewAddStock.setVisibility(View.GONE);
            trCollectionDetails.setVisibility(View.GONE);
            viewCollectionDetails.setVisibility(View.GONE);
            trCollectionWiseForm.setVisibility(View.GONE);
            viewCollectionWiseForm.setVisibility(View.GONE);
            trCollectionwiseTargetAchievement.setVisibility(View.GONE);
            viewCollectionwiseTargetAchievement.setVisibility(View.GONE);
            viewLeave.setVisibility(View.GONE);
            viewLeaveList.setVisibility(View.GONE);
            trLeave.setVisibility(View.GONE);
            trLeaveList.setVisibility(View.GONE);
            trTargetAchievement.setVisibility(View.GONE);
            viewTargetAchievement.setVisibility(View.GONE);
            trDispatchList.setVisibility(View.GONE);
            viewDispatchList.setVisibility(View.GONE);
            trUserGuide.setVisibility(View.GONE);
            viewGuide.setVisibility(View.GONE);
            trScheme.setVisibility(View.GONE);
            viewSchemes.setVisibility(View.GONE);
            tr_notifications.setVisibility(View.GONE);
            view_notifications.setVisibility(View.GONE);
        }

        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            Bundle bundle = extras.getBundle("fromNotifications");
        }

        // Bottom-bar selections mirror drawer rows. Home restarts the activity, farmer repeats the
        // drawer's farmer checks, and products opens the category list. Returning true marks the
        // tapped item as selected.
        bottomNavigationViewEx.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.navBottomHome: {
                        Intent intent = new Intent(ActHome.this, ActHome.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                    case R.id.navBottomFarmer: {
                        // Get boolean isAttend from SharedPreferences.
                        SharedPreferences prefs = ActHome.this.getSharedPreferences("galaxy_agro", MODE_PRIVATE);
                        // Same re-read as the drawer's farmer row, since the stored flag may have
                        // changed since onCreate.
                        isAttend = prefs.getBoolean("isAttend", false);

                        drawer.closeDrawer(Gravity.LEFT);
                        try {
                            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                boolean isGpsEnabled = getLocationUsingGoogleApi.enableGps(ActHome.this, 999);
                                if (!isGpsEnabled) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                    final String message = "Your GPS seems to be disabled, do you want to enable it?";
                                    builder.setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton("Yes",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                        }
                                                    })
                                            .setNegativeButton("No",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } else if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                new AlertDialog.Builder(ActHome.this)
                                        .setMessage("Please allow location permission from setting and try again..!")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        })
                                        .show();
                            } else {
                                // Punched in today opens the farmer form. Otherwise an IN punch is
                                // offered, exactly as from the drawer row.
                                if (isAttend && currentDate.equals(attend_date)) {
                                    replaceFragment(new FragmentEditFarmer());
                                } else {
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE: {
                                                    isFarmer = true;
                                                    doSendCurrentLocation = false;
                                                    showCustomSelfieDialog();
                                                }
                                                break;

                                                case DialogInterface.BUTTON_NEGATIVE: {
                                                }
                                                break;
                                            }
                                        }
                                    };

                                    AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                                    builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                            .setNegativeButton("Close", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case R.id.navBottomProducts: {
                        replaceFragment(new FragmentCategoryProduct());
                    }
                    break;
                }
                return true;
            }
        });

        ivPinLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Get boolean isAttend from SharedPreferences.
                    SharedPreferences prefs = getSharedPreferences("galaxy_agro", MODE_PRIVATE);
                    // Fresh read of the stored flag, which decides between a pin and an offer to
                    // punch in.
                    isAttend = prefs.getBoolean("isAttend", false);

                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        boolean isGpsEnabled = getLocationUsingGoogleApi.enableGps(ActHome.this, 999);
                        if (!isGpsEnabled) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            final String message = "Your GPS seems to be disabled, do you want to enable it?";
                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(ActHome.this)
                                .setMessage("Please allow location permission from setting and try again..!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .show();
                    } else {
                        // Punched in today: the upload will be a pin with status 3, a typed remark
                        // and no selfie. The flag is set before the question, so it stays true if
                        // the user answers No, until a selfie path resets it.
                        if (isAttend && currentDate.equals(attend_date)) {
                            doSendCurrentLocation = true;
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Do you want to send your current location?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                    dialog.dismiss();
                                                    showCustomPinRemarkDialog();
                                                }
                                            })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            // Not punched in: the pin icon offers an IN punch through the selfie
                            // dialog without setting isFarmer.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            doSendCurrentLocation = false;
                                            showCustomSelfieDialog();
                                        }
                                        break;

                                        case DialogInterface.BUTTON_NEGATIVE: {
                                        }
                                        break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                    .setNegativeButton("Close", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds MyLocationService when both fine and coarse location are granted. BIND_AUTO_CREATE
     * creates the service if needed, and mServiceConnection receives it and starts updates.
     */
    private void getBackgroundLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            bindService(new Intent(this, MyLocationService.class), mServiceConnection, BIND_AUTO_CREATE);
        // Binds a second time when background location is granted and the device SDK is at most Q
        // (29). This uses the same connection object.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED && Build.VERSION_CODES.Q >= Build.VERSION.SDK_INT)
            bindService(new Intent(this, MyLocationService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Used on punch-out when no service instance has arrived. onStop also unbinds, but only while
     * mBound is set.
     */
    private void stopBackgroundLocation() {
        unbindService(mServiceConnection);
    }

    /**
     * Builds the guide dialog from the cached guide HTML with file access, zoom and JavaScript
     * enabled. The shown flag is recorded before the dialog is displayed.
     */
    private void showUserGuideDialogFirstTime() {
        AlertDialog alertDialog;
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View dialogView = inflater.inflate(R.layout.custom_userguide_view, null, false);
        wvUserGuide = dialogView.findViewById(R.id.wvUserGuide);
        ImageView ivClose = dialogView.findViewById(R.id.ivClose);
        WebSettings webSettings = wvUserGuide.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        wvUserGuide.setWebChromeClient(new WebChromeClient());
        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);
        String guidePage = SharedPreferencesGlobal.getInstance(this).getUserGuidelineData();
        // With no cached guide the dialog opens blank, and getOrganizationDetails runs to refresh
        // the home, contact, about and guide caches.
        if (guidePage != null && !guidePage.isEmpty()) {
            String guideData = Base64.encodeToString(guidePage.getBytes(), Base64.NO_PADDING);
            if (guideData != null && !guideData.isEmpty()) {
                wvUserGuide.loadData(guideData, "text/html", "base64");
            } else {
                if (cd.isConnectingToInternet()) {
                    getOrganizationDetails();
                }
            }
        } else {
            getOrganizationDetails();
        }

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        alertDialog = builder.create();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // Stored before show, so the first-run guide does not come back on the next launch, even
        // if the app stops while the dialog is open.
        SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserguidelinedataShown(true);
        alertDialog.show();
    }

    /**
     * Same dialog as the first-run version, with overview mode on and no shown flag written. The
     * drawer's guide row opens it whenever the user asks.
     */
    private void showUserGuideDialog() {
        AlertDialog alertDialog;
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View dialogView = inflater.inflate(R.layout.custom_userguide_view, null, false);
        wvUserGuide = dialogView.findViewById(R.id.wvUserGuide);
        ImageView ivClose = dialogView.findViewById(R.id.ivClose);
        WebSettings webSettings = wvUserGuide.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        wvUserGuide.setWebChromeClient(new WebChromeClient());
        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);
        // Without a cached guide the WebView stays empty while getOrganizationDetails refreshes
        // the caches. Opening the dialog again afterwards loads the fetched guide.
        String page = SharedPreferencesGlobal.getInstance(this).getUserGuidelineData();
        if (page != null && !page.isEmpty()){
            String data = Base64.encodeToString(page.getBytes(), Base64.NO_PADDING);
            if (data != null && !data.isEmpty()){
                wvUserGuide.loadData(data, "text/html", "base64");
            } else {
                if (cd.isConnectingToInternet()) {
                    getOrganizationDetails();
                }
            }
        } else {
            getOrganizationDetails();
        }

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        alertDialog = builder.create();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Full-screen explainer shown before location permissions are requested. Outside touches do
     * not close it, so one of its two buttons has to be used.
     */
    private void showLocationDialogFirstTime() {
        popup_dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_location_page);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtPermission = popup_dialog.findViewById(R.id.txtPermission);
        txtNoThanks = popup_dialog.findViewById(R.id.txtNoThanks);

        txtPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting stores true, which makes onCreate skip the explainer next time, and
                // then requests the permissions.
                SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserglocationPermission(true);
                popup_dialog.dismiss();
                allowPermissions();
            }
        });

        txtNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining stores false, so onCreate shows the explainer again on the next
                // launch, and no permission request is made now.
                SharedPreferencesGlobal.getInstance(getApplicationContext()).setIsUserglocationPermission(false);
                popup_dialog.dismiss();
            }
        });

        popup_dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the local receiver is unregistered inside a try block. The other two receivers were
        // registered in onCreate and are unregistered directly.
        unregisterReceiver();
        unregisterReceiver(gpsEnabledReceiver);
        unregisterReceiver(notificationBroadcastReceiver);
    }

    /**
     * Unregisters the location receiver. A failure, such as the receiver not being registered, is
     * caught and printed.
     */
    public void unregisterReceiver() {
        try {
            unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a fragment as the only back-stack entry once GPS is on and at least one location
     * permission is held. requestId goes to enableGps so the result of the GPS prompt can be told
     * apart. Any exception is printed and the fragment is not shown.
     */
    public void openPinLocationFragment(final Fragment fragment, final int requestId) {
        try {
            // Checking GPS is enabled
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // GPS off: an enableGps call that returns true shows nothing more here, and the
            // fragment is not opened on this tap.
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // notify user
                boolean isGpsEnabled = getLocationUsingGoogleApi.enableGps(ActHome.this, requestId);
                if (!isGpsEnabled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                    final String message = "Your GPS seems to be disabled, do you want to enable it?";
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            dialog.cancel();
                                        }
                                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(ActHome.this)
                        .setMessage("Please allow location permission from setting and try again..!")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            } else {
                // The back stack is cleared first, so this fragment becomes the single entry and
                // back from it restarts the home screen through onBack.
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // All Permissions here
    private void allowPermissions() {
        // Collects every permission not yet granted and asks for all of them in one request with
        // code 1. Nothing is requested when all are granted.
        int callPhonePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);
        int readPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int FineLocationCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int CoseLocationCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int PermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int PhoneStatusPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (callPhonePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (FineLocationCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (CoseLocationCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (PermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        // READ_PHONE_STATE joins the list only on SDK R (30) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (PhoneStatusPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
        }


        // toArray with a correctly sized array gives the exact list of missing permissions, for
        // example CAMERA and CALL_PHONE when only those two are missing.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Links containing read_more open About Us as a fragment. Any other URL is loaded inside the
     * same WebView. Returning true in both cases means the WebView does not handle the URL on its
     * own.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("read_more")) {
                Fragment fragAboutUs = new FragmentAboutUS();
                replaceFragment(fragAboutUs);
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // user_id is read again from preferences and getLocation refreshes the coordinates. 200 ms
        // later an UpdateMobileInfo is built with the user id, those coordinates and the user
        // type. The object is not kept.
        user_id = getSharedPreferences("galaxy_agro", MODE_PRIVATE).getString("user_id", "");
        getLocation();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    UpdateMobileInfo updateMobileInfo = new UpdateMobileInfo(ActHome.this, user_id, latitude, longitude, user_type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // progressRunnable and pdCanceller are the same fields that showDialog and
        // localBroadcastReceiver use. A location broadcast arriving within these 200 ms removes
        // this pending task.
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 200);
    }

    /**
     * Copies the Google API helper's last location into latitude and longitude, and rebuilds the
     * helper when it has no fix. A zero coordinate, the fields' initial value, counts as no fix
     * and triggers one more read from the possibly new helper. For example, a failed first read
     * leaves 0.0, and the rebuilt helper is asked at once.
     */
    public void getLocation() {
        if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
            latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
        } else
            getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, this);

        // A real fix exactly on the equator or the prime meridian also has a zero and takes this
        // second read, which is harmless when the helper still returns that fix.
        if (latitude == 0 || longitude == 0) {
            if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
                latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
            } else
                getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Delegates to the public onBack.
        onBack();
    }

    /**
     * Back-stack count 0 asks before exiting, and finishAffinity closes every activity in the
     * task. Count 1 means the single screen opened from the menu, and back restarts ActHome
     * instead of popping. For more entries, the fragment at index count-2 of getFragments gets
     * onResume if it is FragmentPlaceOrderAddProducts, then the top entry is popped; index errors
     * are caught. With the menu drawer open, back only closes it.
     */
    public void onBack() {
        // The drawer is looked up again here instead of using the static field. An open drawer
        // consumes the back press and nothing else happens.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        PACKAGE_NAME = getPackageName();
        // The title handling runs before the count check. When isOneCategory is set and the top
        // fragment is not product details, a new ActHome replaces this one and the count branch
        // below is skipped.
        if (f != null) {
            if (f.getClass().getName().equals(FragmentProductDetails.class.getName())) {
                setTitle("PRODUCTS");
            } else {
                if (ClassGlobal.isOneCategory) {
                    Intent intent = new Intent(ActHome.this, ActHome.class);
                    startActivity(intent);
                    finish();
                    return;
                } else
                    setTitle("PRODUCTS CATEGORY");
            }
        }

        if (count == 0) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            finishAffinity();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure to exit?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
        } else if (count == 1) {
            Intent intent = new Intent(ActHome.this, ActHome.class);
            startActivity(intent);
            finish();
        } else {
            Fragment fragment;
            try {
                // getFragments lists the fragments currently added. The one at count-2 gets
                // onResume only if it is FragmentPlaceOrderAddProducts. Other types are left
                // alone.
                fragment = getSupportFragmentManager().getFragments().get(count - 2);
                if (fragment instanceof FragmentPlaceOrderAddProducts)
                    fragment.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // popBackStack runs asynchronously, so the onResume call above reaches the order
            // fragment before the pop actually happens.
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * currentDate is filled in onCreate with today's dd-MM-yyyy string. pinRemark carries the
     * remark typed for a pin and is sent with every upload. It is reset when the remark dialog
     * opens or is cancelled.
     */
    String currentDate = "";
    String pinRemark = "";

    /**
     * Opens the notifications list when a received intent carries fromNotifications set to true.
     * Other intents leave the screen as it is.
     */
    private BroadcastReceiver notificationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean fromNotifications = intent.getExtras().getBoolean("fromNotifications", false);
            if (fromNotifications) {
                Fragment fragNotifications = new FragmentNotifications();
                replaceFragment(fragNotifications);
            }
        }
    };

    /**
     * Uploads one punch or pin at the given coordinates. It gathers address, battery, time and the
     * selfie, measures the distance from the last uploaded position, and sends a multipart
     * Retrofit request. On success it updates stored punch state and the location service. A
     * non-cancellable progress dialog covers the call, and each failure path dismisses it and
     * shows an error.
     */
    private void add_in_out_details(double lat, double longtd) {
        pDialog = new ProgressDialog(ActHome.this);
        pDialog.setTitle("Loading Details Please Wait...!");
        pDialog.setCancelable(false);
        pDialog.show();

        try {
            // Address lookup for the coordinates, sent as geoAddress. An exception here reaches
            // the outer catch and its error dialog.
            String geoAddress = ClassGlobal.getGeoAddress(ActHome.this, lat, longtd);

            // get battery status
            String batteryDetail = String.valueOf(BatteryUtils.getBatteryPercentage(this));

            // get current device time in seconds as a string.
            Long lTime = System.currentTimeMillis() / 1000;
            // Seconds since the epoch, used only inside the selfie file name.
            String time = lTime.toString();
            final Calendar c = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat date = new SimpleDateFormat("ddMMyyyy");
            String formattedDate = date.format(c.getTime());

            // Status sent: 3 when pinning, otherwise 2 when already punched in (this upload is the
            // Out punch), otherwise 1. The reply's message, not this value, picks the success
            // branch below.
            String inOutStatus = "1";
            if (doSendCurrentLocation) inOutStatus = "3";
            else if (isAttend) inOutStatus = "2";
            else inOutStatus = "1";

            cameraSelfieImageUpload = null;
            // Only statuses 1 and 2 create a part, named startingKmImage or closingKmImage. A pin
            // sends no image even when an old path is still stored.
            if (imageStoragePath != null && !imageStoragePath.isEmpty()) {
                File file = new File(imageStoragePath);

                // Worked name: a path ending in IMG.jpg gives the extension .jpg. A path with no
                // dot makes substring(-1) throw, and the outer catch turns that into the error
                // dialog.
                int pos = imageStoragePath.lastIndexOf(".");
                file_extension = imageStoragePath.substring(pos);
                // The user name loses each whitespace run together with the character after it, so
                // "ab cd" becomes "abd". Then _status_ddMMyyyy_seconds_ and the extension are
                // added, giving a name ending in _.jpg.
                String newFileName = user_name.replaceAll("\\s+.", "") + "_" + inOutStatus + "_" + formattedDate + "_" + time + "_" + file_extension;
                if (inOutStatus.equals("1"))
                    cameraSelfieImageUpload = MultipartBody.Part.createFormData("startingKmImage", newFileName, RequestBody.create(MediaType.parse("image*//*"), file));
                else if (inOutStatus.equals("2"))
                    cameraSelfieImageUpload = MultipartBody.Part.createFormData("closingKmImage", newFileName, RequestBody.create(MediaType.parse("image*//*"), file));
            }

            Location endLoc = new Location("");
            endLoc.setLatitude(lat);
            endLoc.setLongitude(longtd);

            SharedPreferences sharedPreferences = this.getSharedPreferences("galaxy_agro", ActHome.MODE_PRIVATE);

            // The previous position comes from lastLatitude and lastLongitude, saved as floats
            // after each successful upload. Both default to 0.
            Location startLoc = new Location("");
            startLoc.setLatitude(sharedPreferences.getFloat("lastLatitude", 0));
            startLoc.setLongitude(sharedPreferences.getFloat("lastLongitude", 0));

            double differenceAndroid = 0;
            // A zero stored latitude means no earlier upload, so the distance stays 0. Otherwise
            // distanceTo gives metres; two points 0.01 degree of latitude apart give roughly 1100.
            if (startLoc != null && startLoc.getLatitude() != 0) {
                differenceAndroid = startLoc.distanceTo(endLoc);
            }

            // The locally stored route history is sent as one string. truncateDatabase clears it
            // only after a successful reply.
            String strAllLocations = utilities.getLocationRouteHistory();

            //Building the parameters to send to the server
            HashMap<String, RequestBody> params = new HashMap<>();
            params.put("user_id", toRequestBody(user_id));
            params.put("in_out_status", toRequestBody(inOutStatus));
            params.put("latitude", toRequestBody(String.valueOf(lat)));
            params.put("longitude", toRequestBody(String.valueOf(longtd)));
            // Separate network and GPS readings from gpsTracker are sent alongside the coordinates
            // that came with the broadcast.
            params.put("networkLatitude", toRequestBody(String.valueOf(gpsTracker.getNetworkLatitude())));
            params.put("networkLongitude", toRequestBody(String.valueOf(gpsTracker.getNetworkLongitude())));
            params.put("gpsLatitude", toRequestBody(String.valueOf(gpsTracker.getGPSLatitude())));
            params.put("gpsLongitude", toRequestBody(String.valueOf(gpsTracker.getGPSLongitude())));
            params.put("differenceByAndroid", toRequestBody(String.valueOf(differenceAndroid)));
            params.put("locationHistoryString", toRequestBody(strAllLocations));
            params.put("geoAddress", toRequestBody(geoAddress));
            params.put("strBatteryInfo", toRequestBody(String.valueOf(batteryDetail)));
            params.put("strNetworkInfo", toRequestBody(NetworkUtils.getNetworkInfo(this)));
            params.put("pinRemark", toRequestBody(pinRemark));
            try {
                MyRetrofit.getRetrofitAPI().addInoutDetails(params, cameraSelfieImageUpload).enqueue(new Callback<BaseRetroResponse<String>>() {
                    @Override
                    public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                        pDialog.dismiss();
                        try {
                            // A reply counts as success only when it has a body whose status is
                            // true. Anything else shows the server message, or a fixed text when
                            // there is none.
                            if (response.body() != null && response.body().getStatus()) {
                                utilities.truncateDatabase();
                                try {
                                    SharedPreferences prefs = getSharedPreferences("galaxy_agro", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Punch replies flip the stored isAttend and set attend_date
                                    // to today, while pins leave both alone. The position is saved
                                    // in every case and committed before the message is examined,
                                    // so a later exception still leaves these values stored.
                                    if (!doSendCurrentLocation) {
                                        editor.putBoolean("isAttend", !isAttend);
                                        editor.putString("attend_date", DateTimeUtils.getCurrentDate("dd-MM-yyyy"));
                                    }
                                    editor.putFloat("lastLatitude", (float) lat);
                                    editor.putFloat("lastLongitude", (float) longtd);
                                    editor.commit();

                                    // This local msg holds the server's message string and hides
                                    // the int field msg inside this block.
                                    String msg = "";
                                    if (response.body().getMessage() != null && !response.body().getMessage().isEmpty())
                                        msg = response.body().getMessage();
                                    String strID = response.body().getResult();
                                    // The result is split on dashes and its second piece becomes
                                    // dailyTranId; for example "7-345" gives "345". With no dash,
                                    // dailyTranId keeps its previous value. A null result throws
                                    // and shows the generic error after the preferences are
                                    // already saved.
                                    String[] IDSplit = strID.split("-");
                                    if (IDSplit.length > 1)
                                        dailyTranId = IDSplit[1];

                                    // Message 1 is the punch-in reply. The dialog's button starts
                                    // a new ActHome, the row becomes OUT PUNCH, msg 1 is stored,
                                    // the pin icon appears and background tracking starts.
                                    if (msg.equals("1")) {
                                        ClassGlobal.showSuccessDialog(ActHome.this, "Punched In Successfully", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(ActHome.this, ActHome.class);
                                                startActivity(intent);
                                            }
                                        });

                                        tv_in_out.setText("OUT PUNCH");
                                        preferences.edit().putInt("msg", 1).apply();
                                        pinLayout.setVisibility(View.VISIBLE);
                                        if (myLocationService != null)
                                            myLocationService.requestLocationUpdates();
                                        else
                                            getBackgroundLocation();

                                        UpdateBackgroundLocation.updateBackgroundLocation(ActHome.this, dailyTranId);
                                        UpdateGPSStatus.updateGpsStatus(ActHome.this);
                                    } else if (msg.equals("2")) {
                                        // Punch-out reply. The dialog leads to the expense form,
                                        // msg 2 is stored, isAttend is forced false, the position
                                        // goes to Utilities.shopOutOnOutPunch, and location
                                        // updates stop.
                                        ClassGlobal.showSuccessDialog(ActHome.this, "Punched Out Successfully", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                replaceFragment(new FragmentExpenseMaster());
                                            }
                                        });

                                        tv_in_out.setText("IN PUNCH");
                                        preferences.edit().putInt("msg", 2).apply();

                                        // Writes false again, so after an out reply the stored
                                        // flag ends false regardless of the toggle written above.
                                        isAttend = false;
                                        editor.putBoolean("isAttend", false);
                                        editor.commit();

                                        pinLayout.setVisibility(View.GONE);

                                        //stop the service when isAttend is false.
                                        Location loc = new Location("");
                                        loc.setLatitude(lat);
                                        loc.setLongitude(longtd);

                                        // The punch-out position is wrapped in a Location before
                                        // it is passed to Utilities.shopOutOnOutPunch.
                                        Utilities.shopOutOnOutPunch(ActHome.this, loc);

                                        if (myLocationService != null)
                                            myLocationService.removeLocationUpdates();
                                        else
                                            stopBackgroundLocation();

                                        UpdateBackgroundLocation.updateBackgroundLocation(ActHome.this, dailyTranId);
                                        UpdateGPSStatus.updateGpsStatus(ActHome.this);
                                    } else if (msg.equals("3")) {
                                        // Pin reply: only the dialog and the two status updates
                                        // run, and punch state is unchanged.
                                        ClassGlobal.showSuccessDialog(ActHome.this, "Pin Successfully", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(ActHome.this, ActHome.class);
                                                startActivity(intent);
                                            }
                                        });

                                        UpdateBackgroundLocation.updateBackgroundLocation(ActHome.this, dailyTranId);
                                        UpdateGPSStatus.updateGpsStatus(ActHome.this);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    ClassGlobal.showErrorDialog(ActHome.this, getString(R.string.msg_something_wrong_exclamation), null);
                                }
                            } else {
                                // A missing body, or a body with a null message, shows the fixed
                                // fallback text instead of a server message.
                                String msg = "";
                                if (response.body() == null) {
                                    msg = "Something Went Wrong..!";
                                } else {
                                    if (response.body().getMessage() == null)
                                        msg = "Something Went Wrong..!";
                                    else
                                        msg = response.body().getMessage();
                                }

                                ClassGlobal.showErrorDialog(ActHome.this, msg, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Exception", e.toString());

                            ClassGlobal.showErrorDialog(ActHome.this, getString(R.string.msg_something_wrong_exclamation), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                        pDialog.dismiss();
                        Log.e("onFailure", t.getMessage() + "");
                        ClassGlobal.showErrorDialog(ActHome.this, getString(R.string.msg_something_wrong_exclamation), null);
                    }
                });
            } catch (Exception e) {
                // Reached when building or enqueueing the call throws. The dialog is dismissed
                // here because it is not cancellable and would otherwise stay on screen.
                pDialog.dismiss();
                ClassGlobal.showErrorDialog(ActHome.this, getString(R.string.msg_something_wrong_exclamation), null);
                e.printStackTrace();
            }
        } catch (Exception e) {
            pDialog.dismiss();
            e.printStackTrace();

            ClassGlobal.showErrorDialog(ActHome.this, getString(R.string.msg_something_wrong_exclamation), null);
        }
    }

    /**
     * Shows a non-cancellable wait dialog and schedules a fallback after locationTryTimeout
     * seconds. If no broadcast has dismissed the dialog by then, the fallback reads the last known
     * fix with getLocation and passes it to utilities.broadcastLocation.
     */
    private void showDialog() {
        dialog = new ProgressDialog(ActHome.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        final Context mContext = ActHome.this;
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A dismissed dialog means the receiver already handled a location, so the
                    // fallback then does nothing.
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
        // With the default of 30, the delay is 30 * 1000 = 30000 ms.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Starts the location wait for a punch or pin. It registers the local receiver, shows the wait
     * dialog with its fallback, resets the helper's static counters and asks for fresh updates.
     * callAddInOutFunction is raised last, so the receiver uploads the next location it gets.
     */
    private void refreshLocation() {
        try {
            ContextCompat.registerReceiver(this, localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showDialog();
        // The static counters of GetLocationUsingGoogleApi are zeroed and checking is switched on
        // before each new request.
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        getLocationUsingGoogleApi.mRequestLocationUpdates();
        callAddInOutFunction = true;
    }

    /**
     * Handles location broadcasts, and each one cancels the pending fallback. Only while
     * callAddInOutFunction is set does it close the wait dialog and upload the coordinates. The
     * flag is cleared either way, so one request gives at most one upload.
     */
    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                if (callAddInOutFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // These locals hide the fields. Missing extras read as 0, the broadcast values
                    // go to the upload, and the fields keep their old values.
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);
                    add_in_out_details(latitude, longitude);
                    callAddInOutFunction = false;
                } else
                    callAddInOutFunction = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Fetches the organization details and caches the home, contact, about and user-guide pages.
    private void getOrganizationDetails() {
        try {
            // POST with no parameters to the organization endpoint, which replies with one JSON
            // object holding all the organization fields and pages.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getOrganizationDetails", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        // The nine keys read here must all exist, or a missing key throws before
                        // anything is saved. organizationUserGuide is read only after three pages
                        // are cached, so if only that key is missing, those three pages stay saved
                        // and the rest are not.
                        JSONObject rootObj = new JSONObject(s);
                        String organizationName = rootObj.get("organizationName").toString();
                        String organizationAddress = rootObj.get("organizationAddress").toString();
                        String organizationEmail = rootObj.get("organizationEmail").toString();
                        String organizationContact = rootObj.get("organizationContact").toString();
                        String organizationLat = rootObj.get("organizationLat").toString();
                        String organizationLang = rootObj.get("organizationLang").toString();
                        String organizationHome = rootObj.get("organizationHome").toString();
                        String organizationContactUs = rootObj.get("organizationContactUs").toString();
                        String organizationAboutUs = rootObj.get("organizationAboutUs").toString();

                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveAboutUsData(organizationAboutUs);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveContactUsData(organizationContactUs);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveHomeData(organizationHome);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveUserGuidelineData(rootObj.get("organizationUserGuide").toString());

                        SharedPreferences prefs = getSharedPreferences("galaxy_agro", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putString("organizationName", organizationName);
                        editor.putString("organizationAddress", organizationAddress);
                        editor.putString("organizationEmail", organizationEmail);
                        editor.putString("organizationContact", organizationContact);
                        editor.putString("organizationLat", organizationLat);
                        editor.putString("organizationLang", organizationLang);

                        editor.commit();

                        // The fresh home HTML is shown at once, encoded the same way as in
                        // onCreate.
                        String data = Base64.encodeToString(organizationHome.getBytes(), Base64.NO_PADDING);
                        if (data != null && !data.isEmpty()){
                            wvHome.loadData(data, "text/html", "base64");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("VolleyError", volleyError.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    return params;
                }
            };

            //Creating a request queue
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // Each attempt may wait 60000 ms, and Volley's default retry count and backoff
            // multiplier apply.
            int socketTimeout = 60000; //60 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);

            //Adding request to the queue
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateActionBarTitle(Fragment fragment) {
        String s = fragment.getClass().getName();
        if (s.equals(FragmentCategoryProduct.class.getName())) {
        } else if (s.equals(FragmentEditFarmer.class.getName())) {
        } else if (s.equals(FragmentPinLocation.class.getName())) {
        }
    }

    /**
     * Shows the given fragment in content_frame after closing the drawer. The transaction carries
     * the slide animations and is added to the back stack.
     */
    private void replaceFragment(Fragment fragment) {
        if (drawer != null) {
            drawer.closeDrawer(Gravity.LEFT);
        }

        //replace fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Clears the whole back stack first, so at most one entry remains afterwards. onBack
        // treats a count of 1 as a return to a fresh home screen.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);//setting the animation
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Selfie step of a punch. Tapping the image opens a bottom sheet whose camera choices are
     * handled by onRadioButtonClicked. Submit requires isSelfieTaken, then closes the dialog and
     * starts refreshLocation. The dialog and image view go into static fields and replace any
     * earlier ones.
     */
    public void showCustomSelfieDialog() {
        isSelfieTaken = false;
        popup_dialog = new Dialog(this);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_dialog_selfie_inout);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ivSelfieImage = popup_dialog.findViewById(R.id.ivSelfieImage);
        btnSubmit = popup_dialog.findViewById(R.id.btnSubmit);
        btnCancel = popup_dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelfieTaken = false;
                popup_dialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a compressed selfie from onActivityResult only a toast appears, and the
                // dialog stays open.
                if (isSelfieTaken == false) {
                    Toast.makeText(ActHome.this, "Please take selfie..!", Toast.LENGTH_SHORT).show();
                } else {
                    popup_dialog.dismiss();

                    refreshLocation();
                }
            }
        });

        ivSelfieImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bottom sheet appears only when CameraUtils.checkPermissions returns true.
                // Otherwise the tap does nothing further here.
                if (CameraUtils.checkPermissions(ActHome.this)) {
                    sheetDialog = new BottomSheetDialog(ActHome.this);
                    sheetDialog.setContentView(R.layout.custom_dialog_selfie);
                    sheetDialog.setCanceledOnTouchOutside(false);

                    ImageView ivClose = sheetDialog.findViewById(R.id.ivClose);
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sheetDialog.dismiss();
                        }
                    });

                    sheetDialog.show();
                }
            }
        });
        popup_dialog.show();
    }

    /**
     * Dispatches on the clicked view's id: back starts ActCamera and front starts ActFrontCamera.
     * Each needs the camera check to pass, and the bottom sheet opened from the selfie dialog is
     * dismissed after the activity starts.
     */
    public void onRadioButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.llBackCamera:
                if (CameraUtils.checkPermissions(this)) {
                    startActivity(new Intent(ActHome.this, ActCamera.class));
                    sheetDialog.dismiss();
                }
                break;
            case R.id.llFrontCamera:
                if (CameraUtils.checkPermissions(this)) {
                    startActivity(new Intent(ActHome.this, ActFrontCamera.class));
                    sheetDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Remark step of a pin. Opening and cancelling clear pinRemark, and submit starts
     * refreshLocation, whose upload sends the remark.
     */
    public void showCustomPinRemarkDialog() {
        pinRemark = "";
        popup_dialog = new Dialog(this);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.custom_dialog_pin_remark);
        popup_dialog.setCanceledOnTouchOutside(false);
        popup_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        etRemark = popup_dialog.findViewById(R.id.etRemark);
        btnSubmit = popup_dialog.findViewById(R.id.btnSubmit);
        btnCancel = popup_dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_dialog.dismiss();
                pinRemark = "";
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_dialog.dismiss();
                // The typed text is stored as it is, including an empty string, and is read when
                // the upload builds its parameters.
                pinRemark = etRemark.getText().toString();

                refreshLocation();
            }
        });
        popup_dialog.show();
    }

    /**
     * Starts the system camera writing to a new file from CameraUtils and passes the CAMERA_FACING
     * extra with 0. The file is kept in compressedImageFile, so onActivityResult can compress it
     * under code 100.
     */
    public void captureImage() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        compressedImageFile = CameraUtils.getOutputMediaFile(this, CameraUtils.MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                CameraUtils.getOutputMediaFileUri(this, compressedImageFile));
        intent.putExtra("android.intent.extras.CAMERA_FACING", 0);

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Asks for camera and storage permissions through Dexter. When all are granted and type equals
     * MEDIA_TYPE_IMAGE, captureImage runs. Any permanent denial shows the settings alert, even if
     * some permissions were granted.
     */
    public void requestCameraPermission(final int type) {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // 1 is the image media type
                            if (type == CameraUtils.MEDIA_TYPE_IMAGE) {
                                try {
                                    captureImage();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showPermissionsAlert();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The rationale is skipped and the request continues straight to the
                        // system dialog.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Explains that camera permissions are missing. One button opens the app settings through
     * CameraUtils.openSettings, and cancel only closes the dialog.
     */
    public void showPermissionsAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Permissions required!")
                .setMessage("Camera needs few permissions to work properly. Grant them in settings.")
                .setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraUtils.openSettings(ActHome.this);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Output file of captureImage. onActivityResult compresses it and uses its path for the
     * gallery refresh.
     */
    File compressedImageFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused or failed immediate update triggers checkUpdate again, which may start the
        // flow once more if the update is still available.
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.d("UPDATE", "Update flow failed! Result code: " + resultCode);
                checkUpdate();
            }
        }

        // Only OK results go further. A camera result becomes the selfie, and any other OK result,
        // including the update request code, is handed to every attached fragment.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
                if (compressedImageFile != null)
                    imageStoragePath = compressedImageFile.getAbsolutePath();

                // Compress the captured image and show it as the selfie preview
                try {
                    // Compressor writes a smaller copy and the decoded copy becomes the preview.
                    // isSelfieTaken is set once compression has returned, and an IOException
                    // leaves it false.
                    file = new Compressor(this).compressToFile(compressedImageFile);
                    Bitmap selectedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    ivSelfieImage.setVisibility(View.VISIBLE);
                    ivSelfieImage.setImageBitmap(selectedBitmap);
                    isSelfieTaken = true;

                    if (file != null) {
                        // The gallery is refreshed with the original path before imageStoragePath
                        // switches to the compressed file, which is the one that gets uploaded.
                        CameraUtils.refreshGallery(this, imageStoragePath);

                        imageStoragePath = file.getAbsolutePath();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Every fragment from getFragments receives the result, not only the visible one,
                // so each must ignore codes it did not start.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serialises the given rows to a JSON array string and posts it with the user id and
     * dailyTranId. Stored rows are cleared only on a confirmed success, so a failed upload leaves
     * them in place.
     */
    @Override
    public void setLocations(List<MyLocation> listLocations) {
        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(listLocations, new TypeToken<List<MyLocation>>() {
        }.getType());

        JsonArray jsonArray = element.getAsJsonArray();
        String strAllLocations = jsonArray.toString();
        Log.d("AllLocations", strAllLocations);
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", user_id);
            // dailyTranId comes from the latest punch reply in this activity instance and is null
            // until one arrives.
            params.put("dailyTranId", dailyTranId);
            params.put("strAllLocations", strAllLocations);

            MyRetrofit.getRetrofitAPI().addLocation(params).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                    try {
                        // Local rows are deleted only for an HTTP 200 reply whose status is true.
                        // Other replies show a toast with the server or HTTP message and keep the
                        // rows.
                        if (response.body() != null) {
                            if (response.code() == 200) {
                                if (response.body().getStatus()) {
                                    // delete the uploaded locations from the local db.
                                    locationRepository.removeALl();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    // Network failures keep the stored rows, and nothing is shown to the user.
                    t.fillInStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Unbinding here pairs with bindService in getBackgroundLocation. mBound is set only in
        // onServiceConnected, so nothing is unbound when no connection was made.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }

        super.onStop();
    }

    private boolean mBound = false;

    /**
     * Connection for MyLocationService. On connect it takes the service from the local binder,
     * starts location updates and sets mBound. On an unexpected disconnect it stops updates,
     * forgets the instance and clears mBound.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to MyLocationService, cast the IBinder and get the service instance
            MyLocationService.LocalBinder binder = (MyLocationService.LocalBinder) service;
            myLocationService = binder.getService();
            myLocationService.requestLocationUpdates();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (myLocationService != null)
                myLocationService.removeLocationUpdates();

            myLocationService = null;
            mBound = false;
        }
    };

    @Override
    protected void onResume() {
        // Every resume asks Play again, so returning from the update screen or from settings
        // re-checks for an update.
        super.onResume();
        checkUpdate();
    }

    /**
     * Asks Play for update info. When an update is available and the immediate type is allowed, it
     * starts the full-screen flow with MY_REQUEST_CODE. A new manager is created on each call, and
     * a failure to start the flow is only printed.
     */
    private void checkUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                this,
                                MY_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
