/*
 * Exercises the dispatch, route, collection and target screens of ActHome as a logged-in user
 * against the stub backend. Some tests first send records straight to the backend with post().
 * Each test opens a drawer entry and waits until a RecyclerView holds the expected number of
 * laid-out rows, then compares the text of single views. Form tests submit repeatedly and read the
 * latest toast or alert, filling one field between submits so each check is reached in turn. After
 * a submit, the backend's tables are read to confirm what was stored, and waitForAlert ignores
 * progress dialogs, which are alert dialogs too.
 */
package com.ralvero.galaxyagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.making.Fragment.FragmentDispatchDetails;
import com.ralvero.galaxyagro.making.Fragment.FragmentLocationRoutes;
import com.ralvero.galaxyagro.utils.MyAutoCompleteTextView;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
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
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

public class CollectionDispatchTest extends AppTest {

    @Test
    public void dispatchHistoryShowsQuantitiesAndLines() {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.trDispatchList).performClick();
        Fragment list = shown(home);
        RecyclerView rv = list.getView().findViewById(R.id.recyclerView);
        // getChildCount counts laid-out rows, so the wait ends when the single dispatch row is on
        // screen.
        waitUntil("dispatch list", () -> rv.getChildCount() == 1);
        View row = rv.getChildAt(0);
        assertEquals("Partially Dispatched", text(row, R.id.tvOrderStatus));
        assertEquals("4", text(row, R.id.tvProductQty));
        assertEquals("3", text(row, R.id.tvDispatchQty));
        // pending = ordered 4 - dispatched 3 (not remaining 1 - dispatched 3)
        assertEquals("1", text(row, R.id.tvPendingCaseQty));
        assertEquals("1", text(row, R.id.tvRemainingDispatchQty));

