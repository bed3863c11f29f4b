package com.brinonia.myblood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialripple.MaterialRippleLayout;
import com.parse.Parse;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the app runs from its manifest (MyBloodApp, then the activities it starts)
 * against the local Parse server of stubs/server, which must be running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String SERVER = "http://127.0.0.1:1337/parse";

    /** Parse keeps static state that a second initialize refuses. */
    @After
    public void destroyParse() throws Exception {
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Runs the main looper, where Parse delivers its callbacks, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, as a plain intent. */
    static Intent nextIntent() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the app to the next activity it starts. */
    static <T extends Activity> T next() {
        return start(nextIntent());
    }

    /** Launches the app from its launcher activity. */
    static ActivitySplash launch() {
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    /** Hands a finished child's result back to the activity that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A tap on a view; a MaterialRippleLayout hands its click listener to its child. */
    static void click(View view) {
        if (view instanceof MaterialRippleLayout) view = ((ViewGroup) view).getChildAt(0);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** A REST call with the master key, for seeding and checking what the app saved. */
    static JSONObject rest(String method, String path, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", "myblood");
            c.setRequestProperty("X-Parse-Master-Key", "myblood-master");
            c.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return o;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject pointer(String className, String objectId) {
        return json("__type", "Pointer", "className", className, "objectId", objectId);
    }

    /** A fresh email, so that runs never share a user. */
    static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Signs a new user up on the server with the given extra fields; returns its objectId. */
    static String newUser(String email, String password, Object... fields) {
        JSONObject body = json(fields);
        try {
            body.put("username", email).put("email", email).put("password", password);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return rest("POST", "/users", body).optString("objectId");
    }

    /** Logs the user in inside the app, as a returning user would be. */
    static ParseUser logIn(String email, String password) {
        try {
            return ParseUser.logIn(email, password);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
