/*
 * Drives the catalogue screens of ActHome under Robolectric against a stub backend. Each test
 * opens a drawer entry by clicking its view, waits for the reply, then reads what the shown
 * fragment displays. The helpers share one path: list() waits until a RecyclerView has an adapter,
 * row() takes the laid-out item view at a position, and texts() flattens every TextView under a
 * view into newline-ended lines so a whole list is checked in one comparison. WebView content is
 * read back by Base64-decoding the last loaded data. useData() edits the stub data and restarts
 * the backend, so a test must call it before it starts the activity that fetches that data.
 */
package com.ralvero.galaxyagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.making.Fragment.FragmentCategoryProduct;
import com.ralvero.galaxyagro.making.Fragment.FragmentProduct;
import com.ralvero.galaxyagro.making.Fragment.FragmentProductDetails;
import com.ralvero.galaxyagro.making.Fragment.FragmentScheme;
import com.ralvero.galaxyagro.making.Fragment.FragmentTestimonial;
import com.ralvero.galaxyagro.utils.FragmentFullScreenImageview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stubserver.BackendServer;
import stubserver.Json;

/** Products, schemes, testimonials, notifications, gallery and enquiry, from ActHome's drawer. */
@Config(qualifiers = "w400dp-h1600dp")
public class CatalogueTest extends AppTest {

    @Test
    public void productsByCategoryWithDetailsAndImages() {
        ActHome home = startHome();
        home.findViewById(R.id.tr_products).performClick();
        // Categories and a category's products use the same RecyclerView id, so the same list()
        // call reads either screen. shown(home) is called again each time because a click replaces
        // the fragment.
        RecyclerView categories = list(shown(home), R.id.rv_category);
        assertEquals("Fertilizers\nPesticides\n", texts(categories));

        // Clicking the first category replaces the list with that category's products.
        row(categories, 0).performClick();
        RecyclerView products = list(shown(home), R.id.rv_category);
        assertEquals("Grow Plus NPK 19:19:19\nRoot Max Humic\n", texts(products));

        row(products, 0).performClick();
        FragmentProductDetails details = shown(home);
        // The English description is checked first, and the Hindi one only after tvHindi is
        // clicked.
        assertTrue(loaded(details.getView().findViewById(R.id.webProductEnglish)).contains("Water soluble NPK 19:19:19"));
        details.getView().findViewById(R.id.tvHindi).performClick();
        assertTrue(loaded(details.getView().findViewById(R.id.webProductHindi)).contains("पानी में घुलनशील"));
        // The MIME type must carry charset utf-8 so the WebView renders the Devanagari bytes of
        // the Hindi HTML as the expected text.
        assertEquals("text/html; charset=utf-8", shadowOf((WebView) details.getView().findViewById(R.id.webProductHindi)).getLastLoadData().mimeType);

        RecyclerView speciality = list(details, R.id.rvProductFeatures);
        assertEquals(2, speciality.getAdapter().getItemCount());
        // Row 1 is the second speciality. Its image click opens the full-screen viewer, whose
        // imagePath argument is IMAGE_URL followed by the stored relative path.
        row(speciality, 1).findViewById(R.id.ivProfile).performClick();
        assertEquals(ClassGlobal.IMAGE_URL + "product_speciality/grow_plus_2.png", viewedImage(home));
    }

    @Test
    public void productsStayWhenTheScreenIsRecreated() {
        // setup() runs create, start and resume. Then idle(300) lets the home screen settle before
        // the drawer is used.
        ActivityController<ActHome> home = Robolectric.buildActivity(ActHome.class).setup();
        idle(300);
        home.get().findViewById(R.id.tr_products).performClick();
        row(list(shown(home.get()), R.id.rv_category), 0).performClick();
        home.recreate(); // e.g. the device turned
        idle(300);
        // After recreation the shown fragment must still be the first category's products rather
        // than the category list, which shows the back stack survived.
        assertEquals("Grow Plus NPK 19:19:19\nRoot Max Humic\n", texts(list(shown(home.get()), R.id.rv_category)));
    }

