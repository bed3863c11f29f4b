/*
 * Wires ActivityLegalNotices to its layout. The constructor looks up each required view by id,
 * casts it and stores it in the activity's fields, then attaches debounced click listeners for
 * accept, back and decline. It keeps its own references to the three clickable views, so unbind
 * can detach their listeners after clearing the activity's fields. unbind may run only once.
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

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.widgets.ObservableWebView;

/**
 * Binds ActivityLegalNotices' views and routes its back, accept and decline clicks.
 */
public class ActivityLegalNotices_ViewBinding<T extends ActivityLegalNotices> implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws instead of clearing again.
   */
  protected T target;

  private View mrlBackView;

  private View mrlAcceptView;

  private View mrlDeclineView;

  /**
   * source is the view tree searched. A missing or wrongly typed view throws, and the message
   * names the field or method.
   */
  @UiThread
  public ActivityLegalNotices_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.flStartUpPagesMain = Utils.findRequiredViewAsType(source, R.id.flStartUpPagesMain, "field 'flStartUpPagesMain'", FrameLayout.class);
    target.tvPageTitle = Utils.findRequiredViewAsType(source, R.id.tvPageTitle, "field 'tvPageTitle'", TextView.class);
    // mrlAccept is both a field and a click target, so it is found once, cast separately and kept
    // in mrlAcceptView.
    view = Utils.findRequiredView(source, R.id.mrlAccept, "field 'mrlAccept' and method 'accept'");
    target.mrlAccept = Utils.castView(view, R.id.mrlAccept, "field 'mrlAccept'", MaterialRippleLayout.class);
    mrlAcceptView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // processed, so a double tap calls accept() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept();
      }
    });
    target.tvAccept = Utils.findRequiredViewAsType(source, R.id.tvAccept, "field 'tvAccept'", TextView.class);
    target.tvDecline = Utils.findRequiredViewAsType(source, R.id.tvDecline, "field 'tvDecline'", TextView.class);
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", ObservableWebView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
    // mrlBack has no field in the activity, so only its listener is bound.
    view = Utils.findRequiredView(source, R.id.mrlBack, "method 'back'");
    mrlBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flStartUpPagesMain = null;
    target.tvPageTitle = null;
    target.mrlAccept = null;
    target.tvAccept = null;
    target.tvDecline = null;
    target.flDimBg = null;
    target.webview = null;
    target.loading = null;

    // Removing the listeners stops the views from holding the target after unbind.
    mrlBackView.setOnClickListener(null);
    mrlBackView = null;
    mrlAcceptView.setOnClickListener(null);
    mrlAcceptView = null;
    mrlDeclineView.setOnClickListener(null);
    mrlDeclineView = null;

    this.target = null;
  }
}
