/*
 * Sets a NotificationAdapter.ViewHolder's tvNotifMessage and tvNotifTime from the row view on
 * construction, and clears them on unbind.
 */
package com.brinonia.myblood.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brinonia.myblood.R;

/**
 * Binds the message and age views of one notification row.
 */
public class NotificationAdapter$ViewHolder_ViewBinding<T extends NotificationAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public NotificationAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the row layout lacks either TextView, so item_notification must define both ids.
    target.tvNotifMessage = Utils.findRequiredViewAsType(source, R.id.tvNotifMessage, "field 'tvNotifMessage'", TextView.class);
    target.tvNotifTime = Utils.findRequiredViewAsType(source, R.id.tvNotifTime, "field 'tvNotifTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind can run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvNotifMessage = null;
    target.tvNotifTime = null;

    this.target = null;
  }
}
