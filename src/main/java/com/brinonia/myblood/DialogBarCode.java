/*
 * Full-screen dialog activity that shows a message passed in by the caller and returns RESULT_OK
 * when the user proceeds on an entry not already used. The caller supplies three extras: whether
 * the entry exists, whether it was already used, and the message text. init reads them once, right
 * after binding. Every exit path ends with a slide-down animation.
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

public class DialogBarCode extends AppCompatActivity {

    public static final String EXTRAS_EXISTS = "EXTRAS_EXISTS";
    public static final String EXTRAS_ALREADY_USED = "EXTRAS_ALREADY_USED";
    public static final String EXTRAS_MESSAGE = "EXTRAS_MESSAGE";

    @BindView(R.id.tvDialogMessage) TextView tvDialogMessage;
    @BindView(R.id.mrlDialogNo) MaterialRippleLayout mrlDialogNo;

    @BindView(R.id.tvDialogAccept) TextView tvDialogAccept;

    /**
     * Both default to false when the extras are absent.
     */
    private boolean isExist = false;
    private boolean isUsed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.fullScreenActivity(this);
        setContentView(R.layout.dialog_barcode);
        ButterKnife.bind(this);
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-down replaces the default exit animation.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlClose)
    void close() {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlDialogYes)
    void proceed() {
        // An already-used entry never reports RESULT_OK, so the caller sees a cancel even after
        // Yes; otherwise the result is set before finish so it is delivered.
        if (!isUsed) {
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @OnClick(R.id.mrlDialogNo)
    void  cancel() {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    private void init() {
        // change font
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvDialogMessage);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvDialogAccept);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvDialogDeny));
        // set message
        try {
            isExist = getIntent().getBooleanExtra(EXTRAS_EXISTS, isExist);
            isUsed = getIntent().getBooleanExtra(EXTRAS_ALREADY_USED, isUsed);
            String text = getIntent().getStringExtra(EXTRAS_MESSAGE);
            if (!Utils.isNullOrEmpty(text)) {
                tvDialogMessage.setText(text);
            }
        }
        catch (Exception ex) {
            // nothing to do
        }
        // An existing entry turns the accept label into continue and reveals the No button;
        // otherwise the accept label reads OK and No keeps its layout visibility.
        if (isExist) {
            tvDialogAccept.setText(getResources().getString(R.string.continue_tag));
            mrlDialogNo.setVisibility(View.VISIBLE);
        }
        else {
            tvDialogAccept.setText(getResources().getString(R.string.ok_tag));
        }
    }
}
