/*
 * Fills one NavigationDrawerAdapter.ViewHolder's ripple container, icon and title fields from the
 * row view, and nulls them on unbind. The holder's constructor binds it once per inflated row.
 */
package com.brinonia.myblood.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.R;

/**
 * Binds the three views of one drawer menu row.
 */
public class NavigationDrawerAdapter$ViewHolder_ViewBinding<T extends NavigationDrawerAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public NavigationDrawerAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or holds a different view type, so
    // item_nav_drawer must keep all three.
    target.mrlNavDrawerItem = Utils.findRequiredViewAsType(source, R.id.mrlNavDrawerItem, "field 'mrlNavDrawerItem'", MaterialRippleLayout.class);
    target.imgNavDrawerIcon = Utils.findRequiredViewAsType(source, R.id.imgNavDrawerIcon, "field 'imgNavDrawerIcon'", ImageView.class);
    target.tvNavDrawerTitle = Utils.findRequiredViewAsType(source, R.id.tvNavDrawerTitle, "field 'tvNavDrawerTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mrlNavDrawerItem = null;
    target.imgNavDrawerIcon = null;
    target.tvNavDrawerTitle = null;

    this.target = null;
  }
}
