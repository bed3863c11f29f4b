/*
 * Shows a version prompt that the user must answer with one of two buttons, since back is ignored.
 * The launching intent supplies an optional message and a boolean that picks the labels: true sets
 * the accept label to update_tag, false sets continue_tag and makes the cancel view visible. Yes
 * returns RESULT_OK; no finishes with no result.
 */
package com.brinonia.myblood;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.utils.Utils;

public class DialogVersionChecker extends AppCompatActivity {
    /* Widgets */
    @BindView(R.id.tvDialogMessage) TextView tvDialogMessage;
    @BindView(R.id.mrlDialogNo) MaterialRippleLayout mrlDialogNo;
    @BindView(R.id.tvDialogAccept) TextView tvDialogAccept;

    /* Variables */
    private boolean isUpdated = false;

    /* Constants */
    public static final String EXTRAS_CURRENT_VERSION = "EXTRAS_CURRENT_VERSION";
    public static final String EXTRAS_MESSAGE = "EXTRAS_MESSAGE";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Hide StatusBar */
        Utils.fullScreenActivity(this);
        setContentView(R.layout.dialog_version_checker);
        /* Bind Views */
        ButterKnife.bind(this);
        /* Methods */
        changeViewsFont();
        init();
    }

    /**
     * Left empty so back cannot dismiss the prompt without a choice.
     */
    @Override
    public void onBackPressed() {}

    @OnClick(R.id.mrlDialogYes)
    void proceed(){
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlDialogNo)
    void cancel(){
        // No setResult here, so the caller receives RESULT_CANCELED.
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    /* Methods */
    private void changeViewsFont(){
        /* Text Views */
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvDialogMessage);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvDialogAccept);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvDialogDeny));
    }

    private void init(){
        // Any exception while reading the extras is swallowed, leaving isUpdated false and the
        // layout's message text.
        try{
            isUpdated = getIntent().getBooleanExtra(EXTRAS_CURRENT_VERSION, isUpdated);
            String message = getIntent().getStringExtra(EXTRAS_MESSAGE);
            // A null or empty message keeps the text set in the layout.
            if(!Utils.isNullOrEmpty(message)){
                /* Set Text */
                tvDialogMessage.setText(message);
            }
        }catch (Exception ignored){}

        // When true, mrlDialogNo keeps whatever visibility the layout gives it.
        if(isUpdated){
            /* Current version is updated */
            tvDialogAccept.setText(getResources().getString(R.string.update_tag));
        }
        else{
            /* Not yet updated */
            tvDialogAccept.setText(getResources().getString(R.string.continue_tag));
            /* Cancel Button */
            mrlDialogNo.setVisibility(View.VISIBLE);
        }
    }
}
