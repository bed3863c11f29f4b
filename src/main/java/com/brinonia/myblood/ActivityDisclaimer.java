/*
 * Shows the terms-and-conditions notice in a WebView and records whether the user accepts or
 * declines it. onCreate binds views, sets fonts and calls init. init picks a read-only mode or an
 * accept/decline mode from the launching intent, then starts the notice query, whose HTML goes to
 * the WebView; the WebView client stops the loading overlay when the page finishes or fails.
 * Accept opens ActivityReminders, and a RESULT_OK from there marks the user to hide the
 * disclaimer, saves, and moves on to MainActivity, while a confirmed decline dialog leads into the
 * same reminders step. mQuery holds the one notice query in flight, cancelled before each new
 * query and when leaving.
 */
package com.brinonia.myblood;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.flurry.android.FlurryAgent;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.Notices;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.utils.Utils;
import com.brinonia.myblood.widgets.ObservableWebView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.Map;

public class ActivityDisclaimer extends AppCompatActivity {


    /**
     * Request codes that onActivityResult uses to tell the reminders screen's result apart from
     * the decline dialog's result.
     */
    private static final int REQUEST_CODE_ACCEPT = 0;
    private static final int REQUEST_CODE_DIALOG_ACCEPT = 1;
    /**
     * Intent extra read by init; when true the screen is read-only, with the back control shown
     * and accept and decline hidden.
     */
    public static final String EXTRA_FROM_SETTING = "EXTRA_FROM_SETTING";

    @BindView(R.id.flStartUpPagesMain) FrameLayout flStartUpPagesMain;

    @BindView(R.id.tvPageTitle) TextView tvPageTitle;
    @BindView(R.id.mrlBack) MaterialRippleLayout mrlBack;

    @BindView(R.id.mrlAccept) MaterialRippleLayout mrlAccept;
    @BindView(R.id.tvAccept) TextView tvAccept;

    @BindView(R.id.mrlDecline) MaterialRippleLayout mrlDecline;
    @BindView(R.id.tvDecline) TextView tvDecline;

    @BindView(R.id.flDimBg) FrameLayout flDimBg;
    @BindView(R.id.loading) LoadingIndicatorView loading;
    @BindView(R.id.webview) ObservableWebView webview;

