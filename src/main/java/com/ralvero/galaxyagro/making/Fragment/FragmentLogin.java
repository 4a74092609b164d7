/*
 * Shows the sign-in form, posts the entered username and password with a device description string
 * to the server's user_login endpoint, and on success saves the returned profile into the
 * galaxy_agro shared preferences before opening ActHome and finishing the current activity.
 * onCreateView wires the button through init and builds the device string through getMobileInfo,
 * and a click runs sign_up, which validates the input and calls LoginUser. The Volley callbacks
 * branch on the server's status field, and users whose type is Dealer get a separate, shorter set
 * of saved keys.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.GetLocationUsingGoogleApi;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FragmentLogin extends Fragment {
    View rootView;

    LinearLayout xml_login;
    EditText et_password, et_username;
    String str_password, str_username;
    Button btn_sign_up;
    ProgressDialog dialog;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x1;
    ArrayList<HashMap<String, Object>> MyArrList_Login;
    ClassConnectionDetector cd;
    String user_type;
    /**
     * Pieces of the device description. Each starts empty, so a failed lookup in getMobileInfo
     * only drops its segment from mobileInfo, which LoginUser sends.
     */
    private String mobileInfo = "", model = "", apkVersion = "", apiVersion = "", sdkVersion = "", firebaseToken = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_login, container, false);
        cd = new ClassConnectionDetector(getActivity());
        MyArrList_Login = new ArrayList<>();
        // Hides the home screen's bottom navigation through a static field of ActHome, so that
        // field must already be set when this view is built.
        ActHome.llBottomNavigationItems.setVisibility(View.GONE);
        init();
        // Runs at view creation, so mobileInfo is filled before any click can send it.
        getMobileInfo();
        return rootView;
    }

    private void init() {
        xml_login = rootView.findViewById(R.id.xml_login);
        et_password = rootView.findViewById(R.id.etUserPassword);
        et_username = rootView.findViewById(R.id.etUserName);

        btn_sign_up = rootView.findViewById(R.id.btn_sign_up);
        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sign_up();
            }
        });
    }

    /**
     * The trimmed input is checked in order. An empty or whitespace-only username stops first,
     * then the password. With both present, the request goes out only when ClassConnectionDetector
     * reports a connection, and when it does not, nothing is shown.
     */
    private void sign_up() {
        str_username = et_username.getText().toString().trim();
        str_password = et_password.getText().toString().trim();

        if (str_username.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Username", Toast.LENGTH_SHORT).show();
        } else if (str_password.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Password", Toast.LENGTH_SHORT).show();

        } else if (cd.isConnectingToInternet()) {
            LoginUser();
        }
    }

    /**
     * Shows a non-cancelable progress dialog and then posts the credentials. Both callbacks
     * dismiss the dialog, so the form stays blocked until the server answers or the request fails.
     */
    private void LoginUser() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "user_login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops when the fragment is no longer attached, because getActivity may
                        // then be null and the dialogs and preferences below need it.
                        if (!isAdded()) return;
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String str_response = jsonObject.getString("status");

                            // user_type is read only on success. The later checks test the status
                            // first, so the && never reads user_type for any other status.
                            if (str_response.equals("success")) {
                                user_type = jsonObject.getString("user_type");
                            }

                            // Every non-Dealer type takes this path. All values are pulled out
                            // before the editor is opened, and each getString, getInt or getDouble
                            // throws JSONException when its key is missing. That lands in the
                            // catch and shows the generic error, so nothing has been saved and no
                            // login happens.
                            if (str_response.equals("success") && !user_type.equals("Dealer")) {
                                String userId = jsonObject.getString("user_id");
                                String userName = jsonObject.getString("user_name");
                                String shopInOutDistance = jsonObject.getString("shopInOutDistance");
                                String userType = jsonObject.getString("user_type");
                                String vehicleDaRate = jsonObject.getString("daKm");
                                String vehicleDa = jsonObject.getString("daRate");
                                String vehicleHaltDa = jsonObject.getString("haltAtDaRate");
                                String userAssignedState = jsonObject.getString("assignedStates");
                                int minLocationRadius = jsonObject.getInt("minLocationRadius");
                                int minLocationCheckCount = jsonObject.getInt("minLocationCheckCount");
                                double lastLatitude = jsonObject.getDouble("lastLatitude");
                                double lastLongitude = jsonObject.getDouble("lastLongitude");
                                int locationTryTimeout = jsonObject.getInt("locationTryTimeout");

                                // The server's location thresholds go into static fields of
                                // GetLocationUsingGoogleApi for the running process and are also
                                // written to preferences below.
                                GetLocationUsingGoogleApi.MIN_LOCATION_RADIUS = minLocationRadius;
                                GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT = minLocationCheckCount;

                                boolean isAttend = false;
                                String attendDate = "";
                                // isAttend is true only when inPunch is present and its trimmed
                                // text is exactly true. When the key is present, attend_date
                                // becomes today's device date in dd-MM-yyyy form. When the key is
                                // absent, the two stay false and empty.
                                if (jsonObject.has("inPunch")) {
                                    String inPunch = jsonObject.getString("inPunch");
                                    isAttend = inPunch != null && inPunch.trim().equals("true");
                                    //Get Attend Date
                                    Calendar currentTime = Calendar.getInstance();
                                    final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                                    attendDate = format.format(currentTime.getTime());
                                }

                                // All values are put on one editor and committed synchronously, so
                                // they are written before ActHome is started.
                                SharedPreferences pref = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("user_id", userId);
                                editor.putString("user_name", userName);
                                editor.putString("user_type", userType);
                                editor.putBoolean("isAttend", isAttend);
                                editor.putString("attend_date", attendDate);
                                editor.putBoolean("is_login", true);
                                editor.putInt("minLocationRadius", minLocationRadius);
                                editor.putInt("minLocationCheckCount", minLocationCheckCount);
                                editor.putInt("locationTryTimeout", locationTryTimeout);
                                // SharedPreferences has no double type, so the coordinates are
                                // narrowed to float.
                                editor.putFloat("lastLatitude", (float) lastLatitude);
                                editor.putFloat("lastLongitude", (float) lastLongitude);

                                editor.putString("userLoginName", str_username);
                                editor.putString("vehicleDaRate", vehicleDaRate);
                                editor.putString("vehicleDa", vehicleDa);
                                editor.putString("vehicleHaltDa", vehicleHaltDa);
                                editor.putString("userAssignedState", userAssignedState);
                                editor.putString("shopInOutDistance", shopInOutDistance);
                                editor.commit();

                                // Finishing the host activity after starting ActHome takes this
                                // screen off the back stack.
                                Intent intent = new Intent(getActivity(), ActHome.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (str_response.equals("success") && user_type.equals("Dealer")) {
                                String userId = jsonObject.getString("user_id");
                                String userName = jsonObject.getString("user_name");

                                SharedPreferences pref = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("user_id", userId);
                                editor.putString("user_name", userName);
                                editor.putString("user_type", user_type);
                                editor.putBoolean("isAttend", false);
                                editor.putString("attend_date", "");
                                editor.putBoolean("is_login", true);

                                editor.putString("user_type", user_type);
                                editor.putString("userLoginName", str_username);
                                editor.commit();

                                Intent intent = new Intent(getActivity(), ActHome.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (str_response.equals("invalid_user")) {
                                ClassGlobal.showWarningDialog(getActivity(), "Invalid Username or password..!!", null);
                            } else if (str_response.equals("user_left")) {
                                ClassGlobal.showWarningDialog(getActivity(), "Invalid Username or password..!!", null);
                            } else if (str_response.equals("deactive_user")) {
                                ClassGlobal.showWarningDialog(getActivity(), "Account Activation is required by Admin.!!", null);
                            }

                        } catch (JSONException e) {
                            // Reached on a body that is not JSON or a response missing a key the
                            // branch reads. Either case is reported as a generic failure.
                            e.printStackTrace();
                            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes network failures, timeouts and error HTTP responses here. The same
                // attachment guard applies before the dialog is touched.
                if (!isAdded()) return;
                dialog.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        }) {
            @SuppressWarnings("NullableProblems")
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", str_username);
                params.put("password", str_password);
                params.put("mobileInfo",mobileInfo);
                return params;
            }
        };
        // Each attempt waits up to 25 seconds, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 25000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }

    /**
     * Builds mobileInfo as the model, app version, API level and OS release run together. For
     * example, manufacturer Maker and model M1 with app version 1.2, API 30 and release 11 give
     * MODEL_Maker M1#APK_1.2#API_30#OS_11. Each step has its own try, so one failure leaves only
     * its own segment empty.
     */
    private void getMobileInfo() {
        // Get Mobile Model
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // The local model shadows the field, so the field is set through this. When the model
            // name already begins with the manufacturer, the manufacturer is not repeated: model
            // Maker M1 gives MODEL_Maker M1 rather than MODEL_Maker Maker M1.
            if (model.startsWith(manufacturer)) {
                this.model = "MODEL_" + model;
            } else {
                this.model = "MODEL_" + manufacturer + " " + model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get APK Build Version
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // If the package lookup throws, apkVersion stays empty and the #APK_ segment is left
            // out.
            this.apkVersion = "#APK_" + pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get API Level Build Version
        try {
            apiVersion = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get Firebase Token
        try {
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get Android SDK or OS Version
        try {
            sdkVersion = "#OS_" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Final Mobile Info
        try {
            // The segments are joined with no separator beyond their own prefixes, so the server
            // receives one string.
            this.mobileInfo = this.model + this.apkVersion + this.apiVersion + this.sdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
