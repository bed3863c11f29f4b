/*
 * Connects a DialogStartUpPages instance to its layout: four required text views are stored in the
 * target's fields, and the close, accept and decline views each get a debounced click listener
 * forwarding to the matching target method. The click views are kept in this object rather than
 * the target so unbind can remove their listeners. unbind clears fields and listeners and throws
 * if called a second time.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DialogStartUpPages_ViewBinding<T extends DialogStartUpPages> implements Unbinder {
  protected T target;

  private View mrlCloseView;

  private View mrlAcceptView;

  private View mrlDeclineView;

  @UiThread
  public DialogStartUpPages_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvLNDialogMsg1 = Utils.findRequiredViewAsType(source, R.id.tvLNDialogMsg1, "field 'tvLNDialogMsg1'", TextView.class);
    target.tvLNDialogMsg2 = Utils.findRequiredViewAsType(source, R.id.tvLNDialogMsg2, "field 'tvLNDialogMsg2'", TextView.class);
    target.tvAccept = Utils.findRequiredViewAsType(source, R.id.tvAccept, "field 'tvAccept'", TextView.class);
    target.tvDecline = Utils.findRequiredViewAsType(source, R.id.tvDecline, "field 'tvDecline'", TextView.class);
    View view;
    // The description string only goes into the error ButterKnife throws when the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.mrlClose, "method 'close'");
    mrlCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    // Reassigning view does not lose the close view, which mrlCloseView already holds.
    view = Utils.findRequiredView(source, R.id.mrlAccept, "method 'accept'");
    mrlAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlDecline, "method 'decline'");
    mrlDeclineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.decline();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled last, so a second call sees null and throws before touching the already
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLNDialogMsg1 = null;
    target.tvLNDialogMsg2 = null;
    target.tvAccept = null;
    target.tvDecline = null;

    mrlCloseView.setOnClickListener(null);
    mrlCloseView = null;
    mrlAcceptView.setOnClickListener(null);
    mrlAcceptView = null;
    mrlDeclineView.setOnClickListener(null);
    mrlDeclineView = null;

    this.target = null;
  }
}
