/*
 * Drives the daily expense form, the leave form and the leave and expense lists through ActHome,
 * then checks what the screens show and which rows reach the backend tables. Every test logs in as
 * ravi. Records the app did not enter itself are added with post before the screen acts on them.
 * Small helpers do the screen work: type and text read and write fields, pickDate answers the date
 * picker, openParameters opens the expense parameter dialog, and alert waits for a message dialog
 * and returns it so the caller can press its button.
 */
package com.ralvero.galaxyagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.making.Fragment.FragmentExpenseMaster;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/** Daily expense, leave application, leave list and expense list, run from ActHome. */
public class ExpenseLeaveTest extends AppTest {
    /**
     * Day-month-year pattern the date fields and leave rows display, as in 10-01-2030; backend
     * expense dates are compared in ISO form through LocalDate.toString instead.
     */
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Test
    public void dailyExpenseIsSubmittedWithBillImage() throws Exception {
        ActHome home = openExpenseForm();
        Spinner vehicle = home.findViewById(R.id.spinner_traveling_mode);
        assertEquals("Bike", vehicle.getSelectedItem().toString()); // admin-assigned, locked
        assertFalse(vehicle.isEnabled());
        type(home, R.id.et_journy_from, "Pune");
        type(home, R.id.et_journy_to, "Nashik");
        // These readings give 65.6 km, but the amount is priced on the rounded 66, so 3.5 x 66 =
        // 231.0 rather than 3.5 x 65.6 = 229.6.
        type(home, R.id.et_starting_kilometer, "120");
        type(home, R.id.et_closing_kilometer, "185.6");
        assertEquals("66", text(home, R.id.et_total_kilometer)); // 65.6 km rounded
        assertEquals("231.0", text(home, R.id.et_traveling_amount)); // rate 3.5 x 66

        // Row 0 of the parameter list carries the travelling amount already computed; row 1 takes
        // the food amount and its bill image.
        RecyclerView rows = openParameters(home);
        assertEquals("231.0", text(rows.getChildAt(0), R.id.etAmount)); // Travelling row
        type(rows.getChildAt(1), R.id.etAmount, "200"); // Food
        // Count of cropped results before attaching; the list is static, so the wait below looks
        // for one more than this count rather than for a non-empty list.
        int compressed = FragmentExpenseMaster.mCropResults.size();
        rows.getChildAt(1).findViewById(R.id.ivAttach).performClick();
        // Clicking attach starts the image picker; its intent is kept so the result below answers
        // that exact request.
        Intent picker = shadowOf(home).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(jpeg(home).getAbsolutePath());
        // The picker result carries the JPEG path under selector_results, which the fragment turns
        // into a new mCropResults entry, awaited below.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));
        waitUntil("compressed image", () -> FragmentExpenseMaster.mCropResults.size() > compressed);
        // Submitting the parameter dialog adds food to travelling: 231.0 + 200 = 431.0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSubmit).performClick();
        assertEquals("431.0", text(home, R.id.tvTotal));

        // Today's expense came in from another phone: refused, then sent again for yesterday, image and all.
        post("add_expense_details", "user_id", "2", "expenses_date", LocalDate.now().toString());
        // The backend already holds today's expense for user 2, so this submit is refused with
        // today's date in dd-MM-yyyy form.
        home.findViewById(R.id.bt_submit).performClick();
        alert("Expense for " + LocalDate.now().format(DMY) + " is already submitted").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moving the date back one day lets the same filled form, rows and image included, be
        // submitted again.
        pickDate(home, R.id.tv_expenses_date, LocalDate.now().minusDays(1));
        home.findViewById(R.id.bt_submit).performClick();
        AlertDialog done = alert("Expense submitted successfully");
        // Index 1, because the expense posted for today is row 0.
        Map<String, String> e = backend.table("expenses").get(1);
        assertEquals(LocalDate.now().minusDays(1).toString(), e.get("expenses_date"));
        assertEquals("66", e.get("total_kilometer"));
        assertEquals("231.0", e.get("travaling_amount"));
        assertEquals("431.0", e.get("total_amount"));
        assertEquals("Bike", e.get("travaling_mode"));
        assertEquals("Pune", e.get("visited_place"));
        List<Map<String, String>> items = backend.table("expense_items");
        assertEquals("231.0", items.get(0).get("amount"));
        assertEquals("200.0", items.get(1).get("amount"));
        // The food row's image value names a file the backend stored; its bytes are read back.
        byte[] image = backend.file(items.get(1).get("image"));
        // FF D8 is the JPEG start-of-image marker, so the uploaded bytes begin as a JPEG file
        // does.
        assertTrue(image[0] == (byte) 0xFF && image[1] == (byte) 0xD8); // the compressed JPEG
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // Once the success alert is confirmed, the expense form is no longer the shown fragment.
        assertTrue(shown(home) == null || !(shown(home) instanceof FragmentExpenseMaster));
    }

