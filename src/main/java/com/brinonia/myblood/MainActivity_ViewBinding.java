/*
 * Connects a MainActivity instance to its layout. The constructor stores eight required views in
 * the target's fields, including the drawer layout, title, images, dim overlay and two ripple
 * views, and wires three debounced click handlers: the menu view calls menuIcon, the option menu
 * view calls option, and the drawer footer calls logout. Each click view is also saved here so
 * unbind can detach its listener. Views are found in the order written, and any missing id or
 * wrong view type stops the constructor with an exception before later views are bound.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  private View mrlMenuView;

  private View mrlOptionMenuView;

  /**
   * The footer view is never stored on the target; this reference is the only one kept for
   * unbinding.
   */
  private View mrlDrawerFooterView;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerlayout, "field 'mDrawerLayout'", LeftDrawerLayout.class);
    target.imgDrawerBg = Utils.findRequiredViewAsType(source, R.id.imgDrawerBg, "field 'imgDrawerBg'", ImageView.class);
    target.tvAppPageTitle = Utils.findRequiredViewAsType(source, R.id.tvAppPageTitle, "field 'tvAppPageTitle'", TextView.class);
    View view;
    // Menu and option menu views are each looked up once, then cast for the field and reused as
    // the click source.
    view = Utils.findRequiredView(source, R.id.mrlMenu, "field 'mrlMenu' and method 'menuIcon'");
    target.mrlMenu = Utils.castView(view, R.id.mrlMenu, "field 'mrlMenu'", MaterialRippleLayout.class);
    mrlMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.menuIcon();
      }
    });
    target.imgOptionMenu = Utils.findRequiredViewAsType(source, R.id.imgOptionMenu, "field 'imgOptionMenu'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.mrlOptionMenu, "field 'mrlOptionMenu' and method 'option'");
    target.mrlOptionMenu = Utils.castView(view, R.id.mrlOptionMenu, "field 'mrlOptionMenu'", MaterialRippleLayout.class);
    mrlOptionMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.option();
      }
    });
    target.imgUserProfileImage = Utils.findRequiredViewAsType(source, R.id.imgUserProfileImage, "field 'imgUserProfileImage'", CircleImageView.class);
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.mrlDrawerFooter, "method 'logout'");
    mrlDrawerFooterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means bindings were already cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDrawerLayout = null;
    target.imgDrawerBg = null;
    target.tvAppPageTitle = null;
    target.mrlMenu = null;
    target.imgOptionMenu = null;
    target.mrlOptionMenu = null;
    target.imgUserProfileImage = null;
    target.flDimBg = null;

    // Listeners are removed so the views no longer call into the activity after unbinding.
    mrlMenuView.setOnClickListener(null);
    mrlMenuView = null;
    mrlOptionMenuView.setOnClickListener(null);
    mrlOptionMenuView = null;
    mrlDrawerFooterView.setOnClickListener(null);
    mrlDrawerFooterView = null;

    this.target = null;
  }
}
