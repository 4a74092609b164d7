/*
 * Tests the near-by dealer screen of ActHome and the screens it leads to: registration, editing,
 * setting a location and recording a visit remark. openDealers() can record an in punch for user 2
 * at the backend. It then places the device at LAT/LNG, logs in, and waits for the list. The tests
 * act on rows found by name through row() and names(), which read only laid-out rows. Results are
 * checked in the stub backend's tables, often by joining several fields with "|" so one comparison
 * covers them. Alerts are read through dialogText(), which ignores progress dialogs and hidden
 * dialogs, and are closed with clickOk().
 */
package com.ralvero.galaxyagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.location.MyLocationService;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.making.Fragment.FragmentAddRemarkDealer;
import com.ralvero.galaxyagro.making.Fragment.FragmentDealerRegistration;
import com.ralvero.galaxyagro.making.Fragment.FragmentPinLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Issue 7: near-by dealers, dealer registration and edit, a dealer's location, shop visit with remark. */
@Config(qualifiers = "w411dp-h1000dp")
public class DealerTest extends AppTest {
    /** Where the device stands: at dealer 101 (Gultekdi, Pune); 102 is ~6.7 km off, 103 (Niphad) ~180 km. */
    static final double LAT = 18.4945, LNG = 73.8691;

    @Test
    public void nearByDealersAndPunchPrompt() throws Exception {
        // Without a punch, only the two dealers near the device are listed.
        ActHome home = openDealers(false);
        assertEquals("[Shree Krishi Seva Kendra, Kisan Agro Agencies]", names(home).toString());
        // The pin icon shows on the first dealer's row and is gone on the second.
        assertEquals(View.VISIBLE, row(home, "Shree").findViewById(R.id.imgPinLocation).getVisibility());
        assertEquals(View.GONE, row(home, "Kisan").findViewById(R.id.imgPinLocation).getVisibility());
        ((EditText) home.findViewById(R.id.atv_dealer_name)).setText("Sahyadri");
        // The search replaces the listed rows with its single match.
        waitUntil("search", () -> names(home).toString().equals("[Sahyadri Fertilizers]"));
        home.findViewById(R.id.tv_pin_location).performClick();
        // Pinning a location without an in punch asks to punch first. OK then opens the punch
        // dialog holding the selfie view.
        assertEquals("Currently you don't have done IN Punch, Do it Now?", dialogText());
        clickOk();
        assertNotNull("selfie dialog", ShadowDialog.getLatestDialog().findViewById(R.id.ivSelfieImage));
        // the prompt's punch is ActHome's, with its selfie, recorded once
        takeSelfie(home);
        // The submit button belongs to the activity's static popup_dialog.
        ActHome.popup_dialog.findViewById(R.id.btnSubmit).performClick();
        waitUntil("in punch", () -> "Punched In Successfully".equals(dialogText()));
        // After the success alert, open progress dialogs are awaited and a further second passes,
        // giving a duplicate send time to reach the backend. The visits table must still hold
        // exactly one punch, with its selfie file stored.
        waitForProgressDialogs();
        idle(1000);
        List<Map<String, String>> punches = backend.table("visits");
        assertEquals(1, punches.size());
        assertNotNull(backend.file(punches.get(0).get("startingKmImage")));
    }

    @Test
    public void registerDealer() {
        ActHome home = openDealers(true);
        home.findViewById(R.id.tv_pin_location).performClick();
        // When the user is punched in, the pin action opens the registration form.
        View form = screen(home, FragmentDealerRegistration.class);
        fillForm(form);
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil("registered", () -> context.getString(R.string.msg_record_submitted).equals(dialogText()));
        Map<String, String> dealer = last(backend.table("outlets"));
        // State 1, district 1 and taluka 2 are the stored ids for the names picked in fillForm,
        // and created_by 2 is the logged-in user. The coordinates are the device's, written with
        // eight decimals, so 18.4945 becomes 18.49450000.
        assertEquals("Green Field Agro|Sunil More|9811111111|1|1|2|NEW|2|18.49450000|73.86910000", String.join("|",
                dealer.get("fld_outlet_name"), dealer.get("fld_outlet_person"), dealer.get("fld_outletper_mobile"), dealer.get("fld_outlet_state"),
                dealer.get("fld_outlet_district"), dealer.get("fld_outlet_taluka"), dealer.get("fld_registration_type"), dealer.get("created_by"),
                dealer.get("fld_latitude"), dealer.get("fld_longitude")));
        // Registering also records a shop-in, whose outletId must be the new dealer's id.
        assertEquals(dealer.get("fld_outlet_id"), shopIn().get("outletId"));
        clickOk();
        // After OK the list is fetched again and includes the new dealer.
        waitUntil("listed", () -> names(home).contains("Green Field Agro"));
    }

