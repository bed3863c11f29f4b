/*
 * Robolectric tests that drive MainActivity and the screens it opens against the Parse server that
 * rest() calls. Each scenario creates users and rows, then checks what the UI and the local
 * datastore show. Each test logs in a fresh user, opens MainActivity, and steps through started
 * intents in order, which is why nextTo skips intents meant for other components. Drawer pages are
 * reached with page and list rows with row. Private fields such as the socket or the refresh
 * listener are read by reflection through field. seed and notices prepare shared server rows that
 * outlive a run.
 */
package com.brinonia.myblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinonia.myblood.customs.ResultDataService;
import com.brinonia.myblood.customs.SocketManager;
import com.brinonia.myblood.fragments.FragmentLocation;
import com.brinonia.myblood.models.LabStudies;
import com.brinonia.myblood.models.MemberData;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.maps.SupportMapFragment;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Notifications page, live result notice over socket.io, notices from Settings, labs on a map.
 */
public class MessagesJobsTest extends AppTest {

    /**
     * Password for every user these tests create; each user gets a fresh email from newEmail.
     */
    private static final String PW = "secret1";

    /** The user's and broadcast notifications, newest first, local first; refresh asks the server; none: message. */
    @Test
    public void notificationsPage() throws Exception {
        String email = newEmail();
        String id = newUser(email, PW, "hideDisclaimer", true);
        String other = newUser(newEmail(), PW);
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // Three notifications are posted: one pointing at this user, one at another user, and one
        // with no User pointer. The random tag separates them from rows left by other runs, and
        // only the first and third are expected on this user's page.
        String mine = rest("POST", "/classes/Notifications", json("message", "Mine " + tag, "User", pointer("_User", id))).getString("objectId");
        rest("POST", "/classes/Notifications", json("message", "Other " + tag, "User", pointer("_User", other)));
        String all = rest("POST", "/classes/Notifications", json("message", "All " + tag)).getString("objectId");
        try {
            logIn(email, PW);
            MainActivity main = openMain();
            // MainActivity pins the notifications it finds; the page then reads them locally first.
            waitFor(() -> localCount(ParseQuery.getQuery("Notifications")) == 2);
            // The no-User row is deleted on the server before the page opens. The two rows seen
            // next can therefore only come from local pins, and the refresh below then drops that
            // row.
            rest("DELETE", "/classes/Notifications/" + all, null);
            View page = page(main, 2);
            RecyclerView rv = page.findViewById(R.id.rvNotif);
            waitFor(() -> rv.getAdapter().getItemCount() == 2);
            // "All" was posted after "Mine", so newest-first order puts it at position 0.
            assertEquals("All " + tag, text(row(rv, 0), R.id.tvNotifMessage));
            assertEquals("Mine " + tag, text(row(rv, 1), R.id.tvNotifMessage));
            // The row was created seconds earlier, so its age is shown as "Just Now".
            assertEquals("Just Now", text(row(rv, 1), R.id.tvNotifTime));

            refresh(page.findViewById(R.id.srlNotif));
            // The refresh asks the server, which no longer has the no-User row, so the count falls
            // from 2 to 1.
            waitFor(() -> rv.getAdapter().getItemCount() == 1);
            assertEquals("Mine " + tag, text(row(rv, 0), R.id.tvNotifMessage));

            rest("DELETE", "/classes/Notifications/" + mine, null);
            refresh(page.findViewById(R.id.srlNotif));
            // With both rows gone the page shows tvNoData and hides the swipe layout.
            waitFor(() -> page.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, page.findViewById(R.id.srlNotif).getVisibility());
        } finally {
            // Repeated in finally so that a failure before the first delete does not leave a
            // no-User row on the server for later runs.
            rest("DELETE", "/classes/Notifications/" + all, null);
        }
    }

