/*
 * Binds DialogBarCode's message text, No ripple and accept label onto the activity, and wires
 * three debouncing click listeners: No calls cancel, the close view calls close, and Yes calls
 * proceed. The close and Yes views serve only as listeners and have no field on the target. unbind
 * nulls the three fields, detaches the listeners and clears target; a second call throws.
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

public class DialogBarCode_ViewBinding<T extends DialogBarCode> implements Unbinder {
  protected T target;

  private View view2131624381;

  private View view2131624377;

  private View view2131624379;

  @UiThread
  public DialogBarCode_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvDialogMessage = Utils.findRequiredViewAsType(source, R.id.tvDialogMessage, "field 'tvDialogMessage'", TextView.class);
    // mrlDialogNo is both a field and a click source, so it is found once untyped for the listener
    // and then cast for the field.
    view = Utils.findRequiredView(source, R.id.mrlDialogNo, "field 'mrlDialogNo' and method 'cancel'");
    target.mrlDialogNo = Utils.castView(view, R.id.mrlDialogNo, "field 'mrlDialogNo'", MaterialRippleLayout.class);
    view2131624381 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    target.tvDialogAccept = Utils.findRequiredViewAsType(source, R.id.tvDialogAccept, "field 'tvDialogAccept'", TextView.class);
    // Only a method is tied to this id, so a missing view still fails but no cast is done.
    view = Utils.findRequiredView(source, R.id.mrlClose, "method 'close'");
    view2131624377 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlDialogYes, "method 'proceed'");
    view2131624379 = view;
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
    // After a first unbind target is null, so a repeat call throws instead of touching views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDialogMessage = null;
    target.mrlDialogNo = null;
    target.tvDialogAccept = null;

    // The kept views are needed here because close and Yes have no target field to reach them
    // through.
    view2131624381.setOnClickListener(null);
    view2131624381 = null;
    view2131624377.setOnClickListener(null);
    view2131624377 = null;
    view2131624379.setOnClickListener(null);
    view2131624379 = null;

    this.target = null;
  }
}
