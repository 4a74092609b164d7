/*
 * Lets the user draw a signature with a finger and stores it as an image for the screen that
 * opened this one. The SignaturePad view is built in code and placed in the layout's frame. Clear
 * and Save act on it, and Save refuses to go on until a stroke has moved. saveSignature writes the
 * pad's bitmap, records the name, notifies the caller and pops the back stack in that order, so
 * the caller already sees the new name when its callback runs.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.utils.FragmentCalback;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Signature pad, added on top of the order and stock screens. Save writes the signature as a PNG
 * to getExternalFilesDir(DIRECTORY_PICTURES)/GalaxyAgro/, puts the file name in
 * ClassGlobal.SIGNATURE_IMAGE_NAME (the callers load the file from there and send the name),
 * tells the caller through its FragmentCalback and closes.
 */
public class FragmentSignature extends Fragment {

    View rootView;
    FrameLayout flSignaturePad;
    Button btnClear, btnSave, btnClose;
    SignaturePad signaturePad;
    /**
     * Set by the opener before this screen shows; when null, Save still writes the file and the
     * name, but no one is notified.
     */
    FragmentCalback fragmentCalback;

    public FragmentSignature() {

    }

    public void setFragmentCalback(FragmentCalback fragmentCalback) {
        this.fragmentCalback = fragmentCalback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_signature, container, false);
        flSignaturePad = rootView.findViewById(R.id.flSignaturePad);
        btnClear = rootView.findViewById(R.id.btnClear);
        btnSave = rootView.findViewById(R.id.btnSave);
        btnClose = rootView.findViewById(R.id.btnClose);

        signaturePad = new SignaturePad(getActivity());
        flSignaturePad.addView(signaturePad, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signaturePad.clear();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSigned turns true only on a finger move, so a single tap that leaves a dot
                // still counts as unsigned.
                if (!signaturePad.isSigned) {
                    Toast.makeText(getActivity(), "Please add digital signature..!", Toast.LENGTH_SHORT).show();
                    return;
                }
                saveSignature();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing pops without touching SIGNATURE_IMAGE_NAME, so whatever name it held
                // stays.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return rootView;
    }

    private void saveSignature() {
        try {
            File dir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "GalaxyAgro");
            dir.mkdirs();
            // The millisecond timestamp keeps each save's file name distinct from earlier ones.
            String imageName = "signature_" + System.currentTimeMillis() + ".png";
            FileOutputStream out = new FileOutputStream(new File(dir, imageName));
            // PNG is lossless, so the quality value 100 has no effect; the file is the whole
            // view-sized bitmap, white background included.
            signaturePad.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            ClassGlobal.SIGNATURE_IMAGE_NAME = imageName;
            if (fragmentCalback != null)
                fragmentCalback.sendMessageToParent(true);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unable to save signature..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the finger path in black on a white bitmap the size of the view.
     */
    static class SignaturePad extends View {
        Bitmap bitmap;
        Canvas canvas;
        Path path = new Path();
        Paint paint = new Paint();
        boolean isSigned = false;

        public SignaturePad(Context context) {
            super(context);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Bitmap.createBitmap throws for a zero width or height, so empty sizes are skipped
            // and the earlier bitmap is kept.
            if (w <= 0 || h <= 0) return;
            // A size change replaces the bitmap with a blank white one, dropping earlier strokes,
            // and so also resets isSigned.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            isSigned = false;
        }

        @Override
        protected void onDraw(Canvas c) {
            super.onDraw(c);
            if (bitmap != null)
                c.drawBitmap(bitmap, 0, 0, null);
            // The stroke in progress is drawn live over the bitmap until the finger lifts.
            c.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    isSigned = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // On lift the finished stroke is stamped onto the bitmap and the path cleared,
                    // so the bitmap that Save writes holds every completed stroke.
                    path.lineTo(x, y);
                    if (canvas != null)
                        canvas.drawPath(path, paint);
                    path.reset();
                    break;
            }
            invalidate();
            // Returning true claims the gesture, so the following move and up events come here.
            return true;
        }

        void clear() {
            if (bitmap != null)
                bitmap.eraseColor(Color.WHITE);
            path.reset();
            isSigned = false;
            invalidate();
        }
    }
}
