/*
 * Binds an ActivityLabIDList's view fields to views found under a given root view, and attaches
 * debounced click handlers that call the target's viewHistory and back methods. Each lookup is
 * required, so a missing id fails when the constructor runs. unbind reverses the binding: it nulls
 * the fields, detaches the listeners and clears the target.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;

public class ActivityLabIDList_ViewBinding<T extends ActivityLabIDList> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so that unbind can remove this view's click listener.
   */
  private View mrlLRHistoryView;

  private View mrlBackView;

  @UiThread
  public ActivityLabIDList_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.srlLabId = Utils.findRequiredViewAsType(source, R.id.srlLabId, "field 'srlLabId'", SwipeRefreshLayout.class);
    target.rvLabIDs = Utils.findRequiredViewAsType(source, R.id.rvLabIDs, "field 'rvLabIDs'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tvNoData, "field 'tvNoData'", TextView.class);
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
    // A single lookup serves both the field and the click handler, and the view is then cast to
    // MaterialRippleLayout for the field.
    view = Utils.findRequiredView(source, R.id.mrlLRHistory, "field 'mrlLRHistory' and method 'viewHistory'");
    target.mrlLRHistory = Utils.castView(view, R.id.mrlLRHistory, "field 'mrlLRHistory'", MaterialRippleLayout.class);
    mrlLRHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewHistory();
      }
    });
    // Only a click handler is bound here, since the target has no field for this view.
    view = Utils.findRequiredView(source, R.id.mrlBack, "method 'back'");
    mrlBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because the target reference is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.srlLabId = null;
    target.rvLabIDs = null;
    target.tvNoData = null;
    target.flDimBg = null;
    target.loading = null;
    target.mrlLRHistory = null;

    // Removing the listeners stops the views from holding anonymous listeners that reference the
    // target.
    mrlLRHistoryView.setOnClickListener(null);
    mrlLRHistoryView = null;
    mrlBackView.setOnClickListener(null);
    mrlBackView = null;

    this.target = null;
  }
}
