/*
 * Connects the views of an inflated FragmentMyStory layout to the fragment's fields, and attaches
 * click handlers to four of those views that call the fragment's bday, gender, submit and
 * bmiDefition methods. The constructor looks up every view by id in the source view. Each lookup
 * throws if the view is missing or has the wrong type, and the quoted description string goes into
 * that error message. Each clickable view is also kept in a private field of this class so that
 * unbind can detach its listener. unbind clears the fragment's fields, then the four listeners,
 * then target, so calling it a second time throws IllegalStateException.
 */
package com.brinonia.myblood.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.R;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.widgets.LockScrollingRecyclerView;
import com.brinonia.myblood.widgets.StickyScrollView;

public class FragmentMyStory_ViewBinding<T extends FragmentMyStory> implements Unbinder {
  /**
   * Holds the fragment whose fields are filled in. It becomes null at the end of unbind, and
   * unbind uses that null to detect a repeated call.
   */
  protected T target;

  /**
   * Same object as target.etMyStoryBday, kept here because unbind nulls the fragment's fields
   * before it removes the listeners and still needs this reference.
   */
  private View etMyStoryBdayView;

  private View etMyStoryGenderView;

  private View mrlMyStorySubmitView;

  private View mrlMyStoryBMIMeaningView;

  /**
   * Must run on the main thread, and source must contain every id looked up below, or the
   * constructor throws partway through with some fields already set.
   */
  @UiThread
  public FragmentMyStory_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch variable reused for each view that needs both a field and a click listener.
    View view;
    target.tvMyStoryDirectionTag = Utils.findRequiredViewAsType(source, R.id.tvMyStoryDirectionTag, "field 'tvMyStoryDirectionTag'", TextView.class);
    target.tvMyStoryBdayTag = Utils.findRequiredViewAsType(source, R.id.tvMyStoryBdayTag, "field 'tvMyStoryBdayTag'", TextView.class);
    target.tvMyStoryAgeTag = Utils.findRequiredViewAsType(source, R.id.tvMyStoryAgeTag, "field 'tvMyStoryAgeTag'", TextView.class);
    target.tvMyStoryGenderTag = Utils.findRequiredViewAsType(source, R.id.tvMyStoryGenderTag, "field 'tvMyStoryGenderTag'", TextView.class);
    target.tvMyStoryBloodPressureTag = Utils.findRequiredViewAsType(source, R.id.tvMyStoryBloodPressureTag, "field 'tvMyStoryBloodPressureTag'", TextView.class);
    target.tvMyStorySlashTag = Utils.findRequiredViewAsType(source, R.id.tvMyStorySlashTag, "field 'tvMyStorySlashTag'", TextView.class);
    target.tvMyStoryHeightTag = Utils.findRequiredViewAsType(source, R.id.tvMyStoryHeightTag, "field 'tvMyStoryHeightTag'", TextView.class);
    target.tvHeightInBottomTag = Utils.findRequiredViewAsType(source, R.id.tvHeightInBottomTag, "field 'tvHeightInBottomTag'", TextView.class);
    target.tvHeightCmBottomTag = Utils.findRequiredViewAsType(source, R.id.tvHeightCmBottomTag, "field 'tvHeightCmBottomTag'", TextView.class);
    target.tvMyStoryWeightTag = Utils.findRequiredViewAsType(source, R.id.tvMyStoryWeightTag, "field 'tvMyStoryWeightTag'", TextView.class);
    target.tvHeightPoundsBottomTag = Utils.findRequiredViewAsType(source, R.id.tvHeightPoundsBottomTag, "field 'tvHeightPoundsBottomTag'", TextView.class);
    target.tvHeightKilosBottomTag = Utils.findRequiredViewAsType(source, R.id.tvHeightKilosBottomTag, "field 'tvHeightKilosBottomTag'", TextView.class);
    target.tvMyStoryBMIStatusTag = Utils.findRequiredViewAsType(source, R.id.tvMyStoryBMIStatusTag, "field 'tvMyStoryBMIStatusTag'", TextView.class);
    target.tvMyStoryOrTag1 = Utils.findRequiredViewAsType(source, R.id.tvMyStoryOrTag1, "field 'tvMyStoryOrTag1'", TextView.class);
    target.tvMyStoryOrTag2 = Utils.findRequiredViewAsType(source, R.id.tvMyStoryOrTag2, "field 'tvMyStoryOrTag2'", TextView.class);
    target.flMyStoryMain = Utils.findRequiredViewAsType(source, R.id.flMyStoryMain, "field 'flMyStoryMain'", FrameLayout.class);
    target.svMyStory = Utils.findRequiredViewAsType(source, R.id.svMyStory, "field 'svMyStory'", StickyScrollView.class);
    // Lookup and cast are done as separate steps so that the same View can fill the field, be
    // saved for unbind and receive a listener. The description names both the field and the
    // method, so an error message points at both.
    view = Utils.findRequiredView(source, R.id.etMyStoryBday, "field 'etMyStoryBday' and method 'bday'");
    target.etMyStoryBday = Utils.castView(view, R.id.etMyStoryBday, "field 'etMyStoryBday'", EditText.class);
    etMyStoryBdayView = view;
    // ButterKnife's debouncing listener ignores further clicks until a posted runnable re-enables
    // clicks, so a quick double tap calls bday only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bday();
      }
    });
    target.tvMyStoryAge = Utils.findRequiredViewAsType(source, R.id.tvMyStoryAge, "field 'tvMyStoryAge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.etMyStoryGender, "field 'etMyStoryGender' and method 'gender'");
    target.etMyStoryGender = Utils.castView(view, R.id.etMyStoryGender, "field 'etMyStoryGender'", EditText.class);
    etMyStoryGenderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gender();
      }
    });
    // The two blood pressure fields and the four height and weight fields, for both unit systems,
    // are plain lookups with no listeners.
    target.etMyStoryBp1 = Utils.findRequiredViewAsType(source, R.id.etMyStoryBp1, "field 'etMyStoryBp1'", EditText.class);
    target.etMyStoryBp2 = Utils.findRequiredViewAsType(source, R.id.etMyStoryBp2, "field 'etMyStoryBp2'", EditText.class);
    target.etMyStoryHeightInches = Utils.findRequiredViewAsType(source, R.id.etMyStoryHeightInches, "field 'etMyStoryHeightInches'", EditText.class);
    target.etMyStoryHeightCentimeters = Utils.findRequiredViewAsType(source, R.id.etMyStoryHeightCentimeters, "field 'etMyStoryHeightCentimeters'", EditText.class);
    target.etMyStoryWeightPounds = Utils.findRequiredViewAsType(source, R.id.etMyStoryWeightPounds, "field 'etMyStoryWeightPounds'", EditText.class);
    target.etMyStoryWeightKilos = Utils.findRequiredViewAsType(source, R.id.etMyStoryWeightKilos, "field 'etMyStoryWeightKilos'", EditText.class);
    target.llMyStoryBMIResultBG = Utils.findRequiredViewAsType(source, R.id.llMyStoryBMIResultBG, "field 'llMyStoryBMIResultBG'", LinearLayout.class);
    target.tvMyStoryBMIInterpretNumber = Utils.findRequiredViewAsType(source, R.id.tvMyStoryBMIInterpretNumber, "field 'tvMyStoryBMIInterpretNumber'", TextView.class);
    target.tvMyStoryBMIInterpretWord = Utils.findRequiredViewAsType(source, R.id.tvMyStoryBMIInterpretWord, "field 'tvMyStoryBMIInterpretWord'", TextView.class);
    target.rvMyStoryQuestions = Utils.findRequiredViewAsType(source, R.id.rvMyStoryQuestions, "field 'rvMyStoryQuestions'", LockScrollingRecyclerView.class);
    // The submit control is a ripple layout rather than a button. It follows the same field, saved
    // view and listener pattern as the birthday field.
    view = Utils.findRequiredView(source, R.id.mrlMyStorySubmit, "field 'mrlMyStorySubmit' and method 'submit'");
    target.mrlMyStorySubmit = Utils.castView(view, R.id.mrlMyStorySubmit, "field 'mrlMyStorySubmit'", MaterialRippleLayout.class);
    mrlMyStorySubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    // The method name bmiDefition is used as spelled, and it must match the method on the
    // fragment.
    view = Utils.findRequiredView(source, R.id.mrlMyStoryBMIMeaning, "field 'mrlMyStoryBMIMeaning' and method 'bmiDefition'");
    target.mrlMyStoryBMIMeaning = Utils.castView(view, R.id.mrlMyStoryBMIMeaning, "field 'mrlMyStoryBMIMeaning'", MaterialRippleLayout.class);
    mrlMyStoryBMIMeaningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bmiDefition();
      }
    });
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Stops a second unbind, since the saved views below would already be null and calling
    // setOnClickListener on them would fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these fields lets the old view tree be collected after the fragment's view is gone.
    // It does not depend on the listeners, which are handled next.
    target.tvMyStoryDirectionTag = null;
    target.tvMyStoryBdayTag = null;
    target.tvMyStoryAgeTag = null;
    target.tvMyStoryGenderTag = null;
    target.tvMyStoryBloodPressureTag = null;
    target.tvMyStorySlashTag = null;
    target.tvMyStoryHeightTag = null;
    target.tvHeightInBottomTag = null;
    target.tvHeightCmBottomTag = null;
    target.tvMyStoryWeightTag = null;
    target.tvHeightPoundsBottomTag = null;
    target.tvHeightKilosBottomTag = null;
    target.tvMyStoryBMIStatusTag = null;
    target.tvMyStoryOrTag1 = null;
    target.tvMyStoryOrTag2 = null;
    target.flMyStoryMain = null;
    target.svMyStory = null;
    target.etMyStoryBday = null;
    target.tvMyStoryAge = null;
    target.etMyStoryGender = null;
    target.etMyStoryBp1 = null;
    target.etMyStoryBp2 = null;
    target.etMyStoryHeightInches = null;
    target.etMyStoryHeightCentimeters = null;
    target.etMyStoryWeightPounds = null;
    target.etMyStoryWeightKilos = null;
    target.llMyStoryBMIResultBG = null;
    target.tvMyStoryBMIInterpretNumber = null;
    target.tvMyStoryBMIInterpretWord = null;
    target.rvMyStoryQuestions = null;
    target.mrlMyStorySubmit = null;
    target.mrlMyStoryBMIMeaning = null;
    target.flDimBg = null;
    target.loading = null;

    // Removing each listener drops the anonymous class that captures target, so the view no longer
    // keeps the fragment alive. The saved field is then cleared.
    etMyStoryBdayView.setOnClickListener(null);
    etMyStoryBdayView = null;
    etMyStoryGenderView.setOnClickListener(null);
    etMyStoryGenderView = null;
    mrlMyStorySubmitView.setOnClickListener(null);
    mrlMyStorySubmitView = null;
    mrlMyStoryBMIMeaningView.setOnClickListener(null);
    mrlMyStoryBMIMeaningView = null;

    // Cleared last, so that the check at the top of this method holds for any later call.
    this.target = null;
  }
}
