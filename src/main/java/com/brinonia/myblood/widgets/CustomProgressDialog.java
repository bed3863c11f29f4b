/*
 * Builds its content in code: a padded horizontal row with a 40dp spinner and a message text. The
 * spinner runs only while the dialog is started, since onStart shows it and onStop hides it, and
 * setMessage only sets the text.
 */
package com.brinonia.myblood.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;

/**
 * A dialog with a spinner and a message, e.g. while the user is being logged out.
 */
public class CustomProgressDialog extends Dialog {

    private final LoadingIndicatorView loading;
    private final TextView tvMessage;

    public CustomProgressDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = MyBloodApp.getDPValue(20);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        // Null attrs suffice, since the constructor only hands them to View and sets up paint and
        // animator in code.
        loading = new LoadingIndicatorView(context, null);
        layout.addView(loading, new LinearLayout.LayoutParams(MyBloodApp.getDPValue(40), MyBloodApp.getDPValue(40)));
        tvMessage = new TextView(context);
        tvMessage.setPadding(padding, 0, 0, 0);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvMessage);
        layout.addView(tvMessage);
        setContentView(layout);
    }

    public void setMessage(CharSequence message) {
        tvMessage.setText(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // hide() left the spinner GONE, so this also makes it visible again when the same dialog
        // is shown a second time.
        loading.show();
    }

    @Override
    protected void onStop() {
        // Stops the spinner when the dialog is dismissed.
        loading.hide();
        super.onStop();
    }
}
