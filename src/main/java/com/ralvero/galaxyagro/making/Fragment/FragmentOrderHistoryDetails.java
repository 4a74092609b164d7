/*
 * Shows the lines of one order passed in by the order history list: the outlet name, the order
 * number and one row per product. init reads the OrderList that was serialized into the arguments
 * under "orderLists" and, when it is present, binds its getOrderDetails list to an OrderAdapter.
 * Each row loads its product image with Picasso while a progress bar is visible. Tapping an image
 * that has a path opens FragmentFullScreenViewImage on the back stack with that image's relative
 * path.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.OrderDetailList;
import com.ralvero.galaxyagro.model.OrderList;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentOrderHistoryDetails extends Fragment {
    Context mContext;
    View rootview;
    RecyclerView orderDetailsRecyclerview;
    ClassConnectionDetector cd;
    OrderAdapter orderAdapter;
    ImageView ivFragmentHeader;
    TextView tvHeaderText, tvDealerName, tvOrderNo;
    OrderList orderList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_order_history_details, container, false);
        mContext = inflater.getContext();
        init();
        return rootview;
    }

    private void init() {
        // Without arguments, or without an order under the key, orderList stays null and only the
        // header is set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderList = (OrderList) bundle.getSerializable("orderLists");
        }
        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Order History Details");
        // Same drawer toggle as on the list screen: it closes ActHome's drawer if open, otherwise
        // opens it.
        ivFragmentHeader.setOnClickListener(view -> {
            if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                ActHome.drawer.closeDrawer(Gravity.LEFT);
            } else {
                ActHome.drawer.openDrawer(Gravity.LEFT);
            }
        });
        tvDealerName = rootview.findViewById(R.id.tvDealerName);
        tvOrderNo = rootview.findViewById(R.id.tvOrderNo);
        if (orderList != null) {
            tvDealerName.setText(orderList.getFld_outlet_name());
            // For example, order number "A12" is shown as "Order No. - A12".
            tvOrderNo.setText(String.format("Order No. - %s",orderList.getFld_order_no()));
            orderDetailsRecyclerview = rootview.findViewById(R.id.recyclerView);
            // The detail rows come from the passed order itself, so no network request is made on
            // this screen.
            ArrayList<OrderDetailList> detailLists = orderList.getOrderDetails();
            orderAdapter = new OrderAdapter(mContext, detailLists);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            orderDetailsRecyclerview.setLayoutManager(manager);
            orderDetailsRecyclerview.setAdapter(orderAdapter);
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner class so that bind code can call getActivity on the enclosing fragment.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderClass> {
        Context context;
        ArrayList<OrderDetailList> orderDetailListArrayList;

        public OrderAdapter(Context context, ArrayList<OrderDetailList> orderDetailListArrayList) {
            this.context = context;
            this.orderDetailListArrayList = orderDetailListArrayList;
        }

        @Override
        public OrderClass onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_details, viewGroup, false);
            return new OrderClass(view);
        }

        @Override
        public void onBindViewHolder(final OrderClass holder, final int position) {
            // Final so the click listener below can test the same value that the loading code
            // used.
            final String imgName = orderDetailListArrayList.get(position).getFld_product_path();
            if (imgName != null && !imgName.equals("")) {
                // Image names are relative to the shared image base; for example, "a.jpg" becomes
                // IMAGE_URL + "products/a.jpg".
                String imageUrl = ClassGlobal.IMAGE_URL + "products/" + imgName;
                try {
                    // Shown before the request starts; each Picasso callback hides it again, and
                    // onError also swaps in the placeholder image.
                    holder.progressView.setVisibility(View.VISIBLE);
                    // fit() scales the picture to the ImageView's measured size.
                    Picasso.with(getActivity())
                            .load(imageUrl)
                            .fit()
                            .into(holder.productImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progressView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    holder.progressView.setVisibility(View.GONE);
                                    holder.productImage.setImageResource(R.mipmap.noimage);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no image name, no request is made: the placeholder is set and the progress
                // bar hidden at once.
                holder.productImage.setImageResource(R.mipmap.noimage);
                holder.progressView.setVisibility(View.GONE);
            }

            holder.productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses a trimmed check, so names made only of spaces do not open the viewer.
                    if (imgName != null && imgName.trim().length() > 0) {
                        // Passes only the relative "products/..." path, without the base URL,
                        // leaving the viewer to add its own base.
                        String imagePath = "products/" + orderDetailListArrayList.get(position).getFld_product_path();
                        Bundle bundle = new Bundle();
                        bundle.putString("imagePath", imagePath);
                        FragmentFullScreenViewImage fragmentFullScreenViewImage = new FragmentFullScreenViewImage();
                        fragmentFullScreenViewImage.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // Added over the current screen with no tag; Back pops it and returns to
                        // this list.
                        fragmentTransaction.add(R.id.content_frame, fragmentFullScreenViewImage);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }
            });

            // For example, name "Seed", packing "500" and unit "g" give "Seed [500 g]".
            holder.tvProductName.setText(orderDetailListArrayList.get(position).getFld_product_name() + " ["
                    + orderDetailListArrayList.get(position).getFld_packing() + " "
                    + orderDetailListArrayList.get(position).getFld_unit() + "]");
            holder.tvProductQty.setText(orderDetailListArrayList.get(position).getFld_qty());
            holder.tvProductCaseQty.setText(orderDetailListArrayList.get(position).getFld_total_case_quantity());
            // An amount of "250" is shown as "₹ 250/-".
            holder.tvFinalAmt.setText("\u20B9" + " " + orderDetailListArrayList.get(position).getFld_product_amt() + "/-");
        }

        @Override
        public int getItemCount() {
            // Reports zero rows when the order carries no detail list.
            return orderDetailListArrayList != null ? orderDetailListArrayList.size() : 0;
        }

        public class OrderClass extends RecyclerView.ViewHolder {
            TextView tvProductName, tvProductQty, tvProductCaseQty, tvFinalAmt;
            ImageView productImage;
            ProgressBar progressView;

            public OrderClass(View itemView) {
                super(itemView);
                productImage = itemView.findViewById(R.id.productImg);
                tvProductName = itemView.findViewById(R.id.tvProductName);
                tvProductQty = itemView.findViewById(R.id.tvProductQty);
                tvProductCaseQty = itemView.findViewById(R.id.tvProductCaseQty);
                tvFinalAmt = itemView.findViewById(R.id.tvTotalAmt);
                progressView = itemView.findViewById(R.id.progressView);
            }
        }
    }

}
