/*
 * Walks a user through opting out in three pages of one layout: a reason, a confirmation of their
 * Facebook ID or email, and a warning with a continue control. init reads the current Parse user's
 * Facebook ID and email once and keeps them in fields. validateReason and validateEmailOrFB check
 * the input against those fields and cross-fade to the next page only when it passes, otherwise
 * they show an error message. Continuing returns the reason stored by validateReason under
 * "EXTRA_OPT_OUT_MSG" with RESULT_OK. Close, cancel and back finish without a result.
 */
package com.brinonia.myblood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.utils.Utils;
import com.parse.ParseUser;

/**
 * An activity in the style of a dialog that asks a user who wants to opt out for a reason, then
 * for a confirmation via email or Facebook ID, and finally shows a warning message.
 */
public class DialogOptOut extends AppCompatActivity {
    @BindView(R.id.flDialogOptOut) FrameLayout flDialogOptOut;
    @BindView(R.id.llOptOutPage1) LinearLayout llOptOutPage1;
    @BindView(R.id.etOptOutReason) EditText etOptOutReason;
    @BindView(R.id.llOptOutPage2) LinearLayout llOptOutPage2;
    @BindView(R.id.tvOptOutEnterEmail) TextView tvOptOutEnterEmail;
    @BindView(R.id.etOptOutEmail) EditText etOptOutEmail;
    @BindView(R.id.llOptOutPage3) LinearLayout llOptOutPage3;
    @BindView(R.id.tvOptOutWarningMsg) TextView tvOptOutWarningMsg;

    /**
     * Set by validateReason to the trimmed reason text, even when that text is empty, and read
     * back by continueToOptOutUser as the result extra.
     */
    private String optOutReason = null;
    /**
     * Copied from the current user in init. A non-empty userFBID selects the Facebook confirmation
     * path; otherwise the entry is compared with userEmail.
     */
    private String userEmail = null;
    private String userFBID = null;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.fullScreenActivity(this);
        setContentView(R.layout.dialog_opt_out);
        ButterKnife.bind(this);

        changeViewsFont();
        init();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlClose) void close() {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlOptOutProceed) void reason() {
        validateReason();
    }

    @OnClick(R.id.mrlOptOutValidateEmail) void email() {
        validateEmailOrFB();
    }

    @OnClick(R.id.mrlOptOutCancel) void cancel() {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlOptOutContinue) void continueOptOut() {
        continueToOptOutUser();
    }

    private void changeViewsFont() {
        // Font Bolds
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold,
                findViewById(R.id.tvOptOutReasonTag),
                findViewById(R.id.tvOptOutWarningTag),
                tvOptOutEnterEmail);

        // Font Lights
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight,
                findViewById(R.id.tvOptOutProceedTag),
                findViewById(R.id.tvOptOutContinueTag1),
                findViewById(R.id.tvOptOutCancelTag),
                findViewById(R.id.tvOptOutContinueTag2),
                etOptOutReason,
                etOptOutEmail,
                tvOptOutWarningMsg);
    }

    private void init() {
        hideKeyBoard();

        // Get user's email or FB ID
        User user = (User) ParseUser.getCurrentUser();
        // With no current user, both fields stay null and the confirmation step takes the email
        // branch.
        if (user != null) {
            userFBID = user.getFacebookId();
            userEmail = user.getEmail();
        }

        // Hide soft keyboard
        etOptOutReason.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyBoard();
            }
        });
        etOptOutEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyBoard();
            }
        });

        // Scroll the warning message
        tvOptOutWarningMsg.setMovementMethod(new ScrollingMovementMethod());
    }

    private void validateReason() {
        // Check if user has provided a reason for leaving otherwise remind them
        optOutReason = etOptOutReason.getText().toString().trim();
        if (!Utils.isNullOrEmpty(optOutReason)) {
            // Prepare screen for next step
            // Check if user has either email or FB ID so as we ask them for verification
            if (!Utils.isNullOrEmpty(userFBID)) {
                tvOptOutEnterEmail.setText(getResources().getString(R.string.opt_out_enter_fb_id));
                etOptOutEmail.setHint(getResources().getString(R.string.opt_out_enter_fb_id));
            } else {
                tvOptOutEnterEmail.setText(getResources().getString(R.string.opt_out_enter_email));
                etOptOutEmail.setHint(getResources().getString(R.string.opt_out_enter_email));
            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            llOptOutPage1.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                // Page 1 is hidden only when its fade-out ends; then page 2 fades in, becomes
                // visible and gives focus to the confirmation field.
                @Override public void onAnimationEnd(Animation animation) {
                    llOptOutPage1.setVisibility(View.GONE);
                    Animation fadeIn = AnimationUtils.loadAnimation(DialogOptOut.this,
                            R.anim.fade_in);
                    llOptOutPage2.startAnimation(fadeIn);
                    llOptOutPage2.setVisibility(View.VISIBLE);
                    etOptOutEmail.requestFocus();
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
        } else {
            Utils.promptMessage(flDialogOptOut, getResources()
                    .getString(R.string.opt_out_reason_error), true);
        }
    }

    private void validateEmailOrFB() {
        // Verify user's email or FB ID before moving to warning message
        String emailOrFB = etOptOutEmail.getText().toString().trim();
        if (!Utils.isNullOrEmpty(userFBID)) {  // User is using Facebook
            if (Utils.isNullOrEmpty(emailOrFB)) {
                Utils.promptMessage(flDialogOptOut, getResources()
                        .getString(R.string.opt_out_fb_error), true);
            } else if (!userFBID.equalsIgnoreCase(emailOrFB)) {
                Utils.promptMessage(flDialogOptOut, getResources()
                        .getString(R.string.opt_out_fb_error2), true);
            } else showLastPage();
        } else {  // User is using email
            if (Utils.isNullOrEmpty(emailOrFB)) {
                Utils.promptMessage(flDialogOptOut, getResources()
                        .getString(R.string.opt_out_email_error), true);
            } else if (!Utils.isEmailValid(emailOrFB)) {
                Utils.promptMessage(flDialogOptOut, getResources()
                        .getString(R.string.opt_out_email_error2), true);
            } else if (!emailOrFB.equalsIgnoreCase(userEmail)) {
                Utils.promptMessage(flDialogOptOut, getResources()
                        .getString(R.string.opt_out_email_error3), true);
            } else showLastPage();
        }
    }

    /**
     * Uses the same cross-fade as the step from page 1 to page 2, moving from the confirmation
     * page to the warning page; it reads no input and stores nothing.
     */
    private void showLastPage() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        llOptOutPage2.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                llOptOutPage2.setVisibility(View.GONE);
                Animation fadeIn = AnimationUtils.loadAnimation(DialogOptOut.this, R.anim.fade_in);
                llOptOutPage3.startAnimation(fadeIn);
                llOptOutPage3.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Returns whatever validateReason last stored in optOutReason: null if that method has not
     * run, otherwise the trimmed text from its last run.
     */
    private void continueToOptOutUser() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_OPT_OUT_MSG", optOutReason);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    private void hideKeyBoard() {
        Utils.hideSoftKeyboard(this, flDialogOptOut);
    }
}