    /** Results saved for a held lab ID reach the app over the socket; logout stops the socket. */
    @Test
    public void liveResultNotice() throws Exception {
        String email = newEmail();
        String id = newUser(email, PW, "hideDisclaimer", true);
        String ref = "REF-" + id, lab = "LAB-" + id;
        rest("POST", "/classes/MemberData", json("user_id", pointer("_User", id), "ref_id", ref, "lab_id", lab));
        // The "B" pair never matches the results posted below. Row 1 is later checked for the
        // first pair, so the list shows the B row at position 0.
        rest("POST", "/classes/MemberData", json("user_id", pointer("_User", id), "ref_id", ref + "B", "lab_id", lab + "B"));
        logIn(email, PW);
        MainActivity main = openMain();
        // Opening MainActivity only records the service intent. The test builds the service from
        // that intent and runs its first start command itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ResultDataService.class.getName(), start.getComponent().getClassName());
        ServiceController<ResultDataService> service = Robolectric.buildService(ResultDataService.class, start).create().startCommand(0, 1);
        // mManager is the service's SocketManager and mSocket its socket.io Socket, both read by
        // reflection; waitFor polls connected().
        Socket socket = (Socket) field(field(service.get(), "mManager"), "mSocket");
        waitFor(socket::connected);
        // One manager app-wide: a later shared() call reaches the open socket.
        assertSame(field(service.get(), "mManager"), SocketManager.shared(main, ParseUser.getCurrentUser()));

        // Two lab IDs: the profile's results button opens the lab-ID list.
        View profile = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        ViewGroup results = profile.findViewById(R.id.mrlProfileViewResults);
        waitFor(() -> shadowOf(results.getChildAt(0)).getOnClickListener() != null);
        click(results);
        ActivityLabIDList list = start(nextTo(ActivityLabIDList.class));
        RecyclerView rv = list.findViewById(R.id.rvLabIDs);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(list.getString(R.string.lab_id_waiting_tag), text(row(rv, 1), R.id.tvLabIdItemTestDate));

        rest("POST", "/classes/LabStudies", json("lab_id", lab));
        Thread.sleep(300); // the login reaches the server before the results do
        // Posting results under the held ref and lab IDs is what pushes the notice. The sample
        // date is a Parse Date, shown later as "March 05, 2024".
        rest("POST", "/classes/LabResults", json("ref_id", ref, "lab_id", lab,
                "sample_collection_date", json("__type", "Date", "iso", "2024-03-05T12:00:00.000Z")));
        DialogSimpleMessages dialog = start(nextTo(DialogSimpleMessages.class));
        // The notice names the ref ID, not the lab ID.
        assertEquals("Your results for lab ID " + ref + " are now available.", text(dialog.getWindow().getDecorView(), R.id.tvDialogMessage));
        // The app also pins the LabStudies row and the MemberData row with its LabResults. Because
        // localCount gives -1 on error, both checks stay false until the rows exist.
        waitFor(() -> localCount(LabStudies.getQuery(true).whereEqualTo("lab_id", lab)) == 1
                && localCount(MemberData.getQuery(true).whereEqualTo("ref_id", ref).whereExists("LabResults")) == 1);
        // rv belongs to the lab-ID list opened earlier, so its row 1 updates in place from the
        // waiting tag to the date.
        waitFor(() -> text(row(rv, 1), R.id.tvLabIdItemTestDate).equals("March 05, 2024"));

        click(main, R.id.mrlDrawerFooter);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming logout makes the app start ResultDataService again, this time with COMMAND
        // set to STOP.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent stop = nextService();
        assertEquals(ResultDataService.STOP, stop.getIntExtra(ResultDataService.COMMAND, -1));
        // Robolectric only records that stop intent, so the test delivers it to the same service
        // with start ID 2.
        service.withIntent(stop).startCommand(0, 2);
        waitFor(() -> !socket.connected());
        // After stopping, the manager no longer holds its socket.
        assertNull(field(field(service.get(), "mManager"), "mSocket"));
    }

    /** Settings opens the disclaimer, reminders and legal notices read-only, each with its notice. */
    @Test
    public void noticesFromSettings() throws Exception {
        // The expected messages are read from the server before the app opens. notices creates a
        // row for any category that has none, so each page must show one of these messages.
        Set<String> terms = notices("terms_and_conditions"), reminder = notices("reminder"), consent = notices("consent");
        String email = newEmail();
        newUser(email, PW, "hideDisclaimer", true);
        logIn(email, PW);
        View settings = page(openMain(), 3);

        click(settings.findViewById(R.id.mrlSettingsDisclaimer));
        ActivityDisclaimer disclaimer = start(nextTo(ActivityDisclaimer.class));
        assertNotice(disclaimer, terms);
        // Opened from Settings, the disclaimer is read-only: the accept and decline buttons are
        // hidden.
        assertEquals(View.GONE, disclaimer.findViewById(R.id.mrlAccept).getVisibility());
        assertEquals(View.GONE, disclaimer.findViewById(R.id.mrlDecline).getVisibility());

        click(settings.findViewById(R.id.mrlSettingsReminder));
        ActivityReminders reminders = start(nextTo(ActivityReminders.class));
        assertNotice(reminders, reminder);
        // The reminders page hides its start-up buttons when reached from Settings.
        assertEquals(View.GONE, reminders.findViewById(R.id.llStartUpButtons).getVisibility());

        click(settings.findViewById(R.id.mrlSettingsLegalNotices));
        ActivityLegalNotices legal = start(nextTo(ActivityLegalNotices.class));
        assertNotice(legal, consent);
        assertEquals(View.GONE, legal.findViewById(R.id.mrlAccept).getVisibility());
    }

