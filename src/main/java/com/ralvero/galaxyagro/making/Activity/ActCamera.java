package com.ralvero.galaxyagro.making.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvero.galaxyagro.utils.CameraUtils;

import java.io.File;
import java.io.IOException;

import id.zelory.compressor.Compressor;

/**
 * Takes the punch selfie with the system camera (back camera). Started by ActHome with a plain
 * Intent, so the result goes straight into ActHome's statics: the compressed file path, the
 * preview in the selfie dialog and isSelfieTaken. Without a photo nothing is changed.
 */
public class ActCamera extends AppCompatActivity {

    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated while the camera is open, the result still comes back here.
        if (savedInstanceState != null) {
            imageFile = new File(savedInstanceState.getString("imageFile"));
        } else {
            captureImage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null)
            outState.putString("imageFile", imageFile.getAbsolutePath());
    }

    /**
     * Which camera the camera app should open.
     */
    protected void putCameraFacing(Intent intent) {
        intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
    }

    private void captureImage() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageFile = CameraUtils.getOutputMediaFile(this, CameraUtils.MEDIA_TYPE_IMAGE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUtils.getOutputMediaFileUri(this, imageFile));
            putCameraFacing(intent);
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        } catch (Exception e) {
            // No file or no camera app: back to the selfie dialog.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && imageFile != null) {
            // Compressed as ActHome.onActivityResult does for its own capture.
            try {
                File file = new Compressor(this).compressToFile(imageFile);
                Bitmap selectedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                ActHome.ivSelfieImage.setVisibility(View.VISIBLE);
                ActHome.ivSelfieImage.setImageBitmap(selectedBitmap);
                CameraUtils.refreshGallery(this, imageFile.getAbsolutePath());
                ActHome.imageStoragePath = file.getAbsolutePath();
                ActHome.isSelfieTaken = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
