/*
 * Lists the notifications the server returns for the signed-in user. init sets up the header,
 * whose icon toggles ActHome's navigation drawer, reads user_id and is_login from the galaxy_agro
 * preferences saved at login, and calls getNotificationList when a connection is reported. That
 * method posts both values to the getNotificationList endpoint, and parseResponse turns the
 * returned JSON array into Notifications objects held in notificationsArrayList. The inner
 * RecyclerViewAdapterGrid reads that same list directly to bind one numbered row per entry, with
 * RecyclerViewHolder keeping each row's text views.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.Notifications;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class FragmentNotifications extends Fragment {
    View rootview;
    boolean isLogin;
    RecyclerView recyclerView;
    String userId;
    TextView tvNoRecords;
    /**
     * Shared by parseResponse, which refills it, and the adapter, which reads it on every bind. It
     * is created with the fragment, so it is never null while the adapter runs.
     */
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
    ClassConnectionDetector cd;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    ImageView imgShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_notifications, container, false);
        init();
        return rootview;
    }

    public void init() {
        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Notifications");

        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ActHome.drawer is a static field, so this toggle depends on ActHome having set
                // it.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        cd = new ClassConnectionDetector(getActivity());

        // Falls back to an empty id and false when nothing has been saved, and both are sent to
        // the server as they are.
        SharedPreferences pref = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);

        userId = pref.getString("user_id", "");
        isLogin = pref.getBoolean("is_login", false);

        recyclerView = rootview.findViewById(R.id.recyclerView);
        tvNoRecords = rootview.findViewById(R.id.tvNoRecords);
        // The empty-state text stays up until a non-empty list arrives. With no connection, no
        // request is made and the text stays.
        tvNoRecords.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        if (cd.isConnectingToInternet())
            getNotificationList();
    }

    private void getNotificationList() {
        // The dialog is local and captured by both callbacks, which each dismiss it before doing
        // anything else.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Notifications...");
        dialog.setCancelable(false);
        dialog.show();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getNotificationList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        }) {
            @SuppressWarnings("NullableProblems")
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                // Sent as the text true or false.
                params.put("isLogin", String.valueOf(isLogin));
                return params;
            }
        };
        // Allows 25 seconds per attempt, with Volley's default retries and backoff.
        int socketTimeout = 25000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a top-level JSON array whose objects each carry the five keys read below. A
     * non-array body or a missing key goes to the catch and shows the error dialog. The list is
     * cleared first, so a repeated load does not append duplicates.
     */
    private void parseResponse(String response) {
        try {
            notificationsArrayList.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Notifications notifications = new Notifications();
                notifications.setFld_notification_id(jsonObject.getString("fld_notification_id"));
                notifications.setFld_title(jsonObject.getString("fld_title"));
                notifications.setFld_message(jsonObject.getString("fld_message"));
                notifications.setNotificationDate(jsonObject.getString("notificationDate"));
                notifications.setNotificationTime(jsonObject.getString("notificationTime"));

                notificationsArrayList.add(notifications);
            }
            // A new adapter and layout manager are attached on each non-empty load. An empty array
            // leaves the empty-state text visible and adds a warning dialog.
            if (notificationsArrayList.size() > 0) {
                tvNoRecords.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                RecyclerViewAdapterGrid adapter = new RecyclerViewAdapterGrid(getActivity());
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                ClassGlobal.showWarningDialog(getActivity(), "No notifications found..!", null);
            }
        } catch (Exception e) {
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
        }
    }

    public class RecyclerViewAdapterGrid extends RecyclerView.Adapter<RecyclerViewHolder> {

        private Context context;

        public RecyclerViewAdapterGrid(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's list at call time, so the count matches whatever parseResponse
            // last stored.
            return notificationsArrayList != null ? notificationsArrayList.size() : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder viewHolder, final int position) {
            // Row numbers are 1-based, so position 0 shows 1. Date and time are joined with a
            // single space.
            viewHolder.tv_sr_no.setText(String.valueOf(position + 1));
            viewHolder.tv_noti_date.setText(notificationsArrayList.get(position).getNotificationDate() + " " + notificationsArrayList.get(position).getNotificationTime());
            viewHolder.tv_noti_title.setText(notificationsArrayList.get(position).getFld_title());
            viewHolder.tv_noti.setText(notificationsArrayList.get(position).getFld_message());
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_notifications, viewGroup, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Looks up the four text views once per row view, so binding does not search the layout again.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tv_sr_no, tv_noti_date, tv_noti_title, tv_noti;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_sr_no = itemView.findViewById(R.id.tv_sr_no);
            tv_noti_date = itemView.findViewById(R.id.tv_noti_date);
            tv_noti_title = itemView.findViewById(R.id.tv_noti_title);
            tv_noti = itemView.findViewById(R.id.tv_noti);
            view = itemView;
        }
    }
}
