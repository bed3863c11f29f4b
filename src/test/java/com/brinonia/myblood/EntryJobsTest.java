/*
 * Drives the app's entry screens end to end under Robolectric against the local Parse server. Each
 * test launches ActivitySplash, or follows it to the login screen, then types into fields and taps
 * views through AppTest.click. It then reads back field errors, Snackbar text or the intent of the
 * next activity. Server rows are seeded and checked over REST with the master key, and a system
 * property supplies the Facebook profile. Static state that would leak between tests is reset
 * after each one, and fresh emails keep runs from sharing users.
 */
package com.brinonia.myblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.customs.MyBloodPreference;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import jonathanfinerty.once.Once;

/**
 * Entry and account: launch and version check, email login, password reset,
 * email sign-up, Facebook, location.
 */
public class EntryJobsTest extends AppTest {

    /**
     * Runs after every test, so the next one starts with no Facebook profile and null coordinates;
     * signUpWithEmail's check that no location is saved relies on that.
     */
    @After
    public void clearState() {
        System.clearProperty("myblood.facebook.profile");
        MyBloodApp.currentLatitude = null;
        MyBloodApp.currentLongitude = null;
    }

    /**
     * Three launches route by the current user: with none, the splash goes to ActivityLogin; a
     * logged-in user with hideDisclaimer true goes to MainActivity; one without that field goes to
     * ActivityDisclaimer. logIn must come before launch so the splash sees the user as current.
     */
    @Test
    public void launchRoutesByUser() {
        launch();
        assertEquals(ActivityLogin.class.getName(), nextIntent().getComponent().getClassName());
        String email = newEmail();
        newUser(email, "secret1", "hideDisclaimer", true);
        logIn(email, "secret1");
        launch();
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        email = newEmail();
        newUser(email, "secret1");
        logIn(email, "secret1");
        launch();
        assertEquals(ActivityDisclaimer.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** Back within the 3 s splash (version checked within 4 h): no screen opens after the splash is gone. */
    @Test
    public void backDuringSplashOpensNothing() {
        // Marking the check done skips the version lookup, so only the splash delay decides what
        // opens; idling four seconds after destroy runs past that delay, and no intent may have
        // been started.
        Once.markDone("VersionChecker");
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A versionCode one above the installed code makes the server row a newer release; with
     * androidIsDownloadRequired true the dialog offers only Update (No is gone), and accepting
     * starts a market intent for the app's package and finishes the splash.
     */
    @Test
    public void newerVersionOpensDialog() {
        // Every launch sees this row: it lives only as long as this test.
        String id = rest("POST", "/classes/VersionChecker", json("versionCode", MyBloodPreference.getAppVersionCode() + 1, "androidIsDownloadRequired", true)).optString("objectId");
        try {
            ActivitySplash splash = launch();
            DialogVersionChecker dialog = next();
            assertEquals(text(R.string.version_check_is_required), dialog.tvDialogMessage.getText().toString());
            assertEquals(text(R.string.update_tag), dialog.tvDialogAccept.getText().toString());
            assertEquals(View.GONE, dialog.mrlDialogNo.getVisibility());
            click(dialog, R.id.mrlDialogYes);
            returnResult(splash, dialog);
            Intent store = nextIntent();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.brinonia.myblood", store.getDataString());
            assertTrue(splash.isFinishing());

            // Setting the flag to false and clearing the Once mark lets a fresh launch check again
            // and see an optional update: Continue and No both show, and No falls through to the
            // login screen.
            rest("PUT", "/classes/VersionChecker/" + id, json("androidIsDownloadRequired", false));
            Once.clearDone("VersionChecker"); // four hours later
            splash = launch();
            dialog = next();
            assertEquals(text(R.string.version_check_not_required), dialog.tvDialogMessage.getText().toString());
            assertEquals(text(R.string.continue_tag), dialog.tvDialogAccept.getText().toString());
            assertEquals(View.VISIBLE, dialog.mrlDialogNo.getVisibility());
            click(dialog, R.id.mrlDialogNo);
            returnResult(splash, dialog);
            assertEquals(ActivityLogin.class.getName(), nextIntent().getComponent().getClassName());
        } finally {
            rest("DELETE", "/classes/VersionChecker/" + id, null);
        }
    }

    /**
     * Each tap stops at the first failing check: an empty and a malformed email both give
     * login_email_error1, and only a well-formed email moves on to the password check.
     */
    @Test
    public void logInWithEmail() {
        String email = newEmail();
        newUser(email, "secret1");
        ActivityLogin login = toLogin();
        click(login, R.id.mrlLoginGetStarted);
        assertError(R.string.login_email_error1, login.etLoginEmail);
        login.etLoginEmail.setText("not-an-email");
        click(login, R.id.mrlLoginGetStarted);
        assertError(R.string.login_email_error1, login.etLoginEmail);
        login.etLoginEmail.setText(email);
        click(login, R.id.mrlLoginGetStarted);
        assertError(R.string.login_password_error, login.etLoginPassword);

        // Unknown email: DialogLogin; close keeps the login screen, sign up opens sign-up.
        login.etLoginEmail.setText(newEmail());
        login.etLoginPassword.setText("secret1");
        click(login, R.id.mrlLoginGetStarted);
        // An email the server doesn't know opens DialogLogin; returnResult hands its result to the
        // login screen, so the checks after it see how the login screen reacted.
        DialogLogin dialog = start(nextInApp());
        click(dialog, R.id.mrlDialogClose);
        assertTrue(dialog.isFinishing());
        returnResult(login, dialog);
        assertFalse(login.isFinishing());
        click(login, R.id.mrlLoginGetStarted);
        dialog = start(nextInApp());
        click(dialog, R.id.mrlSignUp);
        returnResult(login, dialog);
        assertEquals(ActivitySignUpAndUpdate.class.getName(), nextInApp().getComponent().getClassName());

        login.etLoginEmail.setText(email);
        login.etLoginPassword.setText("wrong");
        click(login, R.id.mrlLoginGetStarted);
        // A wrong password is rejected by the server, so the Snackbar appears only once the Parse
        // callback has run on the main looper, which waitFor keeps idling.
        waitFor(() -> shows(login, R.string.login_generic_error));
        login.etLoginPassword.setText("secret1");
        click(login, R.id.mrlLoginGetStarted);
        assertEquals(MainActivity.class.getName(), nextInApp().getComponent().getClassName());
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
    }

    /** The login video's surface goes while the screen is in the background; when it comes back, so does the video. */
    @Test
    public void loginVideoPlaysAgainAfterBackground() throws Exception {
        // ShadowMediaPlayer prepares only data sources that have registered media info; this
        // registers a 1000 ms entry with no preparation delay for the video's URI, as the app
        // builds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.brinonia.myblood/2131099648")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        launch();
        ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class, nextIntent()).setup();
        // The player is a private field, so reflection reads it to check playback directly.
        Field field = ActivityLogin.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(login.get());
        // A call in the wrong state throws, as on a device.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(login.get().svLoginVideo).getFakeSurfaceHolder();
        // The test fires the fake holder's callbacks itself, to play the surface appearing,
        // vanishing on stop and coming back after restart; with EMULATE, any call the app makes on
        // the player in a wrong state throws instead of passing silently.
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        login.pause().stop();
        holder.getCallbacks().forEach(callback -> callback.surfaceDestroyed(holder));
        login.restart().start().resume();
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void resetPassword() throws Exception {
        String email = newEmail();
        newUser(email, "secret1");
        ActivityLogin login = toLogin();
        login.etLoginEmail.setText("not-an-email");
        // Forgot-password with a malformed email shows login_email_error4, a different string from
        // the one the login button uses.
        click(login, R.id.mrlLoginForgotPass);
        assertError(R.string.login_email_error4, login.etLoginEmail);
        login.etLoginEmail.setText(email);
        click(login, R.id.mrlLoginForgotPass);
        waitFor(() -> shows(login, R.string.login_password_reset_successful));
        // The path is relative to the working directory. Until the server has written the file,
        // reading it throws, and the lambda returns false so waitFor keeps polling; the match
        // looks for the email in a line's "to" field.
        File mails = new File("stubs/server/mails.log");
        waitFor(() -> {
            try {
                return Files.readAllLines(mails.toPath()).stream().anyMatch(line -> line.contains("\"to\":\"" + email + "\""));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void signUpChecksEachInput() {
        // Each tap on save stops at the first invalid input, in this order: first name, last name,
        // gender, birthday, mobile, email, password, confirmation, then whether the two passwords
        // match.
        ActivitySignUpAndUpdate s = toSignUp(toLogin());
        click(s, R.id.mrlSignUpSave);
        assertError(R.string.signup_fname_error, s.etSignUpFname);
        s.etSignUpFname.setText("juan");
        click(s, R.id.mrlSignUpSave);
        assertError(R.string.signup_lname_error, s.etSignUpLname);
        s.etSignUpLname.setText("dela cruz");
        click(s, R.id.mrlSignUpSave);
        assertTrue(shows(s, R.string.signup_gender_error));
        pickGender(s);
        click(s, R.id.mrlSignUpSave);
        assertTrue(shows(s, R.string.signup_bday_error));
        pickBirthday(s);
        EditText mobile = s.pEtMobile.getEditText();
        click(s, R.id.mrlSignUpSave);
        assertError(R.string.signup_mobile_error1, mobile);
        // An empty mobile gives error1; both "12345" and the full "+639171234567" give error2;
        // only the ten-digit "9171234567" passes.
        mobile.setText("12345");
        click(s, R.id.mrlSignUpSave);
        assertError(R.string.signup_mobile_error2, mobile);
        mobile.setText("+639171234567");
        click(s, R.id.mrlSignUpSave);
        assertError(R.string.signup_mobile_error2, mobile);
        mobile.setText("9171234567");
        click(s, R.id.mrlSignUpSave);
        assertError(R.string.signup_email_error1, s.etSignUpEmail);
        s.etSignUpEmail.setText("not-an-email");
        click(s, R.id.mrlSignUpSave);
        assertError(R.string.signup_email_error2, s.etSignUpEmail);
        // A taken email passes the screen's own checks, since only the server knows that it is
        // taken; the error moves on to the empty password.
        String taken = newEmail();
        newUser(taken, "secret1");
        s.etSignUpEmail.setText(taken);
        click(s, R.id.mrlSignUpSave);
        assertError(R.string.signup_password_error1, s.etSignUpPassword);
        s.etSignUpPassword.setText("secret1");
        click(s, R.id.mrlSignUpSave);
        assertError(R.string.error_text_field, s.etSignUpConfirmPassword);
        s.etSignUpConfirmPassword.setText("secret2");
        click(s, R.id.mrlSignUpSave);
        assertTrue(shows(s, R.string.signup_password_error2));

        // A taken email: the server's own message.
        String serverMessage = rest("POST", "/users", json("username", taken, "email", taken, "password", "x")).optString("error");
        s.etSignUpConfirmPassword.setText("secret1");
        click(s, R.id.mrlSignUpSave);
        // The expected text is the error the server gave to the same duplicate over REST, so the
        // check doesn't depend on its wording; the sign-up screen must stay open.
        waitFor(() -> shows(s, serverMessage));
        assertFalse(s.isFinishing());
    }

    @Test
    public void signUpWithEmail() throws Exception {
        ActivityLogin login = toLogin();
        ActivitySignUpAndUpdate s = toSignUp(login);
        String email = newEmail();
        // Names are entered in lowercase and the mobile without a prefix; the server row below
        // shows the app upper-cased the names and gender and prefixed +63 to the number.
        fillSignUp(s, email);
        click(s, R.id.mrlSignUpSave);
        // Saving finishes the sign-up screen only after the server call, so the test waits for
        // isFinishing before returning its result to the login screen, which then starts the
        // disclaimer.
        waitFor(s::isFinishing);
        returnResult(login, s);
        assertEquals(ActivityDisclaimer.class.getName(), nextInApp().getComponent().getClassName());
        JSONObject user = user(email);
        assertEquals("JUAN", user.getString("firstname"));
        assertEquals("DELA CRUZ", user.getString("lastname"));
        assertEquals("MALE", user.getString("gender"));
        // The prefix accepts any day from March 1 to 9, 1990, not only the 5th picked in the
        // dialog.
        assertTrue(user.getJSONObject("birthDate").getString("iso").startsWith("1990-03-0"));
        assertEquals("+639171234567", user.getString("mobileNumber"));
        assertEquals(email, user.getString("email"));
        assertEquals(text(R.string.android_tag), user.getString("device"));
        assertFalse(user.getBoolean("isSmoker"));
        assertFalse(user.has("location"));
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void facebook() throws Exception {
        String email = newEmail();
        // nanoTime gives an id that earlier runs are unlikely to have used; id + "1" and id + "2"
        // below keep the later profiles apart from it.
        String id = String.valueOf(System.nanoTime());
        ActivityLogin login = toLogin();
        // A new id and email create a user with the profile's first name and gender upper-cased,
        // and the app goes on to the disclaimer.
        facebook(login, id, email);
        assertEquals(ActivityDisclaimer.class.getName(), nextInApp().getComponent().getClassName());
        JSONObject user = user(email);
        assertEquals(id, user.getString("facebookId"));
        assertEquals("MARIA", user.getString("firstname"));
        assertEquals("FEMALE", user.getString("gender"));

        // The same profile again logs in.
        ParseUser.logOut();
        facebook(toLogin(), id, email);
        assertEquals(MainActivity.class.getName(), nextInApp().getComponent().getClassName());
        assertEquals(email, ParseUser.getCurrentUser().getUsername());

        // An email registered with a password, without a facebook id.
        ParseUser.logOut();
        String other = newEmail();
        newUser(other, "secret1");
        ActivityLogin again = toLogin();
        // A new Facebook id whose email is already registered with a password is refused with
        // login_email_error3, and the login screen stays open.
        facebook(again, id + "1", other);
        waitFor(() -> shows(again, R.string.login_email_error3));
        assertFalse(again.isFinishing());

        // From the sign-up screen: no mobile is given, so none is stored.
        String fromSignUp = newEmail();
        // The refused login left no current user, so this launch reaches the login screen again,
        // and the sign-up screen is opened from there.
        launch();
        ActivitySignUpAndUpdate s = toSignUp(start(nextInApp()));
        facebook(s, id + "2", fromSignUp);
        waitFor(s::isFinishing);
        assertFalse(user(fromSignUp).has("mobileNumber"));
    }

    @Test
    public void locationReachesSignUp() throws Exception {
        // Permissions are granted and GPS is enabled before the login screen opens;
        // simulateLocation then reaches its listener, and the app keeps the coordinates as strings
        // in MyBloodApp.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityLogin login = toLogin();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(14.5547);
        location.setLongitude(121.0244);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        waitFor(() -> "14.5547".equals(MyBloodApp.currentLatitude));
        assertEquals("121.0244", MyBloodApp.currentLongitude);

        ActivitySignUpAndUpdate s = toSignUp(login);
        String email = newEmail();
        fillSignUp(s, email);
        click(s, R.id.mrlSignUpSave);
        waitFor(s::isFinishing);
        // Sign-up saves those coordinates as the user's location point; they come back as doubles,
        // so the comparison uses a small delta.
        JSONObject point = user(email).getJSONObject("location");
        assertEquals(14.5547, point.getDouble("latitude"), 1e-9);
        assertEquals(121.0244, point.getDouble("longitude"), 1e-9);
    }

    // Helpers

    /** The login screen, as the app reaches it from its start with no user. */
    private static ActivityLogin toLogin() {
        // With no current user the splash routes to login, as launchRoutesByUser shows; next()
        // starts that screen.
        launch();
        return next();
    }

    private static ActivitySignUpAndUpdate toSignUp(ActivityLogin login) {
        click(login, R.id.mrlLoginSignUp);
        // The sign-up screen is found past any implicit intents the login screen starts first.
        return start(nextInApp());
    }

    /** The next activity of the app's own, past the permission requests it makes on the way. */
    private static Intent nextInApp() {
        Intent intent = nextIntent();
        while (intent.getComponent() == null) intent = nextIntent();
        return intent;
    }

    private static void facebook(Activity screen, String id, String email) {
        // Only id and email vary between calls; that is enough to hit a new account, a returning
        // one and a clashing email in the facebook test.
        System.setProperty("myblood.facebook.profile", json("id", id, "email", email, "first_name", "Maria",
                "last_name", "Santos", "gender", "female", "birthday", "March 05, 1990").toString());
        click(screen, R.id.mrlLoginFB);
    }

    private static void fillSignUp(ActivitySignUpAndUpdate s, String email) {
        s.etSignUpFname.setText("juan");
        s.etSignUpLname.setText("dela cruz");
        pickGender(s);
        pickBirthday(s);
        s.pEtMobile.getEditText().setText("9171234567");
        s.etSignUpEmail.setText(email);
        s.etSignUpPassword.setText("secret1");
        s.etSignUpConfirmPassword.setText("secret1");
    }

    /** Gender menu (a popup window with a list): picks its first item, Male. */
    private static void pickGender(ActivitySignUpAndUpdate s) {
        click(s.etSignUpGender);
        // The popup is added to the window manager as its own view, so the newest view is taken as
        // the menu, and its ListView is found by a search.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(s.getWindowManager())).getViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        // A click with a null view at position 0 selects the first item.
        menu.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        return null;
    }

    /** Birthday picker: March 5, 1990, then its select button. */
    private static void pickBirthday(ActivitySignUpAndUpdate s) {
        click(s.etSignUpBday);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dialog_datepicker)).updateDate(1990, 2, 5);
        // The positive button commits the date; click idles the main looper so the field updates
        // before the next step.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static JSONObject user(String email) throws Exception {
        // The where clause is a URL-encoded JSON match on username; getJSONObject(0) throws if no
        // user matched, which fails the test.
        String where = URLEncoder.encode(json("username", email).toString(), "UTF-8");
        return rest("GET", "/users?where=" + where, null).getJSONArray("results").getJSONObject(0);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void assertError(int message, EditText field) {
        // String.valueOf turns a missing error into "null", so a field without an error fails the
        // equality instead of throwing.
        assertEquals(text(message), String.valueOf(field.getError()));
    }

    private static boolean shows(Activity activity, int message) {
        return shows(activity, text(message));
    }

    /** Whether a Snackbar (Utils.promptMessage) shows the message. */
    private static boolean shows(Activity activity, String message) {
        return shows(activity.getWindow().getDecorView(), message);
    }

    private static boolean shows(View view, String message) {
        // A view matches when it has the Snackbar text id and exactly the message; the search is
        // depth-first, and a false result lets waitFor keep polling.
        if (view.getId() == R.id.snackbar_text && message.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), message)) return true;
        return false;
    }
}
