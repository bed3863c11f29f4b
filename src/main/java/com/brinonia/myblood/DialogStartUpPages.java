/*
 * Runs a two-step start-up notice screen. On the first step, accept fades the first message out,
 * swaps every text to its second-step string, shows the second message and fades back in; accept
 * on the second step returns RESULT_OK and finishes. Close, decline and back finish without
 * setting a result, each with a slide-down exit. The flag isFirstDialogAccepted is the step marker
 * shared by accept, init and proceedMessage, and the launching intent can preset it.
 */
package com.brinonia.myblood;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.utils.Utils;

public class DialogStartUpPages extends AppCompatActivity {
    /* Variables */
    private boolean isFirstDialogAccepted = false;
    /**
     * Read from the intent only; when true, init moves straight to the second step before the user
     * sees the first.
     */
    private boolean hasAlreadyAccepted = false;
    /* Constants */
    public static final String EXTRA_NOT_FINAL_PAGE = "EXTRA_FINAL_PAGE";
    public static final String EXTRA_HAS_ACCEPTED = "EXTRA_HAS_ACCEPTED";
    /* Widgets */
    @BindView(R.id.tvLNDialogMsg1) TextView tvLNDialogMsg1;
    @BindView(R.id.tvLNDialogMsg2) TextView tvLNDialogMsg2;
    @BindView(R.id.tvAccept) TextView tvAccept;
    @BindView(R.id.tvDecline) TextView tvDecline;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Hide StatusBar */
        Utils.fullScreenActivity(this);
        setContentView(R.layout.dialog_legal_notices);
        // Binding must follow setContentView, and both calls below use the bound views, so they
        // must come after it.
        ButterKnife.bind(this);
        /* Methods */
        changeViewsFont();
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 0 means no enter animation for the screen underneath, while slide_down animates this one
        // leaving.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlClose)
    void close(){
        // Finishing without setResult leaves the caller with RESULT_CANCELED, the same as for
        // decline and back.
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlAccept)
    void accept(){
        if(isFirstDialogAccepted){
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, R.anim.slide_down);
        }
        else{
            // The text changes once the fade out ends. Until then isFirstDialogAccepted stays
            // false, so a tap during the fade out starts it again.
            animateViews();
        }
    }

    @OnClick(R.id.mrlDecline)
    void decline(){
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    /* Methods */
    private void changeViewsFont(){
        /* Text Views */
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLNDialogMsg1);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLNDialogMsg2);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvAccept);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvDecline);
    }

    private void init(){
        Intent intent = getIntent();
        if(intent != null){
            // Presetting this to true makes the first accept tap finish with RESULT_OK while the
            // first-step texts are still shown.
            isFirstDialogAccepted = intent.getBooleanExtra(EXTRA_NOT_FINAL_PAGE, isFirstDialogAccepted);
            hasAlreadyAccepted = intent.getBooleanExtra(EXTRA_HAS_ACCEPTED, hasAlreadyAccepted);
            if(hasAlreadyAccepted)
                proceedMessage();
        }
    }

    /**
     * Only tvLNDialogMsg1 is animated; the other views switch text at the fade-out's end without
     * any animation.
     */
    private void animateViews(){
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                Animation fadeIn = AnimationUtils.loadAnimation(DialogStartUpPages.this, R.anim.fade_in);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                // The text changes while faded out, so the new message is the one that fades in.
                proceedMessage();
                tvLNDialogMsg1.startAnimation(fadeIn);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        tvLNDialogMsg1.startAnimation(fadeOut);
    }

    /**
     * Also sets the step flag, so it serves both init and the animation path; running it again
     * leaves the same state.
     */
    private void proceedMessage(){
        /* Second Dialog Message */
        isFirstDialogAccepted = true;
        /* Description */
        tvLNDialogMsg2.setVisibility(View.VISIBLE);
            /* Changing text */
        tvLNDialogMsg1.setText(getResources().getString(R.string.startup_msg2));
        tvLNDialogMsg2.setText(getResources().getString(R.string.startup_msg3));

        /* Tags */
        tvAccept.setText(getResources().getString(R.string.startup_accept3));
        tvDecline.setText(getResources().getString(R.string.startup_cancel));
    }
}
