/*
 * Edits and saves the current Parse user's health profile (birthday, gender, blood pressure,
 * height, weight) and a list of questions and answers, and shows a BMI band that updates as the
 * user types. onActivityCreated sets fonts and builds the adapter over shared lists. init then
 * wires the listeners, fills the fields from the user through loadUserData, and fetches the user's
 * answers, falling back to the question list when there are none. Height and weight each have two
 * linked unit fields, kept in step by text watchers that act only while their own field has focus.
 * submitResult validates the fields, saves the user in the background, and then runs UserAnswers
 * to save each answer and reload the list.
 */
package com.brinonia.myblood.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.flurry.android.FlurryAgent;
import com.brinonia.myblood.DialogSimpleMessages;
import com.brinonia.myblood.R;
import com.brinonia.myblood.adapters.QuestionsAndAnswersAdapter;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.Answers;
import com.brinonia.myblood.models.QandAContainer;
import com.brinonia.myblood.models.Questions;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.tooltip.Tooltip;
import com.brinonia.myblood.tooltip.TooltipAnimation;
import com.brinonia.myblood.utils.DateUtils;
import com.brinonia.myblood.utils.Utils;
import com.brinonia.myblood.widgets.LockScrollingRecyclerView;
import com.brinonia.myblood.widgets.StickyScrollView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FragmentMyStory extends Fragment {

  /**
   * Object ids compared case-insensitively with the QUESTION_ID entry of each answer map. The
   * smoker answer decides user.setIsSmoker, and both answers go into the analytics event after a
   * successful save.
   */
  private static final String QUESTION_SMOKER_ID = "wmDNfS7YsL";
  private static final String QUESTION_HEART_ID = "KzvktyMcqB";

  /**
   * Shown together with flDimBg by startProgressLoading and hidden by stopProgressLoading; both
   * methods skip these two views when either is null.
   */
  @BindView(R.id.loading) LoadingIndicatorView loading;
  @BindView(R.id.svMyStory) StickyScrollView svMyStory;

  @BindView(R.id.tvHeightInBottomTag) TextView tvHeightInBottomTag;
  @BindView(R.id.tvHeightCmBottomTag) TextView tvHeightCmBottomTag;
  @BindView(R.id.tvHeightPoundsBottomTag) TextView tvHeightPoundsBottomTag;
  @BindView(R.id.tvHeightKilosBottomTag) TextView tvHeightKilosBottomTag;

  @BindView(R.id.tvMyStoryOrTag1) TextView tvMyStoryOrTag1;
  @BindView(R.id.tvMyStoryOrTag2) TextView tvMyStoryOrTag2;
  @BindView(R.id.tvMyStoryBMIStatusTag) TextView tvMyStoryBMIStatusTag;
  @BindView(R.id.tvMyStoryBMIInterpretNumber) TextView tvMyStoryBMIInterpretNumber;
  @BindView(R.id.tvMyStoryBMIInterpretWord) TextView tvMyStoryBMIInterpretWord;
  @BindView(R.id.tvMyStoryDirectionTag) TextView tvMyStoryDirectionTag;
  @BindView(R.id.tvMyStoryBdayTag) TextView tvMyStoryBdayTag;
  @BindView(R.id.tvMyStoryAgeTag) TextView tvMyStoryAgeTag;
  @BindView(R.id.tvMyStoryAge) TextView tvMyStoryAge;
  @BindView(R.id.tvMyStorySlashTag) TextView tvMyStorySlashTag;
  @BindView(R.id.tvMyStoryHeightTag) TextView tvMyStoryHeightTag;
  @BindView(R.id.tvMyStoryGenderTag) TextView tvMyStoryGenderTag;
  @BindView(R.id.tvMyStoryBloodPressureTag) TextView tvMyStoryBloodPressureTag;
  @BindView(R.id.tvMyStoryWeightTag) TextView tvMyStoryWeightTag;

  /**
   * Birthday and gender are made non-focusable in init, so they change only through the popup menu
   * and the date dialog opened by their click handlers.
   */
  @BindView(R.id.etMyStoryGender) EditText etMyStoryGender;
  @BindView(R.id.etMyStoryBday) EditText etMyStoryBday;
  @BindView(R.id.etMyStoryBp1) EditText etMyStoryBp1;
  @BindView(R.id.etMyStoryBp2) EditText etMyStoryBp2;
  /**
   * Each pair holds one quantity in two units. Only the inches and pounds text feeds the BMI, and
   * only pounds is saved, while submitResult still range-checks the kilos text.
   */
  @BindView(R.id.etMyStoryHeightInches) EditText etMyStoryHeightInches;
  @BindView(R.id.etMyStoryHeightCentimeters) EditText etMyStoryHeightCentimeters;
  @BindView(R.id.etMyStoryWeightPounds) EditText etMyStoryWeightPounds;
  @BindView(R.id.etMyStoryWeightKilos) EditText etMyStoryWeightKilos;

  /**
   * Its background color shows the BMI band chosen in changeViewsBMIResult, and turns light gray
   * when there is no result.
   */
  @BindView(R.id.llMyStoryBMIResultBG) LinearLayout llMyStoryBMIResultBG;

  @BindView(R.id.mrlMyStoryBMIMeaning) MaterialRippleLayout mrlMyStoryBMIMeaning;
  @BindView(R.id.mrlMyStorySubmit) MaterialRippleLayout mrlMyStorySubmit;
  /**
   * Touching this list makes svMyStory stop intercepting touch events, so drags inside the list
   * scroll the list rather than the outer sticky scroll view.
   */
  @BindView(R.id.rvMyStoryQuestions) LockScrollingRecyclerView rvMyStoryQuestions;
  @BindView(R.id.flDimBg) FrameLayout flDimBg;
  @BindView(R.id.flMyStoryMain) FrameLayout flMyStoryMain;

  //  For update dialog
  private static final int REQUEST_CODE_UPDATE_DATA = 0;
  /**
   * Set only by newInstance; handed to the adapter in initRecyclerView and used as the target
   * fragment of every DialogSimpleMessages call, so it is the instance from the latest newInstance
   * call, not necessarily this one.
   */
  private static FragmentMyStory fragmentMyStory;

  /**
   * Set by the answers query callback; UserAnswers uses it to choose between updating existing
   * Answers by object id and creating new ones.
   */
  private boolean userHasAnswers = false;
  /**
   * One or two decimals with grouping separators in Locale.US, whatever the device's locale, so
   * that the text it writes parses back as a number: 1234.567 gives "1,234.57" and 70 gives "70.0".
   */
  private DecimalFormat dfDecimalPlace = new DecimalFormat("###,###,##0.0#", DecimalFormatSymbols.getInstance(Locale.US));
  /**
   * Last computed BMI rounded through dfDecimalPlace, for example 21.5204 stored as 21.52.
   * clearBMIResult leaves it unchanged, and submitResult saves whatever value it holds.
   */
  private double usersBMI = 0;
  /**
   * Stays true until loadUserData runs with a non-null user; the watchers skip showBMIResult while
   * it is true, so with no user the BMI never updates.
   */
  private boolean isFirstLoad = true;
  /**
   * Set by a submit that passes validation and cleared when the user save fails or when
   * UserAnswers posts its result; read through getIsLoading.
   */
  private boolean isLoading = false;
  /**
   * Tooltip side, switched by the scroll listener in init: with a scroll view 1000 px high, a
   * scrollY of 600 gives BOTTOM and 400 gives TOP.
   */
  private int toolTipPos = Tooltip.TOP;
  /**
   * Focus flags set by the focus listeners. Each watcher converts only while its own field has
   * focus, so when one watcher calls setText on its partner field, the partner's watcher sees its
   * flag false and does not convert back.
   */
  private boolean htInchesHasFocus = false;
  private boolean htMetersHasFocus = false;
  /**
   * Set only by getFeetAndInches, which runs from the height text watchers and loadUserData.
   * submitResult saves these values rather than the field text.
   */
  private int htFeet = 0;
  private int htInches = 0;

  private boolean wtPoundsHasFocus = false;
  private boolean wtKilosHasFocus = false;

  /**
   * Unit factors: pounds to kilograms, kilograms to pounds, centimeters per inch, and feet per
   * inch (about 1/12). For example, 150 lb times 0.453592 gives 68.0388, shown as "68.04".
   */
  private static final double VALUE_KILOS = 0.453592;
  private static final double VALUE_POUNDS = 2.20462;
  private static final double VALUE_INCH_TO_CM_VICE_VERSA = 2.54;
  private static final double VALUE_INCH_TO_FT_VICE_VERSA = 0.0833333;

  /**
   * Rebuilt from the adapter's QandAContainer maps on each valid submit, then read by the smoker
   * search and by UserAnswers on its background thread.
   */
  private ArrayList<HashMap<String, String>> answersList;
  private ArrayList<QandAContainer> mListQandA;
  private UserAnswers asyncAnswers;

  /**
   * The lists handed to the adapter's constructor; callbacks refill them in place with clear and
   * addAll before calling notifyDataSetChanged.
   */
  private List<Questions> mListQuestions;
  private List<Answers> mListAnswers;
  private QuestionsAndAnswersAdapter questionsAndAnswersAdapter;
  /**
   * Kept in fields so cancelAnswersQuery and cancelQuestionQuery can cancel a query still in
   * flight.
   */
  private ParseQuery<Questions> queryQuestions;
  private ParseQuery<Answers> queryAnswers;

  private User user;

  /**
   * Stores the new instance in the static field before returning it, with an empty argument
   * bundle.
   */
  public static FragmentMyStory newInstance() {
    Bundle args = new Bundle();
    fragmentMyStory = new FragmentMyStory();
    fragmentMyStory.setArguments(args);
    return fragmentMyStory;
  }

  /**
   * Returns the instance stored by the last newInstance call, or null if newInstance has never
   * run.
   */
  public static FragmentMyStory getInstance() {
    return fragmentMyStory;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.my_story, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    changeViewsFont();
    initRecyclerView();
    init();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (getActivity() != null && !getActivity().isFinishing()) {
      cancelAnswersQuery();
      cancelQuestionQuery();
      cancelAnswerAsync();
      getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Birthday and gender respond to clicks rather than typing, because init makes both fields
   * non-focusable and clickable.
   */
  @OnClick(R.id.etMyStoryBday) void bday() {
    showBirthDatePicker();
  }

  @OnClick(R.id.etMyStoryGender) void gender() {
    popMenuGender();
  }

  @OnClick(R.id.mrlMyStoryBMIMeaning) void bmiDefition() {
    showMenuTooltip(mrlMyStoryBMIMeaning);
  }

  @OnClick(R.id.mrlMyStorySubmit) void submit() {
    submitResult();
  }

  /**
   * Light for captions and input fields, Bold for the unit labels, Regular for the BMI status, the
   * "or" tags and the BMI word.
   */
  private void changeViewsFont() {
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvMyStoryDirectionTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvMyStoryBdayTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvMyStoryAgeTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvMyStoryGenderTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvMyStoryBloodPressureTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvMyStorySlashTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvMyStoryHeightTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvHeightInBottomTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvHeightCmBottomTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvMyStoryWeightTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvHeightPoundsBottomTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvHeightKilosBottomTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvMyStoryBMIStatusTag);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvMyStoryOrTag1);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvMyStoryOrTag2);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etMyStoryBday);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvMyStoryAge);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etMyStoryGender);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etMyStoryBp1);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etMyStoryBp2);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etMyStoryHeightInches);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etMyStoryHeightCentimeters);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etMyStoryWeightPounds);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etMyStoryWeightKilos);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvMyStoryBMIInterpretNumber);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvMyStoryBMIInterpretWord);
    MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, mrlMyStorySubmit);
  }

  /**
   * Creates every shared list before the adapter is built, since the adapter receives the question
   * and answer lists directly. The adapter is given the static instance, not this.
   */
  private void initRecyclerView() {
    answersList = new ArrayList<>();
    mListAnswers = new ArrayList<>();
    mListQuestions = new ArrayList<>();
    mListQandA = new ArrayList<>();
    questionsAndAnswersAdapter = new QuestionsAndAnswersAdapter(null, fragmentMyStory, mListQuestions, mListAnswers);
    rvMyStoryQuestions.setHasFixedSize(true);
    rvMyStoryQuestions.setLayoutManager(new LinearLayoutManager(getActivity()));
    rvMyStoryQuestions.setAdapter(questionsAndAnswersAdapter);
    rvMyStoryQuestions.setOnRecyclerViewTouchListener(new LockScrollingRecyclerView.OnRecyclerViewTouchListener() {
      @Override public void onTouch() {
        svMyStory.requestDisallowInterceptTouchEvent(true);
      }
    });
  }

  /**
   * Reads the cached current user. fetchInBackground is started but not waited for, so the values
   * shown come from the object as it is at the moment of reading. A null user leaves every field
   * and isFirstLoad untouched.
   */
  private void loadUserData() {
    user = (User) ParseUser.getCurrentUser();
    if (user != null) {
      if (MyBloodApp.isOnline()) user.fetchInBackground();
      String bday = user.getBirthDateStr();
      String gender = user.getGender();
      int bpSystolic = user.getBpSystolic();
      int bpDiastolic = user.getBpDiastolic();
      int heightFeet = user.getHeightFeet();
      int heightInches = user.getHeightInches();
      double weight = user.getWeightPounds();

      if (!Utils.isNullOrEmpty(bday)) {
        etMyStoryBday.setText(bday);
        // Age is computed by user.getAge from the same birthday string that is shown.
        tvMyStoryAge.setText(String.valueOf(user.getAge(bday)));
      }
      if (!Utils.isNullOrEmpty(gender)) etMyStoryGender.setText(gender);
      // A stored value of zero counts as unset and leaves the field empty.
      if (bpSystolic != 0) etMyStoryBp1.setText(String.valueOf(bpSystolic));
      if (bpDiastolic != 0) etMyStoryBp2.setText(String.valueOf(bpDiastolic));
      // Saved height is feet plus inches, but the field shows total inches: 5 ft 10 in gives 70 in
      // and 177.8 cm; 6 ft 0 in gives 72 in and 182.88 cm.
      if (heightFeet != 0) heightFeet = heightFeet * 12;
      if (heightFeet != 0 || heightInches != 0) {
        String hIn = String.valueOf(heightInches + heightFeet);
        etMyStoryHeightInches.setText(hIn);
        etMyStoryHeightInches.setSelection(etMyStoryHeightInches.getText().toString().trim().length());
        // Centimeters are computed from the integer total, so 65 in gives 165.1 cm.
        etMyStoryHeightCentimeters.setText(dfDecimalPlace.format(Utils.tryParseInt(hIn) * VALUE_INCH_TO_CM_VICE_VERSA));
        // Fills htFeet and htInches from the saved height, so a submit passes the height check
        // without the user touching the height fields.
        getFeetAndInches();
      }
      if (weight != 0 || weight != 0) {
        // Pounds are shown with String.valueOf, so 150 appears as "150.0", while kilograms go
        // through dfDecimalPlace: 150 × 0.453592 = 68.0388, shown as "68.04".
        etMyStoryWeightPounds.setText(String.valueOf(weight));
        etMyStoryWeightPounds.setSelection(etMyStoryWeightPounds.getText().toString().length());
        weight = weight * VALUE_KILOS;
        etMyStoryWeightKilos.setText(dfDecimalPlace.format(weight));
        etMyStoryWeightKilos.setSelection(etMyStoryWeightKilos.getText().toString().length());
      }
      // Runs before isFirstLoad is cleared, so the saved values show a BMI right away.
      showBMIResult();
      isFirstLoad = false;
    }
  }

  private void init() {
    hideKeyBoard();
    etMyStoryBday.setFocusable(false);
    etMyStoryBday.setCursorVisible(false);
    etMyStoryBday.setClickable(true);
    etMyStoryGender.setFocusable(false);
    etMyStoryGender.setCursorVisible(false);
    etMyStoryGender.setClickable(true);
    // Limits these fields to digits and dots, which still allows text such as "1.2.3";
    // showBMIResult rejects pounds text with two or more dots.
    etMyStoryHeightCentimeters.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
    etMyStoryHeightCentimeters.setImeOptions(EditorInfo.IME_ACTION_DONE);
    etMyStoryWeightPounds.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
    etMyStoryWeightPounds.setImeOptions(EditorInfo.IME_ACTION_DONE);
    etMyStoryWeightKilos.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
    etMyStoryWeightKilos.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // Blood pressure fields only hide the keyboard on focus loss; they have no flags because they
    // have no linked unit field.
    etMyStoryBp1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) hideKeyBoard();
      }
    });
    etMyStoryBp2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) hideKeyBoard();
      }
    });
    etMyStoryHeightInches.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          htInchesHasFocus = false;
          hideKeyBoard();
        } else htInchesHasFocus = true;
      }
    });
    etMyStoryHeightCentimeters.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          htMetersHasFocus = false;
          hideKeyBoard();
        } else htMetersHasFocus = true;
      }
    });
    etMyStoryWeightPounds.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          wtPoundsHasFocus = false;
          hideKeyBoard();
        } else wtPoundsHasFocus = true;
      }
    });
    etMyStoryWeightKilos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          wtKilosHasFocus = false;
          hideKeyBoard();
        } else wtKilosHasFocus = true;
      }
    });

    etMyStoryHeightInches.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      // Only 12 to 120 inches (1 to 10 ft) updates centimeters. Above 120 the last typed character
      // is dropped, which fires this watcher again with the shorter text. Below 12 the centimeter
      // field keeps its previous value. Feet and inches always follow the field, so an empty or
      // short field fails the height check instead of keeping the last height.
      @Override public void afterTextChanged(Editable editable) {
        if (htInchesHasFocus) {
          String strIn = editable.toString().trim();
          if (!Utils.isNullOrEmpty(strIn)) {
            double inches = Utils.tryParseDouble(strIn);
            if (inches >= 12.0) {
              if (inches <= 120.0) {
                // For example, 65 in gives 165.1 cm, and typing 1205 exceeds 120, so the text
                // becomes 120, which fires again and gives 304.8 cm.
                etMyStoryHeightCentimeters.setText(dfDecimalPlace.format(inches * VALUE_INCH_TO_CM_VICE_VERSA));
              } else {
                etMyStoryHeightInches.setText(strIn.substring(0, strIn.length() - 1));
                etMyStoryHeightInches.setSelection(etMyStoryHeightInches.getText().toString().length());
              }
            }
          } else etMyStoryHeightCentimeters.setText("");
          getFeetAndInches();
          if (!isFirstLoad) showBMIResult();
        }
      }
    });
    // 30.48 to 304.8 cm is the same 1 to 10 ft range as the inches watcher. 180 cm gives 180 /
    // 2.54 = 70.866, written as "70.87", which getFeetAndInches turns into 5 ft 11 in. Above the
    // range the last character is dropped, and below it the inches field keeps its value.
    etMyStoryHeightCentimeters.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable editable) {
        if (htMetersHasFocus) {
          String strCm = editable.toString().trim();
          if (!Utils.isNullOrEmpty(strCm)) {
            double centi = Utils.tryParseDouble(strCm);
            if (centi >= 30.48) {
              if (centi <= 304.8) {
                etMyStoryHeightInches.setText(dfDecimalPlace.format(centi / VALUE_INCH_TO_CM_VICE_VERSA));
              } else {
                etMyStoryHeightCentimeters.setText(strCm.substring(0, strCm.length() - 1));
                etMyStoryHeightCentimeters.setSelection(etMyStoryHeightCentimeters.getText().toString().length());
              }
            }
          } else etMyStoryHeightInches.setText("");
          getFeetAndInches();
          if (!isFirstLoad) showBMIResult();
        }
      }
    });
    // Non-empty text is converted to kilograms, and a zero result writes "0". Empty text clears
    // the kilos field, which then fails the weight check in submitResult.
    etMyStoryWeightPounds.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable editable) {
        if (wtPoundsHasFocus) {
          String str = editable.toString();
          if (!Utils.isNullOrEmpty(str)) {
            double weight = Utils.tryParseDouble(str) * VALUE_KILOS;
            if (weight != 0) etMyStoryWeightKilos.setText(dfDecimalPlace.format(weight));
            else etMyStoryWeightKilos.setText("0");
          } else etMyStoryWeightKilos.setText("");
          if (!isFirstLoad) showBMIResult();
        }
      }
    });
    // 70 kg times 2.20462 gives 154.3234, written as "154.32"; that pounds text is what the BMI
    // uses and what submitResult saves.
    etMyStoryWeightKilos.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable editable) {
        if (wtKilosHasFocus) {
          String str = editable.toString();
          if (!Utils.isNullOrEmpty(str)) {
            double weight = Utils.tryParseDouble(editable.toString()) * VALUE_POUNDS;
            if (weight != 0) etMyStoryWeightPounds.setText(dfDecimalPlace.format(weight));
            else etMyStoryWeightPounds.setText("0");
          } else etMyStoryWeightPounds.setText("");
          if (!isFirstLoad) showBMIResult();
        }
      }
    });

    // Queued with post so it runs on a later main-thread pass, after the current setup, leaving
    // the form scrolled to the top.
    svMyStory.post(new Runnable() {
      @Override public void run() {
        svMyStory.scrollTo(0, 0);
      }
    });

    svMyStory.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      @Override public void onScrollChanged() {
        if (svMyStory.getScrollY() > (svMyStory.getHeight() / 2)) toolTipPos = Tooltip.BOTTOM;
        else toolTipPos = Tooltip.TOP;
      }
    });

    // loadUserData must run first, because the answers query filters on the user field it sets.
    loadUserData();
    getAnswersIfExist();
  }

  /**
   * The picker opens on the saved birthday when the field parses with "MMMM dd, yyyy", otherwise
   * on today's month and day in the year 2000. The minimum date is today's month, day and time in
   * 1900.
   */
  private void showBirthDatePicker() {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.date_picker, null);
    dialogBuilder.setView(view);
    final DatePicker datePicker = view.findViewById(R.id.dialog_datepicker);
    Calendar currentDate = Calendar.getInstance();
    int year = 2000;
    int month = currentDate.get(Calendar.MONTH);
    int day = currentDate.get(Calendar.DAY_OF_MONTH);
    String userBday = etMyStoryBday.getText().toString();
    if (!Utils.isNullOrEmpty(userBday)) {
      Date bDate = DateUtils.stringToDate("MMMM dd, yyyy", userBday);
      if (bDate != null) {
        Calendar chosenDate = Calendar.getInstance();
        chosenDate.setTime(bDate);
        year = chosenDate.get(Calendar.YEAR);
        month = chosenDate.get(Calendar.MONTH);
        day = chosenDate.get(Calendar.DAY_OF_MONTH);
      }
    }
    datePicker.updateDate(year, month, day);
    Calendar calCurrent = Calendar.getInstance();
    calCurrent.set(Calendar.YEAR, 1900);
    datePicker.setMinDate(calCurrent.getTimeInMillis());

    dialogBuilder.setTitle(getResources().getString(R.string.bday_title));
    dialogBuilder.setPositiveButton(getResources().getString(R.string.bday_select_tag), new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        Calendar chosen = Calendar.getInstance();
        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        // Rejects any date in the current year or later, so a date from last December passes while
        // one from last week in January of this year does not. The dialog is dismissed either way.
        if (chosen.get(Calendar.YEAR) >= Calendar.getInstance().get(Calendar.YEAR)) {
          Utils.promptMessage(getView(), getResources().getString(R.string.signup_bday_error2), true);
        } else {
          // Written with the same pattern the picker parses, so reopening the dialog starts on the
          // chosen date.
          String bday = DateUtils.dateToString("MMMM dd, yyyy", chosen.getTime());
          etMyStoryBday.setText(bday);
          if (user != null) tvMyStoryAge.setText(String.valueOf(user.getAge(bday)));
        }
        dialog.dismiss();
      }
    });
    final AlertDialog dialog = dialogBuilder.create();
    // Colored in the show listener, because AlertDialog creates its buttons only when the dialog
    // is shown.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
      }
    });
    dialog.show();
  }

  private void popMenuGender() {
    if (etMyStoryGender != null) {
      PopupMenu popup = new PopupMenu(getActivity(), etMyStoryGender);
      MenuInflater inflater = popup.getMenuInflater();
      inflater.inflate(R.menu.select_gender, popup.getMenu());
      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
          if (item.getItemId() == R.id.action_gender_male) {
            // The uppercased resource string becomes the field text, and submitResult saves it as
            // the gender.
            etMyStoryGender.setText(getResources().getString(R.string.gender_male).toUpperCase());
          } else if (item.getItemId() == R.id.action_gender_female) {
            etMyStoryGender.setText(getResources().getString(R.string.gender_female).toUpperCase());
          }
          return true;
        }
      });
      popup.show();
    }
  }

  /**
   * Dims the background while the BMI explanation tooltip is open. The tooltip closes itself after
   * 8000 ms, and the dim layer is hidden in onDismissed.
   */
  private void showMenuTooltip(@NonNull View anchor) {
    View vToolTip = LayoutInflater.from(getActivity()).inflate(R.layout.tooltip_bmi, null);
    if (vToolTip != null) {
      TextView tvToolTipTitle = vToolTip.findViewById(R.id.tvToolTipTitle);
      TextView tvToolTipDescription = vToolTip.findViewById(R.id.tvToolTipDescription);
      MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvToolTipTitle);
      MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvToolTipDescription);
      flDimBg.setVisibility(View.VISIBLE);
      new Tooltip.Builder(getActivity())
          .anchor(anchor, toolTipPos)
          .animate(new TooltipAnimation(TooltipAnimation.SCALE, 400))
          .autoAdjust(true)
          .autoCancel(8000)
          .content(vToolTip)
          .withTip(new Tooltip.Tip(MyBloodApp.getDPValue(15), MyBloodApp.getDPValue(15), Color.WHITE))
          .into(flMyStoryMain)
          .debug(false)
          .withListener(new Tooltip.Listener() {
            @Override
            public void onDismissed() {
              flDimBg.setVisibility(View.GONE);
            }
          })
          .show();
    }
  }

  /**
   * Uses the inches text and the pounds text: 70 in and 150 lb give 150 / 4900 × 703 = 21.52, a
   * normal BMI. Empty or zero height, empty pounds, pounds with two or more dots, or zero weight
   * each clear the result.
   */
  private void showBMIResult() {
    String heightIn = etMyStoryHeightInches.getText().toString();
    if (Utils.isNullOrEmpty(heightIn)) heightIn = "0";
    if (Utils.tryParseDouble(heightIn) == 0) {
      clearBMIResult();
    } else {
      String weightStr = etMyStoryWeightPounds.getText().toString();
      if (!Utils.isNullOrEmpty(weightStr)) {
        boolean invalid = checkIfDecimalExist(weightStr);
        if (!invalid) {
          double weight = Utils.tryParseDouble(weightStr);
          if (!(weight == 0) || !(weight == 0)) {
            double origBMI = calculateBMI(Utils.tryParseDouble(heightIn), weight);
            // Rounded by formatting and parsing back, so the saved BMI and the displayed number
            // agree.
            usersBMI = Utils.tryParseDouble(dfDecimalPlace.format(origBMI));
            Log.d("BMI", String.valueOf(usersBMI));
            changeViewsBMIResult(usersBMI);
          } else clearBMIResult();
        } else clearBMIResult();
      } else clearBMIResult();
    }
  }

  /**
   * Counts dots: "1.2.3" returns true, while "70.5" or "70" returns false; the caller treats true
   * as invalid.
   */
  private boolean checkIfDecimalExist(String text) {
    int counter = 0;
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == '.') counter++;
    }
    return counter >= 2;
  }

  /**
   * Resets only the view; usersBMI keeps its previous value.
   */
  private void clearBMIResult() {
    llMyStoryBMIResultBG.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_light_super));
    tvMyStoryBMIInterpretNumber.setText("");
    tvMyStoryBMIInterpretWord.setText("");
  }

  /**
   * Bands: under 18.5, 18.5 to 24.99, 25.0 to 29.99, and 30 or more. Values from showBMIResult
   * carry two decimals, so each falls into one band; any other value keeps the gray color and an
   * empty word.
   */
  private void changeViewsBMIResult(double bmi) {
    int bgColor = ContextCompat.getColor(getActivity(), R.color.gray_light_super);
    String word = "";
    if (bmi < 18.5) {
      bgColor = ContextCompat.getColor(getActivity(), R.color.blue);
      word = getResources().getString(R.string.my_story_bmi_result_below_word);
    } else if (bmi >= 18.5 && bmi <= 24.99) {
      bgColor = ContextCompat.getColor(getActivity(), R.color.green);
      word = getResources().getString(R.string.my_story_bmi_result_normal_word);
    } else if (bmi >= 25.0 && bmi <= 29.99) {
      bgColor = ContextCompat.getColor(getActivity(), R.color.orange);
      word = getResources().getString(R.string.my_story_bmi_result_overweight_word);
    } else if (bmi >= 30.0) {
      bgColor = ContextCompat.getColor(getActivity(), R.color.red_dark);
      word = getResources().getString(R.string.my_story_bmi_result_obese_word);
    }
    llMyStoryBMIResultBG.setBackgroundColor(bgColor);
    tvMyStoryBMIInterpretNumber.setText("(" + dfDecimalPlace.format(bmi) + ")");
    tvMyStoryBMIInterpretWord.setText(word);
  }

  private double calculateBMI(double height, double weight) {
    // Imperial BMI, pounds over inches squared times 703; height must be non-zero, which
    // showBMIResult checks before calling.
    return (weight / (height * height)) * 703.0;
  }

  /**
   * Cancels first, since cancelAnswersQuery also hides the spinner, and only then shows progress.
   * Fetches up to two of the user's most recently updated answers, with their user and question
   * pointers included. Results are pinned locally and set userHasAnswers. An error or empty result
   * falls back to getQuestionsData. The callback does nothing once the fragment is removing or
   * detached.
   */
  private void getAnswersIfExist() {
    cancelAnswersQuery();
    startProgressLoading();
    queryAnswers = Answers.getQuery(false);
    queryAnswers.whereEqualTo("user", user);
    queryAnswers.include("user").include("question");
    queryAnswers.setLimit(2);
    queryAnswers.orderByDescending("updatedAt");
    queryAnswers.findInBackground(new FindCallback<Answers>() {
      @Override
      public void done(List<Answers> objects, ParseException e) {
        if (!isRemoving() && !isDetached()) {
          if (e == null && (objects != null && objects.size() != 0)) {
            Answers.pinAllInBackground(objects);
            stopProgressLoading();
            hasData();
            userHasAnswers = true;
            mListAnswers.clear();
            mListAnswers.addAll(objects);
            questionsAndAnswersAdapter.notifyDataSetChanged();
          } else {
            userHasAnswers = false;
            getQuestionsData();
          }
        }
      }
    });
  }

  /**
   * Splits total inches into feet and inches using the decimal string of inches/12. 70 in gives
   * 5.833331, so htFeet is 5 and htInches is round(0.833331 / 0.0833333) = 10. An exact 72 in
   * gives 5.9999976, which becomes 5 ft and 12 in, and 72.05 in gives 6 ft and 0 in; the 0..12
   * inches range in submitResult accepts both.
   */
  private void getFeetAndInches() {
    String strIn = etMyStoryHeightInches.getText().toString().trim();
    if (!Utils.isNullOrEmpty(strIn)) {
      double temp = Utils.tryParseDouble(strIn);
      // Zero or empty text resets both parts to 0, so the height check in submitResult then fails.
      if (temp != 0) {
        String[] convert = String.valueOf(temp * VALUE_INCH_TO_FT_VICE_VERSA).split("\\.");
        htFeet = Utils.tryParseInt(convert[0]);
        htInches = (int) Math.round(Utils.tryParseDouble("0." + convert[1]) / VALUE_INCH_TO_FT_VICE_VERSA);
      } else {
        htFeet = 0;
        htInches = 0;
      }
    } else {
      htFeet = 0;
      htInches = 0;
    }
  }

  /**
   * First tries Questions.getQuery(true) and retries with getQuery(false) on an error or an empty
   * result. Only results from that retry are pinned.
   */
  private void getQuestionsData() {
    // Starting a new load cancels any question query still running.
    cancelQuestionQuery();
    queryQuestions = Questions.getQuery(true);
    queryQuestions.orderByAscending("order");
    queryQuestions.findInBackground(new FindCallback<Questions>() {
      @Override
      public void done(List<Questions> objects, ParseException e) {
        if (!isRemoving() && !isDetached()) {
          if (e != null || objects == null || objects.size() == 0) {
            // cancelQuestionQuery also calls stopProgressLoading, so the spinner and dim layer are
            // hidden while the retry runs.
            cancelQuestionQuery();
            queryQuestions = Questions.getQuery(false);
            queryQuestions.orderByAscending("order");
            queryQuestions.findInBackground(new FindCallback<Questions>() {
              @Override
              public void done(List<Questions> objects, ParseException e) {
                if (!isRemoving() && !isDetached()) {
                  stopProgressLoading();
                  // A failed retry hides the list and shows the exception's localized message.
                  if (e != null) {
                    noData();
                    Utils.promptMessage(getView(), e.getLocalizedMessage(), true);
                  } else {
                    if (objects != null && objects.size() != 0) {
                      Questions.pinAllInBackground(objects);
                      hasData();
                      mListQuestions.clear();
                      mListQuestions.addAll(objects);
                      questionsAndAnswersAdapter.notifyDataSetChanged();
                    } else noData();
                  }
                }
              }
            });
          } else {
            stopProgressLoading();
            if (objects != null && objects.size() != 0) {
              hasData();
              mListQuestions.clear();
              mListQuestions.addAll(objects);
              questionsAndAnswersAdapter.notifyDataSetChanged();
            } else noData();
          }
        }
      }
    });
  }


  /**
   * Checks run in this order and the first failure shows its message: birthday; gender; both blood
   * pressure values of two or more digits within 50..350; height of 1..10 ft with 0..12 in; then
   * pounds in (10, 1000) and kilos in (10, 500).
   */
  private void submitResult() {
    if (user != null) {
      String bday = etMyStoryBday.getText().toString();
      if (!Utils.isNullOrEmpty(bday)) {
        String gender = etMyStoryGender.getText().toString();
        if (!Utils.isNullOrEmpty(gender)) {
          String bpSys = etMyStoryBp1.getText().toString();
          String bpDias = etMyStoryBp2.getText().toString();
          if (!Utils.isNullOrEmpty(bpSys) && !Utils.isNullOrEmpty(bpDias)) {
            int bp1 = Utils.tryParseInt(bpSys);
            int bp2 = Utils.tryParseInt(bpDias);
            // Each value needs at least two characters and must be within 50 to 350: "120"/"80"
            // passes, "45" fails the range, and "9" fails the length check.
            if (bp1 > 0 && bp2 > 0 && !(bpSys.length() <= 1) && !(bpDias.length() <= 1)
                && (bp1 >= 50 && bp1 <= 350) && (bp2 >= 50 && bp2 <= 350)) {
              // Uses the values that getFeetAndInches last stored: 70 in (5 ft 10 in) passes,
              // while 11 in (0 ft 11 in) fails.
              if (htFeet >= 1 && htFeet <= 10 && htInches >= 0 && htInches <= 12) {
                String w = etMyStoryWeightPounds.getText().toString().trim();
                if (!Utils.isNullOrEmpty(w)) {
                  String w2 = etMyStoryWeightKilos.getText().toString().trim();
                  double weight = Utils.tryParseDouble(w);
                  double weight2 = Utils.tryParseDouble(w2);
                  // Both units must be in range, so pounds must exceed about 22.05 for kilos to
                  // exceed 10: 20 lb (9.07 kg) fails.
                  if ((weight > 10 && weight < 1000) && (weight2 > 10 && weight2 < 500)) {
                    isLoading = true;
                    startProgressLoading();
                    if (questionsAndAnswersAdapter != null) {
                      answersList.clear();
                      // Replaces mListQandA with the adapter's current items and copies each
                      // item's map into answersList, which UserAnswers reads later.
                      mListQandA = questionsAndAnswersAdapter.getQaItem();
                      if (mListQandA != null && mListQandA.size() != 0)
                        for (QandAContainer qaItem : mListQandA) {
                          answersList.add(qaItem.getHashMap());
                        }
                    }

                    String smokerAnswer = "";
                    if (answersList != null && answersList.size() != 0) {
                      for (int i = 0; i < answersList.size(); i++) {
                        HashMap<String, String> hm = answersList.get(i);
                        if (hm != null && hm.size() != 0) {
                          String questionID = "";
                          String questionAnswer = "";
                          // Checks after every key, so the answer is caught whatever order the
                          // HashMap returns its keys in.
                          for (String key : hm.keySet()) {
                            if (key.equalsIgnoreCase("QUESTION_ID")) {
                              questionID = hm.get(key);
                            } else if (key.equalsIgnoreCase("QUESTION_ANSWER")) {
                              questionAnswer = hm.get(key);
                            }
                            if (!Utils.isNullOrEmpty(questionID) && !Utils.isNullOrEmpty(questionAnswer)) {
                              if (questionID.equalsIgnoreCase(QUESTION_SMOKER_ID)) {
                                smokerAnswer = questionAnswer;
                              }
                            }
                          }
                        }
                        if (!Utils.isNullOrEmpty(smokerAnswer)) {
                          break;
                        }
                      }
                    }
                    if (!Utils.isNullOrEmpty(smokerAnswer)) {
                      // "No" or "Ex-Smoker", compared ignoring case, means not a smoker; any other
                      // non-empty answer means smoker.
                      if (smokerAnswer.equalsIgnoreCase("No") || smokerAnswer.equalsIgnoreCase("Ex-Smoker")) user.setIsSmoker(false);
                      else user.setIsSmoker(true);
                    } else user.setIsSmoker(false); // default if smokerAnswer is empty

                    user.setBirthDate(bday);
                    user.setGender(gender);
                    user.setHeightFeet(htFeet);
                    user.setHeightInches(htInches);
                    // Saves the trimmed pounds text as the weight, and parses the blood pressure
                    // text again.
                    user.setWeightPounds(weight);
                    user.setBpSystolic(Utils.tryParseInt(bpSys));
                    user.setBpDiastolic(Utils.tryParseInt(bpDias));
                    user.setResultBMI(usersBMI);

                    user.saveInBackground(new SaveCallback() {
                      @Override
                      public void done(ParseException e) {
                        // Acts only while the fragment is still added. On failure it clears
                        // isLoading and shows the saving error. On success it refreshes the fields
                        // from the user, then starts UserAnswers after cancelling any earlier run;
                        // isLoading stays true until that task posts.
                        if (isAdded() && !isRemoving() && !isDetached()) {
                          stopProgressLoading();
                          if (e != null) {
                            isLoading = false;
                            DialogSimpleMessages.startWithResult(
                                null,
                                fragmentMyStory,
                                getResources().getString(R.string.error_internet_connection_saving),
                                true, REQUEST_CODE_UPDATE_DATA);
                          } else {
                            loadUserData();
                            cancelAnswerAsync();
                            asyncAnswers = new UserAnswers();
                            asyncAnswers.execute();
                          }
                        }
                      }
                    });
                  } else
                    Utils.promptMessage(getView(), getResources().getString(R.string.my_story_error_weight3), true);
                } else Utils.promptMessage(getView(), getResources().getString(R.string.my_story_error_weight), true);
              } else Utils.promptMessage(getView(), getResources().getString(R.string.my_story_error_height), true);
            } else Utils.promptMessage(getView(), getResources().getString(R.string.my_story_error_bp2), true);
          } else Utils.promptMessage(getView(), getResources().getString(R.string.my_story_error_bp), true);
        } else Utils.promptMessage(getView(), getResources().getString(R.string.signup_gender_error), true);
      } else Utils.promptMessage(getView(), getResources().getString(R.string.signup_bday_error), true);
    } else Utils.promptMessage(getView(), getResources().getString(R.string.error_tag_generic), true);
  }

  /**
   * Stops progress only when a query was actually pending.
   */
  private void cancelAnswersQuery() {
    if (queryAnswers != null) {
      queryAnswers.cancel();
      queryAnswers = null;
      stopProgressLoading();
    }
  }

  private void cancelQuestionQuery() {
    if (queryQuestions != null) {
      queryQuestions.cancel();
      queryQuestions = null;
      stopProgressLoading();
    }
  }

  private void cancelAnswerAsync() {
    if (asyncAnswers != null) {
      // The condition reduces to "not FINISHED", so a pending or running task is cancelled; a
      // cancelled AsyncTask does not call onPostExecute.
      if (asyncAnswers.getStatus() == AsyncTask.Status.RUNNING
          || asyncAnswers.getStatus() != AsyncTask.Status.FINISHED) asyncAnswers.cancel(true);
      asyncAnswers = null;
      stopProgressLoading();
    }
  }

  /**
   * Inputs are disabled and enabled unconditionally; the dim layer and spinner change only when
   * both are bound.
   */
  private void startProgressLoading() {
    disableViews();
    if (flDimBg != null && loading != null) {
      flDimBg.setVisibility(View.VISIBLE);
      loading.show();
    }
  }

  private void stopProgressLoading() {
    enableViews();
    if (flDimBg != null && loading != null) {
      flDimBg.setVisibility(View.GONE);
      loading.hide();
    }
  }

  /**
   * Covers the eight input fields and the two ripple buttons; the question list stays enabled.
   */
  private void disableViews() {
    etMyStoryBday.setEnabled(false);
    etMyStoryGender.setEnabled(false);
    etMyStoryBp1.setEnabled(false);
    etMyStoryBp2.setEnabled(false);
    etMyStoryHeightInches.setEnabled(false);
    etMyStoryHeightCentimeters.setEnabled(false);
    etMyStoryWeightPounds.setEnabled(false);
    etMyStoryWeightKilos.setEnabled(false);
    mrlMyStorySubmit.setEnabled(false);
    mrlMyStoryBMIMeaning.setEnabled(false);
  }

  private void enableViews() {
    etMyStoryBday.setEnabled(true);
    etMyStoryGender.setEnabled(true);
    etMyStoryBp1.setEnabled(true);
    etMyStoryBp2.setEnabled(true);
    etMyStoryHeightInches.setEnabled(true);
    etMyStoryHeightCentimeters.setEnabled(true);
    etMyStoryWeightPounds.setEnabled(true);
    etMyStoryWeightKilos.setEnabled(true);
    mrlMyStorySubmit.setEnabled(true);
    mrlMyStoryBMIMeaning.setEnabled(true);
  }

  private void hasData() {
    if (rvMyStoryQuestions != null) rvMyStoryQuestions.setVisibility(View.VISIBLE);
  }

  private void noData() {
    if (rvMyStoryQuestions != null) rvMyStoryQuestions.setVisibility(View.GONE);
  }

  /**
   * True from a submit that passes validation until its save fails or UserAnswers posts its
   * result.
   */
  public boolean getIsLoading() {
    return isLoading;
  }

  private void hideKeyBoard() {
    Utils.hideSoftKeyboard(getActivity(), getView());
  }

  /**
   * Logs a "MyStory" event with the smoker answer, the heart answer and the BMI word shown at that
   * moment, any of which may be empty.
   */
  private void submitFlurryAnalytics(String smokingAnswer, String heartProblemHistory, String bmiWord) {
    Map<String, String> map = new HashMap<>();
    map.put("Smoking", smokingAnswer);
    map.put("Heart_Problem_History", heartProblemHistory);
    map.put("BMI", bmiWord);
    FlurryAgent.logEvent("MyStory", map);
  }

  /**
   * Saves each answer map on a background thread with blocking save calls. It reads answersList,
   * userHasAnswers, mListAnswers and user from the fragment, and reports back on the main thread.
   */
  private class UserAnswers extends AsyncTask<Void, Void, Void> {
    /**
     * Set by a failed save or by an empty answersList, so a submit with no answer items ends with
     * the saving error message.
     */
    private boolean hAsError = false;
    private Answers answersItem;
    private String questionSmokerAnswer = "";
    private String questionHeartAnswer = "";

    @Override protected void onPreExecute() {
      super.onPreExecute();
      startProgressLoading();
    }

    /**
     * For each map, the save happens once both the question id and the answer have been seen; the
     * analytics answers are captured before saving.
     */
    @Override protected Void doInBackground(Void... voids) {
      if (answersList != null && answersList.size() != 0) {
        for (int i = 0; i < answersList.size(); i++) {
          HashMap<String, String> hm = answersList.get(i);
          if (hm != null && hm.size() != 0) {
            String answerId = "";
            String questionID = "";
            String questionAnswer = "";
            for (String key : hm.keySet()) {
              if (key.equalsIgnoreCase("ANSWER_ID")) {
                answerId = hm.get(key);
              } else if (key.equalsIgnoreCase("QUESTION_ID")) {
                questionID = hm.get(key);
              } else if (key.equalsIgnoreCase("QUESTION_ANSWER")) {
                questionAnswer = hm.get(key);
              }
              if (!Utils.isNullOrEmpty(questionID) && !Utils.isNullOrEmpty(questionAnswer)) {
                if (questionID.equalsIgnoreCase(QUESTION_SMOKER_ID)) questionSmokerAnswer = questionAnswer;
                else if (questionID.equalsIgnoreCase(QUESTION_HEART_ID)) questionHeartAnswer = questionAnswer;

                // Update path: the map's answer id must match, ignoring case, the object id of one
                // of the loaded answers, and then a pointer is built with createWithoutData. No
                // match leaves answersItem null, so nothing is saved for that map and no error is
                // set.
                if (userHasAnswers) {
                  if (!Utils.isNullOrEmpty(answerId)) {
                    for (int x = 0; x < mListAnswers.size(); x++) {
                      if (answerId.equalsIgnoreCase(mListAnswers.get(x).getObjectId())) {
                        answersItem = Answers.createWithoutData(answerId);
                        break;
                      }
                    }
                  }
                } else {
                  // Create path: a new Answers object linked to the current user and to a pointer
                  // to the question.
                  answersItem = new Answers();
                  answersItem.setUser(user);
                  answersItem.setQuestion(Questions.createWithoutData(questionID));
                }
                if (answersItem != null) {
                  answersItem.setAnswer(questionAnswer);
                  try {
                    // A failed save sets hAsError, as nothing to save does, so the error message
                    // shows instead of the success one.
                    answersItem.save();
                  } catch (ParseException e) {
                    e.printStackTrace();
                    hAsError = true;
                  }
                  // Resetting the id and answer after a save keeps the remaining keys of the same
                  // map from triggering a second save.
                  answerId = "";
                  questionID = "";
                  questionAnswer = null;
                  answersItem = null;
                }
              }
            }
          }
        }
      } else hAsError = true;
      return null;
    }

    @Override protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // Runs only while the fragment is attached. Success shows the confirmation, logs analytics,
      // clears the adapter's items and queries the answers again, which sets userHasAnswers once
      // saved answers come back.
      if (isAdded() && !isRemoving() && !isDetached()) {
        stopProgressLoading();
        isLoading = false;
        if (hAsError) {
          DialogSimpleMessages.startWithResult(
              null,
              fragmentMyStory,
              getResources().getString(R.string.error_internet_connection_saving),
              hAsError, REQUEST_CODE_UPDATE_DATA);
        } else {
          DialogSimpleMessages.startWithResult(
              null,
              fragmentMyStory,
              getResources().getString(R.string.my_story_updated_successfully),
              hAsError, REQUEST_CODE_UPDATE_DATA);
          submitFlurryAnalytics(questionSmokerAnswer, questionHeartAnswer, tvMyStoryBMIInterpretWord.getText().toString());
          if (questionsAndAnswersAdapter != null) questionsAndAnswersAdapter.clearQandA();
          getAnswersIfExist();
        }
      }
    }
  }
}