    /**
     * The notice query in flight, or null; cancelQuery cancels and clears it, so only one query
     * runs at a time.
     */
    private ParseQuery<Notices> mQuery;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_pages);
        // Views must be bound before changeFontViews and init, because both use the bound fields.
        ButterKnife.bind(this);

        changeFontViews();
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every returning result clears the dim background 400 ms later, cancelled results
        // included.
        hideDimBg();

        // Only a RESULT_OK from the reminders screen completes acceptance; any other result leaves
        // the user on this screen.
        if (requestCode == REQUEST_CODE_ACCEPT && resultCode == RESULT_OK) {
            final User user = (User)ParseUser.getCurrentUser();

            if (user != null) {
                startProgressLoading();
                // The flag is set locally before the background save; the loading overlay keeps
                // accept and decline disabled until done runs.
                user.setHideDisclaimer(true);
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The callback can arrive after the activity has begun closing, so it
                        // returns before touching views or starting MainActivity.
                        if (isFinishing()) return;
                        stopProgressLoading();

                        if (e != null) {
                            Utils.promptMessage(flStartUpPagesMain, e.getLocalizedMessage(), true);
                        } else {
                            // finish removes this screen, so pressing back from MainActivity does
                            // not return here.
                            startActivity(new Intent(ActivityDisclaimer.this, MainActivity.class));
                            finish();
                        }
                    }
                });

            } else {
                // Without a signed-in user there is nothing to save, so only the generic error is
                // shown.
                Utils.promptMessage(flStartUpPagesMain, getResources().getString(R.string.error_tag_generic), false);
            }
        } else if (requestCode == REQUEST_CODE_DIALOG_ACCEPT && resultCode == RESULT_OK) {
            // A confirmed decline dialog still opens the reminders screen under
            // REQUEST_CODE_ACCEPT, so that screen's OK result then takes the acceptance branch
            // above.
            startActivityForResult(new Intent(ActivityDisclaimer.this, ActivityReminders.class), REQUEST_CODE_ACCEPT);
        }
    }

    /**
     * The choice stored while the permission prompt is open, so that onRequestPermissionsResult
     * can log the same action once permission is granted.
     */
    private boolean isAccepted = false;
    private static final int REQUEST_READ_PHONE_STATE = 601;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE : {
                // grantResults is empty when the request is cancelled, so its length is checked
                // first; a denial logs nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendFlurry(isAccepted);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the pending notice query before the activity finishes.
        cancelQuery();
        super.onBackPressed();
    }

    @OnClick(R.id.mrlBack)
    void back() {
        cancelQuery();
        finish();
    }

    @OnClick(R.id.mrlAccept)
    void accept() {
        // The accepted choice is logged before the reminders screen opens, so the event is sent
        // even if that screen is cancelled.
        sendFlurry(true);
        startActivityForResult(new Intent(ActivityDisclaimer.this, ActivityReminders.class), REQUEST_CODE_ACCEPT);
    }

    @OnClick(R.id.mrlDecline)
    void decline() {
        sendFlurry(false);
        // The dim background appears after 400 ms; the dialog slides up, and this screen plays no
        // exit animation.
        showDimBg();
        Intent i = new Intent(ActivityDisclaimer.this, DialogStartUpPages.class);
        i.putExtra("EXTRA_FINAL_PAGE", true);
        startActivityForResult(i, REQUEST_CODE_DIALOG_ACCEPT);
        overridePendingTransition(R.anim.slide_up, 0);
    }

    private void changeFontViews() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvPageTitle);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvAccept);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvDecline);
        // tvDummy has no bound field, so it is looked up directly.
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvDummy));
    }

    private void init() {
        boolean isFromSetting = false;
        try {
            // Defaults to false, so a plain launch shows accept and decline; a failure while
            // reading the extra also leaves it false.
            isFromSetting = getIntent().getBooleanExtra(EXTRA_FROM_SETTING, isFromSetting);
        } catch (Exception e) {
        }

        tvPageTitle.setText(getResources().getString(R.string.settings_terms_tag));

        if (isFromSetting) {
            mrlAccept.setVisibility(View.GONE);
            mrlDecline.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the back control's space in the header layout.
            mrlBack.setVisibility(View.INVISIBLE);

            tvAccept.setText(getResources().getString(R.string.startup_accept));
            tvDecline.setText(getResources().getString(R.string.startup_decline));
        }

        // The WebView client is installed before initDisclaimer loads any page, because that
        // client is what stops the loading overlay.
        initWebView();

        initDisclaimer();
    }

    private void initDisclaimer() {
        startProgressLoading();

        cancelQuery();

        // The first attempt uses the query built with the flag true; a result found here is shown
        // but not pinned.
        mQuery = Notices.getQueryWithCategory(true, Notices.Category.TERMS_AND_CONDITIONS);
        mQuery.getFirstInBackground(new GetCallback<Notices>() {
            @Override
            public void done(Notices object, ParseException e) {
                if (isFinishing()) return;
                if (e == null && object != null) {
                    setWebviewPage(object.getMessage());
                } else {
                    // On an error or no match, the first query is dropped and the query built with
                    // the flag false is tried instead.
                    cancelQuery();
                    mQuery = Notices.getQueryWithCategory(false, Notices.Category.TERMS_AND_CONDITIONS);
                    mQuery.getFirstInBackground(new GetCallback<Notices>() {
                        @Override
                        public void done(Notices object, ParseException e) {
                            if (isFinishing()) return;
                            if (e == null && object != null) {
                                setWebviewPage(object.getMessage());
                                // pinInBackground keeps the fetched notice in Parse's local
                                // datastore.
                                object.pinInBackground();
                            } else {
                                // Only the final failure stops the overlay here; on success
                                // onPageFinished stops it once the HTML has rendered.
                                stopProgressLoading();
                                Utils.promptMessage(flStartUpPagesMain, getResources().getString(R.string.error_tag_generic), true);
                            }
                        }
                    });
                }
            }
        });
    }

    private void initWebView() {
        webview.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript is enabled so that scripts inside the notice HTML can run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                stopProgressLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                stopProgressLoading();
                Utils.promptMessage(flStartUpPagesMain, getResources().getString(R.string.error_tag_generic), true);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                stopProgressLoading();
                Utils.promptMessage(flStartUpPagesMain, getResources().getString(R.string.error_tag_generic), true);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                stopProgressLoading();
                Utils.promptMessage(flStartUpPagesMain, getResources().getString(R.string.error_tag_generic), true);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                stopProgressLoading();
                Utils.promptMessage(flStartUpPagesMain, getResources().getString(R.string.error_tag_generic), true);
            }
        });
    }

    private void setWebviewPage(String message) {
        // The HTML string is loaded with an empty base URL and an empty history URL, and is
        // decoded as UTF-8.
        webview.loadDataWithBaseURL("", message, "text/html", "UTF-8", "");
    }

    private void cancelQuery() {
        if (mQuery != null) {
            // Clearing the field after cancelling makes a repeated call do nothing.
            mQuery.cancel();
            mQuery = null;
        }
    }

    private void showDimBg() {
        // Posted on flDimBg's queue, so the background shows only after a 400 ms delay.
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

    private void startProgressLoading() {
        // Accept and decline are disabled while loading, so a second save or dialog cannot start;
        // stopProgressLoading enables them again.
        disableViews();

        // The bound views are null after the bindings are cleared, so they are checked before use.
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    private void stopProgressLoading() {
        enableViews();

        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.GONE);
            loading.hide();
        }
    }

    private void disableViews() {
        if (mrlAccept != null && mrlDecline != null) {
            mrlAccept.setEnabled(false);
            mrlDecline.setEnabled(false);
        }
    }

    private void enableViews() {
        if (mrlAccept != null && mrlDecline != null) {
            mrlAccept.setEnabled(true);
            mrlDecline.setEnabled(true);
        }
    }

    /**
     * Sends the analytics event directly, without checking the phone-state permission.
     */
    private void sendFlurry(boolean accepted) {
        sendAppLaunchAnalytics(accepted);
    }

    /**
     * On API 23 and later, requests READ_PHONE_STATE if it is not granted, stores the choice in
     * isAccepted and leaves the logging to onRequestPermissionsResult; otherwise it logs at once.
     */
    private void prepareFlurryStat(boolean accepted) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                isAccepted = accepted;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
            } else {
                sendFlurry(accepted);
            }
        } else {
            sendFlurry(accepted);
        }
    }

    private void sendAppLaunchAnalytics(boolean accepted) {
        // For example, accepted true gives Action "accepted" and false gives "rejected".
        String action = (accepted)? "accepted" : "rejected";
        
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("Action", action);
        // Each event also carries the Parse installation id and the current user's email and
        // mobile number.
        articleParams.put("Identifier", ParseInstallation.getCurrentInstallation().getInstallationId());
        articleParams.put("Email", ParseUser.getCurrentUser().getEmail());
        articleParams.put("Mobile", ((User)ParseUser.getCurrentUser()).getMobileNumber());

        FlurryAgent.logEvent("Terms_&_Conditions", articleParams);
    }
}
