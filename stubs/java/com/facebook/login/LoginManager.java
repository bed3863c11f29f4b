// Stand-in for Facebook's LoginManager (no Facebook sign-in service here): signs in the profile in system property myblood.facebook.profile (a JSON object), or is cancelled when it is unset; the answer comes back to the calling activity's onActivityResult, as from a sign-in screen.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.lang.reflect.Method;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xfb;
    public static final String EXTRA_PROFILE = "profile";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(callback);
    }

    /**
     * Answers on the main looper through the activity's onActivityResult (which the app hands to its
     * CallbackManager), as Android returns a sign-in screen's result.
     */
    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        String profile = System.getProperty("myblood.facebook.profile");
        final int resultCode = profile == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        final Intent data = new Intent().putExtra(EXTRA_PROFILE, profile);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, REQUEST_CODE, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * The stand-in keeps no session to end.
     */
    public void logOut() {
    }
}
