/*
 * End-to-end Robolectric tests of placing sales orders, viewing order history and entering dealer
 * stock. Each test drives the home activity's screens and checks both the backend's tables and the
 * local greenDAO cart. Helpers share one flow: open a screen, wait out its progress dialogs, pick
 * a dealer in the search dialog, fill quantities in RecyclerView rows, sign, then confirm through
 * AlertDialogs. The row helper forces a layout pass because row views exist only after one. cart()
 * reads the same DAO session the app writes to, so quantities can be checked without going through
 * the UI.
 */
package com.ralvero.galaxyagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.greendaodb.TblCartProducts;
import com.ralvero.galaxyagro.greendaodb.TblCartProductsDao;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.making.Fragment.FragmentOrderHistoryDetails;
import com.ralvero.galaxyagro.making.Fragment.FragmentPlaceOrderConfirmOrder;
import com.ralvero.galaxyagro.making.Fragment.FragmentStockSubmitStock;
import com.ralvero.galaxyagro.utils.App;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class OrderStockTest extends AppTest {

    @Test
    public void placeOrder() {
        ActHome home = login("ravi", "ravi123");
        View screen = openOrder(home, "Shree");
        cases(screen, 0, "2"); // Grow Plus 1 Kg: 25 units a case at 180
        screen.findViewById(R.id.btnNext).performClick();
        View confirm = shown(home).getView();
        assertEquals("Shree Krishi Seva Kendra", text(confirm, R.id.tvDealerName));
        // 2 cases × 25 units = 50 units, and 50 × 180 = 9000.0.
        assertEquals("9000.0", text(confirm, R.id.tvGrandTotal));

        sign(home, confirm);
        confirm.findViewById(R.id.btnPlaceOrder).performClick();
        // The place-order button raises a confirmation, which yes accepts and then idles for.
        yes((AlertDialog) ShadowDialog.getLatestDialog());
        AlertDialog done = alert("Success");
        Map<String, String> order = last(backend.table("orders"));
        assertEquals("101", order.get("outlet_id"));
        assertEquals("dealer", order.get("order_type"));
        // total_qty counts units, not cases: 2 × 25 = 50, while the line row keeps the case count
        // 2.
        assertEquals("50", order.get("total_qty"));
        assertEquals("9000.0", order.get("posted_grand_total"));
        Map<String, String> line = last(backend.table("order_lines"));
        assertEquals("11", line.get("product_details_id"));
        assertEquals("2", line.get("cases"));
        // A placed order empties the local cart.
        assertEquals(0, cart().count());

        yes(done);
        // Accepting the success dialog starts another activity.
        assertNotNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void orderHistory() {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.trOrderHistory).performClick();
        View list = shown(home).getView();
        // The list's adapter is set only once the orders arrive, so its presence ends the wait.
        waitUntil("orders", () -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter() != null);
        View row = row(list.findViewById(R.id.recyclerView), 0);
        assertEquals("GA20261201401", text(row, R.id.tvOrderNo));
        assertEquals("Shree Krishi Seva Kendra", text(row, R.id.tvOrderBy));
        assertEquals("70", text(row, R.id.tvProductQty));
        assertEquals("Processing", text(row, R.id.tvOrderStatus));

        row.findViewById(R.id.btnOrderDetails).performClick();
        Fragment details = shown(home);
        assertTrue(details instanceof FragmentOrderHistoryDetails);
        assertEquals("Order No. - GA20261201401", text(details.getView(), R.id.tvOrderNo));
        RecyclerView lines = details.getView().findViewById(R.id.recyclerView);
        assertEquals(2, lines.getAdapter().getItemCount());
        // The second detail line's product name begins with the product name and may carry more
        // text after it.
        assertTrue(text(row(lines, 1), R.id.tvProductName).startsWith("Shield 5 EC"));
    }

    @Test
    public void dealerStock() {
        ActHome home = login("ravi", "ravi123");
        View submit = openStock(home);
        RecyclerView rows = submit.findViewById(R.id.recyclerView);
        assertEquals(3, rows.getAdapter().getItemCount()); // the Fertilizers packings
        // 2 cases × 25 units + 3 loose units = 53.0.
        total(rows, 0, "2", "3", "53.0"); // 2 cases of 25 and 3 units
        sign(home, submit);
        submit.findViewById(R.id.btnSubmitStock).performClick();
        yes(alert("Success"));
        Map<String, String> entry = backend.table("stock_entries").get(0);
        assertEquals("101", entry.get("dealer_id"));
        assertEquals("11", entry.get("product_details_id"));
        // The backend stores whole units ("53") while the screen shows "53.0".
        assertEquals("53", entry.get("closing_units"));

        // The next entry for that dealer starts from these figures.
        ActHome again = nextHome(home);
        View next = openStock(again);
        // The new entry's opening stock is the 53 units closed in the entry just submitted.
        assertEquals("53.0", text(row(next.findViewById(R.id.recyclerView), 0), R.id.tvOpeningStock));
    }

    /** Cart arithmetic on both order screens, the empty-cart and zero-quantity checks, and back to the product list. */
    @Test
    public void cartRulesAndQuantityCheck() {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.trSalesOrder).performClick();
        View screen = shown(home).getView();
        waitForProgressDialogs();
        // The picker is closed without a choice, so Next must refuse for lack of a dealer.
        dealerDialog().dismiss();
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select dealer.!", ShadowToast.getTextOfLatestToast());

        // Tapping the dealer name reopens the picker that pickDealer then uses.
        screen.findViewById(R.id.tvDealerName).performClick();
        View orders = pickDealer(screen, "Kisan");
        screen.findViewById(R.id.btnNext).performClick();
        // With a dealer but an empty cart, Next is refused with its own toast.
        assertEquals("Order should contain at least one product.!", ShadowToast.getTextOfLatestToast());

        cases(orders, 2, "3"); // Root Max 5 Kg: 4 units a case at 450
        TblCartProducts rootMax = cart().load(21L);
        // 3 cases × 4 units = 12 units, and 12 × 450 = 5400.
        assertEquals(12, rootMax.getQuantity());
        assertEquals(5400f, rootMax.getTotalAmount(), 0.001);
        cases(orders, 2, "");
        // Clearing the cases field removes the product from the cart instead of keeping a zero
        // row.
        assertEquals(0, cart().count());
        cases(orders, 0, "2");
        cases(orders, 2, "1");
        orders.findViewById(R.id.btnNext).performClick();
        View confirm = shown(home).getView();
        // 2 × 25 × 180 = 9000 plus 1 × 4 × 450 = 1800 gives 10800.0.
        assertEquals("10800.0", text(confirm, R.id.tvGrandTotal));

        RecyclerView rows = confirm.findViewById(R.id.recyclerView);
        ((EditText) row(rows, 0).findViewById(R.id.etQuantity)).setText("3");
        waitUntil("edited total", () -> "15300.0".equals(text(confirm, R.id.tvGrandTotal)));
        assertEquals(75, cart().load(11L).getQuantity());
        ((EditText) row(rows, 1).findViewById(R.id.etQuantity)).setText("");
        waitUntil("cleared row", () -> cart().load(21L).getQuantity() == 0);
        confirm.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals("Quantity cannot be zero..!", ShadowToast.getTextOfLatestToast());

        row(rows, 1).findViewById(R.id.imgDelete).performClick();
        yes((AlertDialog) ShadowDialog.getLatestDialog());
        // Only the row deleted after a confirmation leaves the cart.
        assertEquals(1, cart().count());
        home.onBackPressed();
        // Back on the list, the 3 cases typed on the confirm screen show in the product row. The
        // deleted Root Max row is blank again.
        assertEquals("3", ((EditText) row(orders.findViewById(R.id.recyclerView), 0).findViewById(R.id.etCases)).getText().toString());
        assertEquals("", ((EditText) row(orders.findViewById(R.id.recyclerView), 2).findViewById(R.id.etCases)).getText().toString());
    }

    /** Deleting a cart row leaves the quantities of the rows that move up, and an edit reaches only its row. */
    @Test
    public void deletingACartRowKeepsTheOthers() {
        ActHome home = login("ravi", "ravi123");
        View screen = openOrder(home, "Shree");
        // Products 11, 12 and 21 get 1, 2 and 3 cases in list order.
        cases(screen, 0, "1");
        cases(screen, 1, "2");
        cases(screen, 2, "3");
        screen.findViewById(R.id.btnNext).performClick();
        RecyclerView rows = shown(home).getView().findViewById(R.id.recyclerView);
        row(rows, 0).findViewById(R.id.imgDelete).performClick();
        yes((AlertDialog) ShadowDialog.getLatestDialog());
        ((EditText) row(rows, 1).findViewById(R.id.etQuantity)).setText("5");
        waitUntil("edited row", () -> cart().load(21L).getCaseQuantity() == 5);
        assertEquals(2, cart().load(12L).getCaseQuantity());
        assertEquals(2, cart().count());
    }

    /** Closing stock = cases x units per case + loose units, each field optional, kept when the row is bound again; no signature, no submit. */
    @Test
    public void stockTotalsFromCasesAndUnits() {
        ActHome home = login("ravi", "ravi123");
        View submit = openStock(home);
        RecyclerView rows = submit.findViewById(R.id.recyclerView);
        // 3 cases × 1 unit a case gives 3.0.
        total(rows, 1, "3", "", "3.0"); // Grow Plus 25 Kg: 1 unit a case
        // Units alone count with the cases field empty.
        total(rows, 2, "", "7", "7.0");
        // 2 × 4 + 7 = 15.0.
        total(rows, 2, "2", "7", "15.0"); // Root Max: 4 units a case
        // Rebinding the row must restore its typed figures rather than reset them.
        rows.getAdapter().notifyItemChanged(2); // bound again, as when scrolled back
        assertEquals("0.0", text(row(rows, 2), R.id.tvOpeningStock));
        assertEquals("15.0", text(row(rows, 2), R.id.etClosingStockTotal));
        submit.findViewById(R.id.btnSubmitStock).performClick();
        assertEquals("Please add digital signature..!", ShadowToast.getTextOfLatestToast());
        // The missing signature stops the submit before anything reaches the backend.
        assertTrue(backend.table("stock_entries").isEmpty());
    }

    /** The stock screen opened again after signing shows the saved signature. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that isn't there decodes to no bitmap
    public void stockScreenOpenedAgainShowsTheSignature() {
        ActHome home = login("ravi", "ravi123");
        View submit = openStock(home);
        sign(home, submit);
        // Back returns to the add-stock screen, whose Next opens a new stock screen. The wait
        // checks for a new view so the old screen is not mistaken for it.
        home.onBackPressed();
        shown(home).getView().findViewById(R.id.btnNext).performClick();
        waitUntil("stock again", () -> shown(home) instanceof FragmentStockSubmitStock && shown(home).getView() != submit);
        ImageView signature = shown(home).getView().findViewById(R.id.img_signature);
        // A real bitmap in the image shows the saved signature file was decoded.
        assertTrue(signature.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) signature.getDrawable()).getBitmap() != null);
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the sales order screen and picks the dealer found by the text; returns the screen. */
    private View openOrder(ActHome home, String dealer) {
        home.findViewById(R.id.trSalesOrder).performClick();
        View screen = shown(home).getView();
        waitForProgressDialogs();
        return pickDealer(screen, dealer);
    }

    /**
     * The search text filters the dealer list, and the first remaining row is chosen. The
     * assertion checks that the chosen dealer's name starts with that text.
     */
    private View pickDealer(View screen, String dealer) {
        Dialog dialog = dealerDialog();
        ((EditText) dialog.findViewById(R.id.mSearchBox)).setText(dealer);
        row(dialog.findViewById(R.id.mRecyclerView), 0).findViewById(R.id.llSelectDealer).performClick();
        assertTrue(text(screen, R.id.tvDealerName).startsWith(dealer));
        return screen;
    }

    /** The shown dealer picker holding dealers, if any. */
    private static Dialog dealerDialog() {
        // Several dialogs may be on record, so the first one still showing with a non-empty list
        // is taken. The result is null when none qualifies.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            RecyclerView list = d.findViewById(R.id.mRecyclerView);
            if (d.isShowing() && list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) return d;
        }
        return null;
    }

    private static void cases(View screen, int position, String cases) {
        ((EditText) row(screen.findViewById(R.id.recyclerView), position).findViewById(R.id.etCases)).setText(cases);
    }

    /** Drawer stock row, Add Stock, dealer 101 and the first category, Next: the submit screen. */
    private View openStock(ActHome home) {
        home.findViewById(R.id.trAddStock).performClick();
        shown(home).getView().findViewById(R.id.btnAddStock).performClick();
        View add = shown(home).getView();
        waitForProgressDialogs();
        ((EditText) ActHome.popup_dialog.findViewById(R.id.mSearchBox)).setText("Shree");
        waitUntil("search", () -> ((RecyclerView) ActHome.popup_dialog.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() == 1);
        row(ActHome.popup_dialog.findViewById(R.id.mRecyclerView), 0).findViewById(R.id.llSelectDealer).performClick();
        add.findViewById(R.id.btnNext).performClick();
        waitUntil("stock", () -> shown(home) instanceof FragmentStockSubmitStock);
        return shown(home).getView();
    }

    private static void total(RecyclerView rows, int position, String cases, String units, String total) {
        View row = row(rows, position);
        ((EditText) row.findViewById(R.id.etClosingStockCases)).setText(cases);
        ((EditText) row.findViewById(R.id.etClosingStockUnits)).setText(units);
        // The total is computed from both fields, so the wait polls until the expected text shows.
        waitUntil("total " + total, () -> total.equals(text(row, R.id.etClosingStockTotal)));
    }

    /** Taps the signature image, draws a stroke on the pad and saves it. */
    private static void sign(ActHome home, View screen) {
        screen.findViewById(R.id.img_signature).performClick();
        // The drawing view is the first child of the pad's container.
        View pad = ((ViewGroup) shown(home).getView().findViewById(R.id.flSignaturePad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and move 10 ms apart. Down, move and up form one
        // stroke from (10,10) to (60,40).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        shown(home).getView().findViewById(R.id.btnSave).performClick();
        idle(300);
        // Saving sets a global name for the signature file, expected to end in ".png".
        assertTrue(ClassGlobal.SIGNATURE_IMAGE_NAME.endsWith(".png"));
    }

    /** Waits for the shown message dialog with that title (Success, Warning, Error). */
    private static AlertDialog alert(String title) {
        // The one-element array lets the lambda store the match. When several dialogs share the
        // title, the last one shown wins.
        AlertDialog[] found = new AlertDialog[1];
        waitUntil(title + " dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // String.valueOf turns a missing title into "null" instead of throwing.
                if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    /** The RecyclerView's row at the position, after a layout pass. */
    private static View row(RecyclerView list, int position) {
        // Rows exist only after measure and layout. A 1080 × 4000 exact size lays out the rows
        // that fit; any position beyond that gets null from findViewByPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Map<String, String> last(List<Map<String, String>> rows) {
        // An empty table throws here, which fails the test.
        return rows.get(rows.size() - 1);
    }

    private TblCartProductsDao cart() {
        // The app's own DAO session is used, so the cart rows read here are the ones the screens
        // wrote.
        return ((App) context).getDaoSession().getTblCartProductsDao();
    }
}
