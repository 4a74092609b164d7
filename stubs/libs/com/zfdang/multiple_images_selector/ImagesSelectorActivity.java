// Stand-in for the unserved library multiple-images-selector (com.zfdang.multiple_images_selector): a
// grid of the device's images (MediaStore and the app's own Pictures folder) to tick, with an optional
// camera button. It reads the extras "selector_max_image_number", "selector_min_image_size" (bytes),
// "selector_show_camera" and "selector_initial_selected_list", and returns the ticked file paths as the
// String ArrayList extra "selector_results" with RESULT_OK.
package com.zfdang.multiple_images_selector;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ImagesSelectorActivity extends AppCompatActivity {

    private static final String EXTRA_MAX_NUMBER = "selector_max_image_number";
    private static final String EXTRA_MIN_SIZE = "selector_min_image_size";
    private static final String EXTRA_SHOW_CAMERA = "selector_show_camera";
    private static final String EXTRA_INITIAL_SELECTED = "selector_initial_selected_list";
    private static final String EXTRA_RESULTS = "selector_results";

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_READ_PERMISSION = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;
    private static final int COLUMNS = 3;

    private int maxNumber;
    private long minSize;
    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private File cameraFile;

    private Button btnDone;
    private TextView tvEmpty;
    private RecyclerView.Adapter<ImageHolder> adapter;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxNumber = getIntent().getIntExtra(EXTRA_MAX_NUMBER, 9);
        minSize = getIntent().getIntExtra(EXTRA_MIN_SIZE, 0);
        boolean showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        ArrayList<String> initial = getIntent().getStringArrayListExtra(EXTRA_INITIAL_SELECTED);
        if (initial != null) {
            selected.addAll(initial);
        }

        int padding = dp(8);
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        TextView tvTitle = new TextView(this);
        tvTitle.setText("Select images");
        tvTitle.setTextSize(18);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (showCamera) {
            Button btnCamera = new Button(this);
            btnCamera.setText("Camera");
            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCamera();
                }
            });
            bar.addView(btnCamera);
        }
        btnDone = new Button(this);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULTS, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        bar.addView(btnDone);
        root.addView(bar);

        tvEmpty = new TextView(this);
        tvEmpty.setText("No images found");
        tvEmpty.setGravity(Gravity.CENTER);
        tvEmpty.setPadding(padding, padding, padding, padding);
        root.addView(tvEmpty);

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        adapter = new ImagesAdapter();
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        loadImages();
        String readPermission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, readPermission) != PackageManager.PERMISSION_GRANTED) {
            // The app's own pictures are listed already; the others follow once reading is allowed.
            ActivityCompat.requestPermissions(this, new String[]{readPermission}, REQUEST_READ_PERMISSION);
        }
    }

    /** Lists the app's own pictures (newest first), then MediaStore's images (newest first), no smaller than minSize. */
    private void loadImages() {
        images.clear();
        HashSet<String> seen = new HashSet<>();
        ArrayList<File> ownFiles = new ArrayList<>();
        collectImageFiles(getExternalFilesDir(Environment.DIRECTORY_PICTURES), ownFiles);
        Collections.sort(ownFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : ownFiles) {
            if (file.length() >= minSize && seen.add(file.getAbsolutePath())) {
                images.add(file.getAbsolutePath());
            }
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && cursor.getLong(1) >= minSize && seen.add(path)) {
                    images.add(path);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Earlier picks that are not listed (e.g. not readable any more through MediaStore) stay visible.
        for (int i = selected.size() - 1; i >= 0; i--) {
            String path = selected.get(i);
            if (!seen.contains(path)) {
                if (new File(path).exists()) {
                    images.add(0, path);
                    seen.add(path);
                } else {
                    selected.remove(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateViews();
    }

    private void collectImageFiles(File dir, List<File> out) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectImageFiles(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                out.add(file);
            }
        }
    }

    private void updateViews() {
        btnDone.setText("Done (" + selected.size() + "/" + maxNumber + ")");
        tvEmpty.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxNumber) {
            selected.add(path);
        } else if (maxNumber == 1) {
            selected.clear();
            selected.add(path);
        } else {
            Toast.makeText(this, "You can select up to " + maxNumber + " images", Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.notifyDataSetChanged();
        updateViews();
    }

    private void openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            Toast.makeText(this, "Storage is not available", Toast.LENGTH_SHORT).show();
            return;
        }
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
                images.remove(cameraFile.getAbsolutePath());
                images.add(0, cameraFile.getAbsolutePath());
                toggle(cameraFile.getAbsolutePath());
            } else if (cameraFile != null && cameraFile.length() == 0) {
                cameraFile.delete();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_READ_PERMISSION && granted) {
            loadImages();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION && granted) {
            openCamera();
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final CheckBox checkBox;

        ImageHolder(FrameLayout itemView, ImageView imageView, CheckBox checkBox) {
            super(itemView);
            this.imageView = imageView;
            this.checkBox = checkBox;
        }
    }

    private class ImagesAdapter extends RecyclerView.Adapter<ImageHolder> {

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(ImagesSelectorActivity.this);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
            cell.setPadding(dp(2), dp(2), dp(2), dp(2));
            ImageView imageView = new ImageView(ImagesSelectorActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFFDDDDDD);
            cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            CheckBox checkBox = new CheckBox(ImagesSelectorActivity.this);
            // The whole cell takes the click.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            cell.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            return new ImageHolder(cell, imageView, checkBox);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            final String path = images.get(position);
            Picasso.with(ImagesSelectorActivity.this).load(new File(path)).resize(cellSize, cellSize).centerCrop()
                    .into(holder.imageView);
            holder.checkBox.setChecked(selected.contains(path));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