    @Test
    public void schemesOfTheChosenMonthInTheUsersState() {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.trSchemes).performClick();
        FragmentScheme schemes = shown(home);
        waitForReply();
        // This user has a single assigned state. The screen shows it as fixed text and hides the
        // state spinner.
        assertEquals("Maharashtra", ((TextView) schemes.getView().findViewById(R.id.textStateName)).getText().toString());
        assertEquals(View.GONE, schemes.getView().findViewById(R.id.spStateList).getVisibility());

        // Month 11 is December, since 0 is January. Both December schemes for this state are
        // listed in order.
        String shown = searchSchemes(schemes, "2026", 11);
        assertEquals("Rabi season: 5% discount on Root Max\nYear-end: gift voucher on orders above 50,000\n", shown);
    }

    @Test
    public void schemesForAUserWithoutAssignedStates() {
        ActHome home = login("ravi", "ravi123");
        // The assigned-state preference is overwritten with an empty JSON array after login and
        // before the scheme screen opens, so the screen reads the empty list. The spinner must
        // still stay hidden.
        context.getSharedPreferences("galaxy_agro", 0).edit().putString("userAssignedState", "[]").commit();
        home.findViewById(R.id.trSchemes).performClick();
        FragmentScheme schemes = shown(home);
        waitForReply();
        assertEquals(View.GONE, schemes.getView().findViewById(R.id.spStateList).getVisibility());
    }

    @Test
    public void schemeFiltersAndAnEmptyMonth() {
        ActHome home = login("suresh", "suresh123");
        home.findViewById(R.id.trSchemes).performClick();
        FragmentScheme schemes = shown(home);
        waitForReply();
        Spinner states = schemes.getView().findViewById(R.id.spStateList);
        // This user has more than one state, so the spinner takes the place of the fixed state
        // text and holds two entries.
        assertEquals(View.VISIBLE, states.getVisibility());
        assertEquals(View.GONE, schemes.getView().findViewById(R.id.textStateName).getVisibility());
        assertEquals(2, states.getAdapter().getCount());
        // Selection 1 is the second state. The idle lets its selection listener run before the
        // search.
        states.setSelection(1);
        idle(300);

        String shown = searchSchemes(schemes, "2026", 11);
        // December in the second state lists the year-end scheme and then that state's own scheme.
        assertEquals("Year-end: gift voucher on orders above 50,000\nKarnataka: Shield 5 EC buy 9 get 1\n", shown);

        // November has a scheme only in Maharashtra: the list empties and the user is told.
        shown = searchSchemes(schemes, "2026", 10);
        assertEquals("", shown);
        assertEquals("No scheme found.!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void testimonialsWithImageOrVideo() {
        ActHome home = startHome();
        home.findViewById(R.id.trTestimonial).performClick();
        RecyclerView testimonials = list(shown(home), R.id.recyclerView);
        assertEquals(2, testimonials.getAdapter().getItemCount());
        // Row 0 carries a video and row 1 an image. Each row shows only the container that matches
        // its media.
        View video = row(testimonials, 0), image = row(testimonials, 1);
        assertTrue(texts(video).contains("Sunita Pawar"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.llVideoView).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.rlImageView).getVisibility());
        assertTrue(texts(image).contains("Ganesh More"));
        assertEquals(View.VISIBLE, image.findViewById(R.id.rlImageView).getVisibility());

        // Only the image row's ivProfile opens the full-screen viewer.
        image.findViewById(R.id.ivProfile).performClick();
        assertEquals(ClassGlobal.IMAGE_URL + "testimonial/ganesh_more.png", viewedImage(home));
    }

    @Test
    public void shortVideoLinkOpensTheVideo() throws Exception {
        // The second testimonial in the data gets a short video link before the activity is built,
        // so the app fetches the edited list from the restarted backend.
        useData(data -> ((Map<String, Object>) ((List<Object>) data.get("testimonials")).get(1)).put("fld_link_for_video", "https://youtu.be/bbbbbbbbbbb"));
        ActHome home = startHome();
        home.findViewById(R.id.trTestimonial).performClick();
        row(list(shown(home), R.id.recyclerView), 0).findViewById(R.id.ivPlayVideo).performClick();
        // Pressing play starts an activity whose EXTRA_TEXT must carry the link unchanged, in its
        // short form. The test expects that link on the first row's play button.
        assertEquals("https://youtu.be/bbbbbbbbbbb", shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationsOfTheUser() {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.tr_notifications).performClick();
        RecyclerView notifications = list(shown(home), R.id.recyclerView);
        String shown = texts(notifications);
        // The whole listed text is the assertion message, so a failure prints what was shown.
        assertTrue(shown, shown.contains("Monthly meeting") && shown.contains("Rabi season schemes"));
        assertEquals(View.VISIBLE, notifications.getVisibility());
    }

    @Test
    public void galleryImageOpensFullScreen() {
        ActHome home = startHome();
        home.findViewById(R.id.tr_gallery).performClick();
        RecyclerView gallery = list(shown(home), R.id.rv_category);
        // The gallery reuses rv_category and holds three images. Row 1 is the second of them.
        assertEquals(3, gallery.getAdapter().getItemCount());
        row(gallery, 1).findViewById(R.id.ivProfile).performClick();
        assertEquals(ClassGlobal.IMAGE_URL + "gallery/gallery_farm_meet.png", viewedImage(home));
    }

    @Test
    public void enquiryIsKeptByTheBackend() {
        ActHome home = startHome();
        home.findViewById(R.id.trEnquiry).performClick();
        // The form root is the enquiry fragment's view, and its three fields are filled before
        // submit.
        View form = shown(home).getView();
        ((EditText) form.findViewById(R.id.etName)).setText("Kiran Jadhav");
        ((EditText) form.findViewById(R.id.etMobile)).setText("9811111111");
        ((EditText) form.findViewById(R.id.etMessage)).setText("Need a dealer near Baramati");
        form.findViewById(R.id.btnSubmit).performClick();
        waitForReply();

        // Success is checked three ways: the thank-you alert, the first row of the backend's
        // enquiries table, and the name field, which is emptied after the send.
        assertEquals("Thank you, we will contact you soon.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Map<String, String> kept = backend.table("enquiries").get(0);
        assertEquals("Kiran Jadhav", kept.get("name"));
        assertEquals("9811111111", kept.get("mobile"));
        assertEquals("Need a dealer near Baramati", kept.get("message"));
        assertEquals("", ((EditText) form.findViewById(R.id.etName)).getText().toString());
    }

    @Test
    public void enquiryNeedsEveryField() {
        ActHome home = startHome();
        home.findViewById(R.id.trEnquiry).performClick();
        View form = shown(home).getView();
        // The fields and ids arrays have one entry fewer than messages because the enquiry text is
        // never filled here.
        String[] fields = {"Kiran", "9811111111"};
        int[] ids = {R.id.etName, R.id.etMobile};
        String[] messages = {"Please enter your name", "Please enter your mobile number", "Please enter your enquiry"};
        for (int i = 0; i < messages.length; i++) {
            // Each pass fills the field the previous pass complained about, then submits. Pass 0
            // fills nothing and expects the name message. Pass 1 fills the name and expects the
            // mobile message. Pass 2 fills the mobile and expects the enquiry message.
            if (i > 0) ((EditText) form.findViewById(ids[i - 1])).setText(fields[i - 1]);
            form.findViewById(R.id.btnSubmit).performClick();
            idle(300);
            assertEquals(messages[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // No pass reaches the backend, so the enquiries table stays empty.
        assertTrue(backend.table("enquiries").isEmpty());
    }

    @Test
    public void backFromProductsGoesToCategoriesOrHomeWithOneCategory() throws Exception {
        // Several categories: Back from a category's products returns to the categories.
        ActHome home = startHome();
        home.findViewById(R.id.tr_products).performClick();
        row(list(shown(home), R.id.rv_category), 1).performClick();
        // Row 1 is the second category, and it holds a single product.
        assertEquals("Shield 5 EC\n", texts(list(shown(home), R.id.rv_category)));
        home.onBackPressed();
        assertTrue(shown(home) instanceof FragmentCategoryProduct);
        // Back stays inside the activity: no new activity was started.
        assertNull(shadowOf(home).getNextStartedActivity());

        // One category: its products open at once, and Back from them goes to a new home.
        useData(data -> data.put("product_categories", ((List<Object>) data.get("product_categories")).subList(0, 1)));
        // A fresh ActHome is built after the data edit, so its screens fetch the list that has one
        // category.
        ActivityController<ActHome> first = Robolectric.buildActivity(ActHome.class).setup();
        idle(300);
        first.get().findViewById(R.id.tr_products).performClick();
        // With one category the category list is skipped, so the test waits for the products
        // fragment directly.
        waitUntil("products", () -> shown(first.get()) instanceof FragmentProduct);
        assertEquals("Grow Plus NPK 19:19:19\nRoot Max Humic\n", texts(list(shown(first.get()), R.id.rv_category)));
        first.get().onBackPressed();
        // Back from here starts a new ActHome instead of popping the back stack, and nextHome
        // returns it. The first activity is then paused and stopped, as the system does when
        // another activity covers it.
        ActHome next = nextHome(first.get());
        first.pause().stop();

        // The rule ends with the categories: Back from an image over a list pops back to the list.
        next.findViewById(R.id.trTestimonial).performClick();
        row(list(shown(next), R.id.recyclerView), 1).findViewById(R.id.ivProfile).performClick();
        assertTrue(shown(next) instanceof FragmentFullScreenImageview);
        next.onBackPressed();
        assertTrue(shown(next) instanceof FragmentTestimonial);
        // This Back pops within the activity and starts nothing.
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    /** Restarts the backend, on the same port, with its data changed by the edit. */
    @SuppressWarnings("unchecked")
    private void useData(Consumer<Map<String, Object>> edit) throws Exception {
        // The data file path is relative to the working directory of the test run. The JSON is
        // parsed into nested maps and lists, which the edit changes in place.
        Map<String, Object> data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        edit.accept(data);
        Path file = Files.createTempFile("data", ".json");
        // The temporary copy is removed when the JVM exits.
        file.toFile().deleteOnExit();
        Files.write(file, Json.write(data).getBytes(StandardCharsets.UTF_8));
        // The port is kept so the app's base URL still reaches the new server. The old server is
        // stopped first so that port is free for the new one.
        int port = backend.port();
        backend.stop();
        backend = new BackendServer(port, file);
        backend.start();
    }

    /** Picks a year and month (0 = January) and presses search; returns the remarks listed. */
    private static String searchSchemes(FragmentScheme schemes, String year, int month) {
        Spinner years = schemes.getView().findViewById(R.id.spYear);
        // The year is found by its text in the spinner's ArrayAdapter rather than by a fixed
        // position.
        years.setSelection(((ArrayAdapter<String>) years.getAdapter()).getPosition(year));
        ((Spinner) schemes.getView().findViewById(R.id.spMonth)).setSelection(month);
        // The idle lets the spinner listeners run before the search. After the reply, a further
        // idle lets the list lay out its rows.
        idle(300);
        schemes.getView().findViewById(R.id.imgSearch).performClick();
        waitForReply();
        idle(300);
        return texts(schemes.getView().findViewById(R.id.recyclerView));
    }

    private static void waitForReply() {
        // The wait ends when the latest dialog is not a progress dialog or is no longer showing.
        // If no dialog exists at all, null fails instanceof and the wait returns at once.
        waitUntil("the reply", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A screen's list once its reply has filled it. */
    private static RecyclerView list(Fragment screen, int id) {
        RecyclerView list = screen.getView().findViewById(id);
        // The adapter is set once the reply arrives. The extra idle then lets rows be laid out so
        // row() can reach them.
        waitUntil("the list", () -> list.getAdapter() != null);
        idle(300);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Only laid-out rows have a view holder, and a position off screen would throw
        // NullPointerException here. The tall screen in @Config keeps every row the tests reach on
        // screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts shown in a view and its children, one a line. */
    private static String texts(View view) {
        // A TextView, EditText included, gives its text plus a newline. A ViewGroup concatenates
        // its children depth-first in child order, and any other view gives an empty string. For
        // two rows each holding one TextView with A and B, the result is "A\nB\n".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    /** The HTML last loaded into a WebView (the app loads it Base64-encoded). */
    private static String loaded(WebView web) {
        // The last loadData payload is decoded with Base64.DEFAULT and then read as UTF-8, so
        // Hindi text compares correctly.
        return new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** The image URL of the full-screen viewer now shown. */
    private static String viewedImage(ActHome home) {
        FragmentFullScreenImageview viewer = shown(home);
        // The viewer receives its image URL as the imagePath argument.
        return viewer.getArguments().getString("imagePath");
    }
}
