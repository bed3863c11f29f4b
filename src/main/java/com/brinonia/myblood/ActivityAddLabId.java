/*
 * Hosts the add-lab-ID screen, where the scan button leads through a profile dialog to the barcode
 * scanner, and the scanned lab ID is handed back to this screen's caller. scan() dims the page and
 * opens DialogUpdateMyStory. onActivityResult then routes by request code: it either reopens the
 * profile flow through ActivityMyStory or launches ActivityScanBarcode. When the scanner returns,
 * it copies the lab ID and the result flag into this activity's result and finishes. The dim
 * overlay is shown after a screen is launched from scan() and hidden on every returned result,
 * each after a 400 ms delay.
 */
package com.brinonia.myblood;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.flurry.android.FlurryAgent;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.utils.Utils;

import java.util.HashMap;

public class ActivityAddLabId extends AppCompatActivity {

    /**
     * Request code for ActivityScanBarcode; any result under this code ends this screen.
     */
    private static final int REQUEST_CODE_VIEW_RESULTS = 0;
    /**
     * Shared by DialogUpdateMyStory and ActivityMyStory, so results from both arrive in the same
     * branch of onActivityResult.
     */
    private static final int REQUEST_CODE_UPDATE_PROFILE = 1;

    @BindView(R.id.tvPageTitle)
    TextView tvPageTitle;
    @BindView(R.id.tvLabIdIntroTag)
    TextView tvLabIdIntroTag;
    @BindView(R.id.flAddLabId)
    FrameLayout flAddLabId;
    @BindView(R.id.mrlLabIdScanBarcode)
    MaterialRippleLayout mrlLabIdScanBarcode;
    @BindView(R.id.flDimBg)
    FrameLayout flDimBg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lab_id);
        ButterKnife.bind(this);

        changeViewsFont();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every request code and result, including cancelled ones, so the overlay does
        // not stay visible after a child screen closes.
        hideDimgBg();
        if(requestCode == REQUEST_CODE_VIEW_RESULTS) {
            if(data != null) {
                String labId = data.getStringExtra("EXTRAS_LAB_ID");
                boolean isDataExist = data.getBooleanExtra("EXTRAS_LAB_RESULT_EXISTS", false);
                // With no data or an empty lab ID, no result is set, so the caller receives
                // Android's default RESULT_CANCELED; the activity still finishes below.
                if(!Utils.isNullOrEmpty(labId)) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRAS_LAB_ID", labId);
                    if(resultCode == RESULT_OK) {
                        intent.putExtra("EXTRAS_LAB_RESULT_EXISTS", isDataExist);
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_CANCELED, intent);
                    }
                }
            }
            finish();

        } else if(requestCode == REQUEST_CODE_UPDATE_PROFILE) {
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    boolean isUpdating = data.getBooleanExtra("EXTRAS_IS_TO_UPDATE", false);
                    // Updating sends the user to ActivityMyStory under the same request code. An
                    // OK from it re-enters this branch and, unless it sets the update flag again,
                    // moves on to the scanner.
                    if(isUpdating) {
                        Intent intent = new Intent(this, ActivityMyStory.class);
                        intent.putExtra("EXTRAS_LAB_ID_EXIST", true);
                        startActivityForResult(intent, REQUEST_CODE_UPDATE_PROFILE);

                    } else {
                        startActivityForResult(new Intent(this, ActivityScanBarcode.class), REQUEST_CODE_VIEW_RESULTS);
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.mrlBack)
    void back() {
        finish();
    }

    @OnClick(R.id.mrlLabIdScanBarcode)
    void scan() {
        // Records a "Scan Barcode" action under the Add_Barcode analytics event before the dialog
        // opens.
        HashMap<String, String> map = new HashMap<>();
        map.put("Action", "Scan Barcode");
        FlurryAgent.logEvent("Add_Barcode", map);

        showDimgBg();
        startActivityForResult(new Intent(this, DialogUpdateMyStory.class), REQUEST_CODE_UPDATE_PROFILE);
        // The dialog slides up, and this screen gets no exit animation.
        overridePendingTransition(R.anim.slide_up, 0);
    }

    /**
     * change views text font
     */
    private void changeViewsFont() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvPageTitle);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabIdIntroTag);
    }

    /**
     * show dim background
     */
    private void showDimgBg(){
        if(flDimBg != null) {
            // The overlay becomes visible 400 ms after the call, by which time the dialog has
            // already been launched.
            flDimBg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flDimBg.setVisibility(View.VISIBLE);
                }
            }, 400);
        }
    }

    /**
     * hide dim background
     */
    private void hideDimgBg(){
        if(flDimBg != null) {
            // Uses the same 400 ms delay as showDimgBg, so a result that arrives quickly still
            // hides the overlay after it was shown.
            flDimBg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flDimBg.setVisibility(View.GONE);
                }
            }, 400);
        }
    }
}
