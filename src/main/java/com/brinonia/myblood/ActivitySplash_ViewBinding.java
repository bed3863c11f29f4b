/*
 * Sets ActivitySplash's flDimBg from the view tree on construction and clears it on unbind.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds ActivitySplash's dim background. There are no click handlers, so unbind only nulls the
 * field.
 */
public class ActivitySplash_ViewBinding<T extends ActivitySplash> implements Unbinder {
  protected T target;

  @UiThread
  public ActivitySplash_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if source lacks flDimBg or it is not a FrameLayout.
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flDimBg = null;

    this.target = null;
  }
}
