/*
 * Binds the four settings rows to their fields on the fragment, sends each row's click to a
 * matching handler method, and reverses both on unbind. Each row is found once, cast to
 * MaterialRippleLayout, stored on target and kept in a private View field so its listener can be
 * removed later. unbind may run only once after construction; a second call throws.
 */
package com.brinonia.myblood.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.R;

public class FragmentSettings_ViewBinding<T extends FragmentSettings> implements Unbinder {
  protected T target;

  /**
   * These four references outlive the nulling of target's fields in unbind, which lets unbind
   * detach each click listener.
   */
  private View locationView;

  private View disclaimerView;

  private View reminderView;

  private View legalNoticesView;

  @UiThread
  public FragmentSettings_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id fails here with an exception naming both the field and the handler, rather than
    // leaving the row unbound.
    view = Utils.findRequiredView(source, R.id.mrlSettingsLocation, "field 'mrlSettingsLocation' and method 'location'");
    target.mrlSettingsLocation = Utils.castView(view, R.id.mrlSettingsLocation, "field 'mrlSettingsLocation'", MaterialRippleLayout.class);
    locationView = view;
    // Repeat taps that arrive before the debounced listener re-enables are ignored, so a burst of
    // taps starts one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.location();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlSettingsDisclaimer, "field 'mrlSettingsDisclaimer' and method 'disclaimer'");
    target.mrlSettingsDisclaimer = Utils.castView(view, R.id.mrlSettingsDisclaimer, "field 'mrlSettingsDisclaimer'", MaterialRippleLayout.class);
    disclaimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disclaimer();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlSettingsReminder, "field 'mrlSettingsReminder' and method 'reminder'");
    target.mrlSettingsReminder = Utils.castView(view, R.id.mrlSettingsReminder, "field 'mrlSettingsReminder'", MaterialRippleLayout.class);
    reminderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reminder();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlSettingsLegalNotices, "field 'mrlSettingsLegalNotices' and method 'legalNotices'");
    target.mrlSettingsLegalNotices = Utils.castView(view, R.id.mrlSettingsLegalNotices, "field 'mrlSettingsLegalNotices'", MaterialRippleLayout.class);
    legalNoticesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.legalNotices();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mrlSettingsLocation = null;
    target.mrlSettingsDisclaimer = null;
    target.mrlSettingsReminder = null;
    target.mrlSettingsLegalNotices = null;

    // Each listener holds target, so detaching it stops the views from keeping the fragment
    // reachable.
    locationView.setOnClickListener(null);
    locationView = null;
    disclaimerView.setOnClickListener(null);
    disclaimerView = null;
    reminderView.setOnClickListener(null);
    reminderView = null;
    legalNoticesView.setOnClickListener(null);
    legalNoticesView = null;
    this.target = null;
  }
}
