/*
 * Connects ActivityAddLabId to its inflated layout. The constructor finds each required view in
 * the given root, stores it in the activity's bound fields, and wires the scan and back buttons to
 * scan() and back(). unbind() reverses this exactly once by nulling the fields and the click
 * listeners; a second call throws IllegalStateException.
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

public class ActivityAddLabId_ViewBinding<T extends ActivityAddLabId> implements Unbinder {
  protected T target;

  /**
   * Back button view, kept only so unbind() can detach its click listener.
   */
  private View view2131624089;

  /**
   * Scan button view, which is also stored in mrlLabIdScanBarcode; it is kept so unbind() can
   * detach its listener.
   */
  private View view2131624088;

  @UiThread
  public ActivityAddLabId_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvPageTitle = Utils.findRequiredViewAsType(source, R.id.tvPageTitle, "field 'tvPageTitle'", TextView.class);
    target.tvLabIdIntroTag = Utils.findRequiredViewAsType(source, R.id.tvLabIdIntroTag, "field 'tvLabIdIntroTag'", TextView.class);
    target.flAddLabId = Utils.findRequiredViewAsType(source, R.id.flAddLabId, "field 'flAddLabId'", FrameLayout.class);
    // Looked up once as a plain View, so the same instance is cast into the field and receives the
    // click listener.
    view = Utils.findRequiredView(source, R.id.mrlLabIdScanBarcode, "field 'mrlLabIdScanBarcode' and method 'scan'");
    target.mrlLabIdScanBarcode = Utils.castView(view, R.id.mrlLabIdScanBarcode, "field 'mrlLabIdScanBarcode'", MaterialRippleLayout.class);
    view2131624088 = view;
    // Clicks pass through a debouncing listener, which filters out repeated taps arriving in quick
    // succession before scan() is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scan();
      }
    });
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    // The back button has no bound field; it is only wired to back().
    view = Utils.findRequiredView(source, R.id.mrlBack, "method 'back'");
    view2131624089 = view;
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
    // Refuses a second unbind, because the fields and stored views below would already have been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvPageTitle = null;
    target.tvLabIdIntroTag = null;
    target.flAddLabId = null;
    target.mrlLabIdScanBarcode = null;
    target.flDimBg = null;

    // Clearing the listeners drops their references to the activity, so the views no longer call
    // into it.
    view2131624088.setOnClickListener(null);
    view2131624088 = null;
    view2131624089.setOnClickListener(null);
    view2131624089 = null;

    this.target = null;
  }
}
