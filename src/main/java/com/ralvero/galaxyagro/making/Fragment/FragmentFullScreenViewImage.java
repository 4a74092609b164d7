/*
 * Shows a single server image filling the fragment, with a close button that pops the back stack.
 * onCreateView reads the "imagePath" argument and, if it is non-empty, loads it with Picasso.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one server image over the whole content frame. The argument "imagePath" is relative to
 * ClassGlobal.IMAGE_URL, e.g. "products/urea.jpg".
 */
public class FragmentFullScreenViewImage extends Fragment {

    View rootView;
    ImageView ivFullImage, ivClose;
    String imagePath;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, which is
     * why the path travels in the arguments.
     */
    public FragmentFullScreenViewImage() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_full_screen_image, container, false);
        ivFullImage = rootView.findViewById(R.id.ivFullImage);
        ivClose = rootView.findViewById(R.id.ivClose);

        // With no arguments, or a null or empty path, nothing is loaded and the image view keeps
        // its layout content.
        if (getArguments() != null) {
            imagePath = getArguments().getString("imagePath");
        }
        if (imagePath != null && !imagePath.isEmpty()) {
            Picasso.with(getActivity()).load(ClassGlobal.IMAGE_URL + imagePath).into(ivFullImage);
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close pops the top back-stack entry, so this removes the fragment only if it was
                // added with addToBackStack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return rootView;
    }
}
