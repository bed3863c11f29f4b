/*
 * Sets FragmentEvents' tvNoData and rvEvents from the fragment's view tree when constructed, and
 * clears both on unbind.
 */
package com.brinonia.myblood.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brinonia.myblood.R;
import com.brinonia.myblood.parallaxrecyclerview.ParallaxRecyclerView;

/**
 * Binds the two views of FragmentEvents. There are no click handlers, so unbind only nulls the
 * fields.
 */
public class FragmentEvents_ViewBinding<T extends FragmentEvents> implements Unbinder {
  protected T target;

  @UiThread
  public FragmentEvents_ViewBinding(T target, View source) {
    this.target = target;

    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tvNoData, "field 'tvNoData'", TextView.class);
    // rvEvents must be a ParallaxRecyclerView in the layout; any other type makes the lookup
    // throw.
    target.rvEvents = Utils.findRequiredViewAsType(source, R.id.rvEvents, "field 'rvEvents'", ParallaxRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind runs only once; later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvNoData = null;
    target.rvEvents = null;

    this.target = null;
  }
}
