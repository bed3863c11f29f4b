/*
 * Connects the five views of the notifications layout to FragmentNotifications fields by id, and
 * throws if any view is missing or has the wrong type. unbind nulls those fields and then target.
 * Because it checks target first, a second call throws IllegalStateException instead of silently
 * doing nothing.
 */
package com.brinonia.myblood.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brinonia.myblood.R;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;

public class FragmentNotifications_ViewBinding<T extends FragmentNotifications> implements Unbinder {
  protected T target;

  @UiThread
  public FragmentNotifications_ViewBinding(T target, View source) {
    this.target = target;

    target.srlNotif = Utils.findRequiredViewAsType(source, R.id.srlNotif, "field 'srlNotif'", SwipeRefreshLayout.class);
    target.rvNotif = Utils.findRequiredViewAsType(source, R.id.rvNotif, "field 'rvNotif'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tvNoData, "field 'tvNoData'", TextView.class);
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after a completed unbind, so this guard marks that bindings are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.srlNotif = null;
    target.rvNotif = null;
    target.tvNoData = null;
    target.flDimBg = null;
    target.loading = null;

    this.target = null;
  }
}
