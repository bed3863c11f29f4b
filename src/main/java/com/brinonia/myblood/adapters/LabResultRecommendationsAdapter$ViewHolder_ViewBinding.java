/*
 * Links a LabResultRecommendationsAdapter.ViewHolder to its image and description views. The
 * constructor looks both up under the row root and assigns them to the holder, failing if either
 * is missing or of another type. unbind nulls them and the target, so a second call throws
 * IllegalStateException.
 */
package com.brinonia.myblood.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brinonia.myblood.R;

public class LabResultRecommendationsAdapter$ViewHolder_ViewBinding<T extends LabResultRecommendationsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public LabResultRecommendationsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imgLRItemPic = Utils.findRequiredViewAsType(source, R.id.imgLRItemPic, "field 'imgLRItemPic'", ImageView.class);
    target.tvLRItemDescription = Utils.findRequiredViewAsType(source, R.id.tvLRItemDescription, "field 'tvLRItemDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgLRItemPic = null;
    target.tvLRItemDescription = null;

    this.target = null;
  }
}
