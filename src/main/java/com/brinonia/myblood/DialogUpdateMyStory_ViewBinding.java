/*
 * Connects a DialogUpdateMyStory instance to its layout: it stores the message text view and the
 * continue ripple view in the target's fields, and gives the continue and update views debounced
 * click listeners that call continueScan and update. unbind clears the fields and listeners once.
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

public class DialogUpdateMyStory_ViewBinding<T extends DialogUpdateMyStory> implements Unbinder {
  protected T target;

  private View mrlDialogContinueView;

  private View mrlDialogUpdateView;

  @UiThread
  public DialogUpdateMyStory_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvDialogMessage = Utils.findRequiredViewAsType(source, R.id.tvDialogMessage, "field 'tvDialogMessage'", TextView.class);
    View view;
    // This one view serves as both a bound field and a click source, so it is looked up once and
    // reused.
    view = Utils.findRequiredView(source, R.id.mrlDialogContinue, "field 'mrlDialogContinue' and method 'continueScan'");
    // castView fails if the view found for this id is not a MaterialRippleLayout.
    target.mrlDialogContinue = Utils.castView(view, R.id.mrlDialogContinue, "field 'mrlDialogContinue'", MaterialRippleLayout.class);
    mrlDialogContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueScan();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlDialogUpdate, "method 'update'");
    mrlDialogUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.update();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind on already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDialogMessage = null;
    target.mrlDialogContinue = null;

    mrlDialogContinueView.setOnClickListener(null);
    mrlDialogContinueView = null;
    mrlDialogUpdateView.setOnClickListener(null);
    mrlDialogUpdateView = null;

    this.target = null;
  }
}
