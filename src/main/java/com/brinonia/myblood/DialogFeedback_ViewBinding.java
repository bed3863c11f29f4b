/*
 * Binds DialogFeedback's annotated fields to views in the source layout and routes taps on the
 * close and send controls to the activity's close and send methods. The constructor fills each
 * field and fails with the description string if a required view is missing or of the wrong type.
 * It keeps the two clickable views so that unbind can detach their listeners. unbind clears every
 * field and listener, and a second call throws IllegalStateException because target is already
 * null by then.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;

/**
 * {@link DialogFeedback} ButterKnife View Binder.
 */
public class DialogFeedback_ViewBinding<T extends DialogFeedback> implements Unbinder {
    protected T target;

    private View viewClose;
    private View viewSend;

    @UiThread public DialogFeedback_ViewBinding(final T target, View source) {
        this.target = target;

        target.flDialogFeedback = Utils.findRequiredViewAsType(source, R.id.flDialogFeedback, "field 'flDialogFeedback'", FrameLayout.class);
        // One view serves both the mrlClose field and the click handler, so it is looked up once
        // and then cast to the field's type.
        View view = Utils.findRequiredView(source, R.id.mrlClose, "field 'mrlClose' and method 'close'");
        target.mrlClose = Utils.castView(view, R.id.mrlClose, "field 'mrlClose'", MaterialRippleLayout.class);
        viewClose = view;
        // The debouncing listener from ButterKnife filters repeated clicks before forwarding to
        // close, which runs finish and the exit animation.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.close();
            }
        });
        target.etFeedBackMsg = Utils.findRequiredViewAsType(source, R.id.etFeedBackMsg, "field 'etFeedBackMsg'", EditText.class);
        view = Utils.findRequiredView(source, R.id.mrlSend, "field 'mrlSend' and method 'send'");
        target.mrlSend = Utils.castView(view, R.id.mrlSend, "field 'mrlSend'", MaterialRippleLayout.class);
        viewSend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.send();
            }
        });
    }

    @Override @CallSuper public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.flDialogFeedback = null;
        target.mrlClose = null;
        target.etFeedBackMsg = null;
        target.mrlSend = null;

        viewClose.setOnClickListener(null);
        viewClose = null;
        viewSend.setOnClickListener(null);
        viewSend = null;

        this.target = null;
    }
}