    @Test
    public void editDealer() {
        ActHome home = openDealers(true);
        row(home, "Kisan").findViewById(R.id.ll_edit).performClick();
        View form = screen(home, FragmentDealerRegistration.class);
        // The edit form restores its chained spinners, and the wait ends when the taluka shows the
        // saved value.
        waitUntil("taluka restored", () -> "Mulshi".equals(String.valueOf(((Spinner) form.findViewById(R.id.spinner_taluka_name)).getSelectedItem())));
        assertEquals("Kisan Agro Agencies", text(form, R.id.et_outlet_name));
        assertEquals("9800000122", text(form, R.id.et_mobile_no2));
        ((EditText) form.findViewById(R.id.et_email)).setText("kisan@example.com");
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil("updated", () -> context.getString(R.string.msg_record_updated).equals(dialogText()));
        // The edited dealer is the second stored outlet.
        Map<String, String> dealer = backend.table("outlets").get(1);
        // Its ids are unchanged, and its latitude stays the stored 18.5074 rather than the
        // device's 18.4945.
        assertEquals("kisan@example.com|1|1|2|18.50740000", String.join("|", dealer.get("fld_outletper_email"),
                dealer.get("fld_outlet_state"), dealer.get("fld_outlet_district"), dealer.get("fld_outlet_taluka"), dealer.get("fld_latitude")));
    }

    /** A dealer without a location can't be edited until its location is set here (item 4). */
    @Test
    public void setDealerLocationBeforeEditing() {
        ActHome home = openDealers(true);
        ((EditText) home.findViewById(R.id.atv_dealer_name)).setText("Om Sai");
        waitUntil("search", () -> names(home).toString().equals("[Om Sai Traders]"));
        row(home, "Om Sai").findViewById(R.id.ll_edit).performClick();
        // The searched dealer has no location, so editing is refused with an alert.
        assertEquals("Please set dealer location before editing.", dialogText());
        clickOk();
        row(home, "Om Sai").findViewById(R.id.llSetLocation).performClick();
        // Setting the location stores the device position and confirms with a toast.
        waitUntil("location saved", () -> "Dealer location saved".equals(ShadowToast.getTextOfLatestToast()));
        // The dealer is the fifth stored outlet.
        Map<String, String> dealer = backend.table("outlets").get(4);
        assertEquals("18.49450000|73.86910000", dealer.get("fld_latitude") + "|" + dealer.get("fld_longitude"));
        // Now located at the device, the dealer joins the near-by list.
        waitUntil("near by now", () -> names(home).toString().equals("[Shree Krishi Seva Kendra, Om Sai Traders, Kisan Agro Agencies]"));
        row(home, "Om Sai").findViewById(R.id.ll_edit).performClick();
        // Editing now opens the form filled with the dealer's data.
        assertEquals("Om Sai Traders", text(screen(home, FragmentDealerRegistration.class), R.id.et_outlet_name));
    }

    @Test
    public void remarkVisitKeepsShopIn() {
        ActHome home = openDealers(true);
        row(home, "Shree").findViewById(R.id.ll_add_remark).performClick();
        View screen = screen(home, FragmentAddRemarkDealer.class);
        RecyclerView remarks = screen.findViewById(R.id.rv_remark);
        // The earlier remark and the three deposit banks arrive in separate replies, so each is
        // waited for.
        waitUntil("earlier remarks", () -> remarks.getAdapter() != null && remarks.getChildCount() == 1);
        assertEquals("Will place order after stock check", text(remarks.getChildAt(0), R.id.tv_remark));
        Spinner banks = screen.findViewById(R.id.spinnerChequeDepositBank);
        waitUntil("deposit banks", () -> banks.getAdapter() != null && banks.getAdapter().getCount() == 3);
        ((EditText) screen.findViewById(R.id.et_remark)).setText("Stock checked, order next week");
        ((Spinner) screen.findViewById(R.id.spFollowType)).setSelection(1);
        screen.findViewById(R.id.btn_submit).performClick();
        waitUntil("remark sent", () -> context.getString(R.string.msg_record_submitted).equals(dialogText()));
        Map<String, String> remark = last(backend.table("outlet_remarks"));
        // Outlet 101 is the first dealer and user 2 the logged-in user. Follow-up position 1 is
        // stored as Phone, and the latitude is the device's.
        assertEquals("101|2|Stock checked, order next week|Phone|18.4945", String.join("|", remark.get("outlet_id"),
                remark.get("user_id"), remark.get("remark"), remark.get("followUpType"), remark.get("latitude")));
        // After the remark, the shop-in at outlet 101 still has status 1.
        assertEquals("101|1", shopIn().get("outletId") + "|" + shopIn().get("shopInOutStatus"));
    }