    @Test
    public void expenseFormRules() {
        ActHome home = openExpenseForm();
        // An empty form reports its checks one at a time, in this order: visited place, opening
        // km, closing km, then whether closing is below opening.
        home.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please Enter Visited Place!", ShadowToast.getTextOfLatestToast());
        type(home, R.id.et_journy_from, "Pune");
        home.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please Enter Opening Kilometer Manually..!", ShadowToast.getTextOfLatestToast());
        type(home, R.id.et_starting_kilometer, "200");
        home.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please Enter Closing Kilometer Manually..!!", ShadowToast.getTextOfLatestToast());
        // Closing 150 below starting 200 gives a total of 0 and an amount of 0.0, never a negative
        // distance, and submit still refuses it.
        type(home, R.id.et_closing_kilometer, "150");
        assertEquals("0", text(home, R.id.et_total_kilometer));
        assertEquals("0.0", text(home, R.id.et_traveling_amount));
        home.findViewById(R.id.bt_submit).performClick();
        assertEquals("Closing KM cannot be less than Starting KM", ShadowToast.getTextOfLatestToast());

        // Unlocking the assigned vehicle clears the kilometres; public transport takes a typed amount.
        home.findViewById(R.id.ivEdit).performClick();
        assertEquals("", text(home, R.id.et_starting_kilometer));
        Spinner vehicle = home.findViewById(R.id.spinner_traveling_mode);
        assertTrue(vehicle.isEnabled());
        // Position 2 is the mode later stored as Public Transport; choosing it hides the opening
        // kilometre row.
        vehicle.setSelection(2);
        idle(300);
        assertEquals(View.GONE, home.findViewById(R.id.tbOpeningKM).getVisibility());
        // With no kilometres and no typed amount the total is 0, which is refused.
        home.findViewById(R.id.bt_submit).performClick();
        assertEquals("Total Amount should be greater than 0  ....!", ShadowToast.getTextOfLatestToast());
        type(home, R.id.et_traveling_amount, "150");
        // The typed travelling amount alone sets the total to 150.0; it is polled for rather than
        // read at once.
        waitUntil("total", () -> text(home, R.id.tvTotal).equals("150.0"));
        // With food of 200, a cleared travelling amount counts as 0.
        type(openParameters(home).getChildAt(1), R.id.etAmount, "200");
        // Adding food gives 150 + 200 = 350.0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSubmit).performClick();
        assertEquals("350.0", text(home, R.id.tvTotal));
        type(home, R.id.et_traveling_amount, "");
        // Emptying the field leaves only food, 0 + 200 = 200.0, and that is the total stored.
        waitUntil("total", () -> text(home, R.id.tvTotal).equals("200.0"));
        home.findViewById(R.id.bt_submit).performClick();
        alert("Expense submitted successfully").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 0, as no expense existed before this submit.
        assertEquals("Public Transport", backend.table("expenses").get(0).get("travaling_mode"));
        assertEquals("200.0", backend.table("expenses").get(0).get("total_amount"));
    }

