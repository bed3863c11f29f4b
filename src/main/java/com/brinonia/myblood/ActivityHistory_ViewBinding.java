/*
 * Connects an ActivityHistory screen to its layout. The constructor looks up each view by id in
 * the given source view, casts it, stores it in the matching field of the target, and hooks two
 * clickable views to the target's convert and onClick methods. unbind reverses this: it nulls
 * every field the constructor set and detaches both listeners. It can run only once per binding,
 * because it clears the stored target.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;

public class ActivityHistory_ViewBinding<T extends ActivityHistory> implements Unbinder {
  /**
   * Holds the screen being bound; unbind sets it to null, and that null is how a second unbind
   * call is detected.
   */
  protected T target;

  /**
   * Kept apart from target.mrlSIConv so that unbind can still remove the click listener after it
   * has already nulled the target's fields.
   */
  private View mrlSIConvView;

  /**
   * Held only here, because mrlBack has no field on the target; unbind needs this reference to
   * detach the back click listener.
   */
  private View mrlBackView;

  /**
   * Every lookup goes through ButterKnife's Utils, which throws an exception naming the quoted
   * field or method if the id is missing from source or the view has the wrong type. A layout
   * mismatch therefore fails here, not later as a null field.
   */
  @UiThread
  public ActivityHistory_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvPageTitle = Utils.findRequiredViewAsType(source, R.id.tvPageTitle, "field 'tvPageTitle'", TextView.class);
    target.tvLabResultSubTitle = Utils.findRequiredViewAsType(source, R.id.tvLabResultSubTitle, "field 'tvLabResultSubTitle'", TextView.class);
    target.tvLabResultTotalChl = Utils.findRequiredViewAsType(source, R.id.tvLabResultTotalChl, "field 'tvLabResultTotalChl'", TextView.class);
    target.lcTotalChol = Utils.findRequiredViewAsType(source, R.id.lcTotalChol, "field 'lcTotalChol'", LineChart.class);
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
    target.tvLabResultHDL = Utils.findRequiredViewAsType(source, R.id.tvLabResultHDL, "field 'tvLabResultHDL'", TextView.class);
    target.lcHDL = Utils.findRequiredViewAsType(source, R.id.lcHDL, "field 'lcHDL'", LineChart.class);
    target.tvLabResultNonHDL = Utils.findRequiredViewAsType(source, R.id.tvLabResultNonHDL, "field 'tvLabResultNonHDL'", TextView.class);
    target.lcNonHDL = Utils.findRequiredViewAsType(source, R.id.lcNonHDL, "field 'lcNonHDL'", LineChart.class);
    target.tvLabResultTotalHDL = Utils.findRequiredViewAsType(source, R.id.tvLabResultTotalHDL, "field 'tvLabResultTotalHDL'", TextView.class);
    target.lcTotalHDL = Utils.findRequiredViewAsType(source, R.id.lcTotalHDL, "field 'lcTotalHDL'", LineChart.class);
    target.tvLabResultRBS = Utils.findRequiredViewAsType(source, R.id.tvLabResultRBS, "field 'tvLabResultRBS'", TextView.class);
    target.lcRBS = Utils.findRequiredViewAsType(source, R.id.lcRBS, "field 'lcRBS'", LineChart.class);
    target.lcHba1c = Utils.findRequiredViewAsType(source, R.id.lcHba1c, "field 'lcHba1c'", LineChart.class);
    target.tvLabResultHba1c = Utils.findRequiredViewAsType(source, R.id.tvLabResultHba1c, "field 'tvLabResultHba1c'", TextView.class);
    target.totalCHLTableContainer = Utils.findRequiredViewAsType(source, R.id.totalCHLTableContainer, "field 'totalCHLTableContainer'", LinearLayout.class);
    // mrlSIConv is both a field and a click source, so the plain View is found first and then
    // cast, and the uncast reference is kept for the listener and for unbind.
    View view = Utils.findRequiredView(source, R.id.mrlSIConv, "field 'mrlSIConv' and method 'convert'");
    target.mrlSIConv = Utils.castView(view, R.id.mrlSIConv, "field 'mrlSIConv'", MaterialRippleLayout.class);
    mrlSIConvView = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap calls
    // target.convert() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.convert();
      }
    });
    target.imgToggleUnit = Utils.findRequiredViewAsType(source, R.id.imgToggleUnit, "field 'imgToggleUnit'", ImageView.class);
    target.tvCHL200 = Utils.findRequiredViewAsType(source, R.id.tvCHL200, "field 'tvCHL200'", TextView.class);
    target.tvCHL240 = Utils.findRequiredViewAsType(source, R.id.tvCHL240, "field 'tvCHL240'", TextView.class);
    target.tvHDL40 = Utils.findRequiredViewAsType(source, R.id.tvHDL40, "field 'tvHDL40'", TextView.class);
    target.tvHDL60 = Utils.findRequiredViewAsType(source, R.id.tvHDL60, "field 'tvHDL60'", TextView.class);
    target.tvNonHDL130 = Utils.findRequiredViewAsType(source, R.id.tvNonHDL130, "field 'tvNonHDL130'", TextView.class);
    target.tvNonHDL160 = Utils.findRequiredViewAsType(source, R.id.tvNonHDL160, "field 'tvNonHDL160'", TextView.class);
    target.tvTotalCHL3_5 = Utils.findRequiredViewAsType(source, R.id.tvTotalCHL3_5, "field 'tvTotalCHL3_5'", TextView.class);
    target.tvTotalCHL5 = Utils.findRequiredViewAsType(source, R.id.tvTotalCHL5, "field 'tvTotalCHL5'", TextView.class);
    target.tvRBS140 = Utils.findRequiredViewAsType(source, R.id.tvRBS140, "field 'tvRBS140'", TextView.class);
    target.tvRBS200 = Utils.findRequiredViewAsType(source, R.id.tvRBS200, "field 'tvRBS200'", TextView.class);
    target.tvHba1c5_7 = Utils.findRequiredViewAsType(source, R.id.tvHba1c5_7, "field 'tvHba1c5_7'", TextView.class);
    target.tvHba1c6_5 = Utils.findRequiredViewAsType(source, R.id.tvHba1c6_5, "field 'tvHba1c6_5'", TextView.class);
    target.llRBS = Utils.findRequiredViewAsType(source, R.id.llRBS, "field 'llRBS'", LinearLayout.class);
    target.llHba1c = Utils.findRequiredViewAsType(source, R.id.llHba1c, "field 'llHba1c'", LinearLayout.class);
    // The same local is reused; mrlBack is only a click source, so no target field is written and
    // only mrlBackView keeps the view.
    view = Utils.findRequiredView(source, R.id.mrlBack, "method 'onClick'");
    mrlBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the first unbind, target is null, so a repeat call throws here instead of touching
    // views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvPageTitle = null;
    target.tvLabResultSubTitle = null;
    target.tvLabResultTotalChl = null;
    target.lcTotalChol = null;
    target.flDimBg = null;
    target.loading = null;
    target.tvLabResultHDL = null;
    target.lcHDL = null;
    target.tvLabResultNonHDL = null;
    target.lcNonHDL = null;
    target.tvLabResultTotalHDL = null;
    target.lcTotalHDL = null;
    target.tvLabResultRBS = null;
    target.lcRBS = null;
    target.lcHba1c = null;
    target.tvLabResultHba1c = null;
    target.totalCHLTableContainer = null;
    target.mrlSIConv = null;
    target.imgToggleUnit = null;
    target.tvCHL200 = null;
    target.tvCHL240 = null;
    target.tvHDL40 = null;
    target.tvHDL60 = null;
    target.tvNonHDL130 = null;
    target.tvNonHDL160 = null;
    target.tvTotalCHL3_5 = null;
    target.tvTotalCHL5 = null;
    target.tvRBS140 = null;
    target.tvRBS200 = null;
    target.tvHba1c5_7 = null;
    target.tvHba1c6_5 = null;
    target.llRBS = null;
    target.llHba1c = null;

    // Listeners are removed through the separately kept views because the target fields were
    // nulled just above; this also releases the anonymous listeners' hold on target.
    mrlSIConvView.setOnClickListener(null);
    mrlSIConvView = null;
    mrlBackView.setOnClickListener(null);
    mrlBackView = null;

    // Clearing target last marks the binding as spent for the check at the top.
    this.target = null;
  }
}
