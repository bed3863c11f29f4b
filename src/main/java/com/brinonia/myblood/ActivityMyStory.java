/*
 * Lets the signed-in user edit a health profile (birth date, gender, blood pressure, height,
 * weight), answer a list of questions, and save both to Parse. onCreate binds the views and builds
 * the question list, then calls init, which wires the field listeners, fills the fields from the
 * current user with loadUserData and loads saved answers, falling back to the question list when
 * none come back. Paired inch/centimeter and pound/kilogram fields mirror each other through text
 * watchers, which also keep the feet/inch split and the BMI panel current. submitResult validates
 * the fields in a fixed order, saves the user, then runs UserAnswers on a background thread to
 * save each answer. Each outcome of a save opens a message screen whose returned result, in
 * onActivityResult, finishes this activity.
 */
package com.brinonia.myblood;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import com.parse.DeleteCallback;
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

/**
 * Single screen that holds all form state in fields shared by the view listeners, the Parse
 * callbacks and the UserAnswers task; every Parse callback checks isFinishing before touching the
 * views.
 */
public class ActivityMyStory extends AppCompatActivity
{
    /**
     * Intent key for the incoming boolean read into isLabIdExist by init; that value is later
     * returned under a different key in onActivityResult.
     */
    public static final String EXTRAS_LAB_ID_EXIST = "EXTRAS_LAB_ID_EXIST";

    /**
     * Parse object ids of two questions, compared case-insensitively with each answer map's
     * QUESTION_ID value: the first decides the user's smoker flag in submitResult, and both
     * answers go into the analytics event after a successful save.
     */
    private static final String QUESTION_SMOKER_ID = "wmDNfS7YsL";
    private static final String QUESTION_HEART_ID = "KzvktyMcqB";
    /**
     * Request code handed to every DialogSimpleMessages.startWithResult call, so onActivityResult
     * can recognise the return from the save-result message.
     */
    private static final int REQUEST_CODE_UPDATE_DATA = 0;
    /**
     * Kilograms per pound, used by the pound watcher and loadUserData: 150 lb times 0.453592 is
     * 68.0388, shown as "68.04".
     */
    private static final double VALUE_KILOS = 0.453592;
    /**
     * Pounds per kilogram, used by the kilo watcher: 68 kg times 2.20462 is 149.91416, shown as
     * "149.91".
     */
    private static final double VALUE_POUNDS = 2.20462;
    /**
     * Centimeters per inch; it also ties the two height bounds together, 12 to 120 in matching
     * 30.48 to 304.8 cm.
     */
    private static final double VALUE_INCH_TO_CM_VICE_VERSA = 2.54;
    /**
     * Feet per inch, just under 1/12; getFeetAndInches multiplies by it to get feet and divides
     * the fractional part by it to get inches.
     */
    private static final double VALUE_INCH_TO_FT_VICE_VERSA = 0.0833333;

    @BindView(R.id.flMyStoryMain)
    FrameLayout flMyStoryMain;
    @BindView(R.id.svMyStory)
    StickyScrollView svMyStory;
    /**
     * Dim overlay shown behind the loading indicator and behind the BMI tooltip; each of those
     * hides it again when done.
     */
    @BindView(R.id.flDimBg)
    FrameLayout flDimBg;
    @BindView(R.id.loading)
    LoadingIndicatorView loading;
    @BindView(R.id.etMyStoryBday)
    EditText etMyStoryBday;
    @BindView(R.id.tvMyStoryAge)
    TextView tvMyStoryAge;
    @BindView(R.id.etMyStoryGender)
    EditText etMyStoryGender;
    @BindView(R.id.etMyStoryBp1)
    EditText etMyStoryBp1;
    @BindView(R.id.etMyStoryBp2)
    EditText etMyStoryBp2;
    @BindView(R.id.etMyStoryHeightInches)
    EditText etMyStoryHeightInches;
    @BindView(R.id.etMyStoryHeightCentimeters)
    EditText etMyStoryHeightCentimeters;
    @BindView(R.id.etMyStoryWeightPounds)
    EditText etMyStoryWeightPounds;
    @BindView(R.id.etMyStoryWeightKilos)
    EditText etMyStoryWeightKilos;
    @BindView(R.id.mrlMyStorySubmit)
    MaterialRippleLayout mrlMyStorySubmit;
    @BindView(R.id.tvMyStoryBMIInterpretNumber)
    TextView tvMyStoryBMIInterpretNumber;
    @BindView(R.id.tvMyStoryBMIInterpretWord)
    TextView tvMyStoryBMIInterpretWord;
    @BindView(R.id.mrlMyStoryBMIMeaning)
    MaterialRippleLayout mrlMyStoryBMIMeaning;
    @BindView(R.id.llMyStoryBMIResultBG)
    LinearLayout llMyStoryBMIResultBG;
    /**
     * The questions list sits inside svMyStory, so initRecyclerView gives it a fixed height and
     * stops the outer scroll view from stealing its touches.
     */
    @BindView(R.id.rvMyStoryQuestions)
    LockScrollingRecyclerView rvMyStoryQuestions;

    /**
     * Built by initRecyclerView over mListQuestions and mListAnswers; submitResult reads the
     * user's current answers back from it through getQaItem.
     */
    private QuestionsAndAnswersAdapter questionsAndAnswersAdapter;
    private ParseQuery<Questions> queryQuestions;
    private ParseQuery<Answers> queryAnswers;
    /**
     * One map per question item, rebuilt from the adapter on each submit and read later by
     * UserAnswers on its background thread; keys read are ANSWER_ID, QUESTION_ID and
     * QUESTION_ANSWER.
     */
    private ArrayList<HashMap<String, String>> answersList;
    private ArrayList<QandAContainer> mListQandA;
    /**
     * The same list objects are handed to the adapter's constructor, so the query callbacks clear
     * and refill them in place and then call notifyDataSetChanged rather than replacing them.
     */
    private List<Answers> mListAnswers;
    private List<Questions> mListQuestions;
    /**
     * Lab values come from the starting intent and are only passed back in onActivityResult;
     * nothing else on this screen reads them.
     */
    private String labId;
    private boolean isLabIdExist = false;
    /**
     * Replaced in init by the intent's string list, which is null when the caller sent no such
     * extra.
     */
    private ArrayList<String> labIdList = new ArrayList<>();
    /**
     * The answer-saving task currently running, if any; cancelAnswerAsync cancels it and drops the
     * reference.
     */
    private UserAnswers asyncAnswers;
    /**
     * Set by loadUserData from the Parse current user; submitResult refuses to save while it is
     * null.
     */
    private User user;
    /**
     * Last BMI computed by showBMIResult, already rounded to two decimals; submitResult saves it
     * with the user.
     */
    private double usersBMI = 0;
    /**
     * True only when getAnswersIfExist found stored answers; UserAnswers then updates those rows
     * instead of creating new ones.
     */
    private boolean userHasAnswers = false;
    /**
     * At least one and at most two decimals, with grouping: 68.0388 gives "68.04", 177.8 gives
     * "177.8", 1234.5 gives "1,234.5". The symbols are fixed to Locale.US, so the fields it fills
     * and the BMI it rounds parse back whatever the device's locale.
     */
    private DecimalFormat dfDecimalPlace = new DecimalFormat("###,###,##0.0#", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Keeps the four unit watchers from recomputing BMI until loadUserData has filled the fields
     * and computed BMI itself; it stays true if there is no current user.
     */
    private boolean isFirstLoad = true;
    /**
     * True from the start of a valid submit until the user save fails or UserAnswers posts its
     * result; exposed through getIsLoading.
     */
    private boolean isLoading = false;
    /**
     * Position passed to Tooltip.anchor; the scroll listener in init switches it between
     * Tooltip.TOP and Tooltip.BOTTOM.
     */
    private int toolTipPos = Tooltip.TOP;
    /**
     * Each watcher acts only while its own field has focus, so when it writes the partner field
     * the partner's watcher sees no focus and returns, which stops the two fields from rewriting
     * each other forever.
     */
    private boolean htInchesHasFocus = false;
    private boolean htMetersHasFocus = false;
    private boolean wtPoundsHasFocus = false;
    private boolean wtKilosHasFocus = false;
    /**
     * Feet/inch split of the inch field, kept by getFeetAndInches and read by submitResult for
     * both validation and saving.
     */
    private int htFeet = 0;
    private int htInches = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The order matters: views must be bound before fonts and listeners use them, and
        // initRecyclerView must create the lists and adapter before init starts the queries whose
        // callbacks fill them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_story);
        ButterKnife.bind(this);
        changeViewsFont();
        initRecyclerView();
        init();
    }

