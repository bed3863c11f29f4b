/*
 * Attaches debounced click listeners that call DialogLogin's signUp and close. It holds the two
 * clicked views so unbind can detach them, and it sets no fields on the dialog.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Routes DialogLogin's sign-up and close clicks. The close view is found by the numeric id of
 * DialogLogin's annotation, which res/values/public.xml gives to mrlDialogClose.
 */
public class DialogLogin_ViewBinding<T extends DialogLogin> implements Unbinder {
  protected T target;

  private View mrlSignUpView;

  /**
   * The view that calls close(), kept only so unbind can detach its listener.
   */
  private View view2131624391;

  @UiThread
  public DialogLogin_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.mrlSignUp, "method 'signUp'");
    mrlSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp();
      }
    });
    // Looked up by a raw id rather than an R constant. The lookup throws if the layout lacks that
    // id.
    view = Utils.findRequiredView(source, 2131624391, "method 'close'");
    view2131624391 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    mrlSignUpView.setOnClickListener(null);
    mrlSignUpView = null;
    view2131624391.setOnClickListener(null);
    view2131624391 = null;

    this.target = null;
  }
}
