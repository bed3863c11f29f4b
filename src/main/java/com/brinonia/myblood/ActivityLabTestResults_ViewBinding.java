/*
 * Connects an ActivityLabTestResults instance to the views of its inflated layout. The constructor
 * finds each view by resource ID under a root view, casts it to the declared widget type and
 * stores it in a field of the target. It also wires seven clickable views to no-argument methods
 * on the target. Every lookup is required, so a missing ID or a view of the wrong class stops
 * construction with an exception that quotes the description string. unbind undoes this: it nulls
 * the target's view fields, detaches the seven click listeners and clears its own target
 * reference, and it may succeed only once per instance.
 */
package com.brinonia.myblood;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.widgets.ExpandableLayout;
import com.brinonia.myblood.widgets.FloatSeekBar;
import com.brinonia.myblood.widgets.LockScrollingRecyclerView;
import com.brinonia.myblood.widgets.StickyScrollView;

/**
 * The type parameter lets the binding fill the fields of any ActivityLabTestResults, or a subclass
 * of it, while the click handlers still call the activity's methods directly on the typed target.
 */
public class ActivityLabTestResults_ViewBinding<T extends ActivityLabTestResults> implements Unbinder {
  /**
   * Non-null from construction until unbind completes; unbind uses a null value here to detect a
   * second call and throw instead of clearing twice.
   */
  protected T target;

  /**
   * The seven View fields below keep the clickable views, typed only as View, so that unbind can
   * remove the click listeners the constructor installed. Without them the constructor's local
   * view variable would be the only reference and the listeners could not be detached.
   */
  private View historyView;

  private View convertView;

  private View userTabView;

  private View bmiView;

  private View resultsTabView;

  private View recommendTabView;

  /**
   * mrlBack has no matching field on the target, because only its click method is bound, so this
   * is the only reference through which unbind can reach that view.
   */
  private View backView;

