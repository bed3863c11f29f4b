/*
 * Displays the legal notices and personal consent page. onCreate binds the views and sets fonts.
 * init then reads the settings flag, adjusts the buttons and starts the notice fetch. The fetched
 * notice fills the title and is rendered as HTML in the WebView, whose client hides the loading
 * overlay when the page finishes or fails. flDimBg is shared by the loading overlay and the dim
 * shown behind the Decline dialog. mQuery holds whichever fetch is running, so leaving the screen
 * can cancel it.
 */
package com.brinonia.myblood;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.Notices;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.utils.Utils;
import com.brinonia.myblood.widgets.ObservableWebView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

/**
 * Shows the legal notices and personal consent notice (its title and HTML). As the last start-up
 * page, Accept, or Decline confirmed in DialogStartUpPages, returns RESULT_OK. From settings
 * (EXTRA_FROM_SETTING) there is no Accept, and Decline opens DialogOptOut: its RESULT_OK is handed
 * back with its data, which carries the reason under Constants.EXTRA_OPT_OUT_MSG.
 */
public class ActivityLegalNotices extends AppCompatActivity {

    /**
     * Boolean extra. When true, Accept is hidden and Decline opens DialogOptOut. When absent it
     * reads as false, which is the start-up flow.
     */
    public static final String EXTRA_FROM_SETTING = "EXTRA_FROM_SETTING";

    /**
     * One request code serves whichever dialog decline() opens, and onActivityResult acts only on
     * results tagged with it.
     */
    private static final int REQUEST_CODE_DIALOG = 0;

    @BindView(R.id.flStartUpPagesMain) FrameLayout flStartUpPagesMain;
    @BindView(R.id.tvPageTitle) TextView tvPageTitle;
    @BindView(R.id.mrlAccept) MaterialRippleLayout mrlAccept;
    @BindView(R.id.tvAccept) TextView tvAccept;
    @BindView(R.id.tvDecline) TextView tvDecline;
    @BindView(R.id.flDimBg) FrameLayout flDimBg;
    @BindView(R.id.webview) ObservableWebView webview;
    @BindView(R.id.loading) LoadingIndicatorView loading;

    /**
     * The query now running, or null. The fallback query replaces it and cancelQuery clears it, so
     * only the latest one can be cancelled.
     */
    private ParseQuery<Notices> mQuery;
    /**
     * Read once in init, it decides both the visible buttons and which dialog Decline opens.
     */
    private boolean isFromSetting = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which throws if any required view is
        // missing.
        setContentView(R.layout.activity_startup_pages);
        ButterKnife.bind(this);
        // Fonts are applied after binding because changeFontViews reads the bound fields.
        changeFontViews();
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, cancel included, so the dim layer shown by decline() is always
        // removed 400 ms later.
        hideDimBg();
        // Any other result, such as backing out of the dialog, leaves this screen open.
        if (requestCode == REQUEST_CODE_DIALOG && resultCode == RESULT_OK) {
            // From settings data holds DialogOptOut's reason; at start-up it is null.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Abandons the pending fetch; the callbacks also return early once isFinishing is true.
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
        // No data is returned. This runs only outside the settings flow, because mrlAccept is
        // hidden there.
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.mrlDecline)
    void decline() {
        // The dim layer appears 400 ms later while the dialog slides up, and onActivityResult
        // hides it again.
        showDimBg();
        // As the last start-up page the dialog asks twice (no EXTRA_FINAL_PAGE) before accepting.
        Intent intent = new Intent(this, isFromSetting ? DialogOptOut.class : DialogStartUpPages.class);
        startActivityForResult(intent, REQUEST_CODE_DIALOG);
        // Exit animation 0 leaves this screen still behind the sliding dialog.
        overridePendingTransition(R.anim.slide_up, 0);
    }

    private void changeFontViews() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvPageTitle);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvAccept);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvDecline);
        // tvDummy has no bound field, so it is looked up directly. A null result is skipped by
        // changeFont's instanceof checks.
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvDummy));
    }

    private void init() {
        isFromSetting = getIntent().getBooleanExtra(EXTRA_FROM_SETTING, false);
        if (isFromSetting) {
            // GONE rather than INVISIBLE, so Accept takes no space.
            mrlAccept.setVisibility(View.GONE);
        } else {
            tvAccept.setText(getResources().getString(R.string.startup_accept));
        }
        tvDecline.setText(getResources().getString(R.string.startup_decline));
        // The WebView client must be in place before initLegalNotices loads a page, or
        // onPageFinished would never stop the loading indicator.
        initWebview();
        initLegalNotices();
    }

    /**
     * Tries the local datastore first, then the server, pinning what the server gives.
     */
    private void initLegalNotices() {
        // The overlay stays up until onPageFinished, onReceivedError or the second query's failure
        // hides it.
        startProgressLoading();
        // Drops any earlier fetch so that two callbacks cannot both fill the page.
        cancelQuery();
        mQuery = Notices.getQueryWithCategory(true, Notices.Category.LEGAL_NOTICES_AND_PERSONAL_CONSENT);
        mQuery.getFirstInBackground(new GetCallback<Notices>() {
            @Override
            public void done(Notices object, ParseException e) {
                // The activity may have closed while the query ran, and its views are then left
                // alone.
                if (isFinishing()) return;
                // A null object without an error also falls through to the second query.
                if (e == null && object != null) {
                    setNotice(object);
                } else {
                    // Reassigned so that cancelQuery targets the query now running.
                    mQuery = Notices.getQueryWithCategory(false, Notices.Category.LEGAL_NOTICES_AND_PERSONAL_CONSENT);
                    mQuery.getFirstInBackground(new GetCallback<Notices>() {
                        @Override
                        public void done(Notices object, ParseException e) {
                            if (isFinishing()) return;
                            if (e == null && object != null) {
                                setNotice(object);
                                // Pinned after display, so the first query can find it on the next
                                // visit.
                                object.pinInBackground();
                            } else {
                                // Both queries failed, so the overlay goes and the generic error
                                // shows, leaving the title and page empty.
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
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Loading ends when the HTML is rendered, not when the data arrives.
                stopProgressLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error also removes the overlay and shows the generic error.
                stopProgressLoading();
                Utils.promptMessage(flStartUpPagesMain, getResources().getString(R.string.error_tag_generic), true);
            }
        });
    }

    private void setNotice(Notices notice) {
        tvPageTitle.setText(notice.getTitle());
        // Empty base and history URLs. The HTML comes straight from the notice's message, declared
        // as UTF-8.
        webview.loadDataWithBaseURL("", notice.getMessage(), "text/html", "UTF-8", "");
    }

    private void showDimBg() {
        // hideDimBg uses the same 400 ms delay, so a show followed by a quick hide still runs in
        // order.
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

    private void cancelQuery() {
        if (mQuery != null) {
            // Nulled after cancel so that a second call, such as back followed by finish, does
            // nothing.
            mQuery.cancel();
            mQuery = null;
        }
    }

    private void startProgressLoading() {
        // This is the same flDimBg as the dialog dim, so stopProgressLoading also clears a dim set
        // by showDimBg.
        flDimBg.setVisibility(View.VISIBLE);
        loading.show();
    }

    private void stopProgressLoading() {
        flDimBg.setVisibility(View.GONE);
        loading.hide();
    }
}
