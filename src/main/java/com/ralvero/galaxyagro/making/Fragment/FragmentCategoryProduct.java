/*
 * Loads the product categories from the server when a connection is present and shows them in a
 * two-column grid; without a connection only a toast appears and the grid stays empty. The request
 * runs behind a progress dialog. Its reply replaces categoryArrayList, which the adapter reads for
 * both its count and its rows. A reply without a body or with a false status shows a warning
 * dialog, and a failed call shows an error dialog. isOneCategory is set from each reply and
 * cleared in onStop.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.ProductCategory;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Two-column grid of the product categories. A category opens FragmentProduct with its products,
 * added on top so that Back returns here. With a single category its products open at once and
 * ClassGlobal.isOneCategory is set, so that ActHome's Back goes home from them.
 */
public class FragmentCategoryProduct extends Fragment {

    View rootView;
    RecyclerView rv_category;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    ClassConnectionDetector cd;
    /**
     * Starts empty so the adapter can count it before any reply arrives; each reply replaces it
     * rather than adding to it.
     */
    ArrayList<ProductCategory> categoryArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_category_crop, container, false);
        // Must exist before inIt runs, since inIt checks the connection.
        cd = new ClassConnectionDetector(getActivity());
        inIt();
        return rootView;
    }

    private void inIt() {
        rv_category = rootView.findViewById(R.id.rv_category);
        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Product Category");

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

        // Checked once each time the view is created, so a new view of this screen tries the
        // request again.
        if (cd.isConnectingToInternet())
            getProductCategories();
        else
            Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the categories (another screen or a new home over them): Back elsewhere must not
        // restart the home.
        ClassGlobal.isOneCategory = false;
    }

    private void getProductCategories() {
        // The dialog is dismissed first in both callbacks, so it closes whatever the outcome.
        final ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), "Wait while loading..!!");
        MyRetrofit.getRetrofitAPI().getProductCategories()
                .enqueue(new retrofit2.Callback<BaseRetroResponse<ArrayList<ProductCategory>>>() {
                    @Override
                    public void onResponse(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Response<BaseRetroResponse<ArrayList<ProductCategory>>> response) {
                        dialog.dismiss();
                        // A reply counts only if it has a body and a true status; an HTTP error
                        // leaves body() null here and leads to the warning with its fallback text.
                        if (response.body() != null && response.body().getStatus()) {
                            categoryArrayList = response.body().getResult();
                            // The layout manager and adapter are set anew on each reply, so the
                            // grid shows the new list.
                            rv_category.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                            rv_category.setAdapter(new CategoryAdapter(getActivity()));

                            // Only a list of exactly one category opens its products straight
                            // away; with 0 or 2 categories the grid is left for the user to choose
                            // from.
                            ClassGlobal.isOneCategory = categoryArrayList.size() == 1;
                            if (ClassGlobal.isOneCategory) {
                                openProducts(categoryArrayList.get(0));
                            }
                        } else {
                            // Cleared here so that a true value left from an earlier load does not
                            // remain.
                            ClassGlobal.isOneCategory = false;
                            ClassGlobal.showWarningDialog(getActivity(), response.body() != null ? response.body().getMessage() : "No Category Found..!", null);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Throwable t) {
                        dialog.dismiss();
                        // Retrofit calls this on a network failure or an unreadable reply; a
                        // general error message is shown.
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                    }
                });
    }

    private void openProducts(ProductCategory category) {
        // The products come inside the category object, so no second request is made.
        FragmentProduct fragmentProduct = new FragmentProduct();
        fragmentProduct.setMyArrList_product_details(category.getProducts());
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // add rather than replace keeps this grid under the products, so it shows again when Back
        // pops the transaction.
        fragmentTransaction.add(R.id.content_frame, fragmentProduct);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
        Context mContext;

        CategoryAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xml_new_product_design, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // Captured for each row, so the click below opens the category shown in that row.
            final ProductCategory category = categoryArrayList.get(position);
            holder.tv_category_name.setText(category.getFld_category_name());

            String image = category.getFld_category_image();
            // A missing or blank image name gets the placeholder without a request; otherwise the
            // spinner shows until Picasso succeeds or fails.
            if (image != null && !image.trim().isEmpty()) {
                holder.progressView.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(ClassGlobal.IMAGE_URL + "category/" + image)
                        .into(holder.iv_product, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                holder.progressView.setVisibility(View.GONE);
                                holder.iv_product.setImageResource(R.mipmap.noimage);
                            }
                        });
            } else {
                // A recycled row may still show a spinner or an earlier image, so both are reset
                // here.
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }

            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProducts(category);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the current list, so the count follows each replacement.
            return categoryArrayList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_category_name;
            ImageView iv_product;
            LinearLayout llCategory;
            ProgressBar progressView;

            /**
             * Looks up the row views once, so binding does not have to search the layout each
             * time.
             */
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
