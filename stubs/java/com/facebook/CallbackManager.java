// Stand-in for Facebook's CallbackManager (no Facebook sign-in service here): hands the stand-in sign-in's answer (see LoginManager), which comes back through the activity's onActivityResult, to the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> callback;

    /**
     * Called by LoginManager.registerCallback.
     */
    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE)
            return;
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        JSONObject profile;
        try {
            profile = new JSONObject(data.getStringExtra(LoginManager.EXTRA_PROFILE));
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return;
        }
        callback.onSuccess(new LoginResult(new AccessToken(profile)));
    }
}
