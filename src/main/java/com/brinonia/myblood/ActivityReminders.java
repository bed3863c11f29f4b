/*
 * Shows the reminders notice in a web view and lets the user accept or skip it, or only read it
 * when opened with EXTRA_FROM_SETTING. onCreate binds views, sets fonts and runs init, which
 * configures the web view and starts a Notices query whose HTML is loaded into the web view, with
 * the spinner hidden when the page finishes or fails. Accept goes straight to
 * ActivityLegalNotices. Decline opens DialogStartUpPages, and an OK from that dialog also leads to
 * ActivityLegalNotices, whose OK ends this screen with RESULT_OK. Each choice is logged as a
 * Reminders analytics event.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

import java.util.HashMap;
import java.util.Map;

public class ActivityReminders extends AppCompatActivity {

    /**
     * When true, the accept and skip buttons are hidden; init reads it with a default of false.
     */
    public static final String EXTRA_FROM_SETTING = "EXTRA_FROM_SETTING";

    /**
     * Request code for ActivityLegalNotices; an OK result for it finishes this activity with
     * RESULT_OK.
     */
    private final static int REQUEST_CODE_ACCEPT = 0;
    /**
     * Request code for the decline dialog; an OK result for it moves on to ActivityLegalNotices.
     */
    private final static int REQUEST_CODE_DIALOG_ACCEPT = 1;
    /**
     * Permission request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_PHONE_STATE = 601;

    @BindView(R.id.flStartUpPagesMain) FrameLayout flStartUpPagesMain;
    @BindView(R.id.tvPageTitle) TextView tvPageTitle;
    @BindView(R.id.tvAccept) TextView tvAccept;
    @BindView(R.id.tvDecline) TextView tvDecline;
    @BindView(R.id.llStartUpButtons) LinearLayout llStartUpButtons;
    @BindView(R.id.flDimBg) FrameLayout flDimBg;
    @BindView(R.id.webview) ObservableWebView webview;
    @BindView(R.id.loading) LoadingIndicatorView loading;

    /**
     * Query currently in flight, kept so back navigation and a fresh load can cancel it; replaced
     * by the network query when the local lookup misses.
     */
    private ParseQuery<Notices> mQuery;
    /**
     * Choice waiting to be logged once READ_PHONE_STATE is granted; read in
     * onRequestPermissionsResult.
     */
    private boolean isAccepted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_pages);
        ButterKnife.bind(this);
        changeFontViews();
        init();
    }

    /**
     * The dim background is hidden after any result, cancelled ones included. RESULT_OK from the
     * legal notices is passed to this activity's caller before finishing, so the caller sees the
     * whole accept chain as one OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideDimBg();
        if (requestCode == REQUEST_CODE_ACCEPT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_CODE_DIALOG_ACCEPT && resultCode == RESULT_OK) {
            startActivityForResult(new Intent(this, ActivityLegalNotices.class), REQUEST_CODE_ACCEPT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                // An empty grantResults array or a denial logs nothing.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    sendFlurry(isAccepted);
                }
                break;
            }
        }
    }

    /**
     * Both exits cancel the pending query first; the callbacks also check isFinishing in case a
     * result still arrives.
     */
    @Override
    public void onBackPressed() {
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
        // The event is logged before the legal notices open, so it is sent even if the user backs
        // out of them.
        sendFlurry(true);
        startActivityForResult(new Intent(this, ActivityLegalNotices.class), REQUEST_CODE_ACCEPT);
    }

    @OnClick(R.id.mrlDecline)
    void decline() {
        sendFlurry(false);
        // The dim layer appears 400 ms after this call and is removed again by onActivityResult
        // when the dialog returns.
        showDimBg();
        Intent intent = new Intent(this, DialogStartUpPages.class);
        intent.putExtra("EXTRA_FINAL_PAGE", true);
        startActivityForResult(intent, REQUEST_CODE_DIALOG_ACCEPT);
        // The result comes back under REQUEST_CODE_DIALOG_ACCEPT; slide_up animates the dialog's
        // entry, and 0 means no exit animation for this activity.
        overridePendingTransition(R.anim.slide_up, 0);
    }

    private void changeFontViews() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvPageTitle);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvAccept);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvDecline);
        // tvDummy has no bound field, so it is looked up directly here.
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvDummy));
    }

    private void init() {
        boolean isFromSetting = false;
        // Any exception while reading the extra leaves the default false, so the buttons stay
        // visible.
        try {
            isFromSetting = getIntent().getBooleanExtra(EXTRA_FROM_SETTING, isFromSetting);
        } catch (Exception e) {
        }
        tvPageTitle.setText(getResources().getString(R.string.startup_reminders));
        // Example: opened from settings with EXTRA_FROM_SETTING true, the button row is GONE and
        // only the title and page show; otherwise the two buttons read accept and skip.
        if (isFromSetting) {
            llStartUpButtons.setVisibility(View.GONE);
        } else {
            tvAccept.setText(getResources().getString(R.string.startup_accept));
            tvDecline.setText(getResources().getString(R.string.startup_skip));
        }
        // The web view client has to be in place before initReminders loads a page, so that its
        // onPageFinished hides the spinner.
        initWebview();
        initReminders();
    }

    private void initReminders() {
        // The spinner shows and any older query is cancelled before a new one starts, so only one
        // callback chain is active.
        startProgressLoading();
        cancelQuery();
        // Try the local datastore first, then fall back to the network and pin the result
        mQuery = Notices.getQueryWithCategory(true, Notices.Category.REMINDERS);
        mQuery.getFirstInBackground(new GetCallback<Notices>() {
            @Override
            public void done(Notices object, ParseException e) {
                // The callback can arrive after the activity has started finishing; returning here
                // leaves the views untouched.
                if (isFinishing()){
                    return;
                }
                // A failed or empty local lookup falls through to the network.
                if (e == null && object != null) {
                    setWebviewPage(object.getMessage());
                } else {
                    // Stored in mQuery so that cancelQuery cancels the network request rather than
                    // the finished local one.
                    mQuery = Notices.getQueryWithCategory(false, Notices.Category.REMINDERS);
                    mQuery.getFirstInBackground(new GetCallback<Notices>() {
                        @Override
                        public void done(Notices object, ParseException e) {
                            if (isFinishing()){
                                return;
                            }
                            if (e == null && object != null) {
                                setWebviewPage(object.getMessage());
                                // The pin runs in the background after loading has started, and
                                // its outcome is not checked.
                                object.pinInBackground();
                            } else {
                                // Only here, after both sources fail, does the spinner stop
                                // without a page; on success onPageFinished stops it.
                                stopProgressLoading();
                                Utils.promptMessage(flStartUpPagesMain, getResources().getString(R.string.error_tag_generic), true);
                            }
                        }
                    });
                }

            }
        });
    }

    private void initWebview() {
        // Fully transparent, letting the layout background show behind the page.
        webview.setBackgroundColor(Color.TRANSPARENT);
        // With JavaScript on, scripts inside the notice HTML run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            // Fires when the loaded HTML finishes, ending the spinner started in initReminders.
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

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                stopProgressLoading();
                Utils.promptMessage(flStartUpPagesMain, getResources().getString(R.string.error_tag_generic), true);

            }

            // Called for HTTP responses with status 400 or above, including sub-resources the HTML
            // references, so a missing image also brings up the error message.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                stopProgressLoading();
                Utils.promptMessage(flStartUpPagesMain, getResources().getString(R.string.error_tag_generic), true);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base WebViewClient cancels the load on an SSL error, so the page stays
                // unloaded and only the message shows.
                super.onReceivedSslError(view, handler, error);
                stopProgressLoading();
                Utils.promptMessage(flStartUpPagesMain, getResources().getString(R.string.error_tag_generic), true);

            }
        });
    }

    private void setWebviewPage(String message) {
        // The HTML string is loaded directly as UTF-8 text with no network fetch; onPageFinished
        // or an error callback then ends the spinner.
        webview.loadDataWithBaseURL("", message, "text/html", "UTF-8", "");
    }

    private void showDimBg() {
        // This and hideDimBg post with the same 400 ms delay, so when both are pending they take
        // effect in the order they were posted. flDimBg also serves as the backdrop of the loading
        // spinner.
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

    /**
     * Nulling after cancel makes repeated calls a no-op.
     */
    private void cancelQuery() {
        if (mQuery != null) {
            mQuery.cancel();
            mQuery = null;
        }
    }

    private void startProgressLoading() {
        // Does nothing if either view is null.
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    private void stopProgressLoading() {
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.GONE);
            loading.hide();
        }
    }

    /**
     * Sends the event straight away; accept and decline both come through here.
     */
    private void sendFlurry(boolean isAccepted){
        sendAppLaunchAnalytics(isAccepted);
    }

    private void prepareFlurryStat(boolean isAccepted) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Remember the choice so it can be sent once the permission result arrives
                this.isAccepted = isAccepted;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_READ_PHONE_STATE);
            } else {
                sendFlurry(isAccepted);
            }
        } else {
            sendFlurry(isAccepted);
        }
    }

    /**
     * Example: accept gives Action "accepted" and decline "rejected", along with the installation
     * id and the current user's email and mobile number, all logged under the event name
     * Reminders. The current user is cast to User to reach getMobileNumber.
     */
    private void sendAppLaunchAnalytics(boolean isAccepted) {
        String status = "rejected";
        if (isAccepted) {status = "accepted";}
        Map<String, String> flurry = new HashMap<>();
        flurry.put("Action", status);
        flurry.put("Identifier", ParseInstallation.getCurrentInstallation().getInstallationId());
        flurry.put("Email", ParseUser.getCurrentUser().getEmail());
        flurry.put("Mobile", ((User)ParseUser.getCurrentUser()).getMobileNumber());
        FlurryAgent.logEvent("Reminders", flurry);
    }
}
