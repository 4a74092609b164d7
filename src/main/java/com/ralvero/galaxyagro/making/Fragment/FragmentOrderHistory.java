/*
 * Shows the signed-in user's order history as a scrolling list and opens a details screen when a
 * row's button is tapped. On view creation, init reads the stored user id and sets up the list,
 * then, if a connection is available, calls getOrderList. getOrderList posts the id to the
 * order-list endpoint through Retrofit and, on a good reply, builds a fresh OrderAdapter over the
 * returned orders. Each row binds one OrderList, and its button passes that same object to
 * FragmentOrderHistoryDetails through the fragment arguments.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.OrderList;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentOrderHistory extends Fragment {

    Context mContext;
    View rootview;
    RecyclerView orderRecyclerview;
    OrderAdapter orderAdapter;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    ClassConnectionDetector cd;
    /**
     * Holds the most recent result list; each successful load replaces it rather than appending.
     */
    ArrayList<OrderList> orderLists = new ArrayList<>();
    String strUserId;
    /**
     * While false, getOrderList shows a blocking progress dialog; when true, the load runs without
     * one.
     */
    boolean refreshList = false;

    public FragmentOrderHistory() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_order_history, container, false);
        mContext = inflater.getContext();
        // Created before init, because init uses it to decide whether to load at all.
        cd = new ClassConnectionDetector(mContext);
        init();
        return rootview;
    }

    /**
     * Must run after rootview is inflated, since every lookup here goes through rootview.
     */
    private void init() {
        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Order History");
        // The header icon toggles the shared navigation drawer held by ActHome: it closes it if
        // open, otherwise opens it.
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
        // Falls back to "0" when no id has been saved, so the request is still sent with "0" as
        // empId.
        strUserId = sharedPreferences.getString("user_id", "0");
        orderRecyclerview = rootview.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        orderRecyclerview.setLayoutManager(manager);

        // With no connection nothing is requested and the list stays empty, with no message shown.
        if (cd.isConnectingToInternet()) {
            getOrderList();
        }

    }

    /**
     * Runs asynchronously: it returns right after enqueueing, and the list is filled later in
     * onResponse on the main thread.
     */
    public void getOrderList() {
        // Created every time so that both callbacks can dismiss it, even when it was never shown.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        if (!refreshList) {
            dialog.setTitle(R.string.app_name);
            dialog.setMessage("Wait while loading..!!");
            dialog.setCancelable(false);
            dialog.show();
        }
        try {
            Map<String, String> map = new HashMap<>();
            map.put("empId", strUserId);
            // The server receives the user id under the key "empId".
            Call<BaseRetroResponse<ArrayList<OrderList>>> call = MyRetrofit.getRetrofitAPI().getOrderList(map);
            call.enqueue(new Callback<BaseRetroResponse<ArrayList<OrderList>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<OrderList>>> call, Response<BaseRetroResponse<ArrayList<OrderList>>> response) {
                    dialog.dismiss();
                    try {
                        // A non-2xx HTTP reply falls through silently: the dialog is dismissed but
                        // no warning or error appears.
                        if (response.isSuccessful()) {
                            // A missing body or a false status is treated the same as "no orders".
                            if (response.body() != null && response.body().getStatus()) {
                                orderLists = response.body().getResult();
                                // Both a null result and an empty list lead to the same warning,
                                // and the previous adapter, if any, stays in place.
                                if (orderLists != null && orderLists.size() > 0) {
                                    orderAdapter = new OrderAdapter(orderLists, mContext);
                                    orderRecyclerview.setAdapter(orderAdapter);
                                    orderAdapter.notifyDataSetChanged();
                                } else {
                                    ClassGlobal.showWarningDialog(getActivity(), "No Orders found.!", null);
                                }
                            } else {
                                ClassGlobal.showWarningDialog(getActivity(), "No Orders found.!", null);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while reading the reply or building the adapter
                        // ends up here and is shown as the generic error.
                        dialog.dismiss();
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<OrderList>>> call, Throwable t) {
                    // Covers network or conversion failures, where no HTTP reply was received.
                    dialog.dismiss();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            });
        } catch (Exception e) {
            // Catches exceptions raised while building or enqueueing the call, before any callback
            // runs.
            dialog.dismiss();
            e.printStackTrace();
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
        }
    }


    /**
     * Inner, non-static class, so the click handler can reach the enclosing fragment's
     * getFragmentManager.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderClass> {
        ArrayList<OrderList> orderList;
        Context context;

        public OrderAdapter(ArrayList<OrderList> orderList, Context context) {
            this.orderList = orderList;
            this.context = context;
        }

        @Override
        public OrderClass onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_list, viewGroup, false);
            return new OrderClass(view);
        }

        @Override
        public void onBindViewHolder(OrderClass holder, int position) {
            // Captured by the click listener, so each row passes its own order.
            final OrderList order = orderList.get(position);
            holder.tvOrderBy.setText(order.getFld_outlet_name());
            holder.tvOrderDate.setText(order.getFld_order_date());
            holder.tvOrderNo.setText(order.getFld_order_no());
            holder.tvProductQty.setText(order.getFld_total_qty());
            holder.tvCaseQty.setText(order.getFld_total_case_qty());
            holder.tvTotalAmount.setText(String.format("\u20B9 %s/-",order.getFld_grand_total()));
            // A null status is read as "0", so it shows "Pending" with the yellow dot; for
            // example, "2" gives "Dispatch" with green. Values other than "0" to "3" match no
            // case, so neither the text nor the dot is set here.
            switch (orderList.get(position).getFld_status() == null ? "0" : orderList.get(position).getFld_status()) {
                case "0":
                    holder.tvOrderStatus.setText("Pending");
                    holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_yellow);
                    break;
                case "1":
                    holder.tvOrderStatus.setText("Processing");
                    holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_blue);
                    break;
                case "2":
                    holder.tvOrderStatus.setText("Dispatch");
                    holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_green);
                    break;
                case "3":
                    holder.tvOrderStatus.setText("Cancelled");
                    holder.ivStatus.setBackgroundResource(R.drawable.circular_shape_red);
                    break;
            }
            holder.viewOrderDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the details screen on top of the list, using the fragment manager of
                    // this list fragment.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment fragment = new FragmentOrderHistoryDetails();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderLists", order);
                    fragment.setArguments(bundle);
                    // The first pair animates the forward move (new screen in from the right), and
                    // the second pair animates the pop when going back.
                    ft.setCustomAnimations(
                            R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            R.anim.enter_from_left, R.anim.exit_to_right
                    );
                    // add keeps this list fragment underneath instead of replacing it, and
                    // addToBackStack lets Back remove the details screen.
                    ft.add(R.id.content_frame, fragment, "FragmentOrderHistoryDetails");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against a null list by reporting zero rows.
            return orderList != null ? orderList.size() : 0;
        }

        /**
         * Looks up each row view once per created holder, so onBindViewHolder only sets values.
         */
        public class OrderClass extends RecyclerView.ViewHolder {
            TextView tvOrderDate, tvOrderNo, tvProductQty, tvTotalAmount, tvOrderBy, tvOrderStatus, tvCaseQty;
            ImageView ivStatus;
            Button viewOrderDetails;

            public OrderClass(View itemView) {
                super(itemView);
                viewOrderDetails = itemView.findViewById(R.id.btnOrderDetails);
                tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
                tvOrderNo = itemView.findViewById(R.id.tvOrderNo);
                tvProductQty = itemView.findViewById(R.id.tvProductQty);
                tvTotalAmount = itemView.findViewById(R.id.tvTotalAmount);
                tvOrderBy = itemView.findViewById(R.id.tvOrderBy);
                tvOrderStatus = itemView.findViewById(R.id.tvOrderStatus);
                ivStatus = itemView.findViewById(R.id.ivStatus);
                tvCaseQty = itemView.findViewById(R.id.tvCaseQty);
            }
        }
    }
}
