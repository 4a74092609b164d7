/*
 * Robolectric tests of the login form and its effects: the role-based drawer menu, the refused
 * logins, a login answered after the activity is recreated, and logout. Each result is read from
 * the "galaxy_agro" SharedPreferences file and from the visibility of drawer rows. The refusal
 * loop relies on telling a fresh message dialog apart from the previous one and from the progress
 * spinner.
 */
package com.ralvero.galaxyagro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvero.galaxyagro.making.Activity.ActHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    @Test
    public void fieldUserLogsInToTheFieldMenu() {
        // The name is typed capitalised, yet the stored user_name is "ravi", so the value kept is
        // not the raw input.
        ActHome home = login("Ravi", "ravi123");
        SharedPreferences prefs = context.getSharedPreferences("galaxy_agro", 0);
        assertTrue(prefs.getBoolean("is_login", false));
        assertEquals("2", prefs.getString("user_id", ""));
        assertEquals("ravi", prefs.getString("user_name", ""));
        // This scans every stored preference value, so the password may not be kept under any key.
        assertFalse("password kept", prefs.getAll().containsValue("ravi123"));
        assertEquals("LOGOUT", ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tr_in_out).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llBottomNavigationItems).getVisibility());
        // A field user gets the in/out row and the bottom navigation but not the locations row.
        // The admin test checks the reverse.
        assertEquals(View.GONE, home.findViewById(R.id.trLocations).getVisibility());
    }

    @Test
    public void adminLogsInToTheRoutesMenu() {
        ActHome home = login("admin", "admin123");
        assertEquals(View.VISIBLE, home.findViewById(R.id.trLocations).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tr_in_out).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bottom_navigation).getVisibility());
    }

    @Test
    public void refusedLogins() {
        ActHome home = startHome();
        home.findViewById(R.id.tr_login).performClick();
        // The explicit type argument lets getView be called on the result of the generic shown
        // helper.
        View form = AppTest.<androidx.fragment.app.Fragment>shown(home).getView();
        // The empty-field checks run in order: with both fields empty only the username toast
        // appears. The password toast shows once a name is filled in.
        form.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etUserName)).setText("ravi");
        form.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());

        // Each case holds a username, a password and the expected refusal message. The inactive
        // account gets its own message, while the other two share the wrong-credentials text.
        String[][] cases = {{"ravi", "wrong", "Invalid Username or password..!!"},
                {"amit", "amit123", "Account Activation is required by Admin.!!"},
                {"vijay", "vijay123", "Invalid Username or password..!!"}};
        for (String[] c : cases) {
            // The dialog from the previous case is remembered so the wait can spot a new one.
            // ProgressDialog extends AlertDialog, so the spinner is skipped and only the message
            // dialog ends the wait.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) form.findViewById(R.id.etUserName)).setText(c[0]);
            ((EditText) form.findViewById(R.id.etUserPassword)).setText(c[1]);
            form.findViewById(R.id.btn_sign_up).performClick();
            waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // After all three refusals nothing is marked logged in and the home activity is still
        // open.
        assertFalse(context.getSharedPreferences("galaxy_agro", 0).getBoolean("is_login", false));
        assertFalse(home.isFinishing());
    }

    /** The screen is recreated (a rotation) while the login is on its way: the old form's answer is dropped. */
    @Test
    public void loginAnsweredAfterTheScreenIsRecreated() {
        // The activity is built through a controller, not the usual start helper, so that it can
        // be recreated mid-request.
        ActivityController<ActHome> controller = Robolectric.buildActivity(ActHome.class).setup();
        idle(300);
        controller.get().findViewById(R.id.tr_login).performClick();
        View form = AppTest.<androidx.fragment.app.Fragment>shown(controller.get()).getView();
        ((EditText) form.findViewById(R.id.etUserName)).setText("ravi");
        ((EditText) form.findViewById(R.id.etUserPassword)).setText("ravi123");
        form.findViewById(R.id.btn_sign_up).performClick();
        // Recreating drops the fragment whose button sent the request. The wait on last_login
        // confirms the server saw the login, and the idle gives its answer time to arrive.
        controller.recreate();
        waitUntil("the login request", () -> backend.table("users").stream().anyMatch(u -> u.containsKey("last_login")));
        idle(1000);
        // The new activity still shows the login form, so the late answer did not move the screen
        // on.
        assertEquals("FragmentLogin", shown(controller.get()).getClass().getSimpleName());
    }

    @Test
    public void logoutClearsTheSession() {
        ActHome home = login("ravi", "ravi123");
        home.findViewById(R.id.tr_login).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to logout?", shadowOf(ask).getMessage().toString());
        // The positive button confirms the logout, and the session is then checked on the next
        // home screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActHome after = nextHome(home);
        // user_id is removed, not just blanked, so contains must be false.
        assertFalse(context.getSharedPreferences("galaxy_agro", 0).contains("user_id"));
        assertEquals("LOGIN", ((TextView) after.findViewById(R.id.tv_login)).getText().toString());
        assertEquals(View.GONE, after.findViewById(R.id.tr_in_out).getVisibility());
    }
}
