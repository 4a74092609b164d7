/*
 * Fetches the signed-in user's collection target figures from the server once, when the view is
 * built, and writes them into four text views. onCreateView binds the views, reads the user id
 * from shared preferences and, if a connection is reported, calls getTargetAchievement. That
 * method shows a blocking progress dialog and posts the user id. Its Retrofit callback either
 * fills the four views or shows a warning or error dialog. Nothing is kept between calls except
 * the bound views and the user id.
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

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.CollectionWiseTargetAchievement;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyRetrofit;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the user's collection target, the amount collected against it, what is still pending and
 * the achieved percentage, all as the server works them out.
 */
public class FragmentCollectionTargetAchievement extends Fragment {

    View rootview;
    ImageView ivFragmentHeader;
    TextView tvHeaderText, tvAssignedTarget, tvTotalCollection, tvPendingTarget, tvPercentage;
    String userId;
    private ClassConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_collection_target_achievement, container, false);
        tvAssignedTarget = rootview.findViewById(R.id.tvAssignedTarget);
        tvTotalCollection = rootview.findViewById(R.id.tvTotalCollection);
        tvPendingTarget = rootview.findViewById(R.id.tvPendingTarget);
        tvPercentage = rootview.findViewById(R.id.tvPercentage);
        cd = new ClassConnectionDetector(getActivity());
        // The id comes from the "galaxy_agro" preferences; if none was saved, the default "" is
        // posted as userId and the server's reply decides what is shown.
        userId = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getString("user_id", "");

        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Collection Target Achievement");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is reached through the static field ActHome.drawer, so that field
                // must be set before the header image is tapped.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT))
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                else
                    ActHome.drawer.openDrawer(Gravity.LEFT);
            }
        });

        // Without a connection only a toast is shown, the four values keep whatever the layout
        // gives them, and nothing retries later.
        if (cd.isConnectingToInternet())
            getTargetAchievement();
        else
            Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();
        return rootview;
    }

    public void getTargetAchievement() {
        // The user cannot cancel the dialog, so it stays up until one of the two callbacks
        // dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        MyRetrofit.getRetrofitAPI().getCollectionTargetAchievement(hashMap).enqueue(new Callback<BaseRetroResponse<CollectionWiseTargetAchievement>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<CollectionWiseTargetAchievement>> call, Response<BaseRetroResponse<CollectionWiseTargetAchievement>> response) {
                dialog.dismiss();
                // Retrofit gives a null body for non-2xx replies, so this branch needs a body, a
                // true status and a result; anything else falls to the warning dialog.
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    CollectionWiseTargetAchievement target = response.body().getResult();
                    // Each figure passes through ClassGlobal.round with 2 as its second argument
                    // before it is shown; the pending amount and the percentage are taken as sent,
                    // not computed here.
                    tvAssignedTarget.setText(String.valueOf(ClassGlobal.round(target.getAssignedCollectionTarget(), 2)));
                    tvTotalCollection.setText(String.valueOf(ClassGlobal.round(target.getTotalCollection(), 2)));
                    tvPendingTarget.setText(String.valueOf(ClassGlobal.round(target.getPendingTarget(), 2)));
                    tvPercentage.setText(ClassGlobal.round(target.getPercentage(), 2) + " %");
                } else {
                    // The server's message is used only when it is present and non-empty;
                    // otherwise a generic text is shown.
                    String message = response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty() ? response.body().getMessage() : "Something Went Wrong..!";
                    ClassGlobal.showWarningDialog(getActivity(), message, null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<CollectionWiseTargetAchievement>> call, Throwable t) {
                dialog.dismiss();
                // Network errors and replies that cannot be parsed both end here and show the
                // shared error string, not the exception.
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        });
    }
}
