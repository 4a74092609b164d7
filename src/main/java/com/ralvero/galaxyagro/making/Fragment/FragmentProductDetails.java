/*
 * Shows one product's details from its arguments: the image, a description in English, Marathi or
 * Hindi in three WebViews switched by tabs, and a horizontal strip of "speciality" images fetched
 * by product id. inIt binds the views, reads the arguments, wires the tab listeners and loads the
 * main image. It starts the network request only when ClassConnectionDetector reports a
 * connection, and then shows the English tab. Each tab method hides the other two WebViews and
 * underline views, recolours the tab labels and loads its HTML. Tapping the main image or a
 * speciality image adds FragmentFullScreenImageview with an "imagePath" argument.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.ProductSpeciality;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.FragmentFullScreenImageview;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentProductDetails extends Fragment {
    View rootView;
    Context context;
    ImageView imgProduct;
    TextView tvHeaderText;
    WebView webProductMarathi, webProductEnglish, webProductHindi;
    ImageView ivFragmentHeader;
    /**
     * Filled from the arguments in inIt; imgPath is later rewritten in place to the full image
     * URL.
     */
    String imgPath, productDescription, productDescriptionHindi, productDescriptionMarathi;
    ClassConnectionDetector cd;
    String productId;
    TextView tvEnglish, tvHindi, tvMarathi;
    View viewEnglish, viewMarathi, viewHindi;
    /**
     * Shared by the three tab methods, and each recomputes it before use.
     */
    float fontSize;

    RecyclerView rvProductFeatures;
    RecycleProductSpecialityImagesAdapter recycleProductSpecialityImagesAdapter;
    /**
     * Replaced wholesale by the response's list, which may be a different object or null.
     */
    ArrayList<ProductSpeciality> productSpecialityArrayList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_new_products, container, false);
        inIt();
        return rootView;
    }

    private void inIt() {
        imgProduct = rootView.findViewById(R.id.ivProducts);
        // The Marathi WebView is bound to the id webProductDescription, not a Marathi-named id.
        webProductMarathi = rootView.findViewById(R.id.webProductDescription);
        webProductEnglish = rootView.findViewById(R.id.webProductEnglish);
        webProductHindi = rootView.findViewById(R.id.webProductHindi);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);

        rvProductFeatures = rootView.findViewById(R.id.rvProductFeatures);
        tvEnglish = rootView.findViewById(R.id.tvEnglish);
        viewEnglish = rootView.findViewById(R.id.viewEnglish);
        tvMarathi = rootView.findViewById(R.id.tvMarathi);
        tvHindi = rootView.findViewById(R.id.tvHindi);
        viewMarathi = rootView.findViewById(R.id.viewMarathi);
        viewHindi = rootView.findViewById(R.id.viewHindi);


        cd = new ClassConnectionDetector(getActivity());
        tvHeaderText.setText("Product Details");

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
        // Without arguments every string stays null: the image block is skipped, all tabs take
        // their empty branch, and a null productId is sent with the request.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            imgPath = bundle.getString("productImagePath");
            productDescription = bundle.getString("productDescription");
            productDescriptionMarathi = bundle.getString("productDescriptionMarathi");
            productDescriptionHindi = bundle.getString("productDescriptionHindi");
            productId = bundle.getString("productId");
        }

        // Each tab only redraws its own WebView and labels; switching tabs issues no network call.
        tvEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               performEnglishDataClick();
            }
        });
        tvMarathi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performMarathiDataClick();
            }
        });

        tvHindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performHindiDataClick();
            }
        });

        // The unescaped path gets the "products/" prefix; unlike the grid, spaces are not turned
        // into %20 here.
        if (imgPath != null && !imgPath.isEmpty()) {
            imgPath = ClassGlobal.IMAGE_URL + "products/" + imgPath;
            try {
                Picasso.with(getActivity())
                        .load(imgPath).into(imgProduct, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // A failed load leaves the noimage placeholder; onSuccess needs no work
                        // because no spinner is used for this image.
                        imgProduct.setImageResource(R.mipmap.noimage);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                imgProduct.setImageResource(R.mipmap.noimage);
            }

            // The full-screen listener is attached only when a path exists, so tapping the image
            // does nothing when it has none.
            imgProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes into this fragment's own arguments and hands that same Bundle to the
                    // full-screen fragment, so it also carries the product keys, with imagePath
                    // set to the full URL.
                    bundle.putString("imagePath", imgPath);

                    FragmentFullScreenImageview fragmentFullScreenImageview = new FragmentFullScreenImageview();
                    fragmentFullScreenImageview.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.content_frame, fragmentFullScreenImageview);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }


        // Offline, no dialog appears and no request is made; the speciality strip stays empty with
        // no message.
        if (cd.isConnectingToInternet()) {
            getProductSpecialityImages();
        }

        // Runs last, after the listeners are wired, so the screen opens on the English tab.
        performEnglishDataClick();

    }

    /**
     * Same steps as the Marathi and Hindi methods: underline, WebView visibility and label colours
     * first, then the content, so the tab state changes even when there is no text.
     */
    private void performEnglishDataClick() {
        viewMarathi.setVisibility(View.GONE);
        viewEnglish.setVisibility(View.VISIBLE);
        viewHindi.setVisibility(View.GONE);

        webProductMarathi.setVisibility(View.GONE);
        webProductHindi.setVisibility(View.GONE);
        webProductEnglish.setVisibility(View.VISIBLE);

        WebSettings settings;

        tvEnglish.setTextColor(getActivity().getResources().getColor(R.color.white));
        tvMarathi.setTextColor(getActivity().getResources().getColor(R.color.tabTextColor));
        tvHindi.setTextColor(getActivity().getResources().getColor(R.color.tabTextColor));


        if (productDescription != null && !productDescription.isEmpty()) {
            settings = webProductEnglish.getSettings();
            settings.setJavaScriptEnabled(true);
            // getDimension returns pixels as a float, and the cast truncates, so 15.75 becomes 15.
            fontSize = getResources().getDimension(R.dimen.webview_text_size);
            settings.setDefaultFontSize((int) fontSize);
            // The HTML is passed as base64 with the "base64" encoding so that loadData does not
            // misread characters such as '#' or '%' in the markup. For example, "<p>" (3 bytes)
            // encodes to "PHA+". The bytes are UTF-8, which the mime type names for Marathi and
            // Hindi text.
            byte[] postData = productDescription.getBytes();
            // NO_PADDING drops the trailing '=' signs: "ab" gives "YWI" instead of "YWI=".
            String base64 = Base64.encodeToString(postData, Base64.NO_PADDING);
            if (base64 != null && !productDescription.isEmpty()) {
                webProductEnglish.loadData(base64, "text/html; charset=utf-8", "base64");
            }
        } else {
            // With no text the WebView is given an empty URL instead of HTML, and it stays visible
            // under its tab.
            webProductEnglish.loadUrl("");
        }
    }
    /**
     * Marathi version of the English tab, working on webProductMarathi and
     * productDescriptionMarathi.
     */
    private void performMarathiDataClick() {

        viewEnglish.setVisibility(View.GONE);
        viewHindi.setVisibility(View.GONE);

        viewMarathi.setVisibility(View.VISIBLE);

        webProductEnglish.setVisibility(View.GONE);
        webProductHindi.setVisibility(View.GONE);
        webProductMarathi.setVisibility(View.VISIBLE);
        WebSettings settings;

        tvMarathi.setTextColor(getActivity().getResources().getColor(R.color.white));
        tvEnglish.setTextColor(getActivity().getResources().getColor(R.color.tabTextColor));
        tvHindi.setTextColor(getActivity().getResources().getColor(R.color.tabTextColor));

        if (productDescriptionMarathi != null && !productDescriptionMarathi.isEmpty()) {
            settings = webProductMarathi.getSettings();
            settings.setJavaScriptEnabled(true);
            fontSize = getResources().getDimension(R.dimen.webview_text_size);
            settings.setDefaultFontSize((int) fontSize);
            byte[] postData = productDescriptionMarathi.getBytes();
            String base64 = Base64.encodeToString(postData, Base64.NO_PADDING);
            if (base64 != null && !productDescriptionMarathi.isEmpty()) {
                webProductMarathi.loadData(base64, "text/html; charset=utf-8", "base64");
            }
        } else {
            webProductMarathi.loadUrl("");
        }
    }

    /**
     * Hindi version of the English tab, working on webProductHindi and productDescriptionHindi.
     */
    private void performHindiDataClick() {
        viewEnglish.setVisibility(View.GONE);
        viewMarathi.setVisibility(View.GONE);

        viewHindi.setVisibility(View.VISIBLE);

        webProductEnglish.setVisibility(View.GONE);
        webProductHindi.setVisibility(View.VISIBLE);
        webProductMarathi.setVisibility(View.GONE);
        WebSettings settings;

        tvHindi.setTextColor(getActivity().getResources().getColor(R.color.white));
        tvMarathi.setTextColor(getActivity().getResources().getColor(R.color.tabTextColor));
        tvEnglish.setTextColor(getActivity().getResources().getColor(R.color.tabTextColor));

        if (productDescriptionHindi != null && !productDescriptionHindi.isEmpty()) {
            settings = webProductHindi.getSettings();
            settings.setJavaScriptEnabled(true);
            fontSize = getResources().getDimension(R.dimen.webview_text_size);
            settings.setDefaultFontSize((int) fontSize);
            byte[] postData = productDescriptionHindi.getBytes();
            String base64 = Base64.encodeToString(postData, Base64.NO_PADDING);
            if (base64 != null && !productDescriptionHindi.isEmpty()) {
                webProductHindi.loadData(base64, "text/html; charset=utf-8", "base64");
            }
        } else {
            webProductHindi.loadUrl("");
        }
    }


    /**
     * Posts the product id and, on a good reply, fills rvProductFeatures with a horizontal list of
     * the returned images.
     */
    private void getProductSpecialityImages() {
        // The dialog cannot be cancelled and blocks input. Every path below (response, failure and
        // the outer catch) must dismiss it; a reply that comes after the fragment has left its
        // activity is dropped.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Loading Product Speciality Details..!");
        pd.setCancelable(false);
        pd.show();
        Map<String, String> params = new HashMap<String, String>();
        // productId comes from the arguments and may be null if none were given.
        params.put("productId", productId);
        try {
            // enqueue runs the call asynchronously; Retrofit delivers both callbacks on the main
            // thread, so they may touch views.
            Call<BaseRetroResponse<ArrayList<ProductSpeciality>>> getDetails = MyRetrofit.getRetrofitAPI().getProductSpecialityImages(params);
            getDetails.enqueue(new retrofit2.Callback<BaseRetroResponse<ArrayList<ProductSpeciality>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ProductSpeciality>>> call, Response<BaseRetroResponse<ArrayList<ProductSpeciality>>> response) {
                    if (!isAdded()) return;
                    pd.dismiss();
                    try {
                        // A null body or a false status hides the strip rather than showing an
                        // empty one.
                        if (response.body() != null && response.body().getStatus()) {
                            productSpecialityArrayList = response.body().getResult();
                            // The layout manager and adapter are created on each successful reply,
                            // not in inIt.
                            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                            rvProductFeatures.setLayoutManager(horizontalLayoutManager);
                            recycleProductSpecialityImagesAdapter = new RecycleProductSpecialityImagesAdapter(productSpecialityArrayList);
                            rvProductFeatures.setAdapter(recycleProductSpecialityImagesAdapter);
                            recycleProductSpecialityImagesAdapter.notifyDataSetChanged();
                        } else {
                            rvProductFeatures.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while building the strip shows the generic error message
                        // instead of the exception text.
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ProductSpeciality>>> call, Throwable t) {
                    if (!isAdded()) return;
                    pd.dismiss();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while creating or queuing the call; network errors
            // arrive in onFailure.
            pd.dismiss();
            e.printStackTrace();
            ClassGlobal.showErrorDialog(getActivity(), e.getMessage(), null);
        }
    }

    /**
     * Holder for one speciality image and its spinner, declared at fragment level and used by the
     * adapter below.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressView;
        ImageView ivProfile;

        ViewHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.progressView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
        }
    }

    /**
     * Binds the speciality list into list_item_product_speciality_images cells; each image opens
     * full screen on tap.
     */
    public class RecycleProductSpecialityImagesAdapter extends RecyclerView.Adapter<ViewHolder> {
        ArrayList<ProductSpeciality> productSpecialityArrayList;

        RecycleProductSpecialityImagesAdapter(ArrayList<ProductSpeciality> productSpecialityArrayList) {
            this.productSpecialityArrayList = productSpecialityArrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_product_speciality_images, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            String image = productSpecialityArrayList.get(position).getFld_image();
            if (image != null && !image.isEmpty()) {
                // Built with the "product_speciality/" folder and no space escaping.
                image = ClassGlobal.IMAGE_URL + "product_speciality/" + image;
                try {
                    holder.ivProfile.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity())
                            .load(image)
                            .into(holder.ivProfile,
                                    new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            holder.progressView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            holder.progressView.setVisibility(View.GONE);
                                            // Failed loads show ic_no_profile, the same
                                            // placeholder used for empty paths and for exceptions.
                                            holder.ivProfile.setImageResource(R.drawable.ic_no_profile);
                                        }
                                    });
                } catch (Exception e) {
                    holder.progressView.setVisibility(View.GONE);
                    holder.ivProfile.setImageResource(R.drawable.ic_no_profile);
                    e.printStackTrace();
                }
            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.ivProfile.setImageResource(R.drawable.ic_no_profile);
            }

            // Holds the full URL when there is an image; otherwise the raw null or empty value is
            // what the full-screen fragment receives.
            final String finalImagePath = image;
            holder.ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imagePath", finalImagePath);

                    FragmentFullScreenImageview fragmentFullScreenImageview = new FragmentFullScreenImageview();
                    fragmentFullScreenImageview.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.content_frame, fragmentFullScreenImageview);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns zero when the reply's result was null, so a null list never reaches
            // onBindViewHolder.
            return productSpecialityArrayList != null ? productSpecialityArrayList.size() : 0;
        }
    }
}
