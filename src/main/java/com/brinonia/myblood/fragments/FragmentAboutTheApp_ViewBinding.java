/*
 * Connects FragmentAboutTheApp's annotated fields to views in its inflated layout, and routes taps
 * on the two ripple layouts to like and sendFeedback. ButterKnife.bind in the fragment's
 * onCreateView builds it, and unbind reverses every step. Each lookup is required, so a layout
 * missing one of these ids fails during binding.
 */
package com.brinonia.myblood.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.R;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;

public class FragmentAboutTheApp_ViewBinding<T extends FragmentAboutTheApp> implements Unbinder {
  /**
   * Cleared by unbind, which is how a second unbind call is detected.
   */
  protected T target;

  /**
   * The two clickable views are kept so that unbind can remove their click listeners.
   */
  private View view2131624420;

  private View view2131624424;

  @UiThread
  public FragmentAboutTheApp_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvAboutMobileAppTag = Utils.findRequiredViewAsType(source, R.id.tvAboutMobileAppTag, "field 'tvAboutMobileAppTag'", TextView.class);
    target.tvAboutFeedbackTag = Utils.findRequiredViewAsType(source, R.id.tvAboutFeedbackTag, "field 'tvAboutFeedbackTag'", TextView.class);
    target.tvAboutVersionTag = Utils.findRequiredViewAsType(source, R.id.tvAboutVersionTag, "field 'tvAboutVersionTag'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mrlAboutLikeApp, "field 'mrlAboutLikeApp' and method 'like'");
    target.mrlAboutLikeApp = Utils.castView(view, R.id.mrlAboutLikeApp, "field 'mrlAboutLikeApp'", MaterialRippleLayout.class);
    view2131624420 = view;
    // DebouncingOnClickListener drops taps that come too soon after one it already handled, so a
    // quick double tap opens one store page or one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.like();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlAboutSendFeedback, "field 'mrlAboutSendFeedback' and method 'sendFeedback'");
    target.mrlAboutSendFeedback = Utils.castView(view, R.id.mrlAboutSendFeedback, "field 'mrlAboutSendFeedback'", MaterialRippleLayout.class);
    view2131624424 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendFeedback();
      }
    });
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here instead of failing later on the nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAboutMobileAppTag = null;
    target.tvAboutFeedbackTag = null;
    target.tvAboutVersionTag = null;
    target.mrlAboutLikeApp = null;
    target.mrlAboutSendFeedback = null;
    target.flDimBg = null;
    target.loading = null;

    // Removing the listeners stops a click on a view that is still alive from reaching a fragment
    // whose fields are now null.
    view2131624420.setOnClickListener(null);
    view2131624420 = null;
    view2131624424.setOnClickListener(null);
    view2131624424 = null;

    this.target = null;
  }
}
