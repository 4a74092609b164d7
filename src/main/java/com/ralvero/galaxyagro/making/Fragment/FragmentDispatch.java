/*
 * Loads the signed-in user's dispatch history from the server and lists each order with its status
 * and its ordered, dispatched and pending quantities. Creating the view sets up the header drawer
 * toggle, reads the stored user id and, if online, runs one request whose reply builds a fresh
 * adapter over the returned list. Each row's details button hands that row's dispatch details to a
 * new FragmentDispatchDetails, which is stacked on top of this fragment in the home content frame.
 * Pending quantity is derived on the device as total minus dispatched, while the remaining
 * dispatch quantity is shown as received.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.DispatchList;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentDispatch extends Fragment {

    View rootview;
    /**
     * Read only in getDispatchList. When false, the blocking loading dialog is shown; when true,
     * the load runs silently. Dismiss is called either way.
     */
    boolean refreshList = false;
    ClassConnectionDetector cd;
    RecyclerView dispatchRecyclerview;
    /**
     * Context from the inflater, used for the connection check, preferences, adapter inflation and
     * the failure toasts.
     */
    Context mContext;
    ArrayList<DispatchList> dispatchList = new ArrayList<>();
    String strUserId;
    DispatchAdapter dispatchAdapter;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_dispatch, container, false);
        // Captured before init so the connection check and preferences lookup have a context to
        // use.
        mContext = inflater.getContext();
        cd = new ClassConnectionDetector(mContext);
        init();
        return rootview;
    }

    private void init() {
        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Dispatch History");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        // A missing id is sent to the server as "0".
        strUserId = sharedPreferences.getString("user_id", "0");
        // No layout manager or adapter is set here; both are attached only when a non-empty list
        // arrives.
        dispatchRecyclerview = rootview.findViewById(R.id.recyclerView);
        // Offline, no request is made and the list stays blank with no message.
        if (cd.isConnectingToInternet()) {
            getDispatchList();
        }
    }

    private void getDispatchList() {
        // The dialog is created even when it will not be shown, so the callbacks can dismiss it
        // unconditionally.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        if (refreshList == false) {
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setMessage("Wait while loading..!!");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        try {
            Map<String, String> stringMap = new HashMap<>();
            stringMap.put("userId", strUserId);
            Call<BaseRetroResponse<ArrayList<DispatchList>>> call = MyRetrofit.getRetrofitAPI().getDispatchDetails(stringMap);
            call.enqueue(new Callback<BaseRetroResponse<ArrayList<DispatchList>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<DispatchList>>> call, Response<BaseRetroResponse<ArrayList<DispatchList>>> response) {
                    // Dismissed first, so every outcome below, including the catch, leaves the
                    // dialog closed.
                    progressDialog.dismiss();
                    try {
                        // Success needs a body with a true status; the result then replaces the
                        // dispatchList field.
                        if (response.body() != null && response.body().getStatus()) {
                            dispatchList = response.body().getResult();
                            // A fresh adapter and layout manager are built for each non-empty
                            // reply, wrapping the returned list directly.
                            if (dispatchList.size() > 0) {
                                dispatchAdapter = new DispatchAdapter(dispatchList, mContext);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                                dispatchRecyclerview.setLayoutManager(linearLayoutManager);
                                dispatchRecyclerview.setAdapter(dispatchAdapter);
                                dispatchAdapter.notifyDataSetChanged();
                            } else {
                                // An empty list is treated as a failure: the server message is
                                // shown when it is non-empty, otherwise the fixed fallback. Any
                                // adapter set by an earlier load stays in place.
                                String message = "Something Went Wrong..!";
                                if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                    message = response.body().getMessage();
                                }
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A false status shows the server's message the same way. A null body
                            // makes getMessage throw, and the catch below reports that as the
                            // generic error.
                            String message = "Something Went Wrong..!";
                            if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                message = response.body().getMessage();
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Dismissing again has no effect on a dialog that is already closed; the
                        // toast uses the generic error text.
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<DispatchList>>> call, Throwable t) {
                    // Network or conversion failures close the dialog and show the generic error
                    // through the stored context.
                    progressDialog.dismiss();
                    Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Covers errors while building or enqueuing the call, before any callback runs.
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Pending quantity is total minus dispatched. For example, 120 ordered and 45 dispatched gives
     * 75. The result is not clamped, so a dispatched count above the total shows as a negative
     * number.
     */
    private int calculateDispatchPendingQty(int fld_total_qty, int fld_total_dispatch_qty) {
        return fld_total_qty - fld_total_dispatch_qty;
    }


    /**
     * Keeps its own reference to the list it was built with, so a later reply is shown by building
     * a new adapter rather than notifying this one.
     */
    public class DispatchAdapter extends RecyclerView.Adapter<DispatchAdapter.DispatchClass> {
        ArrayList<DispatchList> dispatchLists;
        Context context;

        private DispatchAdapter(ArrayList<DispatchList> dispatchLists, Context context) {
            this.dispatchLists = dispatchLists;
            this.context = context;
        }

        @NonNull
        @Override
        public DispatchClass onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_dispatch_list, viewGroup, false);
            return new DispatchClass(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final DispatchClass holder, int position) {
            // Final so the click listener can capture it. Each bind sets a new listener, so a
            // recycled holder opens the details of the row it currently shows.
            final DispatchList dispatchList = dispatchLists.get(position);
            holder.tvOrderBy.setText(dispatchList.getFld_outlet_name());
            holder.tvOrderDate.setText(dispatchList.getFld_order_date());
            holder.tvOrderNo.setText(dispatchList.getFld_order_no());
            // Maps status codes "0" to "5" to a label and a coloured dot; codes 0 and 4 share
            // yellow, and 2 and 5 share green. Any other code sets nothing, so a recycled row
            // keeps the previous row's label and colour.
            switch (dispatchList.getFld_status()) {
                case "0":
                    holder.tvOrderStatus.setText("Pending");
                    holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_yellow);
                    break;
                case "1":
                    holder.tvOrderStatus.setText("Approved");
                    holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_blue);
                    break;
                case "2":
                    holder.tvOrderStatus.setText("Partially Dispatched");
                    holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_green);
                    break;
                case "3":
                    holder.tvOrderStatus.setText("Cancelled");
                    holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_red);
                    break;
                case "4":
                    holder.tvOrderStatus.setText("Hold");
                    holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_yellow);
                    break;
                case "5":
                    holder.tvOrderStatus.setText("Dispatched");
                    holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_green);
                    break;
            }
            holder.tvProductQty.setText(String.valueOf(dispatchList.getFld_total_qty()));
            holder.tvDispatchQty.setText(String.valueOf(dispatchList.getFld_total_dispatch_qty()));
            // Computed locally from the two quantities, separately from the remaining dispatch
            // quantity shown next, which comes as received.
            int remaining_qty = calculateDispatchPendingQty(dispatchList.getFld_total_qty(), dispatchList.getFld_total_dispatch_qty());
            holder.tvPendingCaseQty.setText(String.valueOf(remaining_qty));
            holder.tvRemainingDispatchQty.setText(String.valueOf(dispatchList.getFld_remaining_dispatch_qty()));
            holder.btnDispatchDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses add rather than replace, so this list stays alive under the details
                    // screen. addToBackStack lets Back remove the details and show the list again.
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    FragmentDispatchDetails fragmentDispatchDetails = new FragmentDispatchDetails();
                    // The row's details are passed by calling a method on the new instance before
                    // the transaction is committed.
                    fragmentDispatchDetails.getDispatchDetails(dispatchList.getDispatchDetails());
                    fragmentTransaction.add(R.id.content_frame, fragmentDispatchDetails, "NewFragmentTag");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return dispatchLists != null ? dispatchLists.size() : 0;
        }

        private class DispatchClass extends RecyclerView.ViewHolder {
            TextView tvOrderDate, tvOrderNo, tvTotalAmount,
                    tvOrderBy, tvOrderStatus, tvProductQty, tvDispatchQty, tvRemainingDispatchQty, tvPendingCaseQty;
            ImageView ivStatus;
            Button btnDispatchDetails;

            /**
             * Looks up each row view once per inflated item, so binding only sets text,
             * backgrounds and the click listener.
             */
            private DispatchClass(@NonNull View itemView) {
                super(itemView);
                btnDispatchDetails = itemView.findViewById(R.id.btnDispatchDetails);
                tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
                tvOrderNo = itemView.findViewById(R.id.tvOrderNo);
                tvProductQty = itemView.findViewById(R.id.tvProductQty);
                tvTotalAmount = itemView.findViewById(R.id.tvTotalAmount);
                tvOrderBy = itemView.findViewById(R.id.tvOrderBy);
                tvDispatchQty = itemView.findViewById(R.id.tvDispatchQty);
                tvPendingCaseQty = itemView.findViewById(R.id.tvPendingCaseQty);
                tvOrderStatus = itemView.findViewById(R.id.tvOrderStatus);
                ivStatus = itemView.findViewById(R.id.ivStatus);
                tvRemainingDispatchQty = itemView.findViewById(R.id.tvRemainingDispatchQty);
            }
        }
    }
}
