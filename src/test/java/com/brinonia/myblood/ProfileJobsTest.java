/*
 * Drives the profile, photo, feedback and About pages of MainActivity under Robolectric against
 * the Parse server that the rest helper reaches. Each test creates a fresh user with
 * hideDisclaimer set, logs in, launches the app and follows the started intents. Screens are built
 * from those intents and hand their results back through returnResult. Assertions check both what
 * the screen shows and what the server stored. MyBloodApp's static position is shared between
 * tests, so it is cleared after each one, and Geocoder lookups in sendFeedback are answered by the
 * MakatiGeocoder shadow.
 */
package com.brinonia.myblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.User;
import com.lamudi.phonefield.PhoneEditText;
import com.parse.ParseFile;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Profile: a logged-in user who accepted the disclaimer starts on MainActivity, page 0.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends AppTest {

    /**
     * Password for every user created here; each test logs in with it right after creating the
     * user.
     */
    private static final String PW = "secret1";
    /**
     * A Parse Date-typed value stored as birthDate. The same value is checked in two formats: "MAR
     * 05, 1990" on the profile page and "March 05, 1990" in the edit form.
     */
    private static final Object BDAY = json("__type", "Date", "iso", "1990-03-05T12:00:00.000Z");

    /** The position is app-wide state: later tests start without one. */
    @After
    public void forgetPosition() {
        // Both fields are cleared together; sendFeedback waits for the latitude to turn from null
        // into the simulated value.
        MyBloodApp.currentLatitude = null;
        MyBloodApp.currentLongitude = null;
    }

    @Test
    public void viewProfile() throws Exception {
        String email = newEmail();
        // Field names alternate with their values; the returned id is the new user's objectId.
        String id = newUser(email, PW, "hideDisclaimer", true, "firstname", "ANA", "lastname", "CRUZ", "gender", "FEMALE",
                "mobileNumber", "+6591234567", "birthDate", BDAY);
        // The MemberData row points at the user through a pointer; the profile shows its ref_id,
        // not its lab_id, as the current ID (see the wait below).
        rest("POST", "/classes/MemberData", json("user_id", pointer("_User", id), "ref_id", "REF-" + id, "lab_id", "LAB-" + id));
        ParseUser user = logIn(email, PW);
        // The 40x40 red photo is uploaded before it is set on the user, so the saved user row
        // refers to a stored file.
        ParseFile photo = new ParseFile("p.png", png(40, 40, Color.RED));
        photo.save();
        user.put("profilePhoto", photo);
        user.save();
        MainActivity main = openMain();
        View profile = page(main);
        // The lab ID comes from a separate query, so the test waits for it before checking the
        // other fields.
        waitFor(() -> text(profile, R.id.tvProfileCurrentLabId).equals("REF-" + id));
        assertEquals("ANA CRUZ", text(profile, R.id.tvProfileName));
        assertEquals(email, text(profile, R.id.tvProfileEmail));
        // The birth date 1990-03-05 is shown with an upper-case short month: "MAR 05, 1990".
        assertEquals("MAR 05, 1990", text(profile, R.id.tvProfileBday));
        assertEquals("FEMALE", text(profile, R.id.tvProfileGender));
        assertEquals("+6591234567", text(profile, R.id.tvProfileMobile));
        // Hidden because a MemberData row exists for this user; compare emptyFacebookProfile.
        assertEquals(View.GONE, profile.findViewById(R.id.tvProfileNoResultTag).getVisibility());
        // The drawer header holds the second photo; Picasso fills it once it is laid out.
        click(main, R.id.mrlMenu);
        waitFor(() -> picasso(profile.findViewById(R.id.imgProfilePic)) && picasso(main.findViewById(R.id.imgUserProfileImage)));
    }

    /** A Facebook account with no profile fields and no lab ID: placeholders, and its photo opens nothing. */
    @Test
    public void emptyFacebookProfile() {
        String email = newEmail();
        // Only facebookId is set: no names, no birth date, no mobile and no MemberData row.
        newUser(email, PW, "hideDisclaimer", true, "facebookId", "1234567");
        logIn(email, PW);
        MainActivity main = openMain();
        View profile = page(main);
        // The no-result tag appears only after the lab ID lookup has come back empty, so it is the
        // signal to wait on.
        waitFor(() -> profile.findViewById(R.id.tvProfileNoResultTag).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.profile_view_result), text(profile, R.id.tvProfileCurrentLabId));
        assertEquals(main.getString(R.string.signup_dob), text(profile, R.id.tvProfileBday));
        assertEquals(main.getString(R.string.signup_gender), text(profile, R.id.tvProfileGender));
        assertEquals(main.getString(R.string.signup_mobile_num), text(profile, R.id.tvProfileMobile));
        // Gray text marks the mobile field as a placeholder rather than a stored value.
        assertEquals(main.getColor(R.color.gray), ((TextView) profile.findViewById(R.id.tvProfileMobile)).getCurrentTextColor());
        click(profile.findViewById(R.id.imgProfilePic));
        // No dialog opened, so tapping this account's photo gives no action sheet (openCrop relies
        // on one).
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void editProfile() throws Exception {
        String email = newEmail();
        String id = newUser(email, PW, "hideDisclaimer", true, "firstname", "ANA", "lastname", "CRUZ", "gender", "FEMALE",
                "mobileNumber", "+6591234567", "birthDate", BDAY);
        logIn(email, PW);
        MainActivity main = openMain();
        // The option menu starts the edit screen in update mode, flagged by EXTRA_TO_UPDATE.
        click(main, R.id.mrlOptionMenu);
        Intent intent = nextApp();
        assertTrue(intent.getBooleanExtra("EXTRA_TO_UPDATE", false));
        ActivitySignUpAndUpdate edit = start(intent);
        EditText first = edit.findViewById(R.id.etSignUpFname);
        PhoneEditText phone = edit.findViewById(R.id.pEtMobile);
        assertEquals("ANA", first.getText().toString());
        assertEquals("March 05, 1990", ((EditText) edit.findViewById(R.id.etSignUpBday)).getText().toString());
        assertEquals("FEMALE", ((EditText) edit.findViewById(R.id.etSignUpGender)).getText().toString());
        // The stored number +6591234567 is split into default country SG and the national part
        // that follows the 65 prefix.
        assertEquals("SG", phone.getDefaultCountry());
        assertEquals("91234567", phone.getEditText().getText().toString());

        // An empty first name blocks the save with the first-name error before the phone number is
        // looked at.
        first.setText("");
        click(edit, R.id.mrlSignUpSave);
        assertEquals(edit.getString(R.string.signup_fname_error), first.getError().toString());
        first.setText("Maria");
        // A three-digit number is rejected with the second mobile error; the name is valid again,
        // so this is the only failing field.
        phone.getEditText().setText("123");
        click(edit, R.id.mrlSignUpSave);
        assertEquals(edit.getString(R.string.signup_mobile_error2), phone.getEditText().getError().toString());

        phone.getEditText().setText("81234567");
        click(edit, R.id.mrlSignUpSave);
        // The save runs before the screen finishes, so the test waits for isFinishing instead of
        // asserting it at once.
        waitFor(edit::isFinishing);
        // Passing the edit screen's result to MainActivity makes it refresh the profile page read
        // below.
        returnResult(main, edit);
        View profile = page(main);
        assertEquals("MARIA CRUZ", text(profile, R.id.tvProfileName));
        assertEquals("+6581234567", text(profile, R.id.tvProfileMobile));
        JSONObject saved = rest("GET", "/users/" + id, null);
        assertEquals("MARIA", saved.getString("firstname"));
        assertEquals("+6581234567", saved.getString("mobileNumber"));
    }

    @Test
    public void changePhotoFromGallery() throws Exception {
        String email = newEmail();
        String id = newUser(email, PW, "hideDisclaimer", true);
        logIn(email, PW);
        MainActivity main = openMain();
        // Item 1 of the action sheet is the gallery.
        ActivityCropImage crop = openCrop(main, 1);
        // Before anything else, the crop screen asks for storage access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(crop).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission callback is called directly with request code 1 and a grant, after the
        // shadow application also holds the permission, so the crop screen goes on to the picker.
        crop.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A 300x200 blue PNG in the crop screen's cache folder stands in for the picked image and
        // is returned as a file URI.
        File picked = new File(crop.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(png(300, 200, Color.BLUE));
        }
        shadowOf(crop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Bitmap cropped = cropAndRead(crop);
        // The crop comes out square even though the source was 300x200.
        assertEquals(cropped.getWidth(), cropped.getHeight());

        // Handing the crop result to MainActivity starts the upload; the success message confirms
        // it finished.
        returnResult(main, crop);
        waitFor(() -> shows(main, main.getString(R.string.profile_update_profile_pic_success)));
        JSONObject file = rest("GET", "/users/" + id, null).getJSONObject("profilePhoto");
        // Only the end of the stored file name is compared, since the server keeps its own name
        // for the file.
        assertTrue(file.getString("name").endsWith("myblood_profile_picture.jpg"));
        // The current user's cached photo URL must equal the URL the server returns for the same
        // file.
        assertEquals(file.getString("url"), ((User) ParseUser.getCurrentUser()).getProfileImageUrl());
        waitFor(() -> picasso(page(main).findViewById(R.id.imgProfilePic)));
    }

    /** The camera asks for camera and storage; a refusal shows its message, a grant takes the camera's photo. */
    @Test
    public void changePhotoFromCamera() throws Exception {
        String email = newEmail();
        newUser(email, PW, "hideDisclaimer", true);
        logIn(email, PW);
        // External storage is marked mounted before the crop screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = openMain();
        // Item 0 of the action sheet is the camera.
        ActivityCropImage crop = openCrop(main, 0);
        String[] asked = shadowOf(crop).getLastRequestedPermission().requestedPermissions;
        // Both requested permissions are refused, under request code 0.
        crop.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The refusal message joins the camera and gallery permission strings with ", ".
        String message = crop.getString(R.string.crop_camera_permission) + ", " + crop.getString(R.string.crop_gallery_permission);
        waitFor(() -> shows(crop, message));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // After a refusal the crop screen closes itself.
        assertTrue(crop.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // With both permissions granted, the crop screen is started again from the same intent.
        ActivityCropImage again = start(crop.getIntent());
        Intent camera = nextIntent();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) camera = nextIntent();
        // The capture intent names an output file; the test writes a 200x300 blue PNG there itself
        // and returns RESULT_OK with no data, so the picture is read from that file.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png(200, 300, Color.BLUE));
        }
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        Bitmap cropped = cropAndRead(again);
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }

    @Test
    @Config(shadows = ProfileJobsTest.MakatiGeocoder.class)
    public void sendFeedback() throws Exception {
        MyBloodApp.currentLatitude = null;
        MyBloodApp.currentLongitude = null;
        String email = newEmail();
        newUser(email, PW, "hideDisclaimer", true);
        logIn(email, PW);
        // Location permissions are granted before MainActivity opens, so it can receive the
        // simulated fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = openMain();
        // Page 4 is the About page that holds the feedback button.
        main.displayFragment(4, false);
        waitFor(() -> page(main).findViewById(R.id.mrlAboutSendFeedback) != null);

        JSONObject row = feedback(main, "no position " + email);
        assertEquals(email, row.getString("userName"));
        // With no known position the row stores an empty location string.
        assertEquals("", row.getString("location"));
        // The row's ipAddress must equal what MyBloodApp.getLocalIpAddress returns on this
        // machine.
        assertEquals(MyBloodApp.getLocalIpAddress(), row.getString("ipAddress"));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.55);
        here.setLongitude(121.02);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(here);
        // The app stores the latitude as a string, so the wait compares with "14.55".
        waitFor(() -> "14.55".equals(MyBloodApp.currentLatitude));
        // At 14.55, 121.02 the shadow geocoder answers Makati/PH, which is stored as "locality,
        // country code".
        assertEquals("Makati, PH", feedback(main, "with position " + email).getString("location"));

        // Nothing known there: the geocoder answers null.
        Location there = new Location(LocationManager.GPS_PROVIDER);
        there.setLatitude(10.5);
        there.setLongitude(121.02);
        // Unlike the first fix, this one carries a current wall-clock time and elapsed-realtime
        // stamp.
        there.setTime(System.currentTimeMillis());
        there.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(there);
        waitFor(() -> "10.5".equals(MyBloodApp.currentLatitude));
        // A null answer from the geocoder stores an empty location, just as when no position is
        // known.
        assertEquals("", feedback(main, "unknown place " + email).getString("location"));
    }

    /** The app is closed while the About page's feedback save runs: the late answer is dropped. */
    @Test
    public void feedbackSavedAfterClosingTheApp() throws Exception {
        String email = newEmail();
        newUser(email, PW, "hideDisclaimer", true);
        logIn(email, PW);
        launch();
        // A controller is used instead of start so the activity can later be paused, stopped and
        // destroyed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextApp()).setup();
        main.get().displayFragment(4, false);
        waitFor(() -> page(main.get()).findViewById(R.id.mrlAboutSendFeedback) != null);
        // The About fragment is kept so it can be checked after the activity is destroyed.
        Fragment about = main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
        click(page(main.get()).findViewById(R.id.mrlAboutSendFeedback));
        DialogFeedback dialog = start(nextApp());
        ((EditText) dialog.findViewById(R.id.etFeedBackMsg)).setText("closed " + email);
        click(dialog, R.id.mrlSend);
        // Returning the dialog's result starts the save; the activity is then finished and
        // destroyed while that save is still running.
        returnResult(main.get(), dialog);
        main.get().finish();
        main.pause().stop().destroy();
        String query = "/classes/FeedBacks?where=" + URLEncoder.encode(json("feedback", "closed " + email).toString(), "UTF-8");
        // The row reaching the server shows the save finished after the activity was gone.
        waitFor(() -> rest("GET", query, null).optJSONArray("results").length() == 1);
        long until = System.currentTimeMillis() + 1500;
        // An extra 1.5 s lets the late callback run against the destroyed page before the final
        // check.
        waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(about.isAdded());
    }

    /** The app is closed while the profile still looks up the user's lab IDs: the late answer is dropped. */
    @Test
    public void profileClosedWhileLoadingLabIds() {
        String email = newEmail();
        newUser(email, PW, "hideDisclaimer", true);
        logIn(email, PW);
        launch();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextApp()).setup();
        // Page 0, the profile, is on screen right after setup, and its lab ID lookup has already
        // been started.
        Fragment profile = main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
        main.get().finish();
        main.pause().stop().destroy();
        long until = System.currentTimeMillis() + 2000;
        // Two seconds gives the lookup time to answer after the activity has been destroyed.
        waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(profile.isAdded());
    }

    @Test
    public void aboutVersionAndRate() throws Exception {
        String email = newEmail();
        newUser(email, PW, "hideDisclaimer", true);
        logIn(email, PW);
        MainActivity main = openMain();
        main.displayFragment(4, false);
        waitFor(() -> page(main).findViewById(R.id.mrlAboutLikeApp) != null);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // The version tag is the about_v_tag string followed directly by the package's
        // versionName.
        assertEquals(main.getString(R.string.about_v_tag) + version, text(page(main), R.id.tvAboutVersionTag));

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        click(page(main).findViewById(R.id.mrlAboutLikeApp));
        // The first tap targets the store app's page for the app's package.
        assertEquals("market://details?id=com.brinonia.myblood", nextIntent().getDataString());

        // Without a store app the web listing opens.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brinonia.myblood&hl=en"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web listing resolves to an activity; with checkActivities on, starting an
        // intent that nothing resolves throws, so the store intent fails and the app falls back.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(page(main).findViewById(R.id.mrlAboutLikeApp));
        assertEquals(web.getDataString(), nextIntent().getDataString());
    }

    /** Answers every address lookup at 14.55, 121.02 with Makati, PH, and any other with null (as with no match). */
    @Implements(Geocoder.class)
    public static class MakatiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Exact comparison of doubles: only the literal coordinates used in sendFeedback
            // match; maxResults is ignored.
            if (latitude != 14.55 || longitude != 121.02) return null;
            Address address = new Address(Locale.US);
            address.setLocality("Makati");
            address.setCountryCode("PH");
            return Collections.singletonList(address);
        }
    }

    /** Sends a message through About's DialogFeedback; returns the FeedBacks row the server holds. */
    private static JSONObject feedback(MainActivity main, String message) throws Exception {
        click(page(main).findViewById(R.id.mrlAboutSendFeedback));
        DialogFeedback dialog = start(nextApp());
        View send = dialog.findViewById(R.id.mrlSend);
        // Send stays disabled until the message field has text.
        assertFalse(send.isEnabled());
        ((EditText) dialog.findViewById(R.id.etFeedBackMsg)).setText(message);
        assertTrue(send.isEnabled());
        click(send);
        // Tapping send only finishes the dialog; the save happens in MainActivity once the result
        // is returned on the next line.
        assertTrue(dialog.isFinishing());
        returnResult(main, dialog);
        // The row is found by its message text, which each caller makes unique by including the
        // user's email.
        String query = "/classes/FeedBacks?where=" + URLEncoder.encode(json("feedback", message).toString(), "UTF-8");
        // Waits for exactly one matching row, then for the success message on the main screen.
        waitFor(() -> rest("GET", query, null).optJSONArray("results").length() == 1);
        waitFor(() -> shows(main, main.getString(R.string.about_feedback_success_tag)));
        return rest("GET", query, null).getJSONArray("results").getJSONObject(0);
    }

    /** Taps the profile photo and the action sheet's item (0 camera, 1 gallery); returns the crop screen. */
    private static ActivityCropImage openCrop(MainActivity main, int item) {
        click(page(main).findViewById(R.id.imgProfilePic));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The action sheet is a dialog; its list is found by walking the dialog's view tree.
        ListView list = find(sheet.getWindow().getDecorView(), ListView.class);
        // Checks the order the callers depend on: camera at 0, gallery at 1.
        assertEquals(main.getString(R.string.crop_select_camera), ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals(main.getString(R.string.crop_select_gallery), ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // The chosen row is clicked with its position passed as both position and id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        return start(nextApp());
    }

    /** Taps crop; returns the picture at the path the crop screen hands back. */
    private static Bitmap cropAndRead(ActivityCropImage crop) {
        // Cropping waits until the picture has been loaded into the crop view.
        waitFor(() -> ((ImageView) crop.findViewById(R.id.pvImage)).getDrawable() != null);
        click(crop, R.id.fabCropper);
        assertTrue(crop.isFinishing());
        // The result intent carries the cropped file's path under RETURN_CROPPED_IMAGE.
        Bitmap bitmap = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra(ActivityCropImage.RETURN_CROPPED_IMAGE));
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // A colour range is checked instead of an exact value, since the saved crop need not keep
        // exact pixel values; blue sources give blue above 200 and red below 60 at the centre.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        return bitmap;
    }

    private static MainActivity openMain() {
        launch();
        return start(nextApp());
    }

    /** The next activity the app started within itself (permission requests and the like skipped). */
    private static Intent nextApp() {
        Intent intent = nextIntent();
        while (intent.getComponent() == null) intent = nextIntent();
        return intent;
    }

    private static View page(MainActivity main) {
        // The view of whichever fragment currently fills frame_container.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether Picasso has put a loaded bitmap into the view (its placeholder is not one of its drawables). */
    private static boolean picasso(View view) {
        Object d = ((ImageView) view).getDrawable();
        // The drawable is matched by simple class name only.
        return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** Whether the activity's window shows this text (e.g. in a Snackbar). */
    private static boolean shows(Activity activity, String message) {
        return find(activity.getWindow().getDecorView(), TextView.class, message) != null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, null);
    }

    /**
     * Depth-first search that returns the first match in child order, or null. A non-null text is
     * only valid with a TextView type, because a match is cast to TextView to read its text.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Encodes a solid w by h ARGB image as PNG bytes; PNG is lossless, so the quality argument has
     * no effect.
     */
    private static byte[] png(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
