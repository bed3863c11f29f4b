/*
 * Connects ActivityReminders to its layout: the constructor finds eight required views by id and
 * stores them in the activity's fields. It also gives the mrlBack, mrlAccept and mrlDecline views
 * debounced click listeners that call back, accept and decline. Those three views are held here so
 * unbind can remove their listeners. unbind then clears all eight fields and the target, and
 * throws if called again.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.widgets.ObservableWebView;

public class ActivityReminders_ViewBinding<T extends ActivityReminders> implements Unbinder {
  /**
   * Activity being bound; set to null at the end of unbind so a second call can be detected.
   */
  protected T target;

  private View backView;

  private View acceptView;

  private View declineView;

  /**
   * Any lookup throws if its id is missing from source or the view has the wrong type. The three
   * clickable views have no field on the target, so only this class keeps them.
   */
  @UiThread
  public ActivityReminders_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.flStartUpPagesMain = Utils.findRequiredViewAsType(source, R.id.flStartUpPagesMain, "field 'flStartUpPagesMain'", FrameLayout.class);
    target.tvPageTitle = Utils.findRequiredViewAsType(source, R.id.tvPageTitle, "field 'tvPageTitle'", TextView.class);
    target.tvAccept = Utils.findRequiredViewAsType(source, R.id.tvAccept, "field 'tvAccept'", TextView.class);
    target.tvDecline = Utils.findRequiredViewAsType(source, R.id.tvDecline, "field 'tvDecline'", TextView.class);
    target.llStartUpButtons = Utils.findRequiredViewAsType(source, R.id.llStartUpButtons, "field 'llStartUpButtons'", LinearLayout.class);
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", ObservableWebView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.mrlBack, "method 'back'");
    backView = view;
    // Rapid repeat taps are filtered, so back runs once per burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlAccept, "method 'accept'");
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlDecline, "method 'decline'");
    declineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.decline();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws rather than clearing views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flStartUpPagesMain = null;
    target.tvPageTitle = null;
    target.tvAccept = null;
    target.tvDecline = null;
    target.llStartUpButtons = null;
    target.flDimBg = null;
    target.webview = null;
    target.loading = null;

    // Listeners are removed because each one captures target; the view references are then
    // dropped.
    backView.setOnClickListener(null);
    backView = null;
    acceptView.setOnClickListener(null);
    acceptView = null;
    declineView.setOnClickListener(null);
    declineView = null;

    this.target = null;
  }
}
