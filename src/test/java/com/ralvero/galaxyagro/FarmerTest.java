/*
 * Covers the farmer screens opened from ActHome: the list, registration, editing, visit remarks,
 * the in-punch prompt, form checks, and paging with name search. openFarmers sets the device
 * position, posts an in-punch for ravi when asked, logs in and opens the list; the registration
 * and edit forms are then reached through loadedForm, which waits for the form fragment and for
 * progress dialogs to finish. The pick and select helpers work the picker dialogs and spinners.
 * Results are checked against backend tables, with fields joining several columns into one
 * pipe-separated string so that one assertion covers many values.
 */
package com.ralvero.galaxyagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.location.MyLocationService;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.making.Fragment.FragmentAddRemarkFarmer;
import com.ralvero.galaxyagro.making.Fragment.FragmentEditFarmer;
import com.ralvero.galaxyagro.making.Fragment.FragmentFarmerRegistration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class FarmerTest extends AppTest {

    @Test
    public void farmerListShowsTheUsersFarmers() throws Exception {
        ActHome home = openFarmers(true);
        RecyclerView list = home.findViewById(R.id.recycleFarmer);
        assertEquals(1, list.getAdapter().getItemCount());
        // Rows show the name with the mobile number in parentheses; only the one farmer already
        // held for ravi is listed.
        assertEquals("Dnyaneshwar Bhosale (9700000201)", rowText(list, 0, R.id.tv_name));
        assertEquals("Pune, Haveli, Khed Shivapur", rowText(list, 0, R.id.tv_address));
    }

    @Test
    public void registeringAFarmerSendsTheFormWithThePosition() throws Exception {
        ActHome home = openFarmers(true);
        View form = openRegistration(home);
        fillForm(form, "9811111111");
        // Crop row 2 becomes crop_id 3 with acre 3.5 and irrigation_id 2; cattle row 1 becomes
        // fld_cattle_id 2 with count 4; product row 0 becomes product_id 1.
        pick(form.findViewById(R.id.trLandDetails), 2, "3.5", 2);
        pick(form.findViewById(R.id.trCattleDetails), 1, "4", 0);
        // A null count makes pick click the whole product row, as product rows take no count.
        pick(form.findViewById(R.id.tvProduct), 0, null, 0);
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil("submitted", () -> "Record submitted successfully.".equals(alert()));
        // Index 1, since the farmer already in the list is row 0.
        Map<String, String> f = backend.table("farmers").get(1);
        // fillForm's spinner positions 1, 1, 2 and 3 arrive as state 1, district 1, taluka 2 and
        // category 3.
        assertEquals("Sunil Jadhav|9811111111|1|1|2|3", fields(f, "fld_farmer_name", "fld_mobile_no", "state_id", "dist_id", "taluka_id", "fld_category_id"));
        assertEquals("3|3.5|2", fields(f, "crop_id", "acre", "irrigation_id"));
        // Latitude 18.52 is the position openFarmers gave the device.
        assertEquals("2|4|1|18.52", fields(f, "fld_cattle_id", "fld_cattle_count", "product_id", "latitude"));
        // The form's remark is saved as its own farmer_remarks row.
        assertEquals("First visit", last(backend.table("farmer_remarks")).get("remark"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After OK the app returns to the list, which now holds two farmers with the new one
        // first.
        waitUntil("list again", () -> shown(home) instanceof FragmentEditFarmer && ((RecyclerView) home.findViewById(R.id.recycleFarmer)).getAdapter().getItemCount() == 2);
        assertEquals("Sunil Jadhav (9811111111)", rowText(home.findViewById(R.id.recycleFarmer), 0, R.id.tv_name));
    }

    @Test
    public void editingAFarmerSendsTheChangedForm() throws Exception {
        ActHome home = openFarmers(true);
        View form = openEdit(home);
        // The button reads UPDATE when the form is opened for an existing farmer.
        assertEquals("UPDATE", text(form, R.id.btn_submit));
        type(form, R.id.et_farmer_name, "Dnyaneshwar B. Bhosale");
        // the first product unticked stays so when the picker is opened again
        pick(form.findViewById(R.id.tvProduct), 0, null, 0);
        // Reopening and confirming the product picker without touching it must keep the product
        // unticked.
        form.findViewById(R.id.tvProduct).performClick();
        idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil("updated", () -> "Record updated successfully.".equals(alert()));
        Map<String, String> f = backend.table("farmers").get(0);
        // Several picks are sent as comma-joined lists in matching order: crops 1 and 4 with 2 and
        // 1.5 acres and irrigation 1 and 3.
        assertEquals("Dnyaneshwar B. Bhosale|1,4|2,1.5|1,3", fields(f, "fld_farmer_name", "crop_id", "acre", "irrigation_id"));
        assertEquals("1|2|2|2", fields(f, "fld_cattle_id", "fld_cattle_count", "product_id", "fld_category_id"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // room for the remark history above the form
    public void visitingAFarmerPostsARemarkWithThePosition() throws Exception {
        ActHome home = openFarmers(true);
        // The remark action on row 0 opens the remark screen for that farmer, whose past remarks
        // load into rv_remark.
        rowView(home.findViewById(R.id.recycleFarmer), 0).findViewById(R.id.ll_add_remark).performClick();
        waitUntil("remarks", () -> shown(home) instanceof FragmentAddRemarkFarmer && ((RecyclerView) home.findViewById(R.id.rv_remark)).getAdapter() != null);
        View screen = shown(home).getView();
        assertEquals("Dnyaneshwar Bhosale", text(screen, R.id.tvFarmerName));
        assertEquals("Interested in Grow Plus for grapes", rowText(screen.findViewById(R.id.rv_remark), 0, R.id.tv_remark));
        ((Spinner) screen.findViewById(R.id.spFollowType)).setSelection(1);
        type(screen, R.id.et_remark, "Wants a demo plot");
        // Follow-up spinner position 1 is sent as followUpType Phone.
        screen.findViewById(R.id.btn_submit).performClick();
        waitUntil("remark sent", () -> "Record submitted successfully.".equals(alert()));
        Map<String, String> r = last(backend.table("farmer_remarks"));
        // farmer_id 201 is the farmer opened from the list.
        assertEquals("201|Wants a demo plot|Phone|18.52", fields(r, "farmer_id", "remark", "followUpType", "latitude"));
    }

    @Test
    public void farmersAskForAnInPunchFirst() throws Exception {
        // Without an in-punch record the list does not open; an alert asks for the punch instead.
        ActHome home = openFarmers(false);
        assertEquals("Currently you don't have done IN Punch, Do it Now?", alert());
        assertFalse(shown(home) instanceof FragmentEditFarmer);
    }

    @Test
    public void registrationRefusesMissingFieldsAndATakenMobile() throws Exception {
        ActHome home = openFarmers(true);
        View form = openRegistration(home);
        View submit = form.findViewById(R.id.btn_submit);
        // Each submit reports only the first failing check: name, mobile, crop, product, remark,
        // then the backend's duplicate check.
        submit.performClick();
        assertEquals("Please Enter Farmer Name", toast());
        // 98111 has only five digits, so the mobile check fails.
        fillForm(form, "98111");
        submit.performClick();
        assertEquals("Please Enter Valid Mobile No.", toast());
        // 9700000201 belongs to the farmer already listed; it passes the form checks and is
        // refused only by the backend at the end.
        type(form, R.id.et_mobile_no, "9700000201");
        submit.performClick();
        assertEquals("Please Select Crop", toast());
        // a crop ticked, then Cancel: still none selected
        form.findViewById(R.id.trLandDetails).performClick();
        idle(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        rowView(picker.findViewById(R.id.rv_crop), 0).findViewById(R.id.alertCheckbox).performClick();
        // Cancel drops the tick, so no crop counts as selected.
        picker.findViewById(R.id.tv_cancel).performClick();
        submit.performClick();
        assertEquals("Please Select Crop", toast());
        pick(form.findViewById(R.id.trLandDetails), 0, "1", 1);
        submit.performClick();
        assertEquals("Please Select Products(उत्पादने)", toast());
        pick(form.findViewById(R.id.tvProduct), 1, null, 0);
        // A remark of one space counts as empty.
        type(form, R.id.et_remark, " ");
        submit.performClick();
        assertEquals("Please Enter Remark", toast());
        type(form, R.id.et_remark, "Met at the market");
        submit.performClick();
        waitUntil("refused", () -> "Farmer entered mobile No. is exits.....!".equals(alert()));
        // The refused registration adds no row.
        assertEquals(1, backend.table("farmers").size());
    }

    @Test
    public void editFormIsPrefilledAndRefusesAnotherFarmersMobile() throws Exception {
        // Adds a second farmer for user 2 with two crops, one cattle type and two products, so the
        // edit form has lists to pre-fill.
        post("add_farmer_details", "user_id", "2", "fld_farmer_name", "Kisan Pawar", "fld_address", "Niphad", "fld_mobile_no", "9822222222",
                "fld_village", "Niphad", "fld_category_id", "1", "state", "1", "district", "2", "taluka", "3", "selectedCropId", "3,5",
                "selectedAcers", "4,2", "selectedIrrigationId", "2,1", "selectedCattleId", "2", "selectedCattleCount", "6", "selectedProductId", "2,3");
        ActHome home = openFarmers(true);
        // Row 0 is this newly posted farmer, since the newest farmer is listed first.
        View form = openEdit(home);
        assertEquals("Nashik|Niphad|Farmer", selected(form, R.id.spinner_dist_name) + "|" + selected(form, R.id.spinner_taluka_name)
                + "|" + selected(form, R.id.spinner_spicial_person_cate));
        // Each crop shows its name with its acres in parentheses, in posted order, joined by a
        // comma and a space.
        assertEquals("Sugarcane (4), Cotton (2)", text(form, R.id.tvCrop));
        assertEquals("Buffalo (6)", text(form, R.id.tvCattle));
        form.findViewById(R.id.trCattleDetails).performClick();
        idle(300);
        // Confirming the cattle picker unchanged must keep the pre-filled Buffalo (6).
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("Buffalo (6)", text(form, R.id.tvCattle));
        // Another farmer's mobile gives a different message from the one registration shows.
        type(form, R.id.et_mobile_no, "9700000201");
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil("refused", () -> "Entered mobile No. already exists..".equals(alert()));
    }

    @Test
    public void farmerListPagesAndSearchesByName() throws Exception {
        // i from 10 to 33 posts 24 farmers: even numbers are named Sawant and odd ones Kale, 12 of
        // each, with mobiles 9800000010 to 9800000033.
        for (int i = 10; i < 34; i++) {
            post("add_farmer_details", "user_id", "2", "fld_farmer_name", (i % 2 == 0 ? "Sawant " : "Kale ") + i, "fld_mobile_no", "98000000" + i);
        }
        ActHome home = openFarmers(true);
        RecyclerView list = home.findViewById(R.id.recycleFarmer);
        // With the original farmer, ravi has 25.
        pagesWithRefresh(home, list, 25);
        // of two quick edits only the last is searched
        EditText search = home.findViewById(R.id.atv_dealer_name);
        // Toasts are cleared so the count below covers only this search.
        ShadowToast.reset();
        // Two texts are set 200 ms apart; only Sawant must be searched, so no no-match toast for
        // Nobody may appear.
        for (String text : new String[]{"Nobody", "Sawant"}) {
            search.setText(text);
            Thread.sleep(200);
            idle(10);
        }
        // Sawant matches 12 of the 25.
        waitUntil("search", () -> list.getAdapter().getItemCount() == 12);
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        // a search without a match, then another name
        search.setText("Nobody");
        waitUntil("no match", () -> "No Match Record Found".equals(toast()) && list.getAdapter().getItemCount() == 0);
        ShadowToast.reset();
        search.setText("Sawant");
        waitUntil("search again", () -> list.getAdapter().getItemCount() == 12);
        // Scrolling to the last of the 12 asks for the next page of the search; none is left, so
        // the no-match toast appears and the 12 rows stay.
        list.scrollToPosition(11);
        waitUntil("next search page", () -> "No Match Record Found".equals(toast()));
        assertEquals(12, list.getAdapter().getItemCount());
        for (int i = 0; i < 12; i++) {
            assertTrue(rowText(list, i, R.id.tv_name).startsWith("Sawant "));
        }
    }

    /** Gives the device a position, punches ravi in at the backend when asked, logs in and opens the farmers. */
    private ActHome openFarmers(boolean punchedIn) throws Exception {
        // The coordinates 18.52, 73.85 are what registration and remark rows later record as
        // latitude.
        fieldDevice(18.52, 73.85);
        // in_out_status 1 is posted as ravi's in-punch at the same coordinates; when punchedIn is
        // false the list shows the punch prompt instead.
        if (punchedIn) post("add_in_out_details", "user_id", "2", "in_out_status", "1", "latitude", "18.52", "longitude", "73.85");
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.tr_farmer).performClick();
        // Only a punched-in user gets the list, so the list is awaited only then.
        if (punchedIn) waitUntil("farmer list", () -> shown(home) instanceof FragmentEditFarmer
                && ((RecyclerView) home.findViewById(R.id.recycleFarmer)).getAdapter().getItemCount() > 0);
        return home;
    }

    private View openRegistration(ActHome home) {
        home.findViewById(R.id.btnAddFarmer).performClick();
        return loadedForm(home);
    }

    private View openEdit(ActHome home) {
        rowView(home.findViewById(R.id.recycleFarmer), 0).findViewById(R.id.ll_edit).performClick();
        View form = loadedForm(home);
        // Pre-fill is done once tvCrop no longer shows its Select placeholder and the taluka
        // spinner has moved past position 0.
        waitUntil("pre-filled", () -> !text(form, R.id.tvCrop).startsWith("Select")
                && ((Spinner) form.findViewById(R.id.spinner_taluka_name)).getSelectedItemPosition() > 0);
        return form;
    }

    /**
     * Waits for the registration fragment and for progress dialogs to finish, then returns the
     * fragment's root view.
     */
    private View loadedForm(ActHome home) {
        waitUntil("form", () -> shown(home) instanceof FragmentFarmerRegistration);
        waitForProgressDialogs();
        return shown(home).getView();
    }

    /** Fills the text fields and picks Maharashtra / Pune / Mulshi and the third person category. */
    private void fillForm(View form, String mobile) {
        type(form, R.id.et_farmer_name, "Sunil Jadhav");
        type(form, R.id.et_address, "Near temple");
        type(form, R.id.et_mobile_no, mobile);
        type(form, R.id.et_village, "Paud");
        type(form, R.id.et_remark, "First visit");
        select(form, R.id.spinner_state_name, 1);
        select(form, R.id.spinner_dist_name, 1);
        select(form, R.id.spinner_taluka_name, 2);
        select(form, R.id.spinner_spicial_person_cate, 3);
    }

    /**
     * String.valueOf turns a missing selection into the text null instead of throwing.
     */
    private static String selected(View form, int spinnerId) {
        return String.valueOf(((Spinner) form.findViewById(spinnerId)).getSelectedItem());
    }

    /**
     * Waits until the adapter has more than position entries, as choices may arrive after the form
     * opens, and waits out progress dialogs again before returning, so the next step begins with
     * none showing.
     */
    private void select(View form, int spinnerId, int position) {
        Spinner spinner = form.findViewById(spinnerId);
        waitForProgressDialogs();
        waitUntil("choices", () -> spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        idle(300);
        waitForProgressDialogs();
    }

    /** Ticks one row of a crop / cattle / product picker, with its count and irrigation type, then OK. */
    private void pick(View opener, int position, String count, int irrigation) {
        opener.performClick();
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View row = rowView(dialog.findViewById(R.id.rv_crop), position);
        // Without a count the whole row is clicked; with one, the checkbox is ticked, the count
        // typed and the irrigation type chosen.
        if (count == null) {
            row.findViewById(R.id.rl_select_row).performClick();
        } else {
            row.findViewById(R.id.alertCheckbox).performClick();
            type(row, R.id.etAcer, count);
            ((Spinner) row.findViewById(R.id.spinnerIrrigationType)).setSelection(irrigation);
            idle(300);
        }
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Joins the values for the keys with a pipe, in key order; an absent key shows as null.
     */
    private static String fields(Map<String, String> row, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String k : keys) out.append(out.length() == 0 ? "" : "|").append(row.get(k));
        return out.toString();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return text(rowView(list, position), id);
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    private static <T> T last(List<T> rows) {
        return rows.get(rows.size() - 1);
    }

    /** The message of the alert dialog on screen (not a progress dialog), or null. */
    private static String alert() {
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; null means no message
        // alert is on screen.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }
}
