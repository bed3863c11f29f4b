/*
 * Binds the sign-up/update screen's views onto an ActivitySignUpAndUpdate instance, wires four
 * click handlers, and undoes both on request. The constructor looks up each view in the source
 * view by resource id, casts it to the field's type and stores it on the target. Four views
 * (birthday field, gender field, save ripple, Facebook ripple) also get debouncing click listeners
 * that call the target's bday, gender, save and loginFB. Those four views are kept in private
 * fields. unbind is meant for one call after construction: it nulls every target field, detaches
 * the four listeners and clears target, and a second call throws.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lamudi.phonefield.PhoneEditText;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;

/**
 * T lets the same binder serve subclasses of the activity; target is the only link back, and its
 * becoming null marks the binding as cleared.
 */
public class ActivitySignUpAndUpdate_ViewBinding<T extends ActivitySignUpAndUpdate> implements Unbinder {
  protected T target;

  /**
   * Views that received click listeners are held here so unbind can still reach them after the
   * matching target fields have been nulled.
   */
  private View view2131624320;

  private View view2131624322;

  private View view2131624335;

  private View view2131624275;

  @UiThread
  public ActivitySignUpAndUpdate_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch variable for views that need both a field and a listener: each is found untyped
    // first so the listener can be set, then cast for the field.
    View view;
    target.tvPageTitle = Utils.findRequiredViewAsType(source, R.id.tvPageTitle, "field 'tvPageTitle'", TextView.class);
    target.svSignUp = Utils.findRequiredViewAsType(source, R.id.svSignUp, "field 'svSignUp'", ScrollView.class);
    target.etSignUpFname = Utils.findRequiredViewAsType(source, R.id.etSignUpFname, "field 'etSignUpFname'", EditText.class);
    target.vSignUpFname = Utils.findRequiredView(source, R.id.vSignUpFname, "field 'vSignUpFname'");
    target.etSignUpLname = Utils.findRequiredViewAsType(source, R.id.etSignUpLname, "field 'etSignUpLname'", EditText.class);
    target.vSignUpLname = Utils.findRequiredView(source, R.id.vSignUpLname, "field 'vSignUpLname'");
    // The description names both the field and the method, so a failure message points at both
    // uses of this id.
    view = Utils.findRequiredView(source, R.id.etSignUpBday, "field 'etSignUpBday' and method 'bday'");
    target.etSignUpBday = Utils.castView(view, R.id.etSignUpBday, "field 'etSignUpBday'", EditText.class);
    view2131624320 = view;
    // The debouncing listener drops further clicks until the main thread re-enables it, so a quick
    // double tap calls bday once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bday();
      }
    });
    target.vSignUpBday = Utils.findRequiredView(source, R.id.vSignUpBday, "field 'vSignUpBday'");
    view = Utils.findRequiredView(source, R.id.etSignUpGender, "field 'etSignUpGender' and method 'gender'");
    target.etSignUpGender = Utils.castView(view, R.id.etSignUpGender, "field 'etSignUpGender'", EditText.class);
    view2131624322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gender();
      }
    });
    target.vSignUpGender = Utils.findRequiredView(source, R.id.vSignUpGender, "field 'vSignUpGender'");
    target.pEtMobile = Utils.findRequiredViewAsType(source, R.id.pEtMobile, "field 'pEtMobile'", PhoneEditText.class);
    target.vSignUpMobileNumber = Utils.findRequiredView(source, R.id.vSignUpMobileNumber, "field 'vSignUpMobileNumber'");
    target.llSUAUEmail = Utils.findRequiredViewAsType(source, R.id.llSUAUEmail, "field 'llSUAUEmail'", LinearLayout.class);
    target.etSignUpEmail = Utils.findRequiredViewAsType(source, R.id.etSignUpEmail, "field 'etSignUpEmail'", EditText.class);
    target.vSignUpEmail = Utils.findRequiredView(source, R.id.vSignUpEmail, "field 'vSignUpEmail'");
    target.llSUAUPassword = Utils.findRequiredViewAsType(source, R.id.llSUAUPassword, "field 'llSUAUPassword'", LinearLayout.class);
    target.etSignUpPassword = Utils.findRequiredViewAsType(source, R.id.etSignUpPassword, "field 'etSignUpPassword'", EditText.class);
    target.vSignUpPassword = Utils.findRequiredView(source, R.id.vSignUpPassword, "field 'vSignUpPassword'");
    target.llSUAUConfirmPassword = Utils.findRequiredViewAsType(source, R.id.llSUAUConfirmPassword, "field 'llSUAUConfirmPassword'", LinearLayout.class);
    target.etSignUpConfirmPassword = Utils.findRequiredViewAsType(source, R.id.etSignUpConfirmPassword, "field 'etSignUpConfirmPassword'", EditText.class);
    target.vSignUpConfirmPassword = Utils.findRequiredView(source, R.id.vSignUpConfirmPassword, "field 'vSignUpConfirmPassword'");
    target.llSUAUOrTag = Utils.findRequiredViewAsType(source, R.id.llSUAUOrTag, "field 'llSUAUOrTag'", LinearLayout.class);
    target.tvSignUpSave = Utils.findRequiredViewAsType(source, R.id.tvSignUpSave, "field 'tvSignUpSave'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mrlSignUpSave, "field 'mrlSignUpSave' and method 'save'");
    target.mrlSignUpSave = Utils.castView(view, R.id.mrlSignUpSave, "field 'mrlSignUpSave'", MaterialRippleLayout.class);
    view2131624335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    // Wired the same way as save; both click targets are ripple layouts, so taps register on the
    // ripple wrapper rather than on an inner text view such as tvSignUpSave.
    view = Utils.findRequiredView(source, R.id.mrlLoginFB, "field 'mrlLoginFB' and method 'loginFB'");
    target.mrlLoginFB = Utils.castView(view, R.id.mrlLoginFB, "field 'mrlLoginFB'", MaterialRippleLayout.class);
    view2131624275 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginFB();
      }
    });
    // A layout lacking flDimBg or loading fails the whole bind, the same as any other field here.
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the null check and the nulling below act on one reference.
    T target = this.target;
    // Guards against a second unbind: after the first call target is null, so another call throws
    // instead of touching views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvPageTitle = null;
    target.svSignUp = null;
    target.etSignUpFname = null;
    target.vSignUpFname = null;
    target.etSignUpLname = null;
    target.vSignUpLname = null;
    target.etSignUpBday = null;
    target.vSignUpBday = null;
    target.etSignUpGender = null;
    target.vSignUpGender = null;
    target.pEtMobile = null;
    target.vSignUpMobileNumber = null;
    target.llSUAUEmail = null;
    target.etSignUpEmail = null;
    target.vSignUpEmail = null;
    target.llSUAUPassword = null;
    target.etSignUpPassword = null;
    target.vSignUpPassword = null;
    target.llSUAUConfirmPassword = null;
    target.etSignUpConfirmPassword = null;
    target.vSignUpConfirmPassword = null;
    target.llSUAUOrTag = null;
    target.tvSignUpSave = null;
    target.mrlSignUpSave = null;
    target.mrlLoginFB = null;
    target.flDimBg = null;
    target.loading = null;

    // Removing the listeners matters because each anonymous listener holds the target, and the
    // views would otherwise keep the activity reachable.
    view2131624320.setOnClickListener(null);
    view2131624320 = null;
    view2131624322.setOnClickListener(null);
    view2131624322 = null;
    view2131624335.setOnClickListener(null);
    view2131624335 = null;
    view2131624275.setOnClickListener(null);
    view2131624275 = null;

    // Nulling target last is what makes any later unbind fail the guard above.
    this.target = null;
  }
}
