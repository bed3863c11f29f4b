/*
 * Wires the story screen's layout into an ActivityMyStory instance: the constructor looks up each
 * required view in source by id, casts it and stores it in the target's matching field. It also
 * gives five views click listeners that forward to the target's bday, gender, submit, bmiDefition
 * and back methods. Those five views are kept in private fields so unbind can detach their
 * listeners. unbind clears every field the constructor set, then the target reference, and a
 * second call throws.
 */
package com.brinonia.myblood;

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
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.widgets.LockScrollingRecyclerView;
import com.brinonia.myblood.widgets.StickyScrollView;

public class ActivityMyStory_ViewBinding<T extends ActivityMyStory> implements Unbinder {
  /**
   * Activity whose fields are filled in; set to null at the end of unbind, which is how a repeated
   * unbind is detected.
   */
  protected T target;

  /**
   * This and the four View fields below hold the clickable views so unbind can detach their
   * listeners; mrlBack has no field on the target, so backView is the only reference to it.
   */
  private View bdayView;

  private View genderView;

  private View submitView;

  private View bmiMeaningView;

  private View backView;

  /**
   * Each lookup throws if the id is absent from source or the view has the wrong type, with the
   * quoted description in the message. A layout missing any of these ids therefore fails here
   * rather than later with a null field.
   */
  @UiThread
  public ActivityMyStory_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.flMyStoryMain = Utils.findRequiredViewAsType(source, R.id.flMyStoryMain, "field 'flMyStoryMain'", FrameLayout.class);
    target.svMyStory = Utils.findRequiredViewAsType(source, R.id.svMyStory, "field 'svMyStory'", StickyScrollView.class);
    // For views that also take a click, the view is found once and then cast for the field, so the
    // listener and the field refer to the same object.
    view = Utils.findRequiredView(source, R.id.etMyStoryBday, "field 'etMyStoryBday' and method 'bday'");
    target.etMyStoryBday = Utils.castView(view, R.id.etMyStoryBday, "field 'etMyStoryBday'", EditText.class);
    bdayView = view;
    // The debouncing listener ignores further clicks on any debounced view until the main thread
    // has run the re-enable it posts, so a rapid double tap calls bday once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bday();
      }
    });
    target.tvMyStoryAge = Utils.findRequiredViewAsType(source, R.id.tvMyStoryAge, "field 'tvMyStoryAge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.etMyStoryGender, "field 'etMyStoryGender' and method 'gender'");
    target.etMyStoryGender = Utils.castView(view, R.id.etMyStoryGender, "field 'etMyStoryGender'", EditText.class);
    genderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gender();
      }
    });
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
    view = Utils.findRequiredView(source, R.id.mrlMyStorySubmit, "field 'mrlMyStorySubmit' and method 'submit'");
    target.mrlMyStorySubmit = Utils.castView(view, R.id.mrlMyStorySubmit, "field 'mrlMyStorySubmit'", MaterialRippleLayout.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    view = Utils.findRequiredView(source, R.id.mrlMyStoryBMIMeaning, "field 'mrlMyStoryBMIMeaning' and method 'bmiDefition'");
    target.mrlMyStoryBMIMeaning = Utils.castView(view, R.id.mrlMyStoryBMIMeaning, "field 'mrlMyStoryBMIMeaning'", MaterialRippleLayout.class);
    bmiMeaningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bmiDefition();
      }
    });
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
    // mrlBack is looked up only for its click; no target field is assigned, so unbind has nothing
    // of the target's to clear for it.
    view = Utils.findRequiredView(source, R.id.mrlBack, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * A subclass overriding unbind must call this. The target is read into a local first so the null
   * check and the clearing act on the same reference.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // An unbind after a finished one throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the activity's references to its views, so activity code that
    // reaches them after unbind sees null.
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

    // Listeners are removed because each anonymous listener captures target; the view references
    // are then dropped as well.
    bdayView.setOnClickListener(null);
    bdayView = null;
    genderView.setOnClickListener(null);
    genderView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    bmiMeaningView.setOnClickListener(null);
    bmiMeaningView = null;
    backView.setOnClickListener(null);
    backView = null;

    // Cleared last, since this is the state the check at the top of unbind tests.
    this.target = null;
  }
}
