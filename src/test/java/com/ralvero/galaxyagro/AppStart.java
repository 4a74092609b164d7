package com.ralvero.galaxyagro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralvero.galaxyagro.making.Activity.ActHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part (Android here is Robolectric) and no more. It launches ActHome
 * with native graphics, lets it run for a few seconds against the backend named by the server_url
 * setting (optionally logging a user in as the user would), and saves what the screen shows to
 * target/start/ActHome.png. Left out of `mvn test`;
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        ActHome activity = Robolectric.buildActivity(ActHome.class).setup().get();
        run();
        // -Dstart.user=NAME -Dstart.password=WORD: the user logs in (drawer, LOGIN, the form) and the app restarts.
        if (System.getProperty("start.user") != null) {
            activity.findViewById(R.id.tr_login).performClick();
            run();
            ((EditText) activity.findViewById(R.id.etUserName)).setText(System.getProperty("start.user"));
            ((EditText) activity.findViewById(R.id.etUserPassword)).setText(System.getProperty("start.password"));
            activity.findViewById(R.id.btn_sign_up).performClick();
            run();
            activity = Robolectric.buildActivity(ActHome.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            run();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/start/ActHome.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("ActHome drawn to " + out.getAbsolutePath());
    }

    private static void run() throws InterruptedException {
        for (long end = System.currentTimeMillis() + Long.getLong("start.seconds", 3) * 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
