/*
 * Shows the splash screen and decides where the app goes next: the main screen, the disclaimer, or
 * login. onCreate reads the current Parse user to set isLoggedIn and isTermsAccepted, then
 * checkAppVersion asks the server for the latest version record, at most once per four hours and
 * only when online. If the installed code is older, DialogVersionChecker is opened for a result,
 * and onActivityResult either sends the user to the store and finishes, or routes on. Routing to
 * the next screen goes through startApplicationActivities, which cancels any pending query and
 * posts the screen change on the shared handler. prepareFlurryStat gates Flurry launch analytics
 * behind the READ_PHONE_STATE permission.
 */
package com.brinonia.myblood;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.customs.MyBloodPreference;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.models.VersionChecker;
import com.brinonia.myblood.utils.Utils;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

public class ActivitySplash extends AppCompatActivity {

    private static final int REQUEST_CODE_UPDATE = 0;
    /**
     * Any other request code reaching onRequestPermissionsResult is ignored.
     */
    private static final int REQUEST_READ_PHONE_STATE = 601;

    @BindView(R.id.flDimBg) FrameLayout flDimBg;

    /**
     * Held so an in-flight version lookup can be cancelled when routing starts, a new lookup
     * starts, or back is pressed; null when none is pending.
     */
    private ParseQuery<VersionChecker> queryCheckVersion;
    /**
     * Created with the activity on the main thread and carries the delayed routing runnable;
     * onDestroy clears it.
     */
    private final Handler handler = new Handler();
    /**
     * Both flags are set at most once in onCreate and read later by the routing runnable; with no
     * current user both stay false and the user is sent to login.
     */
    private boolean isLoggedIn = false;
    private boolean isTermsAccepted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        User user = (User) ParseUser.getCurrentUser();
        if (user != null) {
            // The user's hide-disclaimer flag is taken as terms accepted; false sends a logged-in
            // user to ActivityDisclaimer.
            isTermsAccepted = user.getHideDisclaimer();
            isLoggedIn = true;
        }
        checkAppVersion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // An empty grantResults means the request was interrupted, so analytics are
                // skipped just as on a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendFlurry();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dim background is hidden for any result, including a dialog dismissed with back.
        hideDimBg();
        // RESULT_OK from the version dialog means the user chose to update; any other outcome
        // falls through to routing with no delay.
        if (requestCode == REQUEST_CODE_UPDATE && resultCode == RESULT_OK) {
            try {
                // The market: scheme opens the Play Store app; if no activity handles it, the
                // store web page is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+MyBloodApp.appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+MyBloodApp.appPackageName+"&hl=en")));
            }
            // Finishing without routing means the outdated install does not continue into the app.
            finish();
        }
        else {
            startApplicationActivities(false);
        }
    }

    @Override
    protected void onDestroy() {
        // A routing still pending when the splash is left must not open a screen after it.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cancelling first keeps the lookup callback from routing after the user leaves; the
        // callback also checks isFinishing as a second guard.
        cancelVersionCheckQuery();
        super.onBackPressed();
    }

    /**
     * Builds one App_Launch event: User_Type is Anonymous or Registered, Identifier and
     * Country_Code come from MyBloodApp, and Email is added only for a registered user with a
     * non-empty address.
     */
    private void sendAppLaunchAnalytics(boolean isAnonymous, String email) {
        Map<String, String> appLaunch = new HashMap<>();
        if (isAnonymous) {
            appLaunch.put("User_Type", "Anonymous");
        }
        else {
            appLaunch.put("User_Type", "Registered");
        }
        appLaunch.put("Identifier", MyBloodApp.getUUID());
        appLaunch.put("Country_Code", MyBloodApp.getCountryCode());
        if (!isAnonymous) {
            if (!Utils.isNullOrEmpty(email)) {
                appLaunch.put("Email", email);
            }
        }
        FlurryAgent.logEvent("App_Launch", appLaunch);
    }

    /**
     * A current user with a non-empty email is logged as registered; no user, or a user with an
     * empty email, is logged as anonymous with an empty email, whichever way the first-analytics
     * preference is set.
     */
    private void sendFlurry() {
        if (MyBloodPreference.didCreateFirstAnalytics()) {
            if (ParseUser.getCurrentUser() != null) {
                String email = ParseUser.getCurrentUser().getEmail();
                if (!Utils.isNullOrEmpty(email)) {
                    sendAppLaunchAnalytics(false, email);
                }
                else {
                    sendAppLaunchAnalytics(true, "");
                }
            }
            else {
                sendAppLaunchAnalytics(true, "");
            }
        }
        else {
            if (ParseUser.getCurrentUser() != null) {
                String email = ParseUser.getCurrentUser().getEmail();
                if (!Utils.isNullOrEmpty(email)) {
                    sendAppLaunchAnalytics(false, email);
                }
                else {
                    sendAppLaunchAnalytics(true, "");
                }
            }
            else {
                sendAppLaunchAnalytics(true, "");
            }
        }
    }

    private void prepareFlurryStat() {
        // Runtime permission checks exist from Android M (API 23); below that the manifest grant
        // applies and analytics go out directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which sends analytics only on
                // a grant.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},REQUEST_READ_PHONE_STATE );
            }
            else {
                sendFlurry();
            }
        }
        else {
            sendFlurry();
        }
    }

    private void startApplicationActivities(boolean isChecking) {
        // The delay is 3000 ms when isChecking is true (offline, or checked within four hours) and
        // 0 after a lookup result or the dialog.
        int timeOut = 0;
        if (isChecking)
            timeOut = 3000;
        // Cancelling here stops a still-running lookup from calling back and routing a second
        // time.
        cancelVersionCheckQuery();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoggedIn) {
                    if (isTermsAccepted)
                        startActivity(new Intent(ActivitySplash.this, MainActivity.class));
                    else
                        startActivity(new Intent(ActivitySplash.this, ActivityDisclaimer.class));
                }
                else {
                    startActivity(new Intent(ActivitySplash.this, ActivityLogin.class));
                }
                // Finishing removes the splash from the back stack, so back from the next screen
                // does not return here.
                finish();
            }
        }, timeOut);
    }

    private void checkAppVersion() {
        // beenDone is true if markDone ran for this tag within the last 4 hours; the mark is set
        // only after a successful lookup, so a failed lookup is retried on the next launch.
        if (!Once.beenDone(TimeUnit.HOURS, 4, "VersionChecker")) {
            if (MyBloodApp.isOnline()) {
                cancelVersionCheckQuery();
                queryCheckVersion = VersionChecker.getQuery();
                queryCheckVersion.getFirstInBackground(new GetCallback<VersionChecker>() {
                    @Override
                    public void done(VersionChecker object, ParseException e) {
                        // The callback may arrive after the user pressed back; a finishing
                        // activity is left alone.
                        if (!isFinishing()) {
                            // A server error or a missing record is treated as up to date and
                            // routes on without the delay.
                            if (e == null && object != null) {
                                Once.markDone("VersionChecker");
                                int code = object.getVersionCode();
                                boolean isRequired = object.getIsDownloadRequired();
                                // An equal or newer installed code routes on; for example,
                                // installed 12 against server 13 opens the dialog, while 13
                                // against 13 does not.
                                if (MyBloodPreference.getAppVersionCode() >= code) {
                                    startApplicationActivities(false);
                                }
                                else {
                                    promptDialog(isRequired);
                                }
                            }
                            else {
                                startApplicationActivities(false);
                            }
                        }
                    }
                });
            }
            else {
                startApplicationActivities(true);
            }
        }
        else {
            startApplicationActivities(true);
        }
    }

    private void cancelVersionCheckQuery() {
        if (queryCheckVersion != null) {
            queryCheckVersion.cancel();
            queryCheckVersion = null;
        }
    }

    /**
     * isToUpdate is the server's download-required flag; it goes into the extras under
     * EXTRAS_CURRENT_VERSION and picks the required or the optional message.
     */
    private void promptDialog(boolean isToUpdate) {
        showDimBg();
        Intent intent = new Intent(this, DialogVersionChecker.class);
        intent.putExtra("EXTRAS_CURRENT_VERSION", isToUpdate);
        if (isToUpdate) {
            intent.putExtra("EXTRAS_MESSAGE", getResources().getString(R.string.version_check_is_required));
        }
        else {
            intent.putExtra("EXTRAS_MESSAGE", getResources().getString(R.string.version_check_not_required));
        }
        startActivityForResult(intent, REQUEST_CODE_UPDATE);
        // Only the dialog slides up; the splash gets no exit animation.
        overridePendingTransition(R.anim.slide_up, 0);
    }

    private void showDimBg() {
        // Show and hide are posted on the same view with the same 400 ms delay, so a hide
        // requested after a show still lands after it.
        flDimBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                flDimBg.setVisibility(View.VISIBLE);
            }
        }, 400);
    }

    private void hideDimBg() {
        flDimBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                flDimBg.setVisibility(View.GONE);
            }
        }, 400);
    }
}