    @Test
    public void expenseFormOpenedOffline() {
        ActHome home = login("ravi", "ravi123");
        context.getSharedPreferences("galaxy_agro", 0).edit().putInt("msg", 2).commit();
        // A null active network makes the device look offline while the expense form loads, so it
        // opens with nothing fetched.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.tr_expenses_master).performClick();
        idle(1000);
        // No vehicles or parameters: the parameters dialog still closes, and submit still checks the form.
        home.findViewById(R.id.llexpenseDialog).performClick();
        Dialog parameters = ShadowDialog.getLatestDialog();
        // The close icon must still dismiss the empty parameter dialog.
        parameters.findViewById(R.id.ivClose).performClick();
        assertFalse(parameters.isShowing());
        home.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please Enter Visited Place!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaveIsApplied() {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.trLeave).performClick();
        idle(300);
        // From defaults to today; to is today plus two, which counts three days with both ends
        // included.
        String from = LocalDate.now().format(DMY), to = LocalDate.now().plusDays(2).format(DMY);
        assertEquals(from, text(home, R.id.etFromDate));
        pickDate(home, R.id.etToDate, LocalDate.now().plusDays(2));
        assertEquals(to, text(home, R.id.etToDate));
        assertFalse(home.findViewById(R.id.spLeaveType).isEnabled()); // several days: Full Day
        type(home, R.id.etReason, "Family function");
        home.findViewById(R.id.btnSubmit).performClick();
        // The success message comes from a string resource, not a literal.
        alert(context.getString(R.string.msg_record_submitted));
        Map<String, String> leave = backend.table("leaves").get(0);
        assertEquals(from, leave.get("fld_from_date"));
        assertEquals(to, leave.get("fld_to_date"));
        assertEquals("Full Day", leave.get("fld_leave_type"));
        // Days count both ends: today, tomorrow and the day after give 3.
        assertEquals("3", leave.get("fld_leave_days"));
        assertEquals("Family function", leave.get("fld_remark"));
    }

    @Test
    public void leaveFormRules() {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.trLeave).performClick();
        idle(300);
        // A blank reason is reported first, before any date check.
        home.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter Leave Reason..!", ShadowToast.getTextOfLatestToast());
        type(home, R.id.etReason, "Bank work");
        pickDate(home, R.id.etFromDate, LocalDate.now().plusDays(1)); // to date still today
        home.findViewById(R.id.btnSubmit).performClick();
        assertEquals("From Date must be Less than To Date.!", ShadowToast.getTextOfLatestToast());

