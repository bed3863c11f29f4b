/*
 * Connects a DialogSimpleMessages instance to its inflated layout: the constructor looks up three
 * required text views by id and stores them in the target's fields, then gives the OK view a
 * debounced click listener that calls target.ok(). unbind undoes both steps and may run only once
 * per binding.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DialogSimpleMessages_ViewBinding<T extends DialogSimpleMessages> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener from the same view.
   */
  private View mrlDialogOkView;

  @UiThread
  public DialogSimpleMessages_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tvDialogTitle, "field 'tvDialogTitle'", TextView.class);
    target.tvDialogMessage = Utils.findRequiredViewAsType(source, R.id.tvDialogMessage, "field 'tvDialogMessage'", TextView.class);
    target.tvDialogOkTag = Utils.findRequiredViewAsType(source, R.id.tvDialogOkTag, "field 'tvDialogOkTag'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.mrlDialogOk, "method 'ok'");
    mrlDialogOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeat call fails here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDialogTitle = null;
    target.tvDialogMessage = null;
    target.tvDialogOkTag = null;

    mrlDialogOkView.setOnClickListener(null);
    mrlDialogOkView = null;

    this.target = null;
  }
}
