/*
 * Shows farmer testimonials fetched from the server as a scrolling list. onCreateView inflates the
 * layout and creates the connectivity checker, then init makes the header button toggle the home
 * drawer and starts the request only when a connection is reported. The success callback stores
 * the list and attaches a new adapter. The adapter fills each row's text and switches the row
 * between an image panel and a video panel. The image panel loads with Picasso and opens full
 * screen on tap, and the video panel shows a YouTube thumbnail and a play button. extractYoutubeId
 * supplies the id for both the thumbnail and the play link.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.Testimonial;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.FragmentFullScreenImageview;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentTestimonial extends Fragment {

    /**
     * The inflated layout from onCreateView; init looks up every child view from it, so it must be
     * assigned before init runs.
     */
    View rootView;

    /**
     * Assigned only from a successful response and handed to the adapter, which keeps a reference
     * to this same list rather than a copy.
     */
    ArrayList<Testimonial> testimonialArrayList;

    /**
     * Created in onCreateView before init, because init asks it whether to start the request.
     */
    ClassConnectionDetector cd;

    RecyclerView recyclerView;
    RecycleTestimonialAdapter recycleTestimonialAdapter;

    ImageView ivFragmentHeader;
    TextView tvHeaderText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.xml_farmer_testimonial, container, false);

        cd = new ClassConnectionDetector(getActivity());

        init();
        return rootView;
    }

    private void init() {

        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Testimonial");

        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ActHome.drawer is a static field shared with the host activity; a tap closes the
                // left drawer when it is open and opens it otherwise.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT))
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                else
                    ActHome.drawer.openDrawer(Gravity.LEFT);
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerView);

        // With no connection nothing is requested and the RecyclerView never gets an adapter, so
        // the list stays empty.
        if (cd.isConnectingToInternet()){
            getTestimonialList();
        }
    }


    /**
     * Looks up a row's views once per inflated item so that each later bind reuses them; the row
     * holds both the image panel and the video panel, and binding shows one of them.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFarmerName, tvFarmerAddress, tvDescription, tvDate;
        ImageView ivProfile, ivThumbnail, ivPlayVideo;
        ProgressBar progressView;

        RelativeLayout rlImageView;
        LinearLayout llVideoView;

        ViewHolder(View itemView) {
            super(itemView);
            tvFarmerName = itemView.findViewById(R.id.tvFarmerName);
            tvFarmerAddress = itemView.findViewById(R.id.tvFarmerAddress);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            progressView = itemView.findViewById(R.id.progressView);
            ivProfile = itemView.findViewById(R.id.ivProfile);

            llVideoView = itemView.findViewById(R.id.llVideoView);
            rlImageView = itemView.findViewById(R.id.rlImageView);
            ivThumbnail = itemView.findViewById(R.id.ivThumbnail);
            ivPlayVideo = itemView.findViewById(R.id.ivPlayVideo);
            tvDate= itemView.findViewById(R.id.tvDate);
        }
    }

    /**
     * Binds each Testimonial in the list it was given to one row inflated from
     * list_item_farmer_testimonial.
     */
    public class RecycleTestimonialAdapter extends RecyclerView.Adapter<ViewHolder> {

        ArrayList<Testimonial> testimonialArrayList;

        RecycleTestimonialAdapter(ArrayList<Testimonial> testimonialArrayList) {
            this.testimonialArrayList = testimonialArrayList;
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_farmer_testimonial, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            final Testimonial testimonial = testimonialArrayList.get(position);
            holder.tvFarmerName.setText(testimonial.getFld_farmer_name());
            holder.tvFarmerAddress.setText(testimonial.getFld_farmer_address());
            holder.tvDescription.setText(testimonial.getFld_testimonial_desc());
            holder.tvDate.setText(testimonial.getFld_created_date());


            // A null or empty type skips both branches, as does any value other than exactly
            // "Image" or "Video" (the equals check is case-sensitive), so such rows get only the
            // four text fields.
            if (testimonial.getFld_type() != null && !testimonial.getFld_type().isEmpty()) {
                if (testimonial.getFld_type().equals("Image")) {

                    holder.rlImageView.setVisibility(View.VISIBLE);
                    holder.llVideoView.setVisibility(View.GONE);

                    String imagePath = testimonial.getFld_testimonial_img();

                    if (imagePath != null && !imagePath.isEmpty()) {
                        // A stored name such as a.jpg becomes ClassGlobal.IMAGE_URL +
                        // "testimonial/a.jpg"; only a non-empty name is prefixed.
                        imagePath = ClassGlobal.IMAGE_URL + "testimonial/" + imagePath;

                        try {

                            holder.ivProfile.setVisibility(View.VISIBLE);

                            // Picasso loads the image asynchronously; the spinner is hidden on
                            // success, on a load error (which also shows the placeholder) and in
                            // the catch below if the request cannot be built.
                            Picasso.with(getActivity())
                                    .load(imagePath)
                                    .into(holder.ivProfile, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            holder.progressView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            holder.progressView.setVisibility(View.GONE);
                                            holder.ivProfile.setImageResource(R.drawable.ic_no_profile);
                                        }
                                    });

                        } catch (Exception e) {
                            holder.progressView.setVisibility(View.GONE);
                            holder.ivProfile.setImageResource(R.drawable.ic_no_profile);
                            e.printStackTrace();
                        }
                    } else {
                        // Without an image name the placeholder is shown at once and the spinner
                        // is hidden.
                        holder.progressView.setVisibility(View.GONE);
                        holder.ivProfile.setImageResource(R.drawable.ic_no_profile);
                    }

                    // Copied into a final local so the click listener can capture it; it holds the
                    // full URL when a name existed, otherwise the raw null or empty value.
                    final String finalImagePath = imagePath;
                    holder.ivProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            {

                                Bundle bundle = new Bundle();
                                bundle.putString("imagePath", finalImagePath);

                                FragmentFullScreenImageview fragmentFullScreenImageview = new FragmentFullScreenImageview();
                                fragmentFullScreenImageview.setArguments(bundle);

                                FragmentManager localFragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
                                // add rather than replace keeps this fragment underneath, and
                                // addToBackStack lets Back remove the full-screen view and return
                                // here.
                                localFragmentTransaction.add(R.id.content_frame, fragmentFullScreenImageview);
                                localFragmentTransaction.addToBackStack(null);
                                localFragmentTransaction.commit();

                            }
                        }
                    });
                } else if (testimonial.getFld_type().equals("Video")) {

                    holder.rlImageView.setVisibility(View.GONE);
                    holder.llVideoView.setVisibility(View.VISIBLE);

                    String videoUrl = testimonial.getFld_link_for_video();

                    try {
                        // The thumbnail is the 0.jpg image for the extracted id on the YouTube
                        // image host; any exception thrown while parsing the link falls to the
                        // catch.
                        String youtubeUrl = "http://img.youtube.com/vi/" + extractYoutubeId(videoUrl) + "/0.jpg";
                        Picasso.with(getActivity()).load(youtubeUrl).into(holder.ivThumbnail);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // no thumbnail rather than the one of the item this holder showed before
                        Picasso.with(getActivity()).cancelRequest(holder.ivThumbnail);
                        holder.ivThumbnail.setImageDrawable(null);
                    }

                    // The link is read and parsed again on each tap; the listener does not reuse
                    // the id computed for the thumbnail.
                    holder.ivPlayVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                String link = testimonial.getFld_link_for_video();
                                String videoId = extractYoutubeId(link);

                                // First tries a text/plain VIEW intent limited to the
                                // com.youtube.android package, with the short link as EXTRA_TEXT;
                                // if no activity matches, the fallback opens the short link with a
                                // plain VIEW intent.
                                Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
                                sharingIntent.setType("text/plain");
                                sharingIntent.setPackage("com.youtube.android");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://youtu.be/" + videoId);

                                try {
                                    startActivity(sharingIntent);
                                } catch (ActivityNotFoundException ex) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/" + videoId)));
                                }
                            } catch (Exception e) {
                                // Reached when the id cannot be extracted or when starting the
                                // fallback intent also throws.
                                Toast.makeText(getActivity(), " Unable To Open Link.....!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }
        }


        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return testimonialArrayList != null ? testimonialArrayList.size() : 0;
        }
    }


    /**
     * Returns the value of the last v query parameter. For example, the query v=abc123&t=10 splits
     * into v=abc123 and t=10 and yields abc123, and a later v=xyz would replace it. Links without
     * a v parameter use the path rule below, and text that is not a URL throws
     * MalformedURLException.
     */
    public String extractYoutubeId(String url) throws MalformedURLException {

        URL parsedUrl = new URL(url);
        String query = parsedUrl.getQuery();
        // A link without a query gives an empty parameter array, so split is never called on null.
        String[] param = query != null ? query.split("&") : new String[0];
        String id = null;
        for (String row : param) {
            String[] keyValue = row.split("=");
            if (keyValue[0].equals("v")) {
                id = keyValue[1];
            }
        }

        // A link with no "v" parameter, such as https://youtu.be/<id>, has the id as its last
        // path segment.
        return id != null ? id : parsedUrl.getPath().substring(parsedUrl.getPath().lastIndexOf('/') + 1);
    }


    /**
     * Shows a progress dialog that cannot be cancelled, then enqueues the testimonial call; every
     * outcome below dismisses the dialog first.
     */
    private void getTestimonialList() {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Testimonial Details..!");
        dialog.setCancelable(false);
        dialog.show();

        try {
            MyRetrofit.getRetrofitAPI().getFarmerTestimonial()
                    .enqueue(new Callback<BaseRetroResponse<ArrayList<Testimonial>>>() {
                        @Override
                        public void onResponse(Call<BaseRetroResponse<ArrayList<Testimonial>>> call, Response<BaseRetroResponse<ArrayList<Testimonial>>> response) {
                            dialog.dismiss();
                            try {
                                String errorMsg = "";
                                // The result is shown only when the body exists and its status
                                // flag is true.
                                if (response.body() != null && response.body().getStatus()) {

                                    testimonialArrayList = response.body().getResult();

                                    // A new layout manager and adapter are built on each
                                    // successful load; RecyclerView lays out no rows without a
                                    // layout manager.
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    recycleTestimonialAdapter = new RecycleTestimonialAdapter(testimonialArrayList);
                                    recyclerView.setAdapter(recycleTestimonialAdapter);
                                    recycleTestimonialAdapter.notifyDataSetChanged();

                                } else {
                                    // Shows the server's message when it has one and the fixed
                                    // fallback text otherwise; a null body makes the getMessage
                                    // call throw, so the catch below shows the generic error
                                    // string.
                                    if (response.body().getMessage() != null && !response.body().getMessage().isEmpty())
                                        errorMsg = response.body().getMessage();
                                    else
                                        errorMsg = "Something Went Wrong..!";

                                    ClassGlobal.showErrorDialog(getActivity(), errorMsg, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseRetroResponse<ArrayList<Testimonial>>> call, Throwable t) {
                            dialog.dismiss();
                            // A network or conversion failure shows the generic error string
                            // resource.
                            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown while building or enqueueing the call and shows the
            // exception's own message.
            dialog.dismiss();
            e.printStackTrace();
            ClassGlobal.showErrorDialog(getActivity(), e.getMessage(), null);
        }
    }

}