    @Override
    public void onBackPressed()
    {
        // Pending queries and the save task are cancelled before leaving; callbacks that still
        // arrive do nothing because they check isFinishing first.
        cancelAnswersQuery();
        cancelQuestionQuery();
        cancelAnswerAsync();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The message screen opened after a save returns here with request code 0; finish below
        // then runs for every request and result code alike.
        if(requestCode == REQUEST_CODE_UPDATE_DATA)
        {
            if(resultCode == RESULT_OK)
            {
                // The lab id, id list and existence flag received in init are echoed back to the
                // caller unchanged.
                Intent resultData = new Intent();
                resultData.putExtra("EXTRAS_LAB_ID", labId);
                resultData.putExtra("EXTRAS_LAB_IDS", labIdList);
                resultData.putExtra("EXTRAS_LAB_RESULT_EXISTS", isLabIdExist);
                // The caller gets RESULT_OK only when a lab result existed; when the message
                // screen did not return RESULT_OK, no result is set and the activity's default,
                // RESULT_CANCELED, applies.
                if(isLabIdExist)
                    setResult(RESULT_OK, resultData);
                else
                    setResult(RESULT_CANCELED, resultData);
            }
        }
        finish();
    }

    @OnClick(R.id.mrlMyStoryBack)
    void back()
    {
        // Same clean-up as onBackPressed, for the toolbar back button.
        cancelAnswersQuery();
        cancelQuestionQuery();
        cancelAnswerAsync();
        finish();
    }

    @OnClick(R.id.etMyStoryBday)
    void bday()
    {
        // The birth date field is made non-focusable in init, so a tap reaches this handler
        // instead of opening the keyboard.
        showBirthDatePicker();
    }

    @OnClick(R.id.etMyStoryGender)
    void gender()
    {
        // Like the birth date field, the gender field cannot take focus, so a tap opens the gender
        // menu.
        popMenuGender();
    }

    @OnClick(R.id.mrlMyStoryBMIMeaning)
    void bmiDefition()
    {
        // Tooltip placement uses toolTipPos, which the scroll listener in init keeps current.
        showMenuTooltip(mrlMyStoryBMIMeaning);
    }

    @OnClick(R.id.mrlMyStorySubmit)
    void submit()
    {
        // All validation and saving live in submitResult.
        submitResult();
    }

