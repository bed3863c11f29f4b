/*
 * Walks the app's start-up and shell flows under Robolectric against the Parse server: onboarding
 * notices, drawer navigation and back handling, rotation, the start-up copy of server rows into
 * the local datastore, session loss, log out and opt out. Tests seed rows with rest, log in,
 * launch, then follow each started screen through nextScreen. Results are passed back with
 * returnResult in the reverse of the order in which screens opened. noNetwork changes static state
 * inside the Parse SDK, so every change it makes is undone in a finally block.
 */
package com.brinonia.myblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brinonia.myblood.customs.ResultDataService;
import com.brinonia.myblood.fragments.FragmentAboutTheApp;
import com.brinonia.myblood.fragments.FragmentMyStory;
import com.brinonia.myblood.fragments.FragmentNotifications;
import com.brinonia.myblood.fragments.FragmentProfile;
import com.brinonia.myblood.fragments.FragmentSettings;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * First-run onboarding, the main shell, log out and opt out, from the app's start.
 */
public class ShellJobsTest extends AppTest {

    /** The notices the start-up pages read for the device's locale (en); fixed ids, so seeded once. */
    private static void seedNotices() {
        // One notice per category; the disclaimer, reminders and legal notices pages each read one
        // of them.
        for (String category : new String[]{"terms_and_conditions", "reminder", "consent"})
            rest("POST", "/classes/Notices", json("objectId", "notice_" + category, "category", category,
                    "locale", "en", "title", "Notice", "message", "<p>" + category + "</p>"));
    }

