/*
 * ButterKnife binder that fills DialogOptOut's eight view fields from the source layout and hooks
 * five clickable views to its close, reason, email, cancel and continueOptOut methods. A required
 * lookup throws, naming the quoted field or method, when its view is missing or of the wrong type.
 * The clickable views are kept in their own fields only so that unbind can clear their listeners.
 * unbind then nulls every field and the target, and a second call throws IllegalStateException.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * {@link DialogOptOut} ButterKnife View Binder.
 */
public class DialogOptOut_ViewBinding<T extends DialogOptOut> implements Unbinder {
    /**
     * Stays non-null from construction until unbind; unbind uses the null value to detect a
     * repeated call.
     */
    protected T target;

    private View viewClose;
    private View viewOptOutProceed;
    private View viewOptOutValidateEmail;
    private View viewOptOutCancel;
    private View viewOptOutContinue;

    @UiThread public DialogOptOut_ViewBinding(final T target, View source) {
        this.target = target;

        target.flDialogOptOut = Utils.findRequiredViewAsType(source, R.id.flDialogOptOut, "field 'flDialogOptOut'", FrameLayout.class);
        target.llOptOutPage1 = Utils.findRequiredViewAsType(source, R.id.llOptOutPage1, "field 'llOptOutPage1'", LinearLayout.class);
        target.etOptOutReason = Utils.findRequiredViewAsType(source, R.id.etOptOutReason, "field 'etOptOutReason'", EditText.class);
        target.llOptOutPage2 = Utils.findRequiredViewAsType(source, R.id.llOptOutPage2, "field 'llOptOutPage2'", LinearLayout.class);
        target.tvOptOutEnterEmail = Utils.findRequiredViewAsType(source, R.id.tvOptOutEnterEmail, "field 'tvOptOutEnterEmail'", TextView.class);
        target.etOptOutEmail = Utils.findRequiredViewAsType(source, R.id.etOptOutEmail, "field 'etOptOutEmail'", EditText.class);
        target.llOptOutPage3 = Utils.findRequiredViewAsType(source, R.id.llOptOutPage3, "field 'llOptOutPage3'", LinearLayout.class);
        target.tvOptOutWarningMsg = Utils.findRequiredViewAsType(source, R.id.tvOptOutWarningMsg, "field 'tvOptOutWarningMsg'", TextView.class);
        // The click-only views are looked up without a cast because the activity keeps no field
        // for them; only the listener and the reference kept for unbind use them.
        View view = Utils.findRequiredView(source, R.id.mrlClose, "method 'close'");
        viewClose = view;
        // Each listener calls a package-private activity method, so renaming one of those methods
        // or making it private also requires changing this binder.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.close();
            }
        });
        view = Utils.findRequiredView(source, R.id.mrlOptOutProceed, "method 'reason'");
        viewOptOutProceed = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.reason();
            }
        });
        // The description string names the bound method, and that name appears in the exception if
        // the view is missing from the layout.
        view = Utils.findRequiredView(source, R.id.mrlOptOutValidateEmail, "method 'email'");
        viewOptOutValidateEmail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.email();
            }
        });
        view = Utils.findRequiredView(source, R.id.mrlOptOutCancel, "method 'cancel'");
        viewOptOutCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.cancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.mrlOptOutContinue, "method 'continueOptOut'");
        viewOptOutContinue = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.continueOptOut();
            }
        });
    }

    @Override @CallSuper public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.flDialogOptOut = null;
        target.llOptOutPage1 = null;
        target.etOptOutReason = null;
        target.llOptOutPage2 = null;
        target.tvOptOutEnterEmail = null;
        target.etOptOutEmail = null;
        target.llOptOutPage3 = null;
        target.tvOptOutWarningMsg = null;

        // Removing the listeners from the kept views means those views no longer refer back to the
        // activity through the anonymous listeners, which capture target.
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewOptOutProceed.setOnClickListener(null);
        viewOptOutProceed = null;
        viewOptOutValidateEmail.setOnClickListener(null);
        viewOptOutValidateEmail = null;
        viewOptOutCancel.setOnClickListener(null);
        viewOptOutCancel = null;
        viewOptOutContinue.setOnClickListener(null);
        viewOptOutContinue = null;

        this.target = null;
    }
}