        row.findViewById(R.id.btnDispatchDetails).performClick();
        idle(300);
        // The details screen is found by the tag it is added under, not through shown().
        FragmentDispatchDetails details = (FragmentDispatchDetails) home.getSupportFragmentManager().findFragmentByTag("NewFragmentTag");
        RecyclerView lines = details.getView().findViewById(R.id.recyclerView);
        waitUntil("dispatched lines", () -> lines.getChildCount() == 2);
        // The second dispatched line carries the one-case shortfall and its remark.
        assertEquals("1", text(lines.getChildAt(1), R.id.tvRemainingQty));
        assertEquals("1 case short", text(lines.getChildAt(1), R.id.tvRemark));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's screen: the total adds up the legs laid out
    public void adminSeesEmployeeRouteReport() throws Exception {
        // The location-history timestamps use t, t+1 and t+2, which keeps the points strictly
        // ordered across the two posts.
        long t = System.currentTimeMillis();
        post("add_in_out_details", "user_id", "2", "in_out_status", "1", "latitude", "18.50", "longitude", "73.80", "locationHistoryString", "[]");
        // Status 3 carries the pin remark that becomes the first leg's destination, and its
        // history holds two points. The later status 2 post adds one more point.
        post("add_in_out_details", "user_id", "2", "in_out_status", "3", "pinRemark", "Kisan", "latitude", "18.52", "longitude", "73.82",
                "locationHistoryString", "[{\"latitude\":18.51,\"longitude\":73.81,\"time\":" + t + ",\"distance\":1534},"
                        + "{\"latitude\":18.515,\"longitude\":73.815,\"time\":" + (t + 1) + ",\"distance\":2210}]");
        post("add_in_out_details", "user_id", "2", "in_out_status", "2", "latitude", "18.53", "longitude", "73.83",
                "locationHistoryString", "[{\"latitude\":18.525,\"longitude\":73.825,\"time\":" + (t + 2) + ",\"distance\":1258}]");

        ActHome home = login("admin", "admin123");
        home.findViewById(R.id.trLocations).performClick();
        FragmentLocationRoutes routes = shown(home);
        View root = routes.getView();
        MyAutoCompleteTextView name = root.findViewById(R.id.atvEmployeeName);
        // The employee list loads first. Typing then filters it to one entry, and the item click
        // is invoked directly with position 0 instead of tapping the dropdown.
        waitUntil("employees", () -> name.getAdapter() != null && name.getAdapter().getCount() > 0);
        name.setText("Ravi");
        waitUntil("filtered employees", () -> name.getAdapter().getCount() == 1);
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        root.findViewById(R.id.btnSearch).performClick();
        RecyclerView rv = root.findViewById(R.id.recyclerView);
        root.findViewById(R.id.btnReport).performClick();
        // Three report rows come from the three posts.
        waitUntil("route report", () -> rv.getChildCount() == 3);
        assertEquals("Pin: Kisan", text(rv.getChildAt(0), R.id.tvTo));
        // History distances are in metres. The first leg sums 1534 + 2210 = 3744, shown as 3.74,
        // and the second leg is 1258, shown as 1.26.
        assertEquals("3.74", text(rv.getChildAt(0), R.id.tvDistance));
        assertEquals("1.26", text(rv.getChildAt(1), R.id.tvDistance));
        // The total 3744 + 1258 = 5002 metres is shown to one decimal as 5.0 Km.
        assertEquals("5.0 Km", text(root, R.id.tvTotalKm));
        assertFalse("a wait dialog stays up", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chequePaymentWithPhotoIsKept() throws Exception {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.trCollectionDetails).performClick();
        View form = shown(home).getView();
        // Opening the collection screen shows a dealer search dialog, and its search box and list
        // are read from that dialog.
        Dialog search = ShadowDialog.getLatestDialog();
        RecyclerView dealers = search.findViewById(R.id.mRecyclerView);
        // a second search, after one that found a dealer, finds the other dealer
        for (String name : new String[]{"Kisan", "Shree"}) {
            ((EditText) search.findViewById(R.id.mSearchBox)).setText(name);
            // The wait needs exactly one row whose name contains the search text. The second
            // search must replace the first result, and clicking its row picks outlet 101.
            waitUntil("dealer search " + name, () -> dealers.getChildCount() == 1 && text(dealers.getChildAt(0), R.id.tvDealerName).contains(name));
        }
        dealers.getChildAt(0).findViewById(R.id.llSelectDealer).performClick();

        ((EditText) form.findViewById(R.id.etAmount)).setText("2500");
        ((Spinner) form.findViewById(R.id.spinnerPaymentType)).setSelection(2);
        // Position 2 of the mode spinner is the cheque mode, as the stored mode shows. The idle
        // lets its selection listener run before the cheque fields are filled.
        idle(100);
        ((EditText) form.findViewById(R.id.etChequeNo)).setText("445566");
        ((EditText) form.findViewById(R.id.etBankName)).setText("Bank of Maharashtra");
        ((EditText) form.findViewById(R.id.etDepositedBankName)).setText("State Bank of India");
        ((EditText) form.findViewById(R.id.etDepositedBankBranch)).setText("Pune");
        form.findViewById(R.id.trAddPhotos).performClick();
        // The photo button must start the images selector for a result.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ImagesSelectorActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(context.getCacheDir(), "cheque.jpg");
        // A real 40 by 30 JPEG is written to the cache, so the path returned under
        // selector_results points at a readable file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        assertTrue(text(form, R.id.tvAttachment).startsWith("Totally 1 images selected:"));
        // the picker opened again and left without a choice keeps the photo
        form.findViewById(R.id.trAddPhotos).performClick();
        // A cancelled result with null data must leave the attachment as it was.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // The cheque date is read as displayed, in dd-MM-yyyy form, and must be stored in ISO
        // yyyy-MM-dd form.
        String shownDate = text(form, R.id.etChequeDate);
        form.findViewById(R.id.btnSubmit).performClick();
        // The stub data already holds one payment, so the new one is the second row.
        waitUntil("payment saved", () -> backend.table("payments").size() == 2);
        Map<String, String> p = backend.table("payments").get(1);
        assertEquals("101", p.get("outlet_id"));
        assertEquals("Cheque", p.get("mode"));
        assertEquals("445566", p.get("strChequeNumber"));
        assertEquals(LocalDate.parse(shownDate, DateTimeFormatter.ofPattern("dd-MM-yyyy")).toString(), p.get("strChequeDate"));
        // The images field is a JSON array with one name. Stripping brackets and quotes leaves
        // that name, and the stored file must not be empty.
        String image = p.get("images").replaceAll("[\\[\\]\"]", "");
        assertTrue(backend.file(image).length > 0);
        waitForAlert("Payment details submitted successfully");
    }

    @Test
    public void paymentFormAsksForEachRequiredField() {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.trCollectionDetails).performClick();
        View form = shown(home).getView();
        Spinner mode = form.findViewById(R.id.spinnerPaymentType);
        View submit = form.findViewById(R.id.btnSubmit);
        // Submit stops at the first failing check: first the empty amount, then the missing mode.
        submit.performClick();
        assertEquals("Please Enter Payment Amount", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etAmount)).setText("100");
        submit.performClick();
        assertEquals("Please Select Payment Mode..", ShadowToast.getTextOfLatestToast());
        mode.setSelection(2);
        idle(100);
        String[][] cheque = {{"Please Enter Cheque Number", "etChequeNo"}, {"Please Enter Bank Name..", "etBankName"},
                {"Please Enter Deposited Bank Name.", "etDepositedBankName"}, {"Please Enter Branch Name..", "etDepositedBankBranch"}};
        // Each pass submits, expects the message for the next empty cheque field, then fills that
        // field by looking up its id from its name. The four checks are therefore met in order.
        for (String[] step : cheque) {
            submit.performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(context.getResources().getIdentifier(step[1], "id", context.getPackageName()))).setText("x");
        }
        mode.setSelection(3);
        idle(100);
        // Positions 3 and 4 are other modes, each with its own message when its details are
        // missing.
        submit.performClick();
        assertEquals("Please Enter Valid Details..", ShadowToast.getTextOfLatestToast());
        mode.setSelection(4);
        idle(100);
        submit.performClick();
        assertEquals("Please Enter Valid Details", ShadowToast.getTextOfLatestToast());
        // another mode emptied the cheque date
        mode.setSelection(2);
        idle(100);
        ((EditText) form.findViewById(R.id.etChequeNo)).setText("1");
        ((EditText) form.findViewById(R.id.etBankName)).setText("x");
        // Cheque number and bank name are set again so that the first failing check is the cheque
        // date, which the mode changes emptied.
        submit.performClick();
        assertEquals("Please Enter Cheque Date..", ShadowToast.getTextOfLatestToast());
        // no dealer picked: the backend refuses
        mode.setSelection(1);
        idle(100);
        // Position 1 needs no extra details, so the form is sent. With no dealer chosen, the
        // backend answers with the alert and stores nothing, leaving only the one stub payment.
        submit.performClick();
        waitForAlert("Dealer not found");
        assertEquals(1, backend.table("payments").size());
    }

    @Test
    public void collectionListShowsUsersPayments() {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.trCollectionCollectionWiseForm).performClick();
        RecyclerView rv = shown(home).getView().findViewById(R.id.recyclerView);
        // The stub holds one payment for this user. Its amount is shown with two decimals and the
        // cheque number keeps its leading zeros.
        waitUntil("collections", () -> rv.getChildCount() == 1);
        View row = rv.getChildAt(0);
        assertEquals("Shree Krishi Seva Kendra", text(row, R.id.tvDealerName));
        assertEquals("Cheque", text(row, R.id.tvPaymentMode));
        assertEquals("5000.00", text(row, R.id.tvAmount));
        assertEquals("000123", text(row, R.id.tvDetails));
        assertEquals("Approved", text(row, R.id.tvStatus));
    }

    @Test
    public void collectionTargetAgainstCollected() {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.trCollectionwiseTargetAchievement).performClick();
        View root = shown(home).getView();
        // The wait ends once the percentage text has been set, and then the other values are read.
        waitUntil("target", () -> text(root, R.id.tvPercentage).length() > 0);
        assertEquals("50000.0", text(root, R.id.tvAssignedTarget));
        assertEquals("5000.0", text(root, R.id.tvTotalCollection));
        // Pending is 50000 - 5000 = 45000.
        assertEquals("45000.0", text(root, R.id.tvPendingTarget));
        // The percentage is 5000 / 50000 x 100 = 10.0.
        assertEquals("10.0 %", text(root, R.id.tvPercentage));
    }

    @Test
    public void targetAchievementShowsDealerOutstandingAndTotals() throws Exception {
        // A 750.50 cash payment is posted for dealer 102 before login, so the report includes it.
        // That dealer has nothing dispatched.
        post("submitPaymentDetails", "userId", "2", "dealerId", "102", "strPaymentMode", "Cash", "strAmount", "750.50");
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.trTargetAchievement).performClick();
        View root = shown(home).getView();
        RecyclerView rv = root.findViewById(R.id.recyclerView);
        waitUntil("outstanding", () -> rv.getChildCount() == 2);
        // dispatched 2 cases x 25 x 180 + 1 case x 10 x 1150 = 20500, paid 5000
        assertEquals("20500.00", text(rv.getChildAt(0), R.id.tvDispatchAmt));
        assertEquals("15500.0", text(rv.getChildAt(0), R.id.tvBalance));
        // Dealer 102 has no dispatch, so its balance is 0 - 750.5.
        assertEquals("-750.5", text(rv.getChildAt(1), R.id.tvBalance));
        assertEquals("20500.0", text(root, R.id.tvDispatcAmount));
        // The totals are paid 5000 + 750.5 = 5750.5 and balance 20500 - 5750.5 = 14749.5.
        assertEquals("5750.5", text(root, R.id.tvPaidAmount));
        assertEquals("14749.5", text(root, R.id.tvBalance));

        // the view made again (as on a return from the back stack) loads the same totals
        Fragment screen = shown(home);
        // Detach and then attach, each committed at once, destroy and rebuild the view of the same
        // fragment instance.
        home.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        View again = screen.getView();
        // The rebuilt view starts empty, so the wait ends when the totals have been loaded again.
        waitUntil("outstanding again", () -> !text(again, R.id.tvDispatcAmount).isEmpty());
        assertEquals("20500.0", text(again, R.id.tvDispatcAmount));
        assertEquals("5750.5", text(again, R.id.tvPaidAmount));
        assertEquals("14749.5", text(again, R.id.tvBalance));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the message dialog (not a progress dialog) showing the message. */
    private static void waitForAlert(String message) {
        waitUntil("dialog: " + message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so it is excluded explicitly. String.valueOf
            // turns a null message into the text null, so the comparison never throws.
            return d != null && !(d instanceof ProgressDialog) && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }
}