  /**
   * Must run on the UI thread, and only after the activity's layout has been inflated, because
   * every lookup searches the hierarchy under source. Lookups run top to bottom, so if one throws,
   * the target fields assigned before it stay set and unbind cannot be reached, since construction
   * never finished.
   */
  @UiThread
  public ActivityLabTestResults_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception when the ID is absent or the view is not of
    // the given class. The quoted string only feeds that exception's message; it names the field
    // that could not be bound.
    target.flLabResultMain = Utils.findRequiredViewAsType(source, R.id.flLabResultMain, "field 'flLabResultMain'", FrameLayout.class);
    target.svLabResults = Utils.findRequiredViewAsType(source, R.id.svLabResults, "field 'svLabResults'", StickyScrollView.class);
    target.flDimBg = Utils.findRequiredViewAsType(source, R.id.flDimBg, "field 'flDimBg'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingIndicatorView.class);
    target.tvPageTitle = Utils.findRequiredViewAsType(source, R.id.tvPageTitle, "field 'tvPageTitle'", TextView.class);
    target.tvLabResultSubTitle = Utils.findRequiredViewAsType(source, R.id.tvLabResultSubTitle, "field 'tvLabResultSubTitle'", TextView.class);
    // Views that carry both a field and a click method are fetched untyped first, because the same
    // object is needed twice: cast for the target's field, and as a plain View for
    // setOnClickListener and for storing in historyView. The description names both the field and
    // the method, so a failure message points at either binding.
    View view = Utils.findRequiredView(source, R.id.mrlLRHistory, "field 'mrlLRHistory' and method 'history'");
    target.mrlLRHistory = Utils.castView(view, R.id.mrlLRHistory, "field 'mrlLRHistory'", MaterialRippleLayout.class);
    historyView = view;
    // The anonymous listener captures the final target parameter, which is why that parameter is
    // declared final. Debouncing listeners ignore a click that arrives while an earlier debounced
    // click is still being handled, so a quick double tap reaches history() once, not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.history();
      }
    });
    // Same pattern as the history view: the typed view goes into mrlSIConv, the raw view is kept
    // in convertView, and a click calls target.convert().
    view = Utils.findRequiredView(source, R.id.mrlSIConv, "field 'mrlSIConv' and method 'convert'");
    target.mrlSIConv = Utils.castView(view, R.id.mrlSIConv, "field 'mrlSIConv'", MaterialRippleLayout.class);
    convertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.convert();
      }
    });
    target.imgToggleUnit = Utils.findRequiredViewAsType(source, R.id.imgToggleUnit, "field 'imgToggleUnit'", ImageView.class);
    // Taps on the profile tab call target.user(); the tab's inner pieces bound next (llLRUserTab,
    // arrow, bottom view, expandable section) are plain fields with no listeners.
    view = Utils.findRequiredView(source, R.id.mrlLabResultsProfileTab, "field 'mrlLabResultsProfileTab' and method 'user'");
    target.mrlLabResultsProfileTab = Utils.castView(view, R.id.mrlLabResultsProfileTab, "field 'mrlLabResultsProfileTab'", MaterialRippleLayout.class);
    userTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.user();
      }
    });
    target.llLRUserTab = Utils.findRequiredViewAsType(source, R.id.llLRUserTab, "field 'llLRUserTab'", LinearLayout.class);
    target.tvLabResultUserTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultUserTag, "field 'tvLabResultUserTag'", TextView.class);
    target.imgLRUserArrow = Utils.findRequiredViewAsType(source, R.id.imgLRUserArrow, "field 'imgLRUserArrow'", ImageView.class);
    target.flUserTabBottomView = Utils.findRequiredViewAsType(source, R.id.flUserTabBottomView, "field 'flUserTabBottomView'", FrameLayout.class);
    target.elLabResultUser = Utils.findRequiredViewAsType(source, R.id.elLabResultUser, "field 'elLabResultUser'", ExpandableLayout.class);
    target.etLRBday = Utils.findRequiredViewAsType(source, R.id.etLRBday, "field 'etLRBday'", EditText.class);
    target.tvLRAge = Utils.findRequiredViewAsType(source, R.id.tvLRAge, "field 'tvLRAge'", TextView.class);
    target.etLRGender = Utils.findRequiredViewAsType(source, R.id.etLRGender, "field 'etLRGender'", EditText.class);
    target.etLRBp1 = Utils.findRequiredViewAsType(source, R.id.etLRBp1, "field 'etLRBp1'", EditText.class);
    target.etLRBp2 = Utils.findRequiredViewAsType(source, R.id.etLRBp2, "field 'etLRBp2'", EditText.class);
    target.etLRHeightInches = Utils.findRequiredViewAsType(source, R.id.etLRHeightInches, "field 'etLRHeightInches'", EditText.class);
    target.etMyStoryHeightCentimeters = Utils.findRequiredViewAsType(source, R.id.etMyStoryHeightCentimeters, "field 'etMyStoryHeightCentimeters'", EditText.class);
    target.etLRWeightPounds = Utils.findRequiredViewAsType(source, R.id.etLRWeightPounds, "field 'etLRWeightPounds'", EditText.class);
    target.etLRWeightKilos = Utils.findRequiredViewAsType(source, R.id.etLRWeightKilos, "field 'etLRWeightKilos'", EditText.class);
    target.tvLRBMIInterpretNumber = Utils.findRequiredViewAsType(source, R.id.tvLRBMIInterpretNumber, "field 'tvLRBMIInterpretNumber'", TextView.class);
    target.tvLRBMIInterpretWord = Utils.findRequiredViewAsType(source, R.id.tvLRBMIInterpretWord, "field 'tvLRBMIInterpretWord'", TextView.class);
    target.llLRBMIResultBG = Utils.findRequiredViewAsType(source, R.id.llLRBMIResultBG, "field 'llLRBMIResultBG'", LinearLayout.class);
    // A click on this view calls target.bmi(); the BMI number, word and background views bound
    // just above have no listeners of their own.
    view = Utils.findRequiredView(source, R.id.mrlLRBMIMeaning, "field 'mrlLRBMIMeaning' and method 'bmi'");
    target.mrlLRBMIMeaning = Utils.castView(view, R.id.mrlLRBMIMeaning, "field 'mrlLRBMIMeaning'", MaterialRippleLayout.class);
    bmiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bmi();
      }
    });
    target.tvLabResultNonFastingTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultNonFastingTag, "field 'tvLabResultNonFastingTag'", TextView.class);
    target.tvLabResultRBSTitleTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultRBSTitleTag, "field 'tvLabResultRBSTitleTag'", TextView.class);
    target.tvLabResultHBA1CTitleTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultHBA1CTitleTag, "field 'tvLabResultHBA1CTitleTag'", TextView.class);
    target.llRBSLayout = Utils.findRequiredViewAsType(source, R.id.llRBSLayout, "field 'llRBSLayout'", LinearLayout.class);
    target.llHBA1CLayout = Utils.findRequiredViewAsType(source, R.id.llHBA1CLayout, "field 'llHBA1CLayout'", LinearLayout.class);
    // The results tab calls target.results(); the cholesterol, HDL, non-HDL, RBS and HbA1c widgets
    // bound after it are fields only and have no listeners.
    view = Utils.findRequiredView(source, R.id.mrlLabResultsResultsTab, "field 'mrlLabResultsResultsTab' and method 'results'");
    target.mrlLabResultsResultsTab = Utils.castView(view, R.id.mrlLabResultsResultsTab, "field 'mrlLabResultsResultsTab'", MaterialRippleLayout.class);
    resultsTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.results();
      }
    });
    target.llLRResultTab = Utils.findRequiredViewAsType(source, R.id.llLRResultTab, "field 'llLRResultTab'", LinearLayout.class);
    target.imgLRResultsArrow = Utils.findRequiredViewAsType(source, R.id.imgLRResultsArrow, "field 'imgLRResultsArrow'", ImageView.class);
    target.tvLabResultResultsTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultResultsTag, "field 'tvLabResultResultsTag'", TextView.class);
    target.flResultTabBottomView = Utils.findRequiredViewAsType(source, R.id.flResultTabBottomView, "field 'flResultTabBottomView'", FrameLayout.class);
    target.imgLRResultArrowDown = Utils.findRequiredViewAsType(source, R.id.imgLRResultArrowDown, "field 'imgLRResultArrowDown'", ImageView.class);
    target.elLabResultResult = Utils.findRequiredViewAsType(source, R.id.elLabResultResult, "field 'elLabResultResult'", ExpandableLayout.class);
    // Each measurement is bound as a pair of seek bars, one named Thumb and one named Data, plus
    // value and tag text views. The class passed here must match the widget in the layout, or the
    // cast check throws.
    target.sbTotalCholThumb = Utils.findRequiredViewAsType(source, R.id.sbTotalCholThumb, "field 'sbTotalCholThumb'", SeekBar.class);
    target.sbTotalCholData = Utils.findRequiredViewAsType(source, R.id.sbTotalCholData, "field 'sbTotalCholData'", SeekBar.class);
    target.tvLabResultTotalValue = Utils.findRequiredViewAsType(source, R.id.tvLabResultTotalValue, "field 'tvLabResultTotalValue'", TextView.class);
    target.tvLabResultTotalTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultTotalTag, "field 'tvLabResultTotalTag'", TextView.class);
    target.tvTotalCHL200Tag = Utils.findRequiredViewAsType(source, R.id.tvTotalCHL200Tag, "field 'tvTotalCHL200Tag'", TextView.class);
    target.tvTotalCHL240PlusTag = Utils.findRequiredViewAsType(source, R.id.tvTotalCHL240PlusTag, "field 'tvTotalCHL240PlusTag'", TextView.class);
    target.sbHDLThumb = Utils.findRequiredViewAsType(source, R.id.sbHDLThumb, "field 'sbHDLThumb'", SeekBar.class);
    target.sbHDLData = Utils.findRequiredViewAsType(source, R.id.sbHDLData, "field 'sbHDLData'", SeekBar.class);
    target.tvLabResultHDLValue = Utils.findRequiredViewAsType(source, R.id.tvLabResultHDLValue, "field 'tvLabResultHDLValue'", TextView.class);
    target.tvLabResultHDLTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultHDLTag, "field 'tvLabResultHDLTag'", TextView.class);
    target.tvHDL40Tag = Utils.findRequiredViewAsType(source, R.id.tvHDL40Tag, "field 'tvHDL40Tag'", TextView.class);
    target.tvHDL60PlusTag = Utils.findRequiredViewAsType(source, R.id.tvHDL60PlusTag, "field 'tvHDL60PlusTag'", TextView.class);
    target.sbNonHDLThumb = Utils.findRequiredViewAsType(source, R.id.sbNonHDLThumb, "field 'sbNonHDLThumb'", SeekBar.class);
    target.sbNonHDLData = Utils.findRequiredViewAsType(source, R.id.sbNonHDLData, "field 'sbNonHDLData'", SeekBar.class);
    target.tvLabResultNonHDLValue = Utils.findRequiredViewAsType(source, R.id.tvLabResultNonHDLValue, "field 'tvLabResultNonHDLValue'", TextView.class);
    target.tvLabResultNonHDLTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultNonHDLTag, "field 'tvLabResultNonHDLTag'", TextView.class);
    target.tvNonHDL130Tag = Utils.findRequiredViewAsType(source, R.id.tvNonHDL130Tag, "field 'tvNonHDL130Tag'", TextView.class);
    target.tvNonHDL160PlusTag = Utils.findRequiredViewAsType(source, R.id.tvNonHDL160PlusTag, "field 'tvNonHDL160PlusTag'", TextView.class);
    // This pair is bound as FloatSeekBar rather than SeekBar, so the layout must declare
    // FloatSeekBar, or a subclass of it, at these IDs. Otherwise castView throws during
    // construction.
    target.sbTotalHDLThumb = Utils.findRequiredViewAsType(source, R.id.sbTotalHDLThumb, "field 'sbTotalHDLThumb'", FloatSeekBar.class);
    target.sbTotalHDLData = Utils.findRequiredViewAsType(source, R.id.sbTotalHDLData, "field 'sbTotalHDLData'", FloatSeekBar.class);
    target.tvLabResultTotalHDLValue = Utils.findRequiredViewAsType(source, R.id.tvLabResultTotalHDLValue, "field 'tvLabResultTotalHDLValue'", TextView.class);
    target.tvLabResultTotalHDLTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultTotalHDLTag, "field 'tvLabResultTotalHDLTag'", TextView.class);
    target.tvTotalHDL3Point5Tag = Utils.findRequiredViewAsType(source, R.id.tvTotalHDL3Point5Tag, "field 'tvTotalHDL3Point5Tag'", TextView.class);
    target.tvTotalHDL5PlusTag = Utils.findRequiredViewAsType(source, R.id.tvTotalHDL5PlusTag, "field 'tvTotalHDL5PlusTag'", TextView.class);
    target.sbRBSThumb = Utils.findRequiredViewAsType(source, R.id.sbRBSThumb, "field 'sbRBSThumb'", SeekBar.class);
    target.sbRBSData = Utils.findRequiredViewAsType(source, R.id.sbRBSData, "field 'sbRBSData'", SeekBar.class);
    target.tvLabResultRBSValue = Utils.findRequiredViewAsType(source, R.id.tvLabResultRBSValue, "field 'tvLabResultRBSValue'", TextView.class);
    target.tvLabResultRBSTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultRBSTag, "field 'tvLabResultRBSTag'", TextView.class);
    target.tvRBS140Tag = Utils.findRequiredViewAsType(source, R.id.tvRBS140Tag, "field 'tvRBS140Tag'", TextView.class);
    target.tvRBS200PlusTag = Utils.findRequiredViewAsType(source, R.id.tvRBS200PlusTag, "field 'tvRBS200PlusTag'", TextView.class);
    // Here the Data bar is bound before the Thumb bar, unlike the other pairs. Each lookup is
    // independent of the others, so this order has no effect on the result.
    target.sbHBA1CData = Utils.findRequiredViewAsType(source, R.id.sbHBA1CData, "field 'sbHBA1CData'", FloatSeekBar.class);
    target.sbHBA1CThumb = Utils.findRequiredViewAsType(source, R.id.sbHBA1CThumb, "field 'sbHBA1CThumb'", FloatSeekBar.class);
    target.tvHBA1C5Point7Tag = Utils.findRequiredViewAsType(source, R.id.tvHBA1C5Point7Tag, "field 'tvHBA1C5Point7Tag'", TextView.class);
    target.tvHBA1C6Point5PlusTag = Utils.findRequiredViewAsType(source, R.id.tvHBA1C6Point5PlusTag, "field 'tvHBA1C6Point5PlusTag'", TextView.class);
    target.tvLabResultHBA1CTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultHBA1CTag, "field 'tvLabResultHBA1CTag'", TextView.class);
    target.tvLabResultHBA1CValue = Utils.findRequiredViewAsType(source, R.id.tvLabResultHBA1CValue, "field 'tvLabResultHBA1CValue'", TextView.class);
    target.tvLabResultCVDPercentUserName = Utils.findRequiredViewAsType(source, R.id.tvLabResultCVDPercentUserName, "field 'tvLabResultCVDPercentUserName'", TextView.class);
    target.tvLRCVDPercentage = Utils.findRequiredViewAsType(source, R.id.tvLRCVDPercentage, "field 'tvLRCVDPercentage'", TextView.class);
    target.tvLRLabNameTag = Utils.findRequiredViewAsType(source, R.id.tvLRLabNameTag, "field 'tvLRLabNameTag'", TextView.class);
    // Taps on the recommendation tab call target.recommend(); the recycler view and the two text
    // views bound after it are fields only.
    view = Utils.findRequiredView(source, R.id.mrlLabResultsRecommendTab, "field 'mrlLabResultsRecommendTab' and method 'recommend'");
    target.mrlLabResultsRecommendTab = Utils.castView(view, R.id.mrlLabResultsRecommendTab, "field 'mrlLabResultsRecommendTab'", MaterialRippleLayout.class);
    recommendTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recommend();
      }
    });
    target.llLRRecommendTab = Utils.findRequiredViewAsType(source, R.id.llLRRecommendTab, "field 'llLRRecommendTab'", LinearLayout.class);
    target.imgLRRecommendArrow = Utils.findRequiredViewAsType(source, R.id.imgLRRecommendArrow, "field 'imgLRRecommendArrow'", ImageView.class);
    target.tvLabResultRecommendTag = Utils.findRequiredViewAsType(source, R.id.tvLabResultRecommendTag, "field 'tvLabResultRecommendTag'", TextView.class);
    target.imgLRRecommendArrowDown = Utils.findRequiredViewAsType(source, R.id.imgLRRecommendArrowDown, "field 'imgLRRecommendArrowDown'", ImageView.class);
    target.elLabResultRecommendation = Utils.findRequiredViewAsType(source, R.id.elLabResultRecommendation, "field 'elLabResultRecommendation'", ExpandableLayout.class);
    target.rvLRRecommendations = Utils.findRequiredViewAsType(source, R.id.rvLRRecommendations, "field 'rvLRRecommendations'", LockScrollingRecyclerView.class);
    target.tvLRRecommendationScientist = Utils.findRequiredViewAsType(source, R.id.tvLRRecommendationScientist, "field 'tvLRRecommendationScientist'", TextView.class);
    target.tvLRRecommendationPathologist = Utils.findRequiredViewAsType(source, R.id.tvLRRecommendationPathologist, "field 'tvLRRecommendationPathologist'", TextView.class);
    // The description names only the method, because the target has no field for mrlBack. No
    // castView step follows, since the listener works on a plain View.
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
   * CallSuper requires any subclass that overrides unbind to call this version too, so the
   * target's fields and the listeners are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local so the body can work on it before this.target is cleared at
    // the end.
    T target = this.target;
    // A second call finds target already null, because the last step of a completed unbind sets
    // it, and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After these assignments every view field on the target reads null. Any target code that
    // touches these views after unbind, such as a delayed callback, must check for null first.
    target.flLabResultMain = null;
    target.svLabResults = null;
    target.flDimBg = null;
    target.loading = null;
    target.tvPageTitle = null;
    target.tvLabResultSubTitle = null;
    target.mrlLRHistory = null;
    target.mrlSIConv = null;
    target.imgToggleUnit = null;
    target.mrlLabResultsProfileTab = null;
    target.llLRUserTab = null;
    target.tvLabResultUserTag = null;
    target.imgLRUserArrow = null;
    target.flUserTabBottomView = null;
    target.elLabResultUser = null;
    target.etLRBday = null;
    target.tvLRAge = null;
    target.etLRGender = null;
    target.etLRBp1 = null;
    target.etLRBp2 = null;
    target.etLRHeightInches = null;
    target.etMyStoryHeightCentimeters = null;
    target.etLRWeightPounds = null;
    target.etLRWeightKilos = null;
    target.tvLRBMIInterpretNumber = null;
    target.tvLRBMIInterpretWord = null;
    target.llLRBMIResultBG = null;
    target.mrlLRBMIMeaning = null;
    target.tvLabResultNonFastingTag = null;
    target.tvLabResultRBSTitleTag = null;
    target.tvLabResultHBA1CTitleTag = null;
    target.llRBSLayout = null;
    target.llHBA1CLayout = null;
    target.mrlLabResultsResultsTab = null;
    target.llLRResultTab = null;
    target.imgLRResultsArrow = null;
    target.tvLabResultResultsTag = null;
    target.flResultTabBottomView = null;
    target.imgLRResultArrowDown = null;
    target.elLabResultResult = null;
    target.sbTotalCholThumb = null;
    target.sbTotalCholData = null;
    target.tvLabResultTotalValue = null;
    target.tvLabResultTotalTag = null;
    target.tvTotalCHL200Tag = null;
    target.tvTotalCHL240PlusTag = null;
    target.sbHDLThumb = null;
    target.sbHDLData = null;
    target.tvLabResultHDLValue = null;
    target.tvLabResultHDLTag = null;
    target.tvHDL40Tag = null;
    target.tvHDL60PlusTag = null;
    target.sbNonHDLThumb = null;
    target.sbNonHDLData = null;
    target.tvLabResultNonHDLValue = null;
    target.tvLabResultNonHDLTag = null;
    target.tvNonHDL130Tag = null;
    target.tvNonHDL160PlusTag = null;
    target.sbTotalHDLThumb = null;
    target.sbTotalHDLData = null;
    target.tvLabResultTotalHDLValue = null;
    target.tvLabResultTotalHDLTag = null;
    target.tvTotalHDL3Point5Tag = null;
    target.tvTotalHDL5PlusTag = null;
    target.sbRBSThumb = null;
    target.sbRBSData = null;
    target.tvLabResultRBSValue = null;
    target.tvLabResultRBSTag = null;
    target.tvRBS140Tag = null;
    target.tvRBS200PlusTag = null;
    target.sbHBA1CData = null;
    target.sbHBA1CThumb = null;
    target.tvHBA1C5Point7Tag = null;
    target.tvHBA1C6Point5PlusTag = null;
    target.tvLabResultHBA1CTag = null;
    target.tvLabResultHBA1CValue = null;
    target.tvLabResultCVDPercentUserName = null;
    target.tvLRCVDPercentage = null;
    target.tvLRLabNameTag = null;
    target.mrlLabResultsRecommendTab = null;
    target.llLRRecommendTab = null;
    target.imgLRRecommendArrow = null;
    target.tvLabResultRecommendTag = null;
    target.imgLRRecommendArrowDown = null;
    target.elLabResultRecommendation = null;
    target.rvLRRecommendations = null;
    target.tvLRRecommendationScientist = null;
    target.tvLRRecommendationPathologist = null;

    // Removing each listener breaks the link from the view back to the target that the anonymous
    // classes hold. A click arriving after this point reaches no target method. Each field is then
    // nulled so the binding itself no longer holds the view.
    historyView.setOnClickListener(null);
    historyView = null;
    convertView.setOnClickListener(null);
    convertView = null;
    userTabView.setOnClickListener(null);
    userTabView = null;
    bmiView.setOnClickListener(null);
    bmiView = null;
    resultsTabView.setOnClickListener(null);
    resultsTabView = null;
    recommendTabView.setOnClickListener(null);
    recommendTabView = null;
    backView.setOnClickListener(null);
    backView = null;

    // Done last, so that a failure in any step above leaves target set. A completed call is what
    // arms the check that rejects a second unbind.
    this.target = null;
  }
}
