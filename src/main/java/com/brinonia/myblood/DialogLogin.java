/*
 * Shows a dialog-styled sign-up prompt whose only output is its result. The sign-up control
 * finishes with RESULT_OK, while the other bound control and the back key finish without setting a
 * result. Each path ends with the slide-down exit animation.
 */
package com.brinonia.myblood;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.utils.Utils;

/**
 * An activity in the style of a dialog that asks the user to sign up.
 */
public class DialogLogin extends AppCompatActivity {
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.fullScreenActivity(this);
        setContentView(R.layout.dialog_login);
        ButterKnife.bind(this);

        changeViewsFont();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlSignUp) void signUp() {
        doSignUp(true);
    }

    @OnClick(2131624391) void close() {
        doSignUp(false);
    }

    private void changeViewsFont() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight,
                findViewById(R.id.tvDialogMessage),
                findViewById(R.id.tvDialogSignUp),
                findViewById(R.id.tvDialogClose));
    }

    private void doSignUp(boolean signUp) {
        // Only the sign-up path sets a result; when signUp is false the caller receives the
        // default cancelled code, so the two choices differ only by result code.
        if (signUp) setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }
}
