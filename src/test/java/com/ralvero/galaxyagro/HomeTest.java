/*
 * Robolectric tests of the home screen that compare what its web views show with what the backend
 * returns for the organisation details. The test also covers the user guide dialog after a field
 * login and the device details posted at start. The shownPage and organisation helpers let each
 * expectation come from the same server the app reads, not from fixed strings. The guide test
 * depends on call order: after login, then the close button, then the menu row, then a fresh
 * start, which must not raise a new dialog.
 */
package com.ralvero.galaxyagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.Base64;
import android.webkit.WebView;

import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.making.Fragment.FragmentAboutUS;
import com.ralvero.galaxyagro.making.Fragment.FragmentContactUs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HomeTest extends AppTest {
    private static String shownPage(WebView view) {
        ShadowWebView.LoadData data = shadowOf(view).getLastLoadData();
        // Robolectric keeps the data of the last loadData call, and it is decoded here as Base64.
        // Null means nothing has been loaded yet, which the waits below use as their "not ready"
        // signal.
        return data == null ? null : new String(Base64.decode(data.data, Base64.DEFAULT));
    }

    private static String organisation(String key) throws Exception {
        // Each call opens a new connection and reads the whole body as UTF-8. getString throws if
        // the key is absent, so a missing field fails the test rather than comparing against null.
        HttpURLConnection http = (HttpURLConnection) new URL(ClassGlobal.Base_Url + "getOrganizationDetails").openConnection();
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString(key);
        }
    }

    @Test
    public void homeFetchesTheOrganisationPagesAndLinksToAboutUs() throws Exception {
        ActHome home = startHome();
        WebView wvHome = home.findViewById(R.id.wvHome);
        // The page arrives after a request, so the test polls for any loaded data before comparing
        // it.
        waitUntil("the home page", () -> shownPage(wvHome) != null);
        assertEquals(organisation("organizationHome"), shownPage(wvHome));

        // Calling the client's shouldOverrideUrlLoading directly stands in for tapping the
        // read_more link. True means the app handled the URL itself and should now be showing the
        // about fragment.
        assertTrue(shadowOf(wvHome).getWebViewClient().shouldOverrideUrlLoading(wvHome, ClassGlobal.Base_Url + "read_more"));
        FragmentAboutUS about = shown(home);
        assertEquals(organisation("organizationAboutUs"), shownPage(about.getView().findViewById(R.id.wvPage)));
        home.findViewById(R.id.tr_contactus).performClick();
        FragmentContactUs contact = shown(home);
        assertEquals(organisation("organizationContactUs"), shownPage(contact.getView().findViewById(R.id.wvPage)));
    }

    @Test
    public void fieldUserGetsTheGuideOnceAndFromTheMenu() throws Exception {
        ActHome home = login("ravi", "ravi123");
        // The guide appears unasked right after this login, so it is the latest dialog without any
        // click.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(organisation("organizationUserGuide"), shownPage(first.findViewById(R.id.wvUserGuide)));
        first.findViewById(R.id.ivClose).performClick();

        home.findViewById(R.id.trUserGuide).performClick();
        AlertDialog fromMenu = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog object proves the menu built its own guide instead of reshowing the closed
        // one.
        assertTrue(fromMenu != first && fromMenu.isShowing());
        assertEquals(organisation("organizationUserGuide"), shownPage(fromMenu.findViewById(R.id.wvUserGuide)));

        startHome();
        // Starting home again leaves fromMenu as the latest dialog, so no second automatic guide
        // appeared: the guide is shown once.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == fromMenu);
    }

    @Test
    public void startSendsTheDeviceDetails() {
        login("ravi", "ravi123");
        // The device details are posted in the background, so the test waits for the first row.
        // The user_id of 2 is the one the login stores for this user.
        waitUntil("the device details", () -> !backend.table("device_infos").isEmpty());
        Map<String, String> info = backend.table("device_infos").get(0);
        assertEquals("2", info.get("user_id"));
        assertTrue(info.get("mobile_model").length() > 0);
        assertTrue(info.get("android_version").length() > 0);
        assertEquals("1.0", info.get("app_version"));
    }
}
