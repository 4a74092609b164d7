/*
 * Drives ActHome as the user "ravi" against the stub backend and checks what each attendance step
 * leaves behind: rows in the backend's "visits", "route_points" and "gps_events" tables, values in
 * the "galaxy_agro" preferences, toasts, alert dialogs and the tracking service's state. The base
 * class's @Before starts a fresh backend first, then device() gives the phone a GPS fix and a
 * bindable MyLocationService. The helpers chain the user's steps: punch() confirms the dialog,
 * takes a selfie, submits and waits for the reply dialog. punchedIn() also answers that dialog and
 * returns the ActHome it restarts, so tests must go on with the returned instance. track() and
 * gps() feed fixes and GPS switches to the service and the receivers.
 */
package com.ralvero.galaxyagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.ralvero.galaxyagro.database.gps.GpsRepository;
import com.ralvero.galaxyagro.database.location.LocationRepository;
import com.ralvero.galaxyagro.location.Common;
import com.ralvero.galaxyagro.location.MyLocationService;
import com.ralvero.galaxyagro.location.UpdateBackgroundLocation;
import com.ralvero.galaxyagro.location.UpdateGPSStatus;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.utils.SharedPreferencesGlobal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Attendance from ActHome: in and out punches with selfie and position, pins, the tracking uploads, the expense gate. */
public class AttendanceTest extends AppTest {
    /**
     * Kept so gps() and backgroundTrackingUpload can switch the GPS provider on the shadowed
     * manager.
     */
    private LocationManager locationManager;
    /**
     * The service whose binder fieldDevice registered; track() reaches its callback, and tests
     * read its foreground notification and whether it stopped itself.
     */
    private ServiceController<MyLocationService> service;

    @Before
    public void device() {
        // JUnit runs the base class's @Before first, so context is already the application here.
        locationManager = context.getSystemService(LocationManager.class);
        // inPunch expects this latitude in the visit row, and the fixes below are measured from
        // this point.
        service = fieldDevice(18.5204, 73.8567);
    }

    @Test
    public void inPunch() throws Exception {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.tr_in_out).performClick();
        // The confirm dialog comes first; the punch popup opens only on the positive button.
        answer("Are you sure you want to In?", AlertDialog.BUTTON_POSITIVE);
        ActHome.popup_dialog.findViewById(R.id.btnSubmit).performClick();
        // Submitting with no selfie is refused with a toast, and no request is sent.
        assertEquals("Please take selfie..!", ShadowToast.getTextOfLatestToast());
        takeSelfie(home);
        ActHome.popup_dialog.findViewById(R.id.btnSubmit).performClick();
        waitUntil("in punch", () -> "Punched In Successfully".equals(message()));

