/*
 * Static helpers and process-wide mutable fields used across screens. The helpers cover modal
 * dialogs that run a callback on OK, a progress dialog the caller must close, keyboard hiding,
 * reverse geocoding to one address string, finding a field's TextInputLayout, two kinds of decimal
 * rounding, and Base64 encoding of a file. No method here reads the static fields; any caller may
 * read or overwrite them at any time.
 */
package com.ralvero.galaxyagro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.util.Base64;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

/**
 * Values and helpers shared by every screen. Base_Url and IMAGE_URL are set by App at start from
 * R.string.server_url.
 */
public class ClassGlobal {

    public static String Base_Url = "";
    public static String IMAGE_URL = "";

    // Actions of the location-fix broadcasts (double extras "latitude" and "longitude").
    public static final String BROADCAST_NAME = "com.ralvero.galaxyagro.LOCATION_UPDATE";
    public static final String BROADCAST_NAME_FRAGMENT = "com.ralvero.galaxyagro.LOCATION_UPDATE_FRAGMENT";

    // File name of the last saved signature, "" when none.
    public static String SIGNATURE_IMAGE_NAME = "";
    public static boolean isOneCategory = false;

    /**
     * The three public variants differ only in title and system icon; all go through showDialog,
     * so a change to button or cancel behaviour belongs there.
     */
    public static void showSuccessDialog(Context context, String message, View.OnClickListener onClickListener) {
        showDialog(context, "Success", android.R.drawable.ic_dialog_info, message, onClickListener);
    }

    public static void showWarningDialog(Context context, String message, View.OnClickListener onClickListener) {
        showDialog(context, "Warning", android.R.drawable.ic_dialog_alert, message, onClickListener);
    }

    public static void showErrorDialog(Context context, String message, View.OnClickListener onClickListener) {
        showDialog(context, "Error", android.R.drawable.ic_delete, message, onClickListener);
    }

    /**
     * OK is the only way out of the dialog, so the listener (when given) always runs. It gets the
     * OK button as its view.
     */
    private static void showDialog(Context context, String title, int icon, String message, final View.OnClickListener onClickListener) {
        // The context must be able to host a window, such as an Activity; the dialog is shown at
        // once, and no reference to it is returned.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(icon)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the listener runs, so a listener that opens
                        // another dialog does not find this one still on screen.
                        dialog.dismiss();
                        if (onClickListener != null) {
                            onClickListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                })
                .show();
    }

    /**
     * The user cannot cancel this dialog, so the caller must keep the returned reference and call
     * dismiss() itself, or it stays up.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Built but not shown: the caller calls show(). The OK button has a null listener, so it only
     * closes the dialog.
     */
    public static AlertDialog getAlertDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // A detached View has a null window token; this fallback only keeps view non-null for
            // the call below.
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Address lines of the point joined with ", ". Returns "" when the Geocoder finds nothing or
     * fails, never null.
     */
    public static String getGeoAddress(Context context, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Geocoder.getFromLocation blocks the calling thread during the lookup, and it throws
            // IOException when the service is unavailable; the catch below turns that into "".
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder strAddress = new StringBuilder();
                // getMaxAddressLineIndex is the last index, not a count, hence <=; it is -1 for an
                // address with no lines, so the loop is skipped and "" is returned.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        strAddress.append(", ");
                    }
                    strAddress.append(address.getAddressLine(i));
                }
                return strAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The TextInputLayout around the field (a TextInputEditText sits in a FrameLayout inside it).
     */
    public static TextInputLayout getTextInputLayout(EditText editText) {
        ViewParent parent = editText.getParent();
        // Returns null when no ancestor is a TextInputLayout, since the loop ends on a null parent
        // and casting null is allowed.
        while (parent != null && !(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }
        return (TextInputLayout) parent;
    }

    /**
     * Works on the binary double: round(2.675, 2) gives 2.67, because 2.675 * 100 is just under
     * 267.5 before Math.round. Halves round toward positive infinity, so round(-2.5, 0) is -2.0.
     */
    public static double round(double value, int places) {
        double factor = Math.pow(10, places);
        return Math.round(value * factor) / factor;
    }

    /**
     * Rounds the decimal text of the value, so 2.675 gives 2.68.
     */
    public static double roundFromString(double value, int places) {
        // String.valueOf gives the shortest decimal text, here "2.675", so HALF_UP sees an exact
        // half. Halves round away from zero (-2.675 gives -2.68). NaN or infinite values throw
        // NumberFormatException, because their text is not a decimal number.
        return new BigDecimal(String.valueOf(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The file's bytes as Base64 text, "" when the file cannot be read.
     */
    public static String getBase64FromImgPath(String path) {
        try {
            File file = new File(path);
            // A missing file has length 0; the FileInputStream constructor then throws
            // FileNotFoundException, which ends in "".
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream inputStream = new FileInputStream(file);
            int read = 0;
            // A single read may return fewer bytes than asked for, so reads repeat until the
            // buffer is full.
            while (read < bytes.length) {
                int count = inputStream.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    // If the file ends before the length measured above, the loop stops, and the
                    // unfilled tail of the array stays zero bytes and is encoded with the rest.
                    break;
                }
                read += count;
            }
            inputStream.close();
            // NO_WRAP leaves out line breaks, so the result is one continuous string.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
