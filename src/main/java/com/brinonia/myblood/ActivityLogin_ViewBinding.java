/*
 * Binds the views of ActivityLogin from a root view: the video surface, the login layout, the
 * email and password fields with the views vLoginUsername and vLoginPassword, the progress views
 * and four ripple layouts. Each ripple layout is stored both as a typed field and as a raw view,
 * and its click goes to getStarted, loginFB, signUp or forgotPass. unbind nulls every field,
 * detaches the four listeners and drops the target; a second call throws, so it must run only once
 * per binding.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;

public class ActivityLogin_ViewBinding<T extends ActivityLogin> implements Unbinder {
  protected T target;

  private View mrlLoginGetStartedView;
  private View mrlLoginFBView;
  private View mrlLoginSignUpView;
  private View mrlLoginForgotPassView;

  @UiThread
  public ActivityLogin_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.flSplashMain = Utils.findRequiredViewAsType(source, R.id.flSplashMain, "field 'flSplashMain'", FrameLayout.class);
    target.svLoginVideo = Utils.findRequiredViewAsType(source, R.id.svLoginVideo, "field 'svLoginVideo'", SurfaceView.class);
    target.llLoginLayout = Utils.findRequiredViewAsType(source, R.id.llLoginLayout, "field 'llLoginLayout'", LinearLayout.class);
    target.etLoginEmail = Utils.findRequiredViewAsType(source, R.id.etLoginEmail, "field 'etLoginEmail'", EditText.class);
    target.vLoginUsername = Utils.findRequiredView(source, R.id.vLoginUsername, "field 'vLoginUsername'");
    target.etLoginPassword = Utils.findRequiredViewAsType(source, R.id.etLoginPassword, "field 'etLoginPassword'", EditText.class);
    target.vLoginPassword = Utils.findRequiredView(source, R.id.vLoginPassword, "field 'vLoginPassword'");
    // findRequiredView throws when the id is absent from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.mrlLoginGetStarted, "field 'mrlLoginGetStarted' and method 'getStarted'");
    // castView checks the same view against MaterialRippleLayout, so one lookup serves both the
    // field and the click listener.
    target.mrlLoginGetStarted = Utils.castView(view, R.id.mrlLoginGetStarted, "field 'mrlLoginGetStarted'", MaterialRippleLayout.class);
    mrlLoginGetStartedView = view;
    // The debouncing listener drops repeat clicks until it re-enables itself, so a double tap runs
    // getStarted once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getStarted();
      }
    });
    // The same lookup, cast and debounced listener pattern follows for loginFB, signUp and
    // forgotPass.
    view = Utils.findRequiredView(source, R.id.mrlLoginFB, "field 'mrlLoginFB' and method 'loginFB'");
    target.mrlLoginFB = Utils.castView(view, R.id.mrlLoginFB, "field 'mrlLoginFB'", MaterialRippleLayout.class);
    mrlLoginFBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginFB();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlLoginSignUp, "field 'mrlLoginSignUp' and method 'signUp'");
    target.mrlLoginSignUp = Utils.castView(view, R.id.mrlLoginSignUp, "field 'mrlLoginSignUp'", MaterialRippleLayout.class);
    mrlLoginSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlLoginForgotPass, "field 'mrlLoginForgotPass' and method 'forgotPass'");
    target.mrlLoginForgotPass = Utils.castView(view, R.id.mrlLoginForgotPass, "field 'mrlLoginForgotPass'", MaterialRippleLayout.class);
    mrlLoginForgotPassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPass();
      }
    });
    // The progress views are bound last and take no listener.
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end, so this check rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flSplashMain = null;
    target.svLoginVideo = null;
    target.llLoginLayout = null;
    target.etLoginEmail = null;
    target.vLoginUsername = null;
    target.etLoginPassword = null;
    target.vLoginPassword = null;
    target.mrlLoginGetStarted = null;
    target.mrlLoginFB = null;
    target.mrlLoginSignUp = null;
    target.mrlLoginForgotPass = null;
    target.flDimBg = null;
    target.loading = null;

    // Each listener is removed before its stored view is dropped, so the view no longer holds a
    // listener that calls back into the target.
    mrlLoginGetStartedView.setOnClickListener(null);
    mrlLoginGetStartedView = null;
    mrlLoginFBView.setOnClickListener(null);
    mrlLoginFBView = null;
    mrlLoginSignUpView.setOnClickListener(null);
    mrlLoginSignUpView = null;
    mrlLoginForgotPassView.setOnClickListener(null);
    mrlLoginForgotPassView = null;

    this.target = null;
  }
}
