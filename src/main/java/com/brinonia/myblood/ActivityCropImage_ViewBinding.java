/*
 * Connects ActivityCropImage to its inflated layout. The constructor finds the required views,
 * assigns the crop frame container, floating menu and PhotoView fields, and wires the crop, camera
 * and gallery buttons to crop(), camera() and gallery(). unbind() clears the fields and the
 * listeners once; a second call throws IllegalStateException.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.albinmathew.photocrop.photoview.PhotoView;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class ActivityCropImage_ViewBinding<T extends ActivityCropImage> implements Unbinder {
  protected T target;

  /**
   * Crop button view, kept so unbind() can remove its listener.
   */
  private View view2131624098;

  /**
   * Camera menu button view, kept so unbind() can remove its listener.
   */
  private View view2131624100;

  /**
   * Gallery menu button view, kept so unbind() can remove its listener.
   */
  private View view2131624101;

  @UiThread
  public ActivityCropImage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.flCropImage = Utils.findRequiredViewAsType(source, R.id.flCropImage, "field 'flCropImage'", FrameLayout.class);
    target.fabMenu = Utils.findRequiredViewAsType(source, R.id.fabMenu, "field 'fabMenu'", FloatingActionsMenu.class);
    target.pvImage = Utils.findRequiredViewAsType(source, R.id.pvImage, "field 'pvImage'", PhotoView.class);
    // The three buttons have no bound fields; each is found only to attach its click handler.
    view = Utils.findRequiredView(source, R.id.fabCropper, "method 'crop'");
    view2131624098 = view;
    // Debounced, so repeated quick taps do not start crop() more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.crop();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_camera, "method 'camera'");
    view2131624100 = view;
    // Debounced as well, so a double tap does not reach camera() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.camera();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_gallery, "method 'gallery'");
    view2131624101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gallery();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Refuses a second unbind, because the stored views would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flCropImage = null;
    target.fabMenu = null;
    target.pvImage = null;

    // Clearing the listeners drops their references to the activity, so no click reaches it after
    // unbinding.
    view2131624098.setOnClickListener(null);
    view2131624098 = null;
    view2131624100.setOnClickListener(null);
    view2131624100 = null;
    view2131624101.setOnClickListener(null);
    view2131624101 = null;

    this.target = null;
  }
}
