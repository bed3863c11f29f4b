/*
 * Holds the fragment from construction until unbind(): the constructor fills the fragment's view
 * field from the inflated layout, and unbind() may run once, after which this binder is spent.
 */
package com.brinonia.myblood.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brinonia.myblood.R;

/**
 * Binds FragmentLocation's no-network message. There are no click handlers, so unbind only nulls
 * the field.
 */
public class FragmentLocation_ViewBinding<T extends FragmentLocation> implements Unbinder {
  protected T target;

  @UiThread
  public FragmentLocation_ViewBinding(T target, View source) {
    this.target = target;

    // Throws when the layout has no view with this id or it is not a TextView, so the field is
    // never null while bound.
    target.tvLocationNoNet = Utils.findRequiredViewAsType(source, R.id.tvLocationNoNet, "field 'tvLocationNoNet'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLocationNoNet = null;

    this.target = null;
  }
}
