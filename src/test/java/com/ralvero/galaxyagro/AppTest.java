package com.ralvero.galaxyagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.location.MyLocationService;
import com.ralvero.galaxyagro.making.Activity.ActCamera;
import com.ralvero.galaxyagro.making.Activity.ActHome;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.BackendServer;

/**
 * Base of the job tests: a fresh backend stand-in on the host the server_url setting names, and
 * the app run as its user runs it, from ActHome.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A free port on the host the setting names, so that test runs side by side don't collide.
        URI setting = URI.create(context.getString(R.string.server_url));
        backend = new BackendServer(0, Paths.get("stubs/server/data.json"));
        backend.start();
        ClassGlobal.Base_Url = setting.getScheme() + "://" + setting.getHost() + ":" + backend.port() + "/";
        ClassGlobal.IMAGE_URL = ClassGlobal.Base_Url + "images/";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, with its clock, until the condition holds (replies come on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no progress dialog shows: the requests the screen waits for have answered. */
    public static void waitForProgressDialogs() {
        waitUntil("replies", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Runs the main looper for a second of real time, so that replies already asked for arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > end);
    }

    /** Lets the main looper run for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static ActHome startHome() {
        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        idle(300);
        return home;
    }

    /** The ActHome that an activity started (after login, logout, back...), running. */
    public static ActHome nextHome(Activity from) {
        idle(100);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        ActivityController<ActHome> controller = Robolectric.buildActivity(ActHome.class, next).setup();
        idle(300);
        return controller.get();
    }

    /** Logs in through the drawer's login row and FragmentLogin, and returns the restarted ActHome. */
    public ActHome login(String user, String password) {
        ActHome home = startHome();
        home.findViewById(R.id.tr_login).performClick();
        idle(500);
        Fragment login = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        View root = login.getView();
        ((EditText) root.findViewById(R.id.etUserName)).setText(user);
        ((EditText) root.findViewById(R.id.etUserPassword)).setText(password);
        root.findViewById(R.id.btn_sign_up).performClick();
        waitUntil("login", home::isFinishing);
        return nextHome(home);
    }

    /** Posts a form to the backend, as the office or another device would. */
    public static void post(String endpoint, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(ClassGlobal.Base_Url + endpoint).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            assertEquals(200, c.getResponseCode());
            c.getInputStream().close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The field user's phone: location permissions, a GPS fix at the given place, and the tracking
     * service that Android hands ActHome when a punched-in user's home binds it (Robolectric binds none).
     */
    public ServiceController<MyLocationService> fieldDevice(double latitude, double longitude) {
        Application app = (Application) context;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(context, MyLocationService.class), service.get().onBind(new Intent()));
        return service;
    }

    /**
     * A list screen's 15-row pages: the next page comes at the end of the first, refresh reloads
     * from the first page, and at the end one more (empty) page is asked for, and no other however
     * the list scrolls. rows: all the rows the screen's list holds.
     */
    public static void pagesWithRefresh(ActHome home, RecyclerView list, int rows) {
        assertEquals(15, list.getAdapter().getItemCount());
        list.scrollToPosition(14);
        waitUntil("second page", () -> list.getAdapter().getItemCount() == rows);
        list.scrollToPosition(0);
        idle(100);
        home.findViewById(R.id.imgRefresh).performClick();
        waitForProgressDialogs();
        assertEquals(15, list.getAdapter().getItemCount());
        list.scrollToPosition(14);
        waitUntil("second page again", () -> list.getAdapter().getItemCount() == rows);
        ShadowToast.reset();
        list.scrollToPosition(rows - 1);
        idle(100);
        list.scrollBy(0, -5);
        list.scrollBy(0, 5);
        waitUntil("end of the list", () -> "No Match Record Found".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The row at that position of a list, scrolled into view. */
    public static View rowView(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The fragment shown in ActHome's content frame. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(ActHome home) {
        idle(300);
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Selfie image, back camera, and the system camera's answer with a small real JPEG. */
    public void takeSelfie(ActHome home) throws Exception {
        // FileProvider keeps its roots in a static cache: drop the previous test's files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        ActHome.ivSelfieImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llBackCamera).performClick();
        ActCamera camera = Robolectric.buildActivity(ActCamera.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the FileProvider root "pictures" is the app's external files folder
        File file = new File(context.getExternalFilesDir(null), output.getPath().substring("/pictures/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        idle(300);
        assertTrue(ActHome.isSelfieTaken);
    }
}
