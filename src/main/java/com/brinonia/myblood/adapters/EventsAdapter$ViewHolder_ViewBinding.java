/*
 * Links an EventsAdapter.ViewHolder to its three views: the constructor looks each one up under
 * the item root and stores it in the holder's fields, and unbind clears them and the target, so a
 * second unbind throws.
 */
package com.brinonia.myblood.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brinonia.myblood.R;
import com.brinonia.myblood.parallaxrecyclerview.ParallaxImageView;

public class EventsAdapter$ViewHolder_ViewBinding<T extends EventsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public EventsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imgEventsPic = Utils.findRequiredViewAsType(source, R.id.imgEventsPic, "field 'imgEventsPic'", ParallaxImageView.class);
    target.tvEventsName = Utils.findRequiredViewAsType(source, R.id.tvEventsName, "field 'tvEventsName'", TextView.class);
    // The field tvEventsSubDetail is filled from the view with id tvEventsSubName; the names
    // differ, so renaming either side must keep this pairing.
    target.tvEventsSubDetail = Utils.findRequiredViewAsType(source, R.id.tvEventsSubName, "field 'tvEventsSubDetail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgEventsPic = null;
    target.tvEventsName = null;
    target.tvEventsSubDetail = null;

    this.target = null;
  }
}