    private void changeViewsFont()
    {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvPageTitle));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvMyStoryDirectionTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvMyStoryBdayTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvMyStoryAgeTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvMyStoryGenderTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvMyStoryBloodPressureTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvMyStorySlashTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvMyStoryHeightTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvMyStoryWeightTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, findViewById(R.id.tvMyStoryBMIStatusTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvHeightInBottomTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvHeightCmBottomTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvHeightPoundsBottomTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvHeightKilosBottomTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, findViewById(R.id.tvMyStoryOrTag1));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, findViewById(R.id.tvMyStoryOrTag2));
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

    private void initRecyclerView()
    {
        // These lists are created before the adapter so that it receives these exact objects,
        // which the query callbacks later fill in place.
        answersList = new ArrayList<>();
        mListAnswers = new ArrayList<>();
        mListQuestions = new ArrayList<>();
        mListQandA = new ArrayList<>();
        questionsAndAnswersAdapter = new QuestionsAndAnswersAdapter(this, null,
                mListQuestions, mListAnswers);
        rvMyStoryQuestions.setHasFixedSize(true);
        rvMyStoryQuestions.setLayoutManager(new LinearLayoutManager(this));
        rvMyStoryQuestions.setAdapter(questionsAndAnswersAdapter);
        // Touching the list asks svMyStory not to intercept the gesture, so the inner list scrolls
        // instead of the whole page.
        rvMyStoryQuestions.setOnRecyclerViewTouchListener(new LockScrollingRecyclerView.OnRecyclerViewTouchListener()
        {
            @Override
            public void onTouch()
            {
                svMyStory.requestDisallowInterceptTouchEvent(true);
            }
        });
        // The cast requires the list's parent to be a LinearLayout; the new height is applied in a
        // posted runnable so it runs after the current layout pass.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rvMyStoryQuestions.getLayoutParams();
        rvMyStoryQuestions.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(params != null)
                {
                    // The fixed height comes from MyBloodApp.getDPValue(500), so the list scrolls
                    // inside that box instead of growing with its content.
                    params.height = MyBloodApp.getDPValue(500);
                    rvMyStoryQuestions.setLayoutParams(params);
                    rvMyStoryQuestions.invalidate();
                }
            }
        });
    }

    private void init()
    {
        findViewById(R.id.llMyStoryToolbar).setVisibility(View.VISIBLE);
        findViewById(R.id.imgToolbarShadow).setVisibility(View.VISIBLE);
        /*
        Get lab id sent by the calling screen.
         */
        try
        {
            // Extras from the calling screen; any exception here is swallowed and the fields keep
            // their defaults, except that labIdList becomes null when the list extra is missing.
            labId = getIntent().getStringExtra("EXTRAS_LAB_ID");
            isLabIdExist = getIntent().getBooleanExtra(EXTRAS_LAB_ID_EXIST, isLabIdExist);
            labIdList = getIntent().getStringArrayListExtra("EXTRAS_LAB_IDS");
        }catch(Exception e){}

        // The keyboard is hidden on entry so it does not cover the form before the user picks a
        // field.
        hideKeyBoard();
        // With focus disabled a tap only fires the click handler, which opens the date picker; the
        // gender field below is set up the same way for its menu.
        etMyStoryBday.setFocusable(false);
        etMyStoryBday.setCursorVisible(false);
        etMyStoryBday.setClickable(true);

        // For gender PopMenu
        etMyStoryGender.setFocusable(false);
        etMyStoryGender.setCursorVisible(false);
        etMyStoryGender.setClickable(true);

        // for weight lb edit text
        etMyStoryWeightPounds.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        etMyStoryWeightPounds.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // for weight kilo edit text
        etMyStoryWeightKilos.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        etMyStoryWeightKilos.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Leaving either blood pressure field hides the keyboard; these two fields have no
        // converter, so there is no focus flag to keep.
        etMyStoryBp1.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(!hasFocus)
                    hideKeyBoard();
            }
        });

        etMyStoryBp2.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(!hasFocus)
                    hideKeyBoard();
            }
        });

        // The four unit fields also record focus in their flags, which the text watchers below
        // check before converting.
        etMyStoryHeightInches.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    htInchesHasFocus = false;
                    hideKeyBoard();
                }
                else
                    htInchesHasFocus = true;
            }
        });

        etMyStoryHeightCentimeters.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    htMetersHasFocus = false;
                    hideKeyBoard();
                }
                else
                    htMetersHasFocus = true;
            }
        });

        etMyStoryWeightPounds.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    wtPoundsHasFocus = false;
                    hideKeyBoard();
                }
                else
                    wtPoundsHasFocus = true;
            }
        });

        etMyStoryWeightKilos.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    wtKilosHasFocus = false;
                    hideKeyBoard();
                }
                else
                    wtKilosHasFocus = true;
            }
        });

        // Typing in the inch field fills the centimeter field, refreshes the feet/inch split and,
        // after the first load, the BMI panel.
        etMyStoryHeightInches.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Only the user's own typing counts; text set into this field by the centimeter
                // watcher or loadUserData passes through here unhandled.
                if(htInchesHasFocus)
                {
                    String strIn = editable.toString().trim();
                    if(!Utils.isNullOrEmpty(strIn))
                    {
                        double inches = Utils.tryParseDouble(strIn);
                        // Values under 12 leave the centimeter field as it was, so it can briefly
                        // show a stale value while a number is still being typed.
                        if(inches >= 12)
                        {
                            if(inches <= 120)
                            {
                                // For example, 70 in times 2.54 gives 177.8, shown as "177.8".
                                etMyStoryHeightCentimeters.setText(dfDecimalPlace.format(inches * VALUE_INCH_TO_CM_VICE_VERSA));

                                // Get feet and Inches
                                getFeetAndInches();
                            }
                            else
                            {
                                // Over 120 the last typed character is dropped; that setText
                                // re-enters this watcher while the field still has focus, so
                                // "1234" becomes "123", which is still over 120, then "12", which
                                // converts to "30.48" cm.
                                etMyStoryHeightInches.setText(strIn.substring(0, strIn.length()-1));
                                // Moves the cursor back to the end, which setText would otherwise
                                // reset.
                                etMyStoryHeightInches.setSelection(etMyStoryHeightInches.getText().toString().length());
                            }
                        }
                    }
                    else
                        etMyStoryHeightCentimeters.setText("");
                    // The split follows the field as shown, also when it is cleared or under 12.
                    getFeetAndInches();
                    // BMI is read from the inch and pound fields themselves, so it follows
                    // whatever they hold now.
                    if(!isFirstLoad)
                        showBMIResult();
                }
            }
        });

        // Mirror of the inch watcher: centimeters in, inches out, with the same bounds expressed
        // in centimeters.
        etMyStoryHeightCentimeters.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable)
            {
                if(htMetersHasFocus)
                {
                    String strCm = editable.toString().trim();
                    if(!Utils.isNullOrEmpty(strCm))
                    {
                        double centi = Utils.tryParseDouble(strCm);
                        // 30.48 and 304.8 are 12 and 120 inches times 2.54, so both fields accept
                        // the same range.
                        if(centi >= 30.48)
                        {
                            if(centi <= 304.8)
                            {
                                // For example, 177.8 cm divided by 2.54 is 70, shown as "70.0"
                                // because the format always keeps one decimal.
                                etMyStoryHeightInches.setText(dfDecimalPlace.format(centi / VALUE_INCH_TO_CM_VICE_VERSA));

                                // Get feet and Inches
                                getFeetAndInches();
                            }
                            else
                            {
                                // Same trimming as in the inch watcher: the shortened text
                                // re-enters this watcher until it falls to 304.8 or below.
                                etMyStoryHeightCentimeters.setText(strCm.substring(0, strCm.length()-1));
                                etMyStoryHeightCentimeters.setSelection(etMyStoryHeightCentimeters.getText().toString().length());
                            }
                        }
                    }
                    else
                        etMyStoryHeightInches.setText("");
                    // The split follows the inch field, also when clearing this field cleared it.
                    getFeetAndInches();
                    if(!isFirstLoad)
                        showBMIResult();
                }
            }
        });

        // Typing pounds fills the kilo field and, after the first load, refreshes BMI, which uses
        // the pound field.
        etMyStoryWeightPounds.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable)
            {
                if(wtPoundsHasFocus)
                {
                    // Unlike the height watchers this text is not trimmed before parsing.
                    String str = editable.toString();
                    if(!Utils.isNullOrEmpty(str))
                    {
                        // For example, 150 lb gives 68.0388 kg, shown as "68.04".
                        double weight = Utils.tryParseDouble(str) * VALUE_KILOS;
                        // A zero result, from a typed 0 or anything tryParseDouble turns into 0,
                        // shows a plain "0" in the kilo field.
                        if(weight != 0)
                            etMyStoryWeightKilos.setText(dfDecimalPlace.format(weight));
                        else
                            etMyStoryWeightKilos.setText("0");
                    }
                    else
                        etMyStoryWeightKilos.setText("");
                    if(!isFirstLoad)
                        showBMIResult();
                }
            }
        });

        // Mirror of the pound watcher: kilos in, pounds out, then BMI from the pound field the
        // watcher just wrote.
        etMyStoryWeightKilos.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {   }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable)
            {
                if(wtKilosHasFocus)
                {
                    String str = editable.toString();
                    if(!Utils.isNullOrEmpty(str))
                    {
                        // For example, 68 kg gives 149.91416 lb, shown as "149.91".
                        double weight = Utils.tryParseDouble(editable.toString()) * VALUE_POUNDS;

                        if(weight != 0)
                            etMyStoryWeightPounds.setText(dfDecimalPlace.format(weight));
                        else
                            etMyStoryWeightPounds.setText("0");
                    }
                    else
                        etMyStoryWeightPounds.setText("");
                    if(!isFirstLoad)
                        showBMIResult();
                }
            }
        });

        // Posted so it runs after layout, leaving the page at its top when it opens.
        svMyStory.post(new Runnable()
        {
            @Override
            public void run()
            {
                svMyStory.scrollTo(0, 0);
            }
        });

        // showMenuTooltip reads toolTipPos only when the tooltip opens, so scrolling afterwards
        // does not move a tooltip that is already showing.
        svMyStory.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                // Past half the view height toolTipPos is Tooltip.BOTTOM, otherwise Tooltip.TOP.
                if(svMyStory.getScrollY() > (svMyStory.getHeight() / 2))
                    toolTipPos = Tooltip.BOTTOM;
                else
                    toolTipPos = Tooltip.TOP;
            }
        });

        // loadUserData must run first, because the answers query filters on the user it sets.
        loadUserData();
        getAnswersIfExist();
    }

    private void loadUserData()
    {
        // The cast requires the Parse current user to be registered as the User subclass; with
        // nobody signed in the form stays empty and isFirstLoad stays true.
        user = (User) ParseUser.getCurrentUser();
        if(user != null)
        {
            // The fetch is not awaited; the fields below are filled from the values the user
            // object already holds.
            if(MyBloodApp.isOnline())
                user.fetchInBackground();

            String bday = user.getBirthDateStr();
            String gender = user.getGender();
            int bpSystolic = user.getBpSystolic();
            int bpDiastolic = user.getBpDiastolic();
            int heightFeet = user.getHeightFeet();
            int heightInches = user.getHeightInches();
            double weight = user.getWeightPounds();

            if(!Utils.isNullOrEmpty(bday))
            {
                etMyStoryBday.setText(bday);
                // Age is derived from the stored birth date string and shown next to it.
                tvMyStoryAge.setText(String.valueOf(user.getAge(bday)));
            }

            if(!Utils.isNullOrEmpty(gender))
                etMyStoryGender.setText(gender);
            // Zero counts as not set, so those fields stay empty rather than showing 0.
            if(bpSystolic != 0)
                etMyStoryBp1.setText(String.valueOf(bpSystolic));
            if(bpDiastolic != 0)
                etMyStoryBp2.setText(String.valueOf(bpDiastolic));

            // heightFeet is feet, converted to inches
            if(heightFeet != 0)
                heightFeet = heightFeet * 12;

            // 5 ft 10 in becomes 60 + 10 = "70" in and "177.8" cm; 6 ft 0 in becomes "72" in.
            if(heightFeet != 0 || heightInches != 0)
            {
                String hIn = String.valueOf(heightInches + heightFeet);
                etMyStoryHeightInches.setText(hIn);
                etMyStoryHeightInches.setSelection(etMyStoryHeightInches.getText().toString().length());

                // Centimeters are derived from the total inches; with no field focused, neither
                // watcher reacts to these writes.
                etMyStoryHeightCentimeters.setText(dfDecimalPlace.format((Utils.tryParseInt(hIn) * VALUE_INCH_TO_CM_VICE_VERSA)));

                // Get feet and Inches
                getFeetAndInches();
            }
            // The pound text comes from String.valueOf, so 150 is shown as "150.0", while the kilo
            // field goes through dfDecimalPlace: "68.04".
            if(weight != 0 || weight != 0)
            {
                String w = String.valueOf(weight);
                etMyStoryWeightPounds.setText(w);
                etMyStoryWeightPounds.setSelection(etMyStoryWeightPounds.getText().toString().length());

                weight *= VALUE_KILOS;
                etMyStoryWeightKilos.setText(dfDecimalPlace.format(weight));
                etMyStoryWeightKilos.setSelection(etMyStoryWeightKilos.getText().toString().length());
            }

            // BMI is computed once here directly; only after that may the watchers recompute it on
            // every edit.
            showBMIResult();
            isFirstLoad = false;
        }
    }

    private void showBirthDatePicker()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(this).inflate(R.layout.date_picker, null);
        dialogBuilder.setView(view);

        final DatePicker datePicker = view.findViewById(R.id.dialog_datepicker);

        // Populate datepicker
        Calendar currentDate = Calendar.getInstance();
        // Without a saved birth date the picker opens in the year 2000 on today's month and day.
        int year = 2000;
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);

        String userBday = etMyStoryBday.getText().toString();
        if(!Utils.isNullOrEmpty(userBday))
        {
            // The pattern matches the one used when a date is chosen below, so a date written by
            // this screen parses back into the picker.
            Date bDate = DateUtils.stringToDate("MMMM dd, yyyy", userBday);
            if(bDate != null)
            {
                Calendar choosenDate = Calendar.getInstance();
                choosenDate.setTime(bDate);
                year = choosenDate.get(Calendar.YEAR);
                month = choosenDate.get(Calendar.MONTH);
                day = choosenDate.get(Calendar.DAY_OF_MONTH);
            }
        }
        datePicker.updateDate(year, month, day);

        // Set min Year
        Calendar calCurrent = Calendar.getInstance();
        // Earliest selectable date is today's month and day in 1900.
        calCurrent.set(Calendar.YEAR, 1900);
        datePicker.setMinDate(calCurrent.getTimeInMillis());

        dialogBuilder.setTitle(getResources().getString(R.string.bday_title));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.bday_select_tag), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Calendar chosen = Calendar.getInstance();
                chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // Any date in the current year or later is rejected with a message; the dialog
                // closes in both cases.
                if(chosen.get(Calendar.YEAR) >= Calendar.getInstance().get(Calendar.YEAR))
                    Utils.promptMessage(svMyStory, getResources().getString(R.string.signup_bday_error2), true);
                else
                {
                    // The same "MMMM dd, yyyy" pattern that the picker parses above, so reopening
                    // the picker shows this date.
                    String bday = DateUtils.dateToString("MMMM dd, yyyy", chosen.getTime());
                    etMyStoryBday.setText(bday);
                    if(user != null)
                        tvMyStoryAge.setText(String.valueOf(user.getAge(bday)));
                }
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        // The positive button exists only once the dialog is shown, so its color is set in the
        // show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ActivityMyStory.this, R.color.red));
            }
        });
        dialog.show();
    }

    /**
     * Method for showing popup menu (select gender)
     */
    private void popMenuGender()
    {
        // Both choices store the uppercased string resource text in the field, and that text is
        // what submitResult saves.
        if(etMyStoryGender != null)
        {
            PopupMenu popup = new PopupMenu(this, etMyStoryGender);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.select_gender, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                public boolean onMenuItemClick(MenuItem item)
                {
                    if(item.getItemId() == R.id.action_gender_male)
                        etMyStoryGender.setText(getResources().getString(R.string.gender_male).toUpperCase());
                    else if(item.getItemId() == R.id.action_gender_female)
                        etMyStoryGender.setText(getResources().getString(R.string.gender_female).toUpperCase());
                    // Returning true marks the click as handled, including clicks on any other
                    // item, which leave the field unchanged.
                    return true;
                }
            });
            popup.show();
        }
    }

    /**
     * Method for showing tooltip popmenu
     */
    private void showMenuTooltip(@NonNull View anchor)
    {
        // The tooltip is built from a fresh layout on each tap and shown inside flMyStoryMain
        // above the anchor or below it, as toolTipPos says.
        View vToolTip = LayoutInflater.from(this).inflate(R.layout.tooltip_bmi, null);
        if(vToolTip != null)
        {
            MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, vToolTip.findViewById(R.id.tvToolTipTitle));
            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, vToolTip.findViewById(R.id.tvToolTipDescription));

            // The dim overlay goes on before the tooltip, and the dismiss listener below takes it
            // off again.
            flDimBg.setVisibility(View.VISIBLE);
            new Tooltip.Builder(this).anchor(anchor, toolTipPos)
                    .animate(new TooltipAnimation(TooltipAnimation.SCALE, 400))
                    .autoAdjust(true)
                    .autoCancel(8000)
                    .content(vToolTip)
                    .withTip(new Tooltip.Tip(MyBloodApp.getDPValue(15), MyBloodApp.getDPValue(15), Color.WHITE))
                    .into(flMyStoryMain)
                    .debug(false)
                    .withListener(new Tooltip.Listener()
                    {
                        @Override
                        public void onDismissed()
                        {
                            flDimBg.setVisibility(View.GONE);
                        }
                    })
                    .show();
        }
    }

    /**
     * Method for showing result if the calculated BMI
     */
    private void showBMIResult()
    {
        // Height comes from the inch field only, not from the feet/inch split; empty or zero
        // height clears the panel instead of dividing by zero.
        String heightIn = etMyStoryHeightInches.getText().toString();
        if(Utils.isNullOrEmpty(heightIn)) heightIn = "0";

        if(Utils.tryParseDouble(heightIn) == 0)
            clearBMIResult();
        else
        {
            // Weight comes from the pound field; empty text, two or more dots, or a zero value
            // each clear the panel.
            String weightStr = etMyStoryWeightPounds.getText().toString();
            if(!Utils.isNullOrEmpty(weightStr))
            {
                boolean invalid = checkIfDecimalExist(weightStr);
                if(!invalid)
                {
                    double weight = Utils.tryParseDouble(weightStr);
                    if(weight != 0 || weight != 0)
                    {
                        double origBMI = calculateBMI(Utils.tryParseDouble(heightIn), weight);
                        // Rounded through dfDecimalPlace and parsed back, so 150 lb at 70 in gives
                        // 21.5204, stored and shown as 21.52, and the saved BMI matches the one
                        // displayed.
                        usersBMI = Utils.tryParseDouble(dfDecimalPlace.format(origBMI));
                        Log.d("BMI", String.valueOf(usersBMI));
                        changeViewsBMIResult(usersBMI);
                    }
                    else
                        clearBMIResult();
                }
                else
                    clearBMIResult();
            }
            else
                clearBMIResult();
        }
    }

    /**
     * Method for checking if input has 2 or more decimal points
     */
    private boolean checkIfDecimalExist(String text)
    {
        // Returns true for two or more dots: "150.5" gives false, "1.5.0" gives true, which
        // showBMIResult treats as invalid.
        int counter = 0;
        char[] chars = text.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            if(chars[i] == '.')
                counter++;
        }
        if(counter >= 2)
            return true;
        return false;
    }

    /**
     * Method for clearing field from previous BMI calculation
     */
    private void clearBMIResult()
    {
        // Gray background and empty number and word mean no BMI could be worked out.
        llMyStoryBMIResultBG.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_light_super));
        tvMyStoryBMIInterpretNumber.setText("");
        tvMyStoryBMIInterpretWord.setText("");
    }

    /**
     * Method for setting bg color and text from our calculation
     */
    private void changeViewsBMIResult(double bmi)
    {
        // Bands: under 18.5 blue, 18.5 to 24.99 green, 25 to 29.99 orange, 30 and up dark red; a
        // value strictly between 24.99 and 25 or between 29.99 and 30 keeps gray with no word, but
        // showBMIResult only passes two-decimal values, which never land there.
        int bgColor = ContextCompat.getColor(this, R.color.gray_light_super);
        String word = "";
        if(bmi < 18.5)
        {
            bgColor = ContextCompat.getColor(this, R.color.blue);
            word = getResources().getString(R.string.my_story_bmi_result_below_word);
        }
        else if(bmi >= 18.5 && bmi <= 24.99)
        {
            bgColor = ContextCompat.getColor(this, R.color.green);
            word = getResources().getString(R.string.my_story_bmi_result_normal_word);
        }
        else if(bmi >= 25 && bmi <= 29.99)
        {
            bgColor = ContextCompat.getColor(this, R.color.orange);
            word = getResources().getString(R.string.my_story_bmi_result_overweight_word);
        }
        else if(bmi >= 30)
        {
            bgColor = ContextCompat.getColor(this, R.color.red_dark);
            word = getResources().getString(R.string.my_story_bmi_result_obese_word);
        }

        // Change bg
        llMyStoryBMIResultBG.setBackgroundColor(bgColor);
        // Set BMI value and interpretation
        tvMyStoryBMIInterpretNumber.setText("(" + dfDecimalPlace.format(bmi) + ")");
        // The word is also read back from this view as the BMI value of the analytics event after
        // a successful save.
        tvMyStoryBMIInterpretWord.setText(word);
    }

    /**
     * @return double BMI from height in inches and weight in pounds
     */
    private double calculateBMI(double height, double weight)
    {
        // The factor 703 turns pounds per square inch into the usual kilograms per square meter:
        // 150 lb at 70 in gives 150 / 4900 * 703, about 21.52; a zero height would give infinity,
        // so callers check it first.
        return (weight / (height * height)) * 703.0;
    }

    /**
     * Method for getting ft and inches from the inches field
     */
    private void getFeetAndInches()
    {
        // Splits the inch field into whole feet and leftover inches; empty, zero or unparsable
        // text gives 0 ft 0 in.
        String strIn = etMyStoryHeightInches.getText().toString().trim();
        if(!Utils.isNullOrEmpty(strIn))
        {
            double temp = Utils.tryParseDouble(strIn);
            if(temp != 0)
            {
                // String.valueOf of a double always contains a dot, even for whole numbers
                // ("5.0"), so convert[1] exists.
                String convert[] = String.valueOf(temp * VALUE_INCH_TO_FT_VICE_VERSA).split("\\.");
                htFeet = Utils.tryParseInt(convert[0]);
                // 70 in gives 5.833331, so 5 ft and round(0.833331 / 0.0833333) = 10 in; 72 in
                // gives 5.9999976, so 5 ft 12 in; 12 in gives 0 ft 12 in, which submitResult
                // rejects because feet are under 1.
                htInches = (int) Math.round(Utils.tryParseDouble("0." + convert[1]) / VALUE_INCH_TO_FT_VICE_VERSA);
            }
            else
            {
                htFeet = 0;
                htInches = 0;
            }
        }
        else
        {
            htFeet = 0;
            htInches = 0;
        }
    }

    /**
     * Method for querying users saved answers if exist
     */
    private void getAnswersIfExist()
    {
        // The loading overlay stays up until a callback below, or in getQuestionsData, stops it.
        startProgressLoading();
        cancelAnswersQuery();
        queryAnswers = Answers.getQuery(false);
        // Matches answers pointing to the user loaded in loadUserData; user and question are
        // included so the adapter gets them with each answer.
        queryAnswers.whereEqualTo("user", user);
        queryAnswers.include("user").include("question");
        // At most the two most recently updated answers are fetched, so mListAnswers never holds
        // more than two rows.
        queryAnswers.setLimit(2);
        queryAnswers.orderByDescending("updatedAt");
        queryAnswers.findInBackground(new FindCallback<Answers>()
        {
            @Override
            public void done(final List<Answers> objects, ParseException e)
            {
                if(!isFinishing())
                {
                    if(e == null && objects != null && objects.size() != 0)
                    {
                        stopProgressLoading();
                        hasData();
                        // The local cache of answers is cleared, and only when that succeeds is it
                        // filled with the answers just fetched.
                        Answers.unpinAllInBackground(new DeleteCallback()
                        {
                            @Override
                            public void done(ParseException e)
                            {
                                if(!isFinishing())
                                {
                                    if(e == null)
                                        Answers.pinAllInBackground(objects);
                                }
                            }
                        });
                        // Marks that UserAnswers should update these existing rows rather than
                        // create new ones.
                        userHasAnswers = true;
                        mListAnswers.clear();
                        mListAnswers.addAll(objects);
                        questionsAndAnswersAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // No rows, a null list or an error all lead here; the overlay stays up and
                        // getQuestionsData loads the questions instead.
                        userHasAnswers = false;
                        getQuestionsData();
                    }
                }
            }
        });
    }

    private void getQuestionsData()
    {
        // Two queries run in turn: first Questions.getQuery(true), and only when it fails or
        // returns nothing, Questions.getQuery(false); both sort by "order" ascending.
        cancelQuestionQuery();
        queryQuestions = Questions.getQuery(true);
        queryQuestions.orderByAscending("order");
        queryQuestions.findInBackground(new FindCallback<Questions>()
        {
            @Override
            public void done(List<Questions> objects, ParseException e)
            {
                if(!isFinishing())
                {
                    if(e == null && objects != null && objects.size() != 0)
                    {
                        // The first query returned questions, so the list is shown and refilled in
                        // place.
                        stopProgressLoading();
                        hasData();
                        mListQuestions.clear();
                        mListQuestions.addAll(objects);
                        questionsAndAnswersAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        cancelQuestionQuery();
                        queryQuestions = Questions.getQuery(false);
                        queryQuestions.orderByAscending("order");
                        queryQuestions.findInBackground(new FindCallback<Questions>()
                        {
                            @Override
                            public void done(final List<Questions> objects, ParseException e)
                            {
                                if(!isFinishing())
                                {

                                    // The overlay comes down after the second query whatever it
                                    // returns.
                                    stopProgressLoading();

                                    if(e != null)
                                    {
                                        // An error hides the list and shows the error text; an
                                        // empty result only hides the list.
                                        noData();
                                        Utils.promptMessage(svMyStory, e.getLocalizedMessage(), true);
                                    }
                                    else
                                    {
                                        if(objects != null && objects.size() != 0)
                                        {
                                            // Questions from the second query are pinned to the
                                            // local datastore after they are shown.
                                            Questions.pinAllInBackground(objects);
                                            hasData();
                                            mListQuestions.clear();
                                            mListQuestions.addAll(objects);
                                            questionsAndAnswersAdapter.notifyDataSetChanged();
                                        }
                                        else
                                            noData();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * userid must exist here.
     * 1. Save all data
     * 2. Save Answers
     */
    private void submitResult()
    {
        // The checks run in a fixed order and the first failure shows its message and stops: user,
        // birth date, gender, both pressures present, pressure range, height split, weight
        // present, weight range.
        if(user != null)
        {
            String bday = etMyStoryBday.getText().toString();
            if(!Utils.isNullOrEmpty(bday))
            {
                String gender = etMyStoryGender.getText().toString();
                if(!Utils.isNullOrEmpty(gender))
                {
                    String bpSys = etMyStoryBp1.getText().toString();
                    String bpDias = etMyStoryBp2.getText().toString();
                    if(!Utils.isNullOrEmpty(bpSys) && !Utils.isNullOrEmpty(bpDias))
                    {
                        int bp1 = Utils.tryParseInt(bpSys);
                        int bp2 = Utils.tryParseInt(bpDias);
                        // Both pressures must be between 50 and 350 inclusive: 120/80 passes,
                        // 40/80 shows the range message.
                        if(bp1 > 0 && bp2 > 0 && bpSys.length() > 1 && bpDias.length() > 1
                                && (bp1 >= 50 && bp1 <= 350) && (bp2 >= 50 && bp2 <= 350))
                        {
                            // Checks the split from getFeetAndInches, not the field text: 1–10 ft
                            // and 0–12 in.
                            if(htFeet >= 1 && (htFeet <= 10) && (htInches >= 0 && htInches <= 12))
                            {
                                // The pound field must hold text, and then both fields must be in
                                // range on their own: pounds above 10 and below 1000, kilos above
                                // 10 and below 500; 150 lb with 68.04 kg passes.
                                String w = etMyStoryWeightPounds.getText().toString();
                                if(!Utils.isNullOrEmpty(w))
                                {
                                    String w2 = etMyStoryWeightKilos.getText().toString().trim();
                                    double weight = Utils.tryParseDouble(w);
                                    double weight2 = Utils.tryParseDouble(w2);
                                    if(weight > 10 && weight < 1000 && weight2 > 10 && weight2 < 500)
                                    {
                                        // From here until the save ends, getIsLoading reports
                                        // true.
                                        isLoading = true;

                                        startProgressLoading();
                                        // Populate arraylist for DB saving
                                        if(questionsAndAnswersAdapter != null)
                                        {
                                            // Rebuilt from the adapter's current items on every
                                            // submit, so UserAnswers saves what is on screen now.
                                            answersList.clear();
                                            mListQandA = questionsAndAnswersAdapter.getQaItem();
                                            if(mListQandA != null && mListQandA.size() != 0)
                                            {
                                                for(QandAContainer qaItem : mListQandA)
                                                    answersList.add(qaItem.getHashMap());
                                            }
                                        }

                                        // Scans the maps for the smoker question's answer and
                                        // stops at the first map that provides one.
                                        String smokerAnswer = "";
                                        // Get Smoker answer
                                        if(answersList != null && answersList.size() != 0)
                                        {
                                            for(int i = 0; i < answersList.size(); i++)
                                            {
                                                HashMap<String, String> hm = answersList.get(i);
                                                if(hm != null && hm.size() != 0)
                                                {
                                                    String questionID = "";
                                                    String questionAnswer = "";
                                                    for(String key : hm.keySet())
                                                    {
                                                        if(key.equalsIgnoreCase("QUESTION_ID"))
                                                            questionID = hm.get(key);
                                                        else if(key.equalsIgnoreCase("QUESTION_ANSWER"))
                                                            questionAnswer = hm.get(key);

                                                        if(!Utils.isNullOrEmpty(questionID) && !Utils.isNullOrEmpty(questionAnswer))
                                                        {
                                                            if(questionID.equalsIgnoreCase(QUESTION_SMOKER_ID))
                                                                smokerAnswer = questionAnswer;
                                                        }
                                                    }
                                                }
                                                // Break loop if it has value
                                                if(!Utils.isNullOrEmpty(smokerAnswer))
                                                    break;
                                            }
                                        }

                                        // "No" or "Ex-Smoker" in any letter case means not a
                                        // smoker, any other non-empty answer means smoker, and no
                                        // answer at all also means not a smoker.
                                        if(!Utils.isNullOrEmpty(smokerAnswer))
                                        {
                                            if(smokerAnswer.equalsIgnoreCase("No") || smokerAnswer.equalsIgnoreCase("Ex-Smoker"))
                                                user.setIsSmoker(false);
                                            else
                                                user.setIsSmoker(true);
                                        }
                                        else
                                            user.setIsSmoker(false);

                                        // Save to Userparse
                                        user.setBirthDate(bday);
                                        user.setGender(gender);
                                        // The split from getFeetAndInches is saved, so 72 in is
                                        // stored as 5 ft 12 in, and loadUserData reads it back as
                                        // 5 times 12 plus 12, that is 72.
                                        user.setHeightFeet(htFeet);
                                        user.setHeightInches(htInches);
                                        // The pound value is saved; kilos are only derived for
                                        // display.
                                        user.setWeightPounds(weight);

                                        user.setBpSystolic(Utils.tryParseInt(bpSys));
                                        user.setBpDiastolic(Utils.tryParseInt(bpDias));
                                        // BMI as last computed by showBMIResult, which the
                                        // watchers keep current while the fields are edited.
                                        user.setResultBMI(usersBMI);
                                        // Answers are saved only after the user save succeeds, so
                                        // a failed user save leaves the answers untouched.
                                        user.saveInBackground(new SaveCallback()
                                        {
                                            @Override
                                            public void done(ParseException e)
                                            {
                                                if(!isFinishing())
                                                {
                                                    stopProgressLoading();
                                                    if(e != null)
                                                    {
                                                        // On failure the error message screen opens with
                                                        // request code 0, and onActivityResult then finishes
                                                        // this activity.
                                                        isLoading = false;
                                                        DialogSimpleMessages.startWithResult(ActivityMyStory.this, null, getResources().getString(R.string.error_internet_connection_saving), true, REQUEST_CODE_UPDATE_DATA);
                                                    }
                                                    else
                                                    {
                                                        // The fields are refilled from the user object that
                                                        // was just saved.
                                                        loadUserData();

                                                        // Save Answers now async
                                                        cancelAnswerAsync();
                                                        // Any earlier task is cancelled first, and a new
                                                        // instance is created because an AsyncTask can run
                                                        // only once.
                                                        asyncAnswers = new UserAnswers();
                                                        asyncAnswers.execute();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    else
                                    {
                                        Utils.promptMessage(svMyStory, getResources().getString(R.string.my_story_error_weight3), true);
                                    }
                                }
                                else
                                {
                                    Utils.promptMessage(svMyStory, getResources().getString(R.string.my_story_error_weight), true);
                                }
                            }
                            else
                            {
                                Utils.promptMessage(svMyStory, getResources().getString(R.string.my_story_error_height), true);
                            }
                        }
                        else
                        {
                            Utils.promptMessage(svMyStory, getResources().getString(R.string.my_story_error_bp2), true);
                        }
                    }
                    else
                    {
                        Utils.promptMessage(svMyStory, getResources().getString(R.string.my_story_error_bp), true);
                    }
                }
                else
                {
                    Utils.promptMessage(svMyStory, getResources().getString(R.string.signup_gender_error), true);
                }
            }
            else
            {
                Utils.promptMessage(svMyStory, getResources().getString(R.string.signup_bday_error), true);
            }
        }
        else
        {
            Utils.promptMessage(svMyStory, getResources().getString(R.string.error_tag_generic), true);
        }
    }

    private void cancelAnswersQuery()
    {
        if(queryAnswers != null)
        {
            // The reference is cleared, so repeated calls do nothing and getAnswersIfExist can
            // start a fresh query.
            queryAnswers.cancel();
            queryAnswers = null;
        }
    }

    private void cancelQuestionQuery()
    {
        if(queryQuestions != null)
        {
            queryQuestions.cancel();
            queryQuestions = null;
        }
    }

    // Saves the answers in background
    private class UserAnswers extends AsyncTask<Void, Void, Void>
    {
        /**
         * Row being saved for the current map: an existing row by id, or a new one; reset to null
         * after each save.
         */
        private Answers answersItem;
        /**
         * Set when there is nothing to save, or when the save of any single answer fails; the
         * other answers are still saved.
         */
        private boolean hAsError = false;
        /**
         * Collected while saving and sent with the analytics event when every answer saved without
         * error.
         */
        private String questionSmokerAnswer = "";
        private String questionHeartAnswer = "";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The overlay and field lock from submitResult stay on while the answers save.
            startProgressLoading();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // An empty answer list is reported as an error, so the user sees the failure message
            // rather than the success message.
            if(answersList != null && answersList.size() != 0)
            {
                for(int i = 0; i < answersList.size(); i++)
                {
                    HashMap<String, String> hm = answersList.get(i);
                    if(hm != null && hm.size() != 0)
                    {
                        String answerId = "";
                        String questionID = "";
                        String questionAnswer = "";
                        // A save happens as soon as both the question id and the answer have been
                        // read from the map.
                        for(String key : hm.keySet())
                        {
                            if(key.equalsIgnoreCase("ANSWER_ID"))
                                answerId = hm.get(key);
                            else if(key.equalsIgnoreCase("QUESTION_ID"))
                                questionID = hm.get(key);
                            else if(key.equalsIgnoreCase("QUESTION_ANSWER"))
                                questionAnswer = hm.get(key);

                            if(!Utils.isNullOrEmpty(questionID) && !Utils.isNullOrEmpty(questionAnswer))
                            {
                                if(questionID.equalsIgnoreCase(QUESTION_SMOKER_ID))
                                    questionSmokerAnswer = questionAnswer;
                                else if(questionID.equalsIgnoreCase(QUESTION_HEART_ID))
                                    questionHeartAnswer = questionAnswer;

                                // With stored answers, an item is saved only if its ANSWER_ID
                                // matches one of the at most two fetched rows; otherwise
                                // answersItem stays null and that item is not saved.
                                if(userHasAnswers)
                                {
                                    if(!Utils.isNullOrEmpty(answerId))
                                    {
                                        for(int x = 0; x < mListAnswers.size(); x++)
                                        {
                                            if(answerId.equalsIgnoreCase(mListAnswers.get(x).getObjectId()))
                                            {
                                                // A pointer that carries only the object id, so the
                                                // save below sends just the new answer for that row.
                                                answersItem = Answers.createWithoutData(answerId);
                                                break;
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Without stored answers every item becomes a new row linked
                                    // to the user and to its question by id.
                                    answersItem = new Answers();
                                    answersItem.setUser(user);
                                    answersItem.setQuestion(Questions.createWithoutData(questionID));
                                }
                                if(answersItem != null)
                                {
                                    answersItem.setAnswer(questionAnswer);
                                    try
                                    {
                                        // A blocking save, allowed here because doInBackground
                                        // runs off the main thread; a failure marks the error and
                                        // the loop goes on with the next item.
                                        answersItem.save();
                                    }
                                    catch(ParseException e)
                                    {
                                        e.printStackTrace();
                                        hAsError = true;
                                    }
                                    // Cleared so the next map starts from empty values and a fresh
                                    // row.
                                    answerId = "";
                                    questionID = "";
                                    questionAnswer = null;
                                    answersItem = null;
                                }
                            }
                        }
                    }
                }
            }
            else
                hAsError = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Runs on the main thread; both outcomes open the message screen with request code 0,
            // whose return finishes this activity.
            if(!isFinishing())
            {
                stopProgressLoading();
                isLoading = false;

                // One or more failed saves show the connection error message, and no analytics
                // event is sent.
                if(hAsError)
                    DialogSimpleMessages.startWithResult(ActivityMyStory.this, null, getResources().getString(R.string.error_internet_connection_saving), hAsError, REQUEST_CODE_UPDATE_DATA);
                else
                {
                    DialogSimpleMessages.startWithResult(ActivityMyStory.this, null, getResources().getString(R.string.my_story_updated_successfully), hAsError, REQUEST_CODE_UPDATE_DATA);
                    // The BMI word is read from the panel, which loadUserData refreshed after the
                    // user save.
                    submitFlurryAnalytics(questionSmokerAnswer, questionHeartAnswer, tvMyStoryBMIInterpretWord.getText().toString());
                    // CLear Q n ans adapter
                    if(questionsAndAnswersAdapter != null)
                        questionsAndAnswersAdapter.clearQandA();
                }
            }
        }
    }

    private void cancelAnswerAsync()
    {
        if(asyncAnswers != null)
        {
            // The condition is true for every status except FINISHED; once a task is cancelled,
            // AsyncTask calls onCancelled instead of onPostExecute, so no result screen opens.
            if(asyncAnswers.getStatus() == AsyncTask.Status.RUNNING || asyncAnswers.getStatus() != AsyncTask.Status.FINISHED)
                asyncAnswers.cancel(true);
            asyncAnswers = null;
        }
    }

    private void startProgressLoading()
    {
        // Fields and the submit button are locked while something loads, so values cannot change
        // during a save; stopProgressLoading unlocks them.
        disableViews();
        if(flDimBg != null && loading != null)
        {
            flDimBg.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    private void stopProgressLoading()
    {
        // Unlocks the fields even when the overlay views are missing.
        enableViews();
        if(flDimBg != null && loading != null)
        {
            flDimBg.setVisibility(View.GONE);
            loading.hide();
        }
    }

    private void disableViews()
    {
        etMyStoryBday.setEnabled(false);
        etMyStoryGender.setEnabled(false);
        etMyStoryBp1.setEnabled(false);
        etMyStoryBp2.setEnabled(false);
        etMyStoryHeightInches.setEnabled(false);
        etMyStoryHeightCentimeters.setEnabled(false);
        etMyStoryWeightPounds.setEnabled(false);
        etMyStoryWeightKilos.setEnabled(false);
        mrlMyStorySubmit.setEnabled(false);
    }

    private void enableViews()
    {
        etMyStoryBday.setEnabled(true);
        etMyStoryGender.setEnabled(true);
        etMyStoryBp1.setEnabled(true);
        etMyStoryBp2.setEnabled(true);
        etMyStoryHeightInches.setEnabled(true);
        etMyStoryHeightCentimeters.setEnabled(true);
        etMyStoryWeightPounds.setEnabled(true);
        etMyStoryWeightKilos.setEnabled(true);
        mrlMyStorySubmit.setEnabled(true);
    }

    private void hasData()
    {
        // The questions list shows once questions or answers arrive; noData hides it when neither
        // query returns anything.
        if(rvMyStoryQuestions != null)
            rvMyStoryQuestions.setVisibility(View.VISIBLE);
    }

    /**
     * Method for hiding rv if no data
     */
    private void noData()
    {
        if(rvMyStoryQuestions != null)
            rvMyStoryQuestions.setVisibility(View.GONE);
    }

    /**
     * Whether the data is being saved
     */
    public boolean getIsLoading()
    {
        // Public, so code holding this activity can ask whether a save is still running.
        return isLoading;
    }

    /**
     * Method for hiding keyboard
     */
    private void hideKeyBoard()
    {
        // Hides the soft keyboard through the scroll view, whichever field had focus.
        Utils.hideSoftKeyboard(this, svMyStory);
    }

    private void submitFlurryAnalytics(String smokingAnswer, String heartProblemHistory, String bmiWord)
    {
        // The MyStory event carries the smoker and heart answers and the BMI word; an answer that
        // was never given is sent as an empty string.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Smoking", smokingAnswer);
        map.put("Heart_Problem_History", heartProblemHistory);
        map.put("BMI", bmiWord);
        FlurryAgent.logEvent("MyStory", map);
    }

    // Show dim bg background
    private void showDimBg()
    {
        // The overlay appears after a 400 ms delay, and only if it was hidden when this was
        // called.
        if(flDimBg != null && flDimBg.getVisibility() == View.GONE)
        {
            flDimBg.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    flDimBg.setVisibility(View.VISIBLE);
                }
            }, 400L);
        }
    }

    // Hide dim bg background
    private void hideDimBg()
    {
        // The overlay is hidden after a 400 ms delay, and only if it was visible when this was
        // called.
        if(flDimBg != null && flDimBg.getVisibility() == View.VISIBLE)
        {
            flDimBg.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    flDimBg.setVisibility(View.GONE);
                }
            }, 400L);
        }
    }
}