    /** Labs with coordinates as markers fitted on the map; info window: call, directions, store. */
    @Test
    public void labsOnMap() throws Exception {
        // Lab A has a mobile and a landline number. Lab B has only a landline, and lab C has no
        // coordinates, so C must get no marker.
        seed("Laboratories", "msgLabA", json("name", "Msg Lab A", "mobile", "+639171234567", "landline", "0281234567",
                "latitude", 14.55, "longitude", 121.02));
        seed("Laboratories", "msgLabB", json("name", "Msg Lab B", "landline", "0287654321", "latitude", 14.65, "longitude", 121.10));
        seed("Laboratories", "msgLabC", json("name", "Msg Lab C", "landline", "0280000000"));
        // Location permissions are granted up front so the app can read the simulated fix set
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Registers a package entry under that package name, so package-manager lookups for it
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        String email = newEmail();
        newUser(email, PW, "hideDisclaimer", true);
        logIn(email, PW);
        MainActivity main = openMain();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.6);
        here.setLongitude(121.0);
        // This fix, 14.6,121.0, becomes saddr in the directions link checked below.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        click(page(main, 3).findViewById(R.id.mrlSettingsLocation));
        ActivityLocations locations = start(nextTo(ActivityLocations.class));
        ViewGroup map = (ViewGroup) ((SupportMapFragment) locations.getSupportFragmentManager().findFragmentById(R.id.mapView)).getView();
        waitFor(() -> marker(map, "Msg Lab A") != null && marker(map, "Msg Lab B") != null);
        assertNull(marker(map, "Msg Lab C"));
        // Every map child must lie inside the map's width and height, which shows the camera was
        // fitted around both markers.
        for (int i = 0; i < map.getChildCount(); i++) {
            View m = map.getChildAt(i);
            assertTrue(m.getTranslationX() >= 0 && m.getTranslationX() <= map.getWidth());
            assertTrue(m.getTranslationY() >= 0 && m.getTranslationY() <= map.getHeight());
        }

