/*
 * Fetches the leave requests for the stored user id and lists them. onCreateView builds the views,
 * reads the id from shared preferences, and calls getLeaveDetails only when a connection is
 * reported; otherwise it shows a toast. getLeaveDetails posts the id. On a successful response it
 * replaces leaveList, builds a fresh LeaveAdapter over it and attaches it with a new
 * LinearLayoutManager. LeaveAdapter binds each Leave into a RecyclerViewHolder and turns its
 * status code into a label and a coloured dot.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.Leave;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Leave List Fragment.

public class FragmentLeaveList extends Fragment {

    View rootview;
    RecyclerView recyclerView;
    /**
     * Starts empty; a successful response replaces the reference rather than filling this list.
     */
    private ArrayList<Leave> leaveList = new ArrayList<>();
    LeaveAdapter leaveAdapter;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    String userId;
    Calendar calendar = Calendar.getInstance();
    Gson gson = new GsonBuilder().setLenient().create();
    /**
     * Written by the adapter on each bind and read only within that bind.
     */
    String status;
    private ClassConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.xml_leave_list, container, false);
        recyclerView = rootview.findViewById(R.id.recyclerView);
        // This adapter is not attached to the RecyclerView; the view gets an adapter and layout
        // manager only after a successful response, so until then it shows no rows.
        leaveAdapter = new LeaveAdapter(getActivity(), leaveList);
        cd = new ClassConnectionDetector(getActivity());

        userId = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getString("user_id", "");

        // The request is asynchronous, so the header setup below runs before any result arrives.
        if (cd.isConnectingToInternet())
            getLeaveDetails();
        else
            Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();

        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);

        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Leave List");

        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT))
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                else
                    ActHome.drawer.openDrawer(Gravity.LEFT);
            }
        });

        return rootview;
    }

    /*
     *
     * Get Leave Details List
     * */
    public void getLeaveDetails() {
        try {

            // Non-cancelable, so the user cannot dismiss it; both callbacks close it instead.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.app_name);
            dialog.setMessage("Wait while loading..!!");
            dialog.setCancelable(false);
            dialog.show();

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", userId);

            // API Call
            MyRetrofit.getRetrofitAPI()
                    .getLeaveDetails(hashMap)
                    .enqueue(new Callback<BaseRetroResponse<ArrayList<Leave>>>() {
                        @Override
                        public void onResponse(Call<BaseRetroResponse<ArrayList<Leave>>> call, Response<BaseRetroResponse<ArrayList<Leave>>> response) {
                            // Dismissed before parsing so it closes whatever the outcome.
                            dialog.dismiss();

                            try {
                                if(response.body() != null && response.body().getStatus()) {

                                    // A new adapter and layout manager are created on each success
                                    // rather than updating the existing adapter.
                                    leaveList = response.body().getResult();

                                    leaveAdapter = new LeaveAdapter(getActivity(), leaveList);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                                    recyclerView.setLayoutManager(linearLayoutManager);
                                    recyclerView.setAdapter(leaveAdapter);
                                    leaveAdapter.notifyDataSetChanged();

                                } else {
                                    // Failure Cases
                                    String message = "Something Went Wrong..!";
                                    if(response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty())
                                        message = response.body().getMessage();

                                    // Failures reported by the server use a warning dialog, while
                                    // exceptions and network failures use an error dialog.
                                    ClassGlobal.showWarningDialog(getActivity(), message, null);
                                }

                            }
                            catch (Exception e)
                            {
                                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                            }

                        }

                        @Override
                        public void onFailure(Call<BaseRetroResponse<ArrayList<Leave>>> call, Throwable t) {
                            dialog.dismiss();
                            // Network or conversion failures land here.
                            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                        }
                    });
        } catch (Exception e) {
            // Failure Cases
            e.printStackTrace();
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
        }
    }

    public class LeaveAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        private Context context;
        /**
         * Keeps the list reference passed in, so it reads the same list object the fragment
         * assigned.
         */
        ArrayList<Leave> leaveList;

        public LeaveAdapter(Context context, ArrayList<Leave> leaveList) {
            this.context = context;
            this.leaveList = leaveList;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_leave_list, viewGroup, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {

            // Each row shows the from and to dates as the server sent them, with the remark field
            // as the reason.
            holder.tvFromDate.setText(leaveList.get(position).getFld_from_date());
            holder.tvToDate.setText(leaveList.get(position).getFld_to_date());
            holder.tvReason.setText(leaveList.get(position).getFld_remark());
            // Status codes are strings; only "0", "1" and "2" set the dot and label.
            status = leaveList.get(position).getFld_status();

            if (status.equals("0")) {
                //'0':'pending','1':'approved','2':'rejected'
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_yellow);
                holder.tvStatus.setText("Pending");
            } else if (status.equals("1")) {
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_green);
                holder.tvStatus.setText("Approved");
            } else if (status.equals("2")) {
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_red);
                holder.tvStatus.setText("Rejected");
            }
        }

        @Override
        public int getItemCount() {
            // A null result stored as leaveList gives zero rows instead of failing.
            return leaveList != null ? leaveList.size() : 0;
        }
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView tvFromDate, tvToDate, tvReason, tvStatus;
        ImageView imgStatus;

        /**
         * Looks up the row's views once, so each bind only sets their content.
         */
        public RecyclerViewHolder(View view) {
            super(view);
            this.view = view;
            tvFromDate = view.findViewById(R.id.tvFromDate);
            tvToDate = view.findViewById(R.id.tvToDate);
            tvReason = view.findViewById(R.id.tvReason);
            tvStatus = view.findViewById(R.id.tvStatus);
            imgStatus = view.findViewById(R.id.imgStatus);
        }
    }

}
