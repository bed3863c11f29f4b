/*
 * Connects ActivityScanBarcode's four view fields to their layout views by id and forwards clicks
 * on the mrlBack view to its back method; unbind reverses all of this.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brinonia.myblood.progressindicator.LoadingIndicatorView;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ActivityScanBarcode_ViewBinding<T extends ActivityScanBarcode> implements Unbinder {
  protected T target;

  private View mrlBackView;

  /**
   * Each lookup throws if the id is missing or the view has another type, naming the field or
   * method in the message; the debouncing listener drops rapid repeat clicks.
   */
  @UiThread
  public ActivityScanBarcode_ViewBinding(final T target, View source) {
    this.target = target;

    target.flScanBarcode = Utils.findRequiredViewAsType(source, R.id.flScanBarcode, "field 'flScanBarcode'", FrameLayout.class);
    target.scannerView = Utils.findRequiredViewAsType(source, R.id.scannerView, "field 'scannerView'", ZBarScannerView.class);
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
    View view;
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
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flScanBarcode = null;
    target.scannerView = null;
    target.flDimBg = null;
    target.loading = null;

    // Removing the listener stops the back view from holding a reference to the activity.
    mrlBackView.setOnClickListener(null);
    mrlBackView = null;

    this.target = null;
  }
}