        // Lab A's sheet items are mobile (0), landline (1), directions (2) and a market link (3).
        // Lab B has no mobile, so its item 0 is the landline.
        assertEquals("tel:+639171234567", sheet(map, "Msg Lab A", 0).getDataString());
        assertEquals("tel:0281234567", sheet(map, "Msg Lab A", 1).getDataString());
        assertEquals("tel:0287654321", sheet(map, "Msg Lab B", 0).getDataString());
        // saddr comes from the simulated fix, daddr from lab A's latitude and longitude, and
        // dirflg=d is fixed.
        assertEquals("http://maps.google.com/maps?saddr=14.6,121.0&daddr=14.55,121.02&dirflg=d", sheet(map, "Msg Lab A", 2).getDataString());
        assertEquals("market://details?id=com.waze", sheet(map, "Msg Lab A", 3).getDataString());
    }

    /** The labs map as a fragment (FragmentLocation): the app is closed while its query runs; the late answer is dropped. */
    @Test
    public void labsFragmentClosedWhileLoading() throws Exception {
        seed("Laboratories", "msgLabA", json("name", "Msg Lab A", "mobile", "+639171234567", "landline", "0281234567",
                "latitude", 14.55, "longitude", 121.02));
        String email = newEmail();
        newUser(email, PW, "hideDisclaimer", true);
        logIn(email, PW);
        launch();
        // MainActivity is built by hand from the started intent, and the controller is kept so the
        // test can pause, stop and destroy it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextTo(MainActivity.class)).setup();
        View profile = main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        // The profile's own loading is allowed to finish (its no-result tag shows) before the
        // fragment is swapped in.
        waitFor(() -> profile.findViewById(R.id.tvProfileNoResultTag).getVisibility() == View.VISIBLE);
        FragmentLocation labs = FragmentLocation.newInstance();
        main.get().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, labs).commitNow();
        // Idling the main looper runs the fragment's start-up. A non-null queryLaboratories then
        // shows its query was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(field(labs, "queryLaboratories"));
        main.get().finish();
        main.pause().stop().destroy();
        long until = System.currentTimeMillis() + 2000;
        // A two-second wait leaves time for the query's answer to arrive after the activity is
        // destroyed; by then the fragment must no longer be added.
        waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(labs.isAdded());
    }

    // -- helpers

    private static MainActivity openMain() {
        launch();
        return start(nextTo(MainActivity.class));
    }

    /** Skips other started activities (permission requests) up to the next one of the class. */
    private static Intent nextTo(Class<?> type) {
        Intent intent = nextIntent();
        while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) intent = nextIntent();
        return intent;
    }

    private static Intent nextService() {
        // It peeks until an intent exists, then removes that one intent from the queue.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Picks a drawer page through the drawer's own row; returns the page's view. */
    private static View page(MainActivity main, int position) {
        // The drawer is opened by its menu button. Position 2 is used for notifications and 3 for
        // settings in these tests.
        click(main, R.id.mrlMenu);
        RecyclerView menu = main.findViewById(R.id.recycler_view);
        click(row(menu, position).findViewById(R.id.mrlNavDrawerItem));
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    private static View row(RecyclerView rv, int position) {
        // The list is measured and laid out at 720x1280 so its holders are bound. Only positions
        // that fit on that screen return a holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A pull on the list: SwipeRefreshLayout hands it to its listener. */
    private static void refresh(SwipeRefreshLayout srl) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) field(srl, "mListener")).onRefresh();
    }

    private static int localCount(ParseQuery<?> query) {
        try {
            return query.fromLocalDatastore().count();
        } catch (Exception e) {
            // -1 never equals an expected count, so waitFor keeps polling instead of stopping on
            // an exception.
            return -1;
        }
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Upserts a shared row with a fixed id. */
    private static void seed(String className, String id, JSONObject fields) throws Exception {
        // PUT updates the row with the fixed id. If the reply holds "error", POST creates it with
        // that objectId; for example, msgLabA keeps one row across runs. fields.put changes the
        // caller's JSON.
        if (rest("PUT", "/classes/" + className + "/" + id, fields).has("error"))
            rest("POST", "/classes/" + className, fields.put("objectId", id));
    }

    /** The messages of a category's Notices (the server may hold several; one is made when there is none). */
    private static Set<String> notices(String category) throws Exception {
        // The where clause matches category and locale "en" and is URL-encoded into the query
        // string.
        String where = "/classes/Notices?where=" + URLEncoder.encode(json("category", category, "locale", "en").toString(), "UTF-8");
        if (rest("GET", where, null).getJSONArray("results").length() == 0)
            rest("POST", "/classes/Notices", json("category", category, "locale", "en", "title", "Notice", "message", "<p>" + category + "</p>"));
        // The list is read again after a possible creation, so the set holds every matching
        // message.
        JSONArray rows = rest("GET", where, null).getJSONArray("results");
        Set<String> messages = new HashSet<>();
        for (int i = 0; i < rows.length(); i++) messages.add(rows.getJSONObject(i).getString("message"));
        return messages;
    }

    private static void assertNotice(android.app.Activity a, Set<String> messages) {
        WebView web = a.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The WebView's last loadDataWithBaseURL content must equal one of the server's messages.
        assertTrue(messages.contains(shadowOf(web).getLastLoadDataWithBaseURL().data));
    }

    private static View marker(ViewGroup map, String title) {
        for (int i = 0; i < map.getChildCount(); i++)
            if (title.contentEquals(String.valueOf(map.getChildAt(i).getContentDescription()))) return map.getChildAt(i);
        return null;
    }

    /** Taps the marker, its info window, then the action sheet's item; returns the intent it starts. */
    private static Intent sheet(ViewGroup map, String title, int item) {
        click(marker(map, title));
        // The info window is taken to be the map's last child after the marker tap.
        click(map.getChildAt(map.getChildCount() - 1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = findList(sheet.getWindow().getDecorView());
        // The item's view comes from the adapter, and item serves as both position and id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        return nextIntent();
    }

    private static ListView findList(View v) {
        // Depth-first search returning the first ListView found, or null if the tree has none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