        Map<String, String> visit = last("visits");
        // "1" marks an in punch; outPunch expects "2" and a pin "3".
        assertEquals("1", visit.get("in_out_status"));
        assertEquals("18.5204", visit.get("latitude"));
        assertNotNull(backend.file(visit.get("startingKmImage")));
        // Mode 0 is MODE_PRIVATE; "galaxy_agro" is the file the app keeps its attendance flags in.
        SharedPreferences prefs = context.getSharedPreferences("galaxy_agro", 0);
        assertTrue(prefs.getBoolean("isAttend", false));
        assertEquals(1, prefs.getInt("msg", 0));
        // Stored as a float, so the check allows 1e-4 of rounding.
        assertEquals(18.5204f, prefs.getFloat("lastLatitude", 0), 1e-4);
        assertEquals("OUT PUNCH", ((TextView) home.findViewById(R.id.tv_in_out)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pinLayout).getVisibility());
        assertTrue("tracking started", Common.requestingLocationUpdates(context));
    }

    @Test
    public void outPunch() throws Exception {
        // punchedIn returns the restarted ActHome; the one from login is finished by then.
        ActHome home = punchedIn();
        punch(home, "Out", "Punched Out Successfully");
        Map<String, String> visit = last("visits");
        assertEquals("2", visit.get("in_out_status"));
        assertNotNull(backend.file(visit.get("closingKmImage")));
        assertFalse(context.getSharedPreferences("galaxy_agro", 0).getBoolean("isAttend", true));
        assertEquals("IN PUNCH", ((TextView) home.findViewById(R.id.tv_in_out)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.pinLayout).getVisibility());
        // The out punch must end tracking by the service stopping itself.
        assertTrue("tracking stopped", shadowOf(service.get()).isStoppedBySelf());
        // Answering the success dialog is what opens the expense screen.
        answer("Punched Out Successfully", AlertDialog.BUTTON_POSITIVE);
        assertEquals("FragmentExpenseMaster", shown(home).getClass().getSimpleName());
    }

    @Test
    public void pinWithRemark() throws Exception {
        ActHome home = punchedIn();
        pin(home, "Met the Shirur dealer");
        waitUntil("pin", () -> "Pin Successfully".equals(message()));
        Map<String, String> visit = last("visits");
        assertEquals("3", visit.get("in_out_status"));
        assertEquals("Met the Shirur dealer", visit.get("pinRemark"));
        // A pin sends no km image under either key, and it leaves the user punched in.
        assertFalse(visit.containsKey("startingKmImage") || visit.containsKey("closingKmImage"));
        assertTrue(context.getSharedPreferences("galaxy_agro", 0).getBoolean("isAttend", false));
    }

    @Test
    public void backgroundTrackingUpload() throws Exception {
        ActHome home = punchedIn();
        // This fix arrives while ActHome is still bound.
        track(18.5310, 73.8440);
        // the user leaves the app: ActHome unbinds, the service goes on in the foreground
        service.unbind();
        // Once unbound, the service must have posted a foreground notification to keep running.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        track(18.5402, 73.8291);
        gps(true);
        gps(false);
        gps(true);
        // Only the fix count is fixed here: the two track() calls store two fixes, while the
        // number of GPS events depends on the app.
        assertTrue(localRows().startsWith("2 fixes, "));

        pin(home, "");
        waitUntil("pin", () -> "Pin Successfully".equals(message()));
        // The pin triggers the uploads; each reply clears the rows it sent, so both counts reach
        // zero.
        waitUntil("uploads", () -> localRows().equals("0 fixes, 0 gps events"));
        assertEquals(2, backend.table("route_points").size());
        Map<String, String> point = last("route_points");
        // Route points are tied to the current day's visit through fld_daily_tran_id.
        assertEquals(last("visits").get("fld_daily_tran_id"), point.get("fld_daily_tran_id"));
        assertEquals(18.5402, Double.parseDouble(point.get("latitude")), 1e-6);
        List<Map<String, String>> events = backend.table("gps_events");
        // The last two events are the OFF and ON of the final two gps() calls.
        assertEquals("OFF", events.get(events.size() - 2).get("gpsStatus"));
        assertEquals("ON", last("gps_events").get("gpsStatus"));

        // a fix and a GPS switch stored while the next uploads are on their way wait for the one after
        track(18.5500, 73.8200);
        gps(false);
        // The uploads are started by hand, so the fix and the OFF event stored just before are on
        // their way.
        UpdateBackgroundLocation.updateBackgroundLocation(context, point.get("fld_daily_tran_id"));
        UpdateGPSStatus.updateGpsStatus(context);
        // Written out instead of gps(true), which would idle the looper for 100 ms and could let
        // the replies arrive before this switch is stored.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        track(18.5600, 73.8100);
        // Before the replies each count is 2 (one sent, one new); after them only the new fix and
        // the ON event must remain.
        waitUntil("both replies", () -> !localRows().contains("2 "));
        assertEquals("1 fixes, 1 gps events", localRows());
    }

    /** Shopped in at a dealer, the user walks on beyond the shop-in/out distance: one shop-out is sent. */
    @Test
    public void shopOutWhenLeavingTheShop() throws Exception {
        punchedIn();
        // Set directly, as if the user had shopped in at a dealer.
        SharedPreferencesGlobal.getInstance(context).setIsUserShopIn(true);
        // 0.0096 degrees of latitude north of the start, about 1 km.
        track(18.5300, 73.8567);
        waitUntil("shop-out", () -> backend.table("visits").stream().anyMatch(v -> "shop_out".equals(v.get("kind"))));
        track(18.5400, 73.8567);
        idle(1000);
        // The first shop-out clears the shop-in flag, so the second, farther fix must not send
        // another.
        assertEquals(1, backend.table("visits").stream().filter(v -> "shop_out".equals(v.get("kind"))).count());
        assertFalse(SharedPreferencesGlobal.getInstance(context).getIsUserShopIn());
    }

    @Test
    public void expenseFormGate() throws Exception {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.tr_expenses_master).performClick();
        assertEquals("You need to In punch before filling expense form..!", ShadowToast.getTextOfLatestToast());
        // Punched in, the expense form is refused with a different toast.
        home = punchedIn(home);
        home.findViewById(R.id.tr_expenses_master).performClick();
        assertEquals("You need to Out punch before filling expense form..!", ShadowToast.getTextOfLatestToast());
        punch(home, "Out", "Punched Out Successfully");
        home.findViewById(R.id.tr_expenses_master).performClick();
        assertEquals("FragmentExpenseMaster", shown(home).getClass().getSimpleName());
    }

    /** "3" for a pin, else "2" while punched in, else "1": an earlier or cancelled pin must not linger. */
    @Test
    public void uploadStatus() throws Exception {
        ActHome home = punchedIn();
        pin(home, "Depot");
        waitUntil("pin", () -> "Pin Successfully".equals(message()));
        punch(home, "Out", "Punched Out Successfully");
        // The earlier pin must not make the out punch upload as "3".
        assertEquals("2", last("visits").get("in_out_status"));

        punch(home, "In", "Punched In Successfully");
        home.findViewById(R.id.ivPinLocation).performClick();
        // The pin is cancelled with the negative button, so no pin request goes out.
        answer("Do you want to send your current location?", AlertDialog.BUTTON_NEGATIVE);
        // punched out meanwhile from the dealer screen, which writes only the flag
        context.getSharedPreferences("galaxy_agro", 0).edit().putBoolean("isAttend", false).commit();
        // Seeing isAttend false, the farmer tab offers an in punch.
        home.findViewById(R.id.navBottomFarmer).performClick();
        answer("Currently you don't have done IN Punch, Do it Now?", AlertDialog.BUTTON_POSITIVE);
        takeSelfie(home);
        ActHome.popup_dialog.findViewById(R.id.btnSubmit).performClick();
        // Waits for any success message, then names the one expected, so a wrong reply fails the
        // assertion instead of timing out.
        waitUntil("reply", () -> String.valueOf(message()).endsWith("Successfully"));
        assertEquals("Punched In Successfully", message());
        assertEquals("1", last("visits").get("in_out_status"));
        assertNotNull(last("visits").get("startingKmImage"));
    }

    /** A punch-in counts only on its own day (attend_date, dd-MM-yyyy). */
    @Test
    public void dayCheckOnAttendDate() {
        login("ravi", "ravi123");
        SharedPreferences prefs = context.getSharedPreferences("galaxy_agro", 0);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // Calendar.add rolls the month and year, so a run on the first of a month gets the last
        // day of the month before.
        String yesterday = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
        // A punch-in flag with yesterday's date: starting ActHome must treat the user as punched
        // out and clear the flag.
        prefs.edit().putBoolean("isAttend", true).putString("attend_date", yesterday).putInt("msg", 1).commit();
        ActHome home = startHome();
        assertEquals("IN PUNCH", ((TextView) home.findViewById(R.id.tv_in_out)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.pinLayout).getVisibility());
        assertFalse(prefs.getBoolean("isAttend", true));
        assertFalse(Common.requestingLocationUpdates(context));
        home.findViewById(R.id.tr_expenses_master).performClick();
        assertEquals("FragmentExpenseMaster", shown(home).getClass().getSimpleName());

        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        // With today's date the same flag holds; the stored msg 2 must become 1 once ActHome
        // starts.
        prefs.edit().putBoolean("isAttend", true).putString("attend_date", today).putInt("msg", 2).commit();
        home = startHome();
        assertEquals("OUT PUNCH", ((TextView) home.findViewById(R.id.tv_in_out)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pinLayout).getVisibility());
        assertEquals(1, prefs.getInt("msg", 0));
        assertTrue("tracking started", Common.requestingLocationUpdates(context));
    }

    // ------------------------------------------------------------------------------- helpers

    /** A fix from the fused provider, as its callback hands it to the tracking service. */
    private void track(double lat, double lng) throws Exception {
        Location l = location("fused", lat, lng);
        // The service's fused-location callback is private, so reflection hands the fix to it as
        // the provider would.
        Field callback = MyLocationService.class.getDeclaredField("mLocationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(service.get())).onLocationResult(LocationResult.create(Collections.singletonList(l)));
        // Lets the looper run the handlers the fix starts.
        idle(100);
    }

    /** The user switches the GPS on or off; the system tells the app's receivers. */
    private void gps(boolean on) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // The broadcast is what the app's receivers react to; changing the provider alone tells
        // them nothing.
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(100);
    }

    private String localRows() {
        StringBuilder out = new StringBuilder();
        // Once both callbacks have appended, the text reads "N fixes, M gps events", e.g. "2
        // fixes, 3 gps events".
        new LocationRepository(context).getLocations(list -> out.append(list.size()).append(" fixes, "));
        new GpsRepository(context).getGpsInfo(list -> out.append(list.size()).append(" gps events"));
        return out.toString();
    }

    private static Location location(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // 10 m accuracy and the current time, the same as the fix fieldDevice sets.
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private ActHome punchedIn() throws Exception {
        return punchedIn(login("ravi", "ravi123"));
    }

    /** Punches in and answers the success dialog; returns the ActHome it opens. */
    private ActHome punchedIn(ActHome home) throws Exception {
        // Waits for the success message but leaves its dialog open for the caller.
        punch(home, "In", "Punched In Successfully");
        answer("Punched In Successfully", AlertDialog.BUTTON_POSITIVE);
        // Answering the dialog finishes this ActHome and starts a new one.
        return nextHome(home);
    }

    /** An in or out punch from the drawer row: confirm, selfie, submit, wait for the reply. */
    private void punch(ActHome home, String kind, String success) throws Exception {
        home.findViewById(R.id.tr_in_out).performClick();
        answer("Are you sure you want to " + kind + "?", AlertDialog.BUTTON_POSITIVE);
        // Every punch in these tests needs a selfie; without it submit only shows a toast.
        takeSelfie(home);
        ActHome.popup_dialog.findViewById(R.id.btnSubmit).performClick();
        waitUntil(kind + " punch", () -> success.equals(message()));
    }

    /** The pin button: confirm, remark, submit. */
    private void pin(ActHome home, String remark) {
        home.findViewById(R.id.ivPinLocation).performClick();
        // The remark popup opens only after this confirm; an empty remark is allowed, as
        // backgroundTrackingUpload sends one.
        answer("Do you want to send your current location?", AlertDialog.BUTTON_POSITIVE);
        ((EditText) ActHome.popup_dialog.findViewById(R.id.etRemark)).setText(remark);
        ActHome.popup_dialog.findViewById(R.id.btnSubmit).performClick();
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // null when no alert dialog is showing, so waits keep polling until a reply dialog is up.
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    /** Presses a button of the alert dialog showing the given message. */
    private static void answer(String message, int button) {
        // The idle before lets a dialog posted by the last click show; the one after lets the
        // pressed button's handler run.
        idle(100);
        assertEquals(message, message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(300);
    }

    private Map<String, String> last(String table) {
        List<Map<String, String>> rows = backend.table(table);
        // Throws when the table is still empty, which fails the test.
        return rows.get(rows.size() - 1);
    }
}