    /** Paging of the near-by list (22 = 20 added + 101 + 102: far, other-state and unlocated dealers left out); the form's required fields. */
    @Test
    public void pagingAndRequiredFields() {
        for (int i = 0; i < 20; i++) {
            // Twenty dealers are posted by user 3 in state 1. Each lies 0.001 degree of latitude
            // further north than the last, up to 0.019 degree (about 2 km). Their mobiles run from
            // 9700000010 to 9700000029.
            post("pin_location", "user_id", "3", "outlet_name", "Dealer " + i, "mobile_no", "97000000" + (10 + i), "state", "1",
                    "latitude", String.valueOf(LAT + i * 0.001), "longitude", String.valueOf(LNG));
        }
        ActHome home = openDealers(true);
        RecyclerView list = home.findViewById(R.id.rv_pin_location);
        // Paging must reach the expected total through the inherited page-walking helper.
        pagesWithRefresh(home, list, 22);
        // a search's next page holds only its matches
        ((EditText) home.findViewById(R.id.atv_dealer_name)).setText("Dealer");
        // A search's first page holds 15 rows.
        waitUntil("search", () -> list.getAdapter().getItemCount() == 15);
        list.scrollToPosition(0);
        idle(100);
        // Scrolling to the top and then to the last loaded row, position 14, triggers the next
        // page of matches.
        list.scrollToPosition(14);
        waitUntil("next search page", () -> list.getAdapter().getItemCount() > 15);
        waitForProgressDialogs();
        Set<String> found = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String name = text(rowView(list, i), R.id.tv_name).split("\n")[0];
            // found.add returns false on a repeat, so a row loaded twice fails. Twenty distinct
            // names means every page arrived.
            assertTrue(name, name.startsWith("Dealer ") && found.add(name));
        }
        assertEquals(20, found.size());
        // a search without a match, then another name
        ((EditText) home.findViewById(R.id.atv_dealer_name)).setText("Nobody");
        waitUntil("no match", () -> list.getAdapter().getItemCount() == 0);
        ((EditText) home.findViewById(R.id.atv_dealer_name)).setText("Dealer 1");
        // "Dealer 1" matches Dealer 1 and Dealer 10 to 19, which makes 11 rows.
        waitUntil("search again", () -> list.getAdapter().getItemCount() == 11);

