/*
 * Loads the list of gallery image names from the server and shows them as a three-column grid of
 * thumbnails. onCreateView binds the header and the grid and, when online, calls getGalleryImages.
 * Its callback stores the result in galleryArrayList and attaches a GalleryAdapter that reads that
 * field. Each cell builds its URL from IMAGE_URL, "gallery/" and the file name, loads it with
 * Picasso while a spinner shows, and on tap adds FragmentFullScreenImageview over content_frame
 * with that URL.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.ralvero.galaxyagro.model.GalleryImage;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.FragmentFullScreenImageview;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Grid of the organisation's images from the gallery folder; an image opens full screen.
 */
public class FragmentGallery extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    ClassConnectionDetector cd;
    /**
     * Replaced by the server's list on success; the adapter reads this field for both the item
     * count and each row.
     */
    ArrayList<GalleryImage> galleryArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid reuses the category layout and its rv_category list.
        rootView = inflater.inflate(R.layout.xml_category_crop, container, false);
        recyclerView = rootView.findViewById(R.id.rv_category);
        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Gallery");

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

        cd = new ClassConnectionDetector(getActivity());
        if (cd.isConnectingToInternet())
            getGalleryImages();
        else
            Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();
        return rootView;
    }

    private void getGalleryImages() {
        // The progress dialog stays until one of the two callbacks dismisses it.
        final ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), "Wait while loading..!!");
        // The Retrofit callback is written with its full name because the imported Callback here
        // is Picasso's interface.
        MyRetrofit.getRetrofitAPI().getGalleryImages()
                .enqueue(new retrofit2.Callback<BaseRetroResponse<ArrayList<GalleryImage>>>() {
                    @Override
                    public void onResponse(Call<BaseRetroResponse<ArrayList<GalleryImage>>> call, Response<BaseRetroResponse<ArrayList<GalleryImage>>> response) {
                        dialog.dismiss();
                        // On a true status, the list, a new three-column layout manager and a new
                        // adapter replace any earlier ones.
                        if (response.body() != null && response.body().getStatus()) {
                            galleryArrayList = response.body().getResult();
                            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                            recyclerView.setAdapter(new GalleryAdapter());
                        } else {
                            // "No Images Found" is shown only when there is no body; otherwise the
                            // server's message is shown as sent.
                            ClassGlobal.showWarningDialog(getActivity(), response.body() != null ? response.body().getMessage() : "No Images Found..!", null);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRetroResponse<ArrayList<GalleryImage>>> call, Throwable t) {
                        dialog.dismiss();
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                    }
                });
    }

    /**
     * Holds the spinner and the image of one grid cell.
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

    private class GalleryAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_product_speciality_images, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // A file name "a.jpg" gives IMAGE_URL + "gallery/a.jpg"; the tap passes on this full
            // URL, not the bare name.
            final String imagePath = ClassGlobal.IMAGE_URL + "gallery/" + galleryArrayList.get(position).getFld_image();
            // The spinner is shown again at each bind because a recycled cell may still have it
            // hidden from an earlier image.
            holder.progressView.setVisibility(View.VISIBLE);
            Picasso.with(getActivity())
                    .load(imagePath)
                    .into(holder.ivProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.progressView.setVisibility(View.GONE);
                            // On a load error the noimage placeholder replaces whatever the
                            // recycled cell was showing.
                            holder.ivProfile.setImageResource(R.mipmap.noimage);
                        }
                    });

            // The listener is set on every bind so that a recycled cell opens its current image,
            // captured in imagePath.
            holder.ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imagePath", imagePath);

                    FragmentFullScreenImageview fragmentFullScreenImageview = new FragmentFullScreenImageview();
                    fragmentFullScreenImageview.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Using add rather than replace keeps the grid underneath the viewer; with
                    // addToBackStack, Back removes the viewer and shows the grid again.
                    fragmentTransaction.add(R.id.content_frame, fragmentFullScreenImageview);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return galleryArrayList.size();
        }
    }
}
