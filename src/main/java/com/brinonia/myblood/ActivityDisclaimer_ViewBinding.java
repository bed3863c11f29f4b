/*
 * Connects ActivityDisclaimer's annotated fields and click handlers to its layout. The constructor
 * looks up each bound view in source and assigns it to the target, and fails with the quoted
 * description when an id is missing or has the wrong type. The back, accept and decline layouts
 * also get debounced click listeners that call the matching target method. Those views are kept in
 * fields so that unbind can detach the listeners. unbind clears every target field and listener,
 * and may run only once.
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

public class ActivityDisclaimer_ViewBinding<T extends ActivityDisclaimer> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the listeners set here; the three fields hold the back, accept
   * and decline layouts, in that order.
   */
  private View view2131624089;

  private View view2131624344;

  private View view2131624346;

  @UiThread
  public ActivityDisclaimer_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.flStartUpPagesMain = Utils.findRequiredViewAsType(source, R.id.flStartUpPagesMain, "field 'flStartUpPagesMain'", FrameLayout.class);
    target.tvPageTitle = Utils.findRequiredViewAsType(source, R.id.tvPageTitle, "field 'tvPageTitle'", TextView.class);
    // The view is fetched once and used for both the field and the listener; castView checks its
    // type.
    view = Utils.findRequiredView(source, R.id.mrlBack, "field 'mrlBack' and method 'back'");
    target.mrlBack = Utils.castView(view, R.id.mrlBack, "field 'mrlBack'", MaterialRippleLayout.class);
    view2131624089 = view;
    // DebouncingOnClickListener drops a click that follows right after another, so a double tap
    // does not run back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlAccept, "field 'mrlAccept' and method 'accept'");
    target.mrlAccept = Utils.castView(view, R.id.mrlAccept, "field 'mrlAccept'", MaterialRippleLayout.class);
    view2131624344 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept();
      }
    });
    target.tvAccept = Utils.findRequiredViewAsType(source, R.id.tvAccept, "field 'tvAccept'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mrlDecline, "field 'mrlDecline' and method 'decline'");
    target.mrlDecline = Utils.castView(view, R.id.mrlDecline, "field 'mrlDecline'", MaterialRippleLayout.class);
    view2131624346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.decline();
      }
    });
    target.tvDecline = Utils.findRequiredViewAsType(source, R.id.tvDecline, "field 'tvDecline'", TextView.class);
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", ObservableWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, rather than using view fields that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flStartUpPagesMain = null;
    target.tvPageTitle = null;
    target.mrlBack = null;
    target.mrlAccept = null;
    target.tvAccept = null;
    target.mrlDecline = null;
    target.tvDecline = null;
    target.flDimBg = null;
    target.loading = null;
    target.webview = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the activity.
    view2131624089.setOnClickListener(null);
    view2131624089 = null;
    view2131624344.setOnClickListener(null);
    view2131624344 = null;
    view2131624346.setOnClickListener(null);
    view2131624346 = null;

    this.target = null;
  }
}
