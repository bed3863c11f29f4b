/*
 * Collects a free-text feedback message in a dialog-styled screen and returns it to the caller as
 * an activity result. onCreate binds the views through ButterKnife, sets fonts, then wires the
 * listeners in init. The send control starts disabled, and a text watcher enables it only while
 * the message is non-empty. Tapping send returns the text under "EXTRAS_FEED_BACK" with RESULT_OK.
 * Closing or pressing back finishes without setting a result, and each exit plays the slide-down
 * animation.
 */
package com.brinonia.myblood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.utils.Utils;

/**
 * An activity in the style of a dialog which asks for user to provide feedback on what they think
 * of MyBlood.
 */
public class DialogFeedback extends AppCompatActivity {
    @BindView(R.id.flDialogFeedback) FrameLayout flDialogFeedback;
    @BindView(R.id.mrlClose) MaterialRippleLayout mrlClose;
    @BindView(R.id.etFeedBackMsg) EditText etFeedBackMsg;
    @BindView(R.id.mrlSend) MaterialRippleLayout mrlSend;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.fullScreenActivity(this);
        setContentView(R.layout.dialog_feedback);
        // ButterKnife.bind must run after setContentView because the binder looks up views in the
        // inflated layout; changeViewsFont and init then depend on the bound fields being
        // non-null.
        ButterKnife.bind(this);

        changeViewsFont();
        init();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Overriding the transition after finishing replaces the default exit animation with a
        // slide-down and no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlClose) void close() {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlSend) void send() {
        sendFeedBack();
    }

    private void changeViewsFont() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvFeedTitleTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etFeedBackMsg);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, mrlSend);
    }

    private void init() {
        hideKeyboard();
        etFeedBackMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard();
            }
        });

        // The control stays disabled until text exists, so an empty message cannot be sent by a
        // click; afterTextChanged re-evaluates this on every edit.
        mrlSend.setEnabled(false);
        etFeedBackMsg.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override public void afterTextChanged(Editable editable) {
                String msg = editable.toString();
                if (!Utils.isNullOrEmpty(msg)) mrlSend.setEnabled(true);
                else mrlSend.setEnabled(false);
            }
        });
    }

    private void sendFeedBack() {
        String msg = etFeedBackMsg.getText().toString();
        // The same emptiness rule is checked again here: with an empty field the tap does nothing
        // and the dialog stays open.
        if (!Utils.isNullOrEmpty(msg)) {
            Intent intent = new Intent();
            intent.putExtra("EXTRAS_FEED_BACK", msg);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(0, R.anim.slide_down);
        }
    }

    private void hideKeyboard() {
        Utils.hideSoftKeyboard(this, flDialogFeedback);
    }
}