        home.findViewById(R.id.tv_pin_location).performClick();
        View form = screen(home, FragmentDealerRegistration.class);
        String[][] steps = {{"et_outlet_name", "Green Field Agro", "Please Enter Dealer Name"},
                {"et_contact_person", "Sunil More", "Please Enter Proprietor Name"},
                {"et_mobile_no", "9811111111", "Please Enter Valid Mobile No."},
                {"et_address", "Station Road, Hadapsar", "Please Enter Address"}};
        for (String[] step : steps) {
            // Each submit names the first empty field. That field is then filled so the next
            // submit reaches the following check.
            form.findViewById(R.id.btn_submit).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(context.getResources().getIdentifier(step[0], "id", context.getPackageName()))).setText(step[1]);
        }
        form.findViewById(R.id.btn_submit).performClick();
        // With the four text fields filled, the state is the next check.
        assertEquals("Please Select State", ShadowToast.getTextOfLatestToast());
        fillForm(form);
        ((EditText) form.findViewById(R.id.et_remark)).setText("");
        // After fillForm sets everything, the remark is emptied to reach its check.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Remark", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_remark)).setText("Visited");
        ((Spinner) form.findViewById(R.id.spDealerType)).setSelection(0);
        // With the remark restored, dealer type position 0 fails the last check.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select Dealer Type", ShadowToast.getTextOfLatestToast());
        // The 25 outlets are 5 from the stub data plus the 20 posted, so no submit was stored, and
        // no alert was shown.
        assertEquals(25, backend.table("outlets").size());
        assertNull(dialogText());
    }

    /** With no position fix the first page isn't asked for: the screen says so and stays usable. */
    @Test
    public void dealersWithoutAPositionFix() {
        // Location permissions are granted, but fieldDevice is not called.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActHome home = login("ravi", "ravi123");
        waitForProgressDialogs();
        home.findViewById(R.id.tr_dealer_enquiry).performClick();
        idle(300);
        assertTrue(shown(home) instanceof FragmentPinLocation);
        assertTrue(dialogText(), dialogText().startsWith("Please check your GPS connection"));
        // No progress dialog stays showing, so the screen is not blocked.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Logs ravi in at the dealer's place (punched in or not, as the backend holds it) and opens the dealer list. */
    private ActHome openDealers(boolean punchedIn) {
        // The in punch is posted before login so the app sees the user as punched in.
        if (punchedIn) post("add_in_out_details", "user_id", "2", "in_out_status", "1", "latitude", "18.49", "longitude", "73.86");
        // The device position is set before the list is fetched.
        fieldDevice(LAT, LNG);
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.tr_dealer_enquiry).performClick();
        idle(300);
        RecyclerView list = home.findViewById(R.id.rv_pin_location);
        // The wait covers both adapter items and laid-out rows, because row() and names() read
        // only child views.
        waitUntil("near-by dealers", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return home;
    }

    private static View screen(ActHome home, Class<?> type) {
        Fragment shown = shown(home);
        // The assertion message names the expected fragment type.
        assertTrue(type.getSimpleName() + " shown", type.isInstance(shown));
        return shown.getView();
    }

    private void fillForm(View form) {
        int[] ids = {R.id.et_outlet_name, R.id.et_contact_person, R.id.et_mobile_no, R.id.et_address, R.id.et_remark};
        String[] values = {"Green Field Agro", "Sunil More", "9811111111", "Station Road, Hadapsar", "New shop near the station"};
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        pick(form, R.id.spinner_state_name, "Maharashtra");
        pick(form, R.id.spinner_dist_name, "Pune");
        pick(form, R.id.spinner_taluka_name, "Mulshi");
        pick(form, R.id.spDealerType, "New Dealer");
    }

    private static void pick(View root, int spinnerId, String item) {
        Spinner spinner = root.findViewById(spinnerId);
        // A spinner's items can arrive later in a reply, so the helper waits for pending requests
        // and for the item to appear. After the selection, the idle and the second wait let any
        // request it started finish before the next pick.
        waitForProgressDialogs();
        waitUntil(item, () -> position(spinner, item) >= 0);
        spinner.setSelection(position(spinner, item));
        idle(300);
        waitForProgressDialogs();
    }

    private static int position(Spinner spinner, String item) {
        // The result is -1 while the adapter is null or lacks the item. Items are compared by
        // their String.valueOf text.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (String.valueOf(spinner.getAdapter().getItem(i)).equals(item)) return i;
        }
        return -1;
    }

    /** Dealer names of the rows on screen. */
    private static List<String> names(ActHome home) {
        // The idle comes first so the rows reflect the latest change. Only the first line of
        // tv_name is the dealer name.
        idle(100);
        RecyclerView list = home.findViewById(R.id.rv_pin_location);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.tv_name).split("\n")[0]);
        return names;
    }

    private static View row(ActHome home, String name) {
        RecyclerView list = home.findViewById(R.id.rv_pin_location);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by name prefix among laid-out rows. A missing row fails with the
            // names currently shown.
            if (text(list.getChildAt(i), R.id.tv_name).startsWith(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + names(home));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shop-in visit the backend holds (sent by addShopInOut). */
    private Map<String, String> shopIn() {
        waitUntil("shop-in", () -> backend.table("visits").stream().anyMatch(v -> "shop_in".equals(v.get("kind"))));
        // The helper waits for any visit of kind shop_in and returns the first such row.
        return backend.table("visits").stream().filter(v -> "shop_in".equals(v.get("kind"))).findFirst().get();
    }

    private static Map<String, String> last(List<Map<String, String>> rows) {
        // On an empty list, get(-1) throws IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }

    /** The message of the latest alert dialog still showing (not a progress dialog), or null. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // ProgressDialog is an AlertDialog too, so it is excluded. The result is also null when no
        // dialog exists or the latest one is hidden.
        if (!(d instanceof AlertDialog) || d instanceof ProgressDialog || !d.isShowing()) return null;
        return String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    /**
     * The latest dialog must be an AlertDialog. Its positive button is pressed and the result is
     * given time to settle.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }
}