    private static JSONArray find(String path, JSONObject where) {
        try {
            // The where clause is URL-encoded JSON; any failure becomes an AssertionError, so the
            // test fails at this point.
            return rest("GET", path + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int count(ParseQuery<?> query) {
        try {
            // Returns -1 instead of throwing, so a polling lambda can keep running while a count
            // fails.
            return query.count();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The next activity of the app, past the implicit intents (permission requests). */
    private static <T extends Activity> T nextScreen() {
        Intent intent = nextIntent();
        while (intent.getComponent() == null) intent = nextIntent();
        return start(intent);
    }

    /** Checks that the screen shows a server notice of the category in its WebView; the page then finishes. */
    private static void assertNotice(Activity a, String category) {
        WebView webView = a.findViewById(R.id.webview);
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        // onPageFinished is called by hand so the screen runs its page-loaded step on the shadow
        // WebView.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The loaded HTML, quoted as a JSON string, must appear in the server's rows for that
        // category, for example "<p>consent</p>" for consent.
        assertTrue(html, find("/classes/Notices", json("category", category, "locale", "en")).toString()
                .contains(JSONObject.quote(html)));
    }

    private static boolean shows(View view, String text) {
        // Only views that are actually shown count, so hidden pages of a dialog do not match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Waits until the screen shows the string (e.g. in a Snackbar). */
    private static void assertShows(Activity a, int string) {
        waitFor(() -> shows(a.getWindow().getDecorView(), a.getString(string)));
    }

    /** The dialog on screen, with the message. */
    private static AlertDialog assertDialog(Activity a, int message) {
        // The most recent dialog, cast to the support AlertDialog so its buttons can be reached.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** A new user who accepted the disclaimer, logged in; launched, the app opens MainActivity. */
    private static MainActivity main(String email, Object... fields) {
        // hideDisclaimer is set with a separate PUT after creation, so launch goes straight to
        // MainActivity.
        rest("PUT", "/users/" + newUser(email, "secret1", fields), json("hideDisclaimer", true));
        logIn(email, "secret1");
        launch();
        return nextScreen();
    }

    /** Opens the drawer with the menu button and taps the page's row. */
    private static void showPage(MainActivity main, int position) {
        click(main, R.id.mrlMenu);
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_container_menu).getVisibility());
        RecyclerView menu = main.findViewById(R.id.recycler_view);
        // The drawer list fills asynchronously; five rows, one per page, must exist before one is
        // tapped.
        waitFor(() -> menu.getChildCount() == 5);
        click(menu.getChildAt(position));
    }

    private static void waitLoggedOut() {
        waitFor(() -> ParseUser.getCurrentUser() == null);
        // After logout the app opens the login screen.
        assertEquals(ActivityLogin.class, nextScreen().getClass());
    }

    @Test
    public void onboardingAcceptSavesHideDisclaimerAndOpensMain() {
        seedNotices();
        String email = newEmail();
        newUser(email, "secret1");
        logIn(email, "secret1");
        launch();
        ActivityDisclaimer disclaimer = nextScreen();
        assertNotice(disclaimer, "terms_and_conditions");
        click(disclaimer, R.id.mrlAccept);
        ActivityReminders reminders = nextScreen();
        assertNotice(reminders, "reminder");
        click(reminders, R.id.mrlAccept);
        ActivityLegalNotices legal = nextScreen();
        assertNotice(legal, "consent");
        click(legal, R.id.mrlAccept);
        // The last notice page ends with RESULT_OK, which then passes back through reminders to
        // the disclaimer.
        assertEquals(Activity.RESULT_OK, shadowOf(legal).getResultCode());
        returnResult(reminders, legal);
        returnResult(disclaimer, reminders);
        // Once the chain of results is back, the disclaimer starts MainActivity.
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(find("/users", json("email", email)).optJSONObject(0).optBoolean("hideDisclaimer"));
    }

    /** Each start-up page's decline opens DialogStartUpPages; its accept goes on as accept does. */
    @Test
    public void onboardingDeclineOpensStartUpDialog() {
        seedNotices();
        String email = newEmail();
        newUser(email, "secret1");
        logIn(email, "secret1");
        launch();
        ActivityDisclaimer disclaimer = nextScreen();
        assertNotice(disclaimer, "terms_and_conditions");
        click(disclaimer, R.id.mrlDecline);
        DialogStartUpPages dialog = nextScreen();
        // Declining in the dialog returns to the disclaimer, which stays open, so decline can be
        // tapped again.
        click(dialog, R.id.mrlDecline);
        returnResult(disclaimer, dialog);
        click(disclaimer, R.id.mrlDecline);
        dialog = nextScreen();
        click(dialog, R.id.mrlAccept);
        returnResult(disclaimer, dialog);
        ActivityReminders reminders = nextScreen();
        assertNotice(reminders, "reminder");
        click(reminders, R.id.mrlDecline);
        dialog = nextScreen();
        click(dialog, R.id.mrlAccept);
        returnResult(reminders, dialog);
        ActivityLegalNotices legal = nextScreen();
        assertNotice(legal, "consent");
        click(legal, R.id.mrlDecline);
        DialogStartUpPages last = nextScreen();
        // On the last page the first accept only shows startup_msg2; a second accept is needed to
        // close the dialog.
        click(last, R.id.mrlAccept);
        assertShows(last, R.string.startup_msg2);
        click(last, R.id.mrlAccept);
        returnResult(legal, last);
        assertEquals(Activity.RESULT_OK, shadowOf(legal).getResultCode());
    }

    @Test
    public void drawerShowsEachPageAndBackClosesItOrAsksToExit() {
        MainActivity main = main(newEmail());
        String[] titles = main.getResources().getStringArray(R.array.nav_drawer_titles);
        Class<?>[] pages = {FragmentProfile.class, FragmentMyStory.class, FragmentNotifications.class,
                FragmentSettings.class, FragmentAboutTheApp.class};
        // Pages are visited from 4 down to 0, so each tap changes the page shown; titles are
        // compared upper-cased.
        for (int i = 4; i >= 0; i--) {
            showPage(main, i);
            assertEquals(titles[i].toUpperCase(), ((TextView) main.findViewById(R.id.tvAppPageTitle)).getText().toString());
            assertEquals(pages[i], main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
            assertEquals(View.GONE, main.findViewById(R.id.id_container_menu).getVisibility());
        }
        click(main, R.id.mrlMenu);
        // With the drawer open, back only closes it and asks nothing.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.id_container_menu).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        // With the drawer closed, back asks whether to exit.
        main.onBackPressed();
        assertDialog(main, R.string.exit_tag);
    }

    /** Each page outlives a rotation: the activity is recreated after its state was saved. */
    @Test
    public void eachPageOutlivesARotation() {
        String email = newEmail();
        rest("PUT", "/users/" + newUser(email, "secret1"), json("hideDisclaimer", true));
        logIn(email, "secret1");
        launch();
        Intent intent = nextIntent();
        while (intent.getComponent() == null) intent = nextIntent();
        for (int i = 4; i >= 0; i--) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
            main.get().displayFragment(i, false);
            // Idling the main looper commits the page change before the activity is recreated.
            shadowOf(Looper.getMainLooper()).idle();
            main.recreate();
            assertNotNull(main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container));
        }
    }

    @Test
    public void startUpSyncPinsUserDataAndLinksInstallation() throws Exception {
        seedNotices();
        String email = newEmail();
        String userId = newUser(email, "secret1", "hideDisclaimer", true);
        JSONObject user = pointer("_User", userId);
        String labId = "L" + UUID.randomUUID().toString().substring(0, 8);
        rest("POST", "/classes/Notifications", json("User", user, "message", "hello"));
        rest("POST", "/classes/MemberData", json("user_id", user, "lab_id", labId, "ref_id", labId));
        rest("POST", "/classes/LabStudies", json("lab_id", labId));
        rest("POST", "/classes/LabResults", json("lab_id", labId, "ref_id", labId));
        rest("POST", "/classes/Answers", json("user", user, "answer", "yes"));
        logIn(email, "secret1");
        launch();
        nextScreen();
        // Each per-user class and the seeded Notices must be copied into the local datastore.
        for (String className : new String[]{"Notifications", "MemberData", "LabStudies", "LabResults", "Answers", "Notices"})
            waitFor(() -> count(ParseQuery.getQuery(className).fromLocalDatastore()) > 0);
        // Shared rows: all that the server has (as other tests seed them).
        for (String className : new String[]{"Questions", "Recommendations", "Laboratories"})
            waitFor(() -> count(ParseQuery.getQuery(className).fromLocalDatastore()) == count(ParseQuery.getQuery(className)));
        // The device installation row must end up pointing at this user.
        waitFor(() -> find("/installations", json("User", user)).length() == 1);
    }

    @Test
    public void sessionError209LogsOut() throws Exception {
        String email = newEmail();
        String userId = newUser(email, "secret1", "hideDisclaimer", true);
        logIn(email, "secret1");
        // Deleting every server session of the user makes the token the SDK holds invalid, so the
        // server answers with Parse error 209.
        JSONArray sessions = find("/sessions", json("user", pointer("_User", userId)));
        for (int i = 0; i < sessions.length(); i++)
            rest("DELETE", "/sessions/" + sessions.getJSONObject(i).getString("objectId"), null);
        launch();
        // The app still opens MainActivity with the stale session and only logs out once a request
        // fails.
        assertEquals(MainActivity.class, nextScreen().getClass());
        waitLoggedOut();
    }

    @Test
    public void logOutFromDrawerFooterStopsResultService() {
        MainActivity main = main(newEmail());
        click(main, R.id.mrlMenu);
        click(main, R.id.mrlDrawerFooter);
        click(assertDialog(main, R.string.logout_tag).getButton(AlertDialog.BUTTON_POSITIVE));
        waitLoggedOut();
        Application app = RuntimeEnvironment.getApplication();
        Intent service, last = null;
        while ((service = shadowOf(app).getNextStartedService()) != null) last = service;
        assertEquals(ResultDataService.STOP, last.getIntExtra("resultDataServiceCommand", -1));
    }

    /** Settings -> legal notices (no accept) -> decline, which opens DialogOptOut. */
    private static ActivityLegalNotices declineLegalNotices(MainActivity main) {
        showPage(main, 3);
        click(main, R.id.mrlSettingsLegalNotices);
        ActivityLegalNotices legal = nextScreen();
        assertNotice(legal, "consent");
        // Opened from Settings, the page hides accept and offers only decline.
        assertEquals(View.GONE, legal.findViewById(R.id.mrlAccept).getVisibility());
        click(legal, R.id.mrlDecline);
        return legal;
    }

    private static void enter(Activity a, int field, String text, int button) {
        ((EditText) a.findViewById(field)).setText(text);
        click(a, button);
    }

    @Test
    public void optOutChecksReasonAndEmailThenRecordsReasonAndLogsOut() {
        seedNotices();
        String email = newEmail();
        MainActivity main = main(email);
        ActivityLegalNotices legal = declineLegalNotices(main);
        DialogOptOut dialog = nextScreen();
        // A reason made of a single space is rejected like an empty one.
        enter(dialog, R.id.etOptOutReason, " ", R.id.mrlOptOutProceed);
        assertShows(dialog, R.string.opt_out_reason_error);
        enter(dialog, R.id.etOptOutReason, "Too many mails", R.id.mrlOptOutProceed);
        assertShows(dialog, R.string.opt_out_enter_email);
        enter(dialog, R.id.etOptOutEmail, "", R.id.mrlOptOutValidateEmail);
        assertShows(dialog, R.string.opt_out_email_error);
        enter(dialog, R.id.etOptOutEmail, "not-an-email", R.id.mrlOptOutValidateEmail);
        assertShows(dialog, R.string.opt_out_email_error2);
        enter(dialog, R.id.etOptOutEmail, newEmail(), R.id.mrlOptOutValidateEmail);
        // A well-formed address that is not the user's own is rejected with the third error.
        assertShows(dialog, R.string.opt_out_email_error3);
        // The user's own address in upper case is accepted, so the comparison ignores case.
        enter(dialog, R.id.etOptOutEmail, email.toUpperCase(), R.id.mrlOptOutValidateEmail);
        waitFor(() -> dialog.findViewById(R.id.llOptOutPage3).isShown());
        click(dialog, R.id.mrlOptOutContinue);
        // Results go back dialog to legal page to main; MainActivity then records the reason and
        // logs out.
        returnResult(legal, dialog);
        returnResult(main, legal);
        waitLoggedOut();
        assertEquals("Too many mails", find("/users", json("email", email)).optJSONObject(0).optString("optOutMessage"));
    }

    /** No network when the opt-out is sent: the user stays logged in and is told it did not work. */
    @Test
    public void optOutThatFailsKeepsUserLoggedIn() throws Exception {
        seedNotices();
        String email = newEmail();
        MainActivity main = main(email);
        ActivityLegalNotices legal = declineLegalNotices(main);
        DialogOptOut dialog = nextScreen();
        enter(dialog, R.id.etOptOutReason, "Too many mails", R.id.mrlOptOutProceed);
        enter(dialog, R.id.etOptOutEmail, email, R.id.mrlOptOutValidateEmail);
        waitFor(() -> dialog.findViewById(R.id.llOptOutPage3).isShown());
        click(dialog, R.id.mrlOptOutContinue);
        returnResult(legal, dialog);
        // The network is cut only after the dialog is done, because the opt-out is sent once
        // MainActivity gets the result.
        noNetwork(true);
        try {
            returnResult(main, legal);
            assertShows(main, R.string.error_tag_generic);
        } finally {
            noNetwork(false);
        }
        // The dialog shown while sending is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        // No optOutMessage was written to the server.
        assertFalse(find("/users", json("email", email)).optJSONObject(0).has("optOutMessage"));
    }

    /** Sends the SDK's requests to a port where nothing listens (retried at once), or back to the server. */
    private static void noNetwork(boolean on) throws Exception {
        // Private static fields of the Parse SDK are changed by reflection; they stay changed
        // across tests unless reset, so SERVER + "/" restores the real address.
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        server.setAccessible(true);
        server.set(null, new URL(on ? "http://127.0.0.1:9/parse/" : SERVER + "/"));
        Method delay = Class.forName("com.parse.ParseRequest").getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
        delay.setAccessible(true);
        // A 1 ms retry delay makes the failure show at once; turning the network back on sets it
        // to 1000 ms.
        delay.invoke(null, on ? 1L : 1000L);
    }

    @Test
    public void optOutOfFacebookUserAsksForFacebookId() {
        seedNotices();
        declineLegalNotices(main(newEmail(), "facebookId", "fb12345"));
        DialogOptOut dialog = nextScreen();
        enter(dialog, R.id.etOptOutReason, "No longer needed", R.id.mrlOptOutProceed);
        // For a Facebook account the second step asks for the Facebook ID instead of the email.
        assertShows(dialog, R.string.opt_out_enter_fb_id);
        enter(dialog, R.id.etOptOutEmail, "", R.id.mrlOptOutValidateEmail);
        assertShows(dialog, R.string.opt_out_fb_error);
        enter(dialog, R.id.etOptOutEmail, "fb999", R.id.mrlOptOutValidateEmail);
        assertShows(dialog, R.string.opt_out_fb_error2);
        // "FB12345" is accepted for the stored "fb12345", so this check also ignores case.
        enter(dialog, R.id.etOptOutEmail, "FB12345", R.id.mrlOptOutValidateEmail);
        waitFor(() -> dialog.findViewById(R.id.llOptOutPage3).isShown());
    }
}
