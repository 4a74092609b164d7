/*
 * Shows a two-column grid of products, or leaves at once with a "No Product Found" toast when the
 * list is empty. The adapter fills each cell with the product name and an image fetched with
 * Picasso from ClassGlobal.IMAGE_URL plus "products/", with a spinner shown until the load ends.
 * Tapping a cell packs the product's id, raw image path and three descriptions into a Bundle and
 * adds FragmentProductDetails over this grid in content_frame, with a back-stack entry. The header
 * icon toggles the left drawer held in the static ActHome.drawer.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.ProductDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Two-column grid of products. The list is read only once, when the view is built, so it must be
 * set through the setter before the fragment is shown; the instance is retained across a
 * configuration change (rotation) so that the list is kept.
 */
public class FragmentProduct extends Fragment {

    View rootView;
    Context context;
    RecyclerView rv_category;
    /**
     * Starts as an empty list, so the size check in inIt works when the setter is never called;
     * the setter keeps the caller's own list object, which the adapter then shares.
     */
    ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<>();
    ProductAdapter productAdapter;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;

    public void setMyArrList_product_details(ArrayList<ProductDetails> MyArrList_product_details) {
        this.MyArrList_product_details = MyArrList_product_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.xml_category_crop, container, false);
        inIt();
        return rootView;
    }

    private void inIt() {
        rv_category = rootView.findViewById(R.id.rv_category);
        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Products");

        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer: one tap opens it when closed, and the next closes it.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        // With an empty list no adapter is set; the toast shows and the top back-stack entry is
        // popped, which happens asynchronously after this method returns.
        if (MyArrList_product_details.size() > 0) {
            // Span count 2 gives two cells per row, and the rows grow downward.
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
            productAdapter = new ProductAdapter(getActivity(), MyArrList_product_details);
            rv_category.setLayoutManager(mGridLayoutManager);
            rv_category.setItemAnimator(new DefaultItemAnimator());
            rv_category.setAdapter(productAdapter);

        } else {
            Toast.makeText(getActivity(), "No Product Found", Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Binds ProductDetails entries to cells inflated from xml_new_product_design; it reads the
     * same list the fragment holds.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {
        Context mContext;
        ArrayList<ProductDetails> MyArrList_product_details;

        public ProductAdapter(Context mContext, ArrayList<ProductDetails> MyArrList_product_details) {
            this.MyArrList_product_details = MyArrList_product_details;
            this.mContext = mContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xml_new_product_design, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            String ProductName = MyArrList_product_details.get(position).getFld_product_name();
            final String ImgPath = MyArrList_product_details.get(position).getFld_product_path();
            // Only spaces are escaped, so "neem oil.jpg" becomes "neem%20oil.jpg"; any other
            // character goes into the URL unchanged.
            String encoded = ImgPath.replaceAll(" ", "%20");
            // A path of only whitespace counts as empty: "  " trims to length 0 and takes the
            // placeholder branch.
            if (ImgPath.trim().length() > 0

                    ) {
                // For example the path "a b.png" gives IMAGE_URL + "products/a%20b.png".
                final String NewPath = ClassGlobal.IMAGE_URL + "products/" + encoded;

                try {
                    // The spinner is shown before the request, and both callbacks hide it, so it
                    // stays up until Picasso reports success or failure.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    // Picasso drops any earlier request aimed at the same ImageView, so a recycled
                    // holder does not later receive the previous product's image.
                    Picasso.with(mContext)
                            .load(NewPath)
                            .into(holder.iv_product,
                                    new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            holder.progressView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            holder.progressView.setVisibility(View.GONE);
                                            // On a failed load the noimage placeholder replaces
                                            // whatever the view held.
                                            holder.iv_product.setImageResource(R.mipmap.noimage);
                                        }
                                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // No path means the placeholder is shown at once and no spinner appears. A load still
                // pending for the product this holder showed before is cancelled.
                Picasso.with(mContext).cancelRequest(holder.iv_product);
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }

            holder.tv_category_name.setText(ProductName);
            // Set again on every bind, which replaces the listener from the holder's previous
            // position; the click reads the list at the bound position.
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    // These keys match the ones FragmentProductDetails reads from its arguments.
                    // The image path is passed raw, without the %20 escaping, and the details
                    // screen adds the URL prefix itself.
                    b.putString("productId", MyArrList_product_details.get(position).getFld_product_id());
                    b.putString("productImagePath", MyArrList_product_details.get(position).getFld_product_path());
                    b.putString("productDescription", MyArrList_product_details.get(position).getFld_product_contents());
                    b.putString("productDescriptionMarathi", MyArrList_product_details.get(position).getFld_product_content_marathi());
                    b.putString("productDescriptionHindi", MyArrList_product_details.get(position).getFld_product_content_hindi());

                    //Pushing new Fragment
                    FragmentProductDetails fragmentProductDetails = new FragmentProductDetails();
                    fragmentProductDetails.setArguments(b);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // add, not replace, keeps the grid under the details view, and the back-stack
                    // entry makes Back remove only the details.
                    fragmentTransaction.add(R.id.content_frame, fragmentProductDetails);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against a null list by reporting zero items.
            return MyArrList_product_details != null ? MyArrList_product_details.size() : 0;
        }

        /**
         * Looks up the four cell views once, so binding does no further findViewById calls.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_category_name;
            ImageView iv_product;
            LinearLayout llCategory;
            ProgressBar progressView;

            MyViewHolder(View view) {
                super(view);
                tv_category_name = view.findViewById(R.id.tv_category_name);
                iv_product = view.findViewById(R.id.iv_product);
                llCategory = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);

            }
        }
    }
}
