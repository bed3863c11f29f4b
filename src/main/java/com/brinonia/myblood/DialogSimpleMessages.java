/*
 * Shows a titled message, marked as success or error, in a dialog-styled screen and reports back
 * through its result. The static start methods put the message text and an error flag into the
 * intent. init reads them, fills the message view and picks the title string from the flag. OK
 * finishes with RESULT_OK only for a non-error message, and back finishes without a result. start
 * only displays the message, startWithResult sends the result to an activity or fragment, and
 * startFromService starts from any Context.
 */
package com.brinonia.myblood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.utils.Utils;

/**
 * An activity in the style of a dialog which just shows a quick generic message of varying types
 * (a generic message can be for either an error or success message mainly).
 */
public class DialogSimpleMessages extends AppCompatActivity {
    @BindView(R.id.tvDialogTitle) TextView tvDialogTitle;
    @BindView(R.id.tvDialogMessage) TextView tvDialogMessage;
    @BindView(R.id.tvDialogOkTag) TextView tvDialogOkTag;

    /** Holds the message text to be shown to the user. */
    private static final String EXTRAS_MESSAGE = "EXTRAS_MESSAGE";
    /** Holds a boolean which determines if the message being shown is an error or not. */
    private static final String EXTRAS_IS_ERROR = "EXTRAS_IS_ERROR";

    /**
     * Read from the intent in init and checked again in ok; it stays false when the extra is
     * absent.
     */
    private boolean isError = false;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.fullScreenActivity(this);
        setContentView(R.layout.dialog_simple_msg);
        ButterKnife.bind(this);

        changeViewsFont();
        init();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.mrlOk) void ok() {
        if (!isError) setResult(Activity.RESULT_OK);
        finish();
    }

    public static void start(Activity activity, String message, boolean isError) {
        Intent intent = new Intent(activity, DialogSimpleMessages.class);
        intent.putExtra(EXTRAS_MESSAGE, message);
        intent.putExtra(EXTRAS_IS_ERROR, isError);
        activity.startActivity(intent);
    }

    /**
     * A non-null fragment takes precedence: the intent is built from its host activity and the
     * result goes to the fragment, so activity may be null in that case. Otherwise activity is
     * used for both.
     */
    public static void startWithResult(Activity activity, Fragment fragment, String message,
                                       boolean isError, int requestCode) {
        Intent intent;
        if (fragment != null) intent = new Intent(fragment.getActivity(),
                DialogSimpleMessages.class);
        else intent = new Intent(activity, DialogSimpleMessages.class);

        intent.putExtra(EXTRAS_MESSAGE, message);
        intent.putExtra(EXTRAS_IS_ERROR, isError);
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }

    public static void startFromService(Context context, String message, boolean isError) {
        Intent intent = new Intent(context, DialogSimpleMessages.class);
        intent.putExtra(EXTRAS_MESSAGE, message);
        intent.putExtra(EXTRAS_IS_ERROR, isError);
        // FLAG_ACTIVITY_NEW_TASK is required when the Context is not an activity, such as a
        // service, because it has no task to start into.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void changeViewsFont() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvDialogTitle);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight,
                tvDialogMessage,
                tvDialogOkTag);
    }

    private void init() {
        // Receive data from/about the calling activity/fragment
        try {
            String message = getIntent().getStringExtra(EXTRAS_MESSAGE);
            isError = getIntent().getBooleanExtra(EXTRAS_IS_ERROR, false);

            // A null or empty message leaves the message view with whatever text the layout
            // already holds.
            if (!Utils.isNullOrEmpty(message)) tvDialogMessage.setText(message);

            // The title defaults to the success string and switches to the error string only when
            // the flag is true; any exception in this block is ignored, which leaves the defaults
            // in place.
            String dialogTitle = getResources().getString(R.string.success_message);
            if (isError) dialogTitle = getResources().getString(R.string.error_message);
            tvDialogTitle.setText(dialogTitle);
        } catch (Exception ignore) {}
    }
}
