/*
 * Connects a FragmentAddLaboratoryID to its inflated layout. The constructor looks up five views
 * by ID, casts them into the fragment's fields, and attaches listeners on the scan and submit
 * containers that call scan() and submit(). Each lookup is required, so a layout without one of
 * these IDs fails during construction. unbind undoes all of this and may run only once.
 */
package com.brinonia.myblood.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brinonia.myblood.R;

public class FragmentAddLaboratoryID_ViewBinding<T extends FragmentAddLaboratoryID> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the listener from the scan container.
   */
  private View view2131624088;

  /**
   * Kept so that unbind can detach the listener from the submit container.
   */
  private View view2131624428;

  @UiThread
  public FragmentAddLaboratoryID_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvLabIdIntroTag = Utils.findRequiredViewAsType(source, R.id.tvLabIdIntroTag, "field 'tvLabIdIntroTag'", TextView.class);
    target.tvLabIdOrTag = Utils.findRequiredViewAsType(source, R.id.tvLabIdOrTag, "field 'tvLabIdOrTag'", TextView.class);
    target.tvLabIdSubmit = Utils.findRequiredViewAsType(source, R.id.tvLabIdSubmit, "field 'tvLabIdSubmit'", TextView.class);
    target.svLabId = Utils.findRequiredViewAsType(source, R.id.svLabId, "field 'svLabId'", ScrollView.class);
    target.etLabIdEnter = Utils.findRequiredViewAsType(source, R.id.etLabIdEnter, "field 'etLabIdEnter'", EditText.class);
    view = Utils.findRequiredView(source, R.id.mrlLabIdScanBarcode, "method 'scan'");
    view2131624088 = view;
    // A debouncing listener drops further clicks that arrive before the current one has been
    // handled, so a double tap does not open the scanner twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scan();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlLabIdSubmit, "method 'submit'");
    view2131624428 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLabIdIntroTag = null;
    target.tvLabIdOrTag = null;
    target.tvLabIdSubmit = null;
    target.svLabId = null;
    target.etLabIdEnter = null;

    // The listeners are detached before the view references are dropped, so these views no longer
    // call back into the fragment.
    view2131624088.setOnClickListener(null);
    view2131624088 = null;
    view2131624428.setOnClickListener(null);
    view2131624428 = null;

    this.target = null;
  }
}
