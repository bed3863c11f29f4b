/*
 * Binds the profile fragment's views from an inflated layout into its fields, wires two of them to
 * click handlers, and undoes both on unbind. The constructor looks up each id in source, casts it
 * to the field's type and stores it on target. The picture and add-lab-id views also keep their
 * own references here, so unbind can still detach their listeners. unbind must follow the
 * constructor once; a second call throws because target is already null.
 */
package com.brinonia.myblood.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.R;
import com.brinonia.myblood.parallaxscrollview.ParallaxScrollView;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

public class FragmentProfile_ViewBinding<T extends FragmentProfile> implements Unbinder {
  /**
   * Set by the constructor and nulled at the end of unbind; null marks the bindings as cleared.
   */
  protected T target;

  /**
   * Held apart from target.imgProfilePic so unbind can still remove the click listener after the
   * target's field is nulled.
   */
  private View imgProfilePicView;

  private View mrlProfileAddLabIdView;

  @UiThread
  public FragmentProfile_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field when the id is missing from
    // source, so no field is left silently null.
    target.tvProfileRecentIDTag = Utils.findRequiredViewAsType(source, R.id.tvProfileRecentIDTag, "field 'tvProfileRecentIDTag'", TextView.class);
    target.tvProfileNoResultTag = Utils.findRequiredViewAsType(source, R.id.tvProfileNoResultTag, "field 'tvProfileNoResultTag'", TextView.class);
    target.tvProfileLabMessageTag = Utils.findRequiredViewAsType(source, R.id.tvProfileLabMessageTag, "field 'tvProfileLabMessageTag'", TextView.class);
    target.svProfile = Utils.findRequiredViewAsType(source, R.id.svProfile, "field 'svProfile'", ParallaxScrollView.class);
    // This view backs both a field and a click handler, so it is found once as a plain View, then
    // cast, stored and given a listener.
    view = Utils.findRequiredView(source, R.id.imgProfilePic, "field 'imgProfilePic' and method 'changeProfilePic'");
    target.imgProfilePic = Utils.castView(view, R.id.imgProfilePic, "field 'imgProfilePic'", CircleImageView.class);
    imgProfilePicView = view;
    // The debouncing listener ignores a fast repeat tap until its posted re-enable runs, so a
    // double tap calls changeProfilePic once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeProfilePic();
      }
    });
    target.tvProfileName = Utils.findRequiredViewAsType(source, R.id.tvProfileName, "field 'tvProfileName'", TextView.class);
    target.tvProfileEmail = Utils.findRequiredViewAsType(source, R.id.tvProfileEmail, "field 'tvProfileEmail'", TextView.class);
    target.tvProfileBday = Utils.findRequiredViewAsType(source, R.id.tvProfileBday, "field 'tvProfileBday'", TextView.class);
    target.tvProfileGender = Utils.findRequiredViewAsType(source, R.id.tvProfileGender, "field 'tvProfileGender'", TextView.class);
    target.tvProfileMobile = Utils.findRequiredViewAsType(source, R.id.tvProfileMobile, "field 'tvProfileMobile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mrlProfileAddLabId, "field 'mrlProfileAddLabId' and method 'addLabId'");
    target.mrlProfileAddLabId = Utils.castView(view, R.id.mrlProfileAddLabId, "field 'mrlProfileAddLabId'", MaterialRippleLayout.class);
    mrlProfileAddLabIdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addLabId();
      }
    });
    target.llProfileViewsResultsLayout = Utils.findRequiredViewAsType(source, R.id.llProfileViewsResultsLayout, "field 'llProfileViewsResultsLayout'", LinearLayout.class);
    target.tvProfileCurrentLabId = Utils.findRequiredViewAsType(source, R.id.tvProfileCurrentLabId, "field 'tvProfileCurrentLabId'", TextView.class);
    target.mrlProfileViewResults = Utils.findRequiredViewAsType(source, R.id.mrlProfileViewResults, "field 'mrlProfileViewResults'", MaterialRippleLayout.class);
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind; everything below assumes the constructor's assignments are
    // still in place.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every bound field releases the view hierarchy from the fragment once its view is
    // gone.
    target.tvProfileRecentIDTag = null;
    target.tvProfileNoResultTag = null;
    target.tvProfileLabMessageTag = null;
    target.svProfile = null;
    target.imgProfilePic = null;
    target.tvProfileName = null;
    target.tvProfileEmail = null;
    target.tvProfileBday = null;
    target.tvProfileGender = null;
    target.tvProfileMobile = null;
    target.mrlProfileAddLabId = null;
    target.llProfileViewsResultsLayout = null;
    target.tvProfileCurrentLabId = null;
    target.mrlProfileViewResults = null;
    target.flDimBg = null;
    target.loading = null;

    // Removing the listeners breaks the link from each view back to target through the anonymous
    // listener.
    imgProfilePicView.setOnClickListener(null);
    imgProfilePicView = null;
    mrlProfileAddLabIdView.setOnClickListener(null);
    mrlProfileAddLabIdView = null;
    // Cleared last; from here on a repeated unbind hits the guard above.
    this.target = null;
  }
}
