/*
 * Links a LabIDsAdapter.ViewHolder to the seven views of one lab-id row. The constructor is marked
 * for the UI thread and finds each view by id under the row root with findRequiredViewAsType. That
 * call fails when a view is absent or of another type, and uses the quoted field description in
 * the error. unbind nulls the seven fields and the target; a second call throws because target is
 * already null.
 */
package com.brinonia.myblood.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.R;

public class LabIDsAdapter$ViewHolder_ViewBinding<T extends LabIDsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public LabIDsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvLabIdItemTag = Utils.findRequiredViewAsType(source, R.id.tvLabIdItemTag, "field 'tvLabIdItemTag'", TextView.class);
    target.tvLabIdItemDateTag = Utils.findRequiredViewAsType(source, R.id.tvLabIdItemDateTag, "field 'tvLabIdItemDateTag'", TextView.class);
    target.mrlItemLabId = Utils.findRequiredViewAsType(source, R.id.mrlItemLabId, "field 'mrlItemLabId'", MaterialRippleLayout.class);
    target.llItemLabId = Utils.findRequiredViewAsType(source, R.id.llItemLabId, "field 'llItemLabId'", LinearLayout.class);
    target.tvLabIdLapseTime = Utils.findRequiredViewAsType(source, R.id.tvLabIdLapseTime, "field 'tvLabIdLapseTime'", TextView.class);
    target.tvLabIdItemLabId = Utils.findRequiredViewAsType(source, R.id.tvLabIdItemLabId, "field 'tvLabIdItemLabId'", TextView.class);
    target.tvLabIdItemTestDate = Utils.findRequiredViewAsType(source, R.id.tvLabIdItemTestDate, "field 'tvLabIdItemTestDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLabIdItemTag = null;
    target.tvLabIdItemDateTag = null;
    target.mrlItemLabId = null;
    target.llItemLabId = null;
    target.tvLabIdLapseTime = null;
    target.tvLabIdItemLabId = null;
    target.tvLabIdItemTestDate = null;

    this.target = null;
  }
}
