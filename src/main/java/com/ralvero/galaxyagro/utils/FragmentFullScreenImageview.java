package com.ralvero.galaxyagro.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ralvero.galaxyagro.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one image over the whole content frame. Callers add it on top of their screen with the
 * argument "imagePath" holding the full image URL, and put it on the back stack.
 */
public class FragmentFullScreenImageview extends Fragment {

    View rootView;
    ImageView ivFullImage, ivClose;
    String imagePath;

    public FragmentFullScreenImageview() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_full_screen_image, container, false);
        ivFullImage = rootView.findViewById(R.id.ivFullImage);
        ivClose = rootView.findViewById(R.id.ivClose);

        if (getArguments() != null) {
            imagePath = getArguments().getString("imagePath");
        }
        // Picasso refuses an empty path, so a missing image leaves the view blank.
        if (imagePath != null && !imagePath.isEmpty()) {
            Picasso.with(getActivity()).load(imagePath).into(ivFullImage);
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return rootView;
    }
}
