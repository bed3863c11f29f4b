/*
 * Connects a DialogVersionChecker instance to its layout: it stores the message and accept text
 * views and the no ripple view in the target's fields, and gives the no and yes views debounced
 * click listeners that call cancel and proceed. The yes view is held only here, not in the target.
 * unbind clears the fields and listeners and throws on a second call.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;

public class DialogVersionChecker_ViewBinding<T extends DialogVersionChecker> implements Unbinder {
  protected T target;

  private View mrlDialogNoView;

  private View mrlDialogYesView;

  @UiThread
  public DialogVersionChecker_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvDialogMessage = Utils.findRequiredViewAsType(source, R.id.tvDialogMessage, "field 'tvDialogMessage'", TextView.class);
    View view;
    // Looked up once and used both as the mrlDialogNo field, after a type check, and as the cancel
    // click source.
    view = Utils.findRequiredView(source, R.id.mrlDialogNo, "field 'mrlDialogNo' and method 'cancel'");
    target.mrlDialogNo = Utils.castView(view, R.id.mrlDialogNo, "field 'mrlDialogNo'", MaterialRippleLayout.class);
    mrlDialogNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.tvDialogAccept = Utils.findRequiredViewAsType(source, R.id.tvDialogAccept, "field 'tvDialogAccept'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mrlDialogYes, "method 'proceed'");
    mrlDialogYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The null check makes a repeated unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDialogMessage = null;
    target.mrlDialogNo = null;
    target.tvDialogAccept = null;

    mrlDialogNoView.setOnClickListener(null);
    mrlDialogNoView = null;
    mrlDialogYesView.setOnClickListener(null);
    mrlDialogYesView = null;

    this.target = null;
  }
}