        // One day ahead: the type is free; a half day is sent as 0 days.
        pickDate(home, R.id.etFromDate, LocalDate.now().plusDays(1));
        // Equal from and to dates make a single day, which unlocks the leave type spinner.
        pickDate(home, R.id.etToDate, LocalDate.now().plusDays(1));
        Spinner type = home.findViewById(R.id.spLeaveType);
        assertTrue(type.isEnabled());
        // Position 0 counts as no leave type chosen.
        type.setSelection(0);
        home.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Select Leave Type..!", ShadowToast.getTextOfLatestToast());
        // Position 2 is stored as First Half, and a half day is recorded as 0 days rather than a
        // fraction.
        type.setSelection(2);
        idle(100);
        home.findViewById(R.id.btnSubmit).performClick();
        alert(context.getString(R.string.msg_record_submitted));
        assertEquals("First Half", backend.table("leaves").get(0).get("fld_leave_type"));
        assertEquals("0", backend.table("leaves").get(0).get("fld_leave_days"));
        // Submitting the same dates again is refused with an alert.
        home.findViewById(R.id.btnSubmit).performClick();
        alert("Leave is already applied for these dates");
    }

    @Test
    public void leaveListShowsTheUsersLeaves() throws Exception {
        ActHome home = login("ravi", "ravi123");
        // With no leave in the backend yet, opening the list shows an alert instead of rows.
        home.findViewById(R.id.trLeaveList).performClick();
        alert("No leave records found");
        // The userId 2 leave should be listed and the userId 3 leave left out, which the item
        // count of 1 confirms.
        post("addLeaveDetails", "userId", "2", "fromdate", "10-01-2030", "todate", "11-01-2030", "leavetype", "Full Day", "reason", "Wedding", "leaveDays", "2");
        post("addLeaveDetails", "userId", "3", "fromdate", "12-01-2030", "todate", "12-01-2030", "leavetype", "Full Day", "reason", "Other user", "leaveDays", "1");
        home.findViewById(R.id.trLeaveList).performClick();
        // The recycler of the newly shown fragment is filled later, hence the wait below.
        RecyclerView list = shown(home).getView().findViewById(R.id.recyclerView);
        waitUntil("leaves", () -> list.getAdapter() != null && list.getChildCount() > 0);
        idle(300);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("10-01-2030", text(row, R.id.tvFromDate));
        assertEquals("11-01-2030", text(row, R.id.tvToDate));
        assertEquals("Wedding", text(row, R.id.tvReason));
        // No approval was posted, so the status reads Pending.
        assertEquals("Pending", text(row, R.id.tvStatus));
    }

    @Test
    public void expenseListShowsMonthlyHaltAndDA() throws Exception {
        ActHome home = login("ravi", "ravi123");
        // Expense items as JSON: one Lodging entry with Amount 900.0.
        String lodging = "[{\"fld_exp_id\":\"3\",\"fld_exp_name\":\"Lodging\",\"Amount\":900.0}]";
        // Three expenses: ravi's this month, ravi's last month and user 3's today; only the first
        // is both this month and ravi's.
        post("add_expense_details", "user_id", "2", "expenses_date", LocalDate.now().toString(), "expenseJson", lodging, "total_amount", "900.0");
        post("add_expense_details", "user_id", "2", "expenses_date", LocalDate.now().minusMonths(1).toString(), "expenseJson", lodging, "total_amount", "900.0");
        post("add_expense_details", "user_id", "3", "expenses_date", LocalDate.now().toString(), "total_amount", "100.0");
        home.findViewById(R.id.tr_expenses_list).performClick(); // row hidden for every role
        idle(300);
        // Totals arrive after the list loads, so the DA text is polled until it is non-empty.
        waitUntil("totals", () -> !text(home, R.id.tvDAExpense).isEmpty());
        assertEquals("600.00", text(home, R.id.tvHaltExpense)); // ravi's haltAtDaRate, one halt this month
        assertEquals("250.00", text(home, R.id.tvDAExpense)); // ravi's daRate, one day this month
    }

    /**
     * Logs in, opens the expense form and waits until the vehicle spinner exists and has an
     * adapter, then idles 1000 ms more for the rest of the form.
     */
    private ActHome openExpenseForm() {
        ActHome home = login("ravi", "ravi123");
        context.getSharedPreferences("galaxy_agro", 0).edit().putInt("msg", 2).commit(); // as an out punch leaves it
        home.findViewById(R.id.tr_expenses_master).performClick();
        // The spinner is looked up on every poll because it may not exist yet when the wait
        // starts.
        waitUntil("vehicles", () -> home.findViewById(R.id.spinner_traveling_mode) != null
                && ((Spinner) home.findViewById(R.id.spinner_traveling_mode)).getAdapter() != null);
        idle(1000);
        return home;
    }

    /**
     * Opens the parameter dialog and returns its list once exactly four rows are bound; tests
     * reach rows by index, 0 for travelling and 1 for food.
     */
    private RecyclerView openParameters(ActHome home) {
        home.findViewById(R.id.llexpenseDialog).performClick();
        idle(300);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rvExpenseParameters);
        waitUntil("parameter rows", () -> rows.getChildCount() == 4);
        return rows;
    }

    /**
     * Opens the date field, sets the picker to the given day and confirms with its positive
     * button.
     */
    private void pickDate(ActHome home, int field, LocalDate day) {
        home.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0 to 11 while LocalDate months run from 1 to 12, hence
        // the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /**
     * Polls until the latest dialog is a showing AlertDialog whose message equals the given text,
     * then returns it so the caller can press a button.
     */
    private static AlertDialog alert(String message) {
        waitUntil("dialog " + message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Both type overloads cast without checking, so an id that is not an EditText fails with
     * ClassCastException, and an id not found fails with NullPointerException.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void type(View v, int id, String value) {
        ((EditText) v.findViewById(id)).setText(value);
    }

    /**
     * The Activity overload searches the whole screen; the View overload below searches only
     * inside a row or dialog.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A noisy JPEG where the image picker lists the app's own pictures. */
    private static File jpeg(Activity a) throws Exception {
        // Seeded random pixels give the same image on every run, and the noise keeps the JPEG
        // large.
        BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 150; y++) for (int x = 0; x < 200; x++) img.setRGB(x, y, random.nextInt());
        File file = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "bill.jpg");
        // ImageIO.write does not create missing directories, so they are made first.
        file.getParentFile().mkdirs();
        ImageIO.write(img, "jpg", file);
        // Confirms a file of real size was written before it is offered to the picker.
        assertTrue(file.length() > 5000);
        return file;
    }
}
