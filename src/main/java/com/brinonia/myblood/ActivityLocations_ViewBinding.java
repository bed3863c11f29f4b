/*
 * Binds the four view fields of ActivityLocations from the given root view and routes the back
 * control to back(), keeping that control so unbind can detach its listener. unbind clears every
 * bound field and the listener, then drops the target. A second call throws IllegalStateException,
 * so unbind must run only once per binding.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brinonia.myblood.progressindicator.LoadingIndicatorView;

public class ActivityLocations_ViewBinding<T extends ActivityLocations> implements Unbinder {
  protected T target;

  private View mrlBackView;

  @UiThread
  public ActivityLocations_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.flLocationMain = Utils.findRequiredViewAsType(source, R.id.flLocationMain, "field 'flLocationMain'", FrameLayout.class);
    target.tvLocationNoNet = Utils.findRequiredViewAsType(source, R.id.tvLocationNoNet, "field 'tvLocationNoNet'", TextView.class);
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.mrlBack, "method 'back'");
    mrlBackView = view;
    // The debouncing listener ignores repeat clicks until it re-enables itself, so a double tap
    // calls back() once.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flLocationMain = null;
    target.tvLocationNoNet = null;
    target.flDimBg = null;
    target.loading = null;

    mrlBackView.setOnClickListener(null);
    mrlBackView = null;

    this.target = null;
  }
}
