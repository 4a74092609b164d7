package com.ralvero.galaxyagro.making.Activity;

import android.content.Intent;

/**
 * ActCamera asking the camera app for the front camera. The extras are hints that camera apps
 * may ignore.
 */
public class ActFrontCamera extends ActCamera {

    @Override
    protected void putCameraFacing(Intent intent) {
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
    }
}
