/*
 * Shows one lab result, looked up by the reference id passed in the launching Intent, next to the
 * signed-in user's profile, BMI, CVD percentage and the recommendations that match those values.
 * Start-up is staged: a loading overlay first, then fonts and view setup, then a chain of Parse
 * callbacks that runs member data, lab results, lab studies and finally recommendations, each
 * lookup trying the local datastore before the cloud. Measurement values live in fields shared by
 * the plotting code, the SI/conventional toggle and the recommendation matcher, so studies must be
 * read before recommendations are matched. Every in-flight query is held in a field so leaving the
 * screen can cancel it, and a miss on the lab data ends in the not-found dialog.
 */
package com.brinonia.myblood;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.adapters.LabResultRecommendationsAdapter;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.customs.MyBloodPreference;
import com.brinonia.myblood.models.Answers;
import com.brinonia.myblood.models.LabResultRecommendations;
import com.brinonia.myblood.models.LabResults;
import com.brinonia.myblood.models.LabStudies;
import com.brinonia.myblood.models.MemberData;
import com.brinonia.myblood.models.Questions;
import com.brinonia.myblood.models.Recommendations;
import com.brinonia.myblood.models.RefRange;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.tooltip.Tooltip;
import com.brinonia.myblood.tooltip.TooltipAnimation;
import com.brinonia.myblood.utils.DateUtils;
import com.brinonia.myblood.utils.ImageUtils;
import com.brinonia.myblood.utils.Utils;
import com.brinonia.myblood.widgets.ExpandableLayout;
import com.brinonia.myblood.widgets.FloatSeekBar;
import com.brinonia.myblood.widgets.LockScrollingRecyclerView;
import com.brinonia.myblood.widgets.StickyScrollView;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Results are display-only here: init disables every profile field and seek bar. The user can only
 * toggle the three cards, switch units, open the BMI tooltip, open history or go back.
 */
public class ActivityLabTestResults extends AppCompatActivity {

    /**
     * Age when calculating the CVD Value.
     */
    private int                                 age = 0;

    /**
     * Blood Pressure Systolic when calculating the CVD Value.
     */
    private int                                 bpSystolic = 0;

    /**
     * Each of the three expandable cards turns its arrow with the expansion fraction through a
     * listener set in init. The toggle methods restyle the matching header just before each
     * toggle.
     */
    @BindView(R.id.elLabResultRecommendation)
    ExpandableLayout                            elLabResultRecommendation;

    @BindView(R.id.elLabResultResult)
    ExpandableLayout                            elLabResultResult;

    @BindView(R.id.elLabResultUser)
    ExpandableLayout                            elLabResultUser;

    /**
     * Systolic reading from the profile. A zero reading is treated as not recorded and leaves the
     * field empty; the same holds for the diastolic field below.
     */
    @BindView(R.id.etLRBp1)
    EditText                                    etLRBp1;

    @BindView(R.id.etLRBp2)
    EditText                                    etLRBp2;

    /**
     * Birth date text as stored on the user. The age shown next to it is computed from this text
     * only when it is non-empty.
     */
    @BindView(R.id.etLRBday)
    EditText                                    etLRBday;

    @BindView(R.id.etLRGender)
    EditText                                    etLRGender;

    /**
     * Total height in inches: feet times 12 plus inches. showBMIResult reads this text back, so
     * loadUserData must fill it before the BMI is computed from the fields.
     */
    @BindView(R.id.etLRHeightInches)
    EditText                                    etLRHeightInches;

    /**
     * Height in centimetres, derived from the inches value and written with the one-to-two decimal
     * format.
     */
    @BindView(R.id.etMyStoryHeightCentimeters)
    EditText                                    etMyStoryHeightCentimeters;

    /**
     * Weight in kilograms, derived from pounds. The pounds field below is the one the BMI
     * calculation reads.
     */
    @BindView(R.id.etLRWeightKilos)
    EditText                                    etLRWeightKilos;

    @BindView(R.id.etLRWeightPounds)
    EditText                                    etLRWeightPounds;

    /**
     * Flag if the next toggle shows the SI values.
     */
    private boolean                             isValueSI = true;

    /**
     * Flags if the User is a smoker.
     */
    private boolean                             isSmoker = false;

    /**
     * Gender of the owner of the account. e.g. Male, Female
     */
    private String                              gender;

    /**
     * Unit of measurement of the partucular Lab Tests.
     */
    private String                              currentUnit;

    /**
     * Dim overlay shared by the loading indicator, the BMI tooltip and the not-found dialog. Each
     * of those paths hides it again in its own way: stopProgressLoading, the tooltip's dismiss
     * listener, or hideDimgBg when the dialog returns.
     */
    @BindView(R.id.flDimBg)
    FrameLayout                                 flDimBg;

    /**
     * Root container. It hosts the BMI tooltip and carries the start-up and finish delays posted
     * to its message queue.
     */
    @BindView(R.id.flLabResultMain)
    FrameLayout                                 flLabResultMain;

    @BindView(R.id.flUserTabBottomView)
    FrameLayout                                 flUserTabBottomView;

    @BindView(R.id.flResultTabBottomView)
    FrameLayout                                 flResultTabBottomView;

    @BindView(R.id.imgLRRecommendArrow)
    ImageView                                   imgLRRecommendArrow;

    @BindView(R.id.imgLRRecommendArrowDown)
    ImageView                                   imgLRRecommendArrowDown;

    @BindView(R.id.imgLRResultArrowDown)
    ImageView                                   imgLRResultArrowDown;

    @BindView(R.id.imgLRResultsArrow)
    ImageView                                   imgLRResultsArrow;

    @BindView(R.id.imgLRUserArrow)
    ImageView                                   imgLRUserArrow;

    /**
     * Icon for the unit set currently on screen. toggleSIToConvResult swaps it on every call.
     */
    @BindView(R.id.imgToggleUnit)
    ImageView                                   imgToggleUnit;

    /**
     * HbA1c card. It is shown the first time an HbA1c study is read, and its visibility also
     * decides whether HBA recommendations are matched at all.
     */
    @BindView(R.id.llHBA1CLayout)
    LinearLayout                                llHBA1CLayout;

    @BindView(R.id.llLRBMIResultBG)
    LinearLayout                                llLRBMIResultBG;

    @BindView(R.id.llLRRecommendTab)
    LinearLayout                                llLRRecommendTab;

    @BindView(R.id.llLRResultTab)
    LinearLayout                                llLRResultTab;

    @BindView(R.id.llLRUserTab)
    LinearLayout                                llLRUserTab;

    /**
     * RBS card. It is revealed by the first RBS study, and its visibility gates the RBS
     * recommendations in the same way.
     */
    @BindView(R.id.llRBSLayout)
    LinearLayout                                llRBSLayout;

    @BindView(R.id.loading)
    LoadingIndicatorView                        loading;

    /**
     * Adapter for the recommendations card. populateRecommendations refreshes it with
     * notifyDataSetChanged after refilling mListRecommendation.
     */
    private LabResultRecommendationsAdapter     lrRecommendAdapter;

    @BindView(R.id.mrlLRBMIMeaning)
    MaterialRippleLayout                        mrlLRBMIMeaning;

    @BindView(R.id.mrlLRHistory)
    MaterialRippleLayout                        mrlLRHistory;

    /**
     * The three card headers, history and the unit toggle are the buttons disableViews turns off
     * while loading and enableViews turns back on.
     */
    @BindView(R.id.mrlLabResultsProfileTab)
    MaterialRippleLayout                        mrlLabResultsProfileTab;

    @BindView(R.id.mrlLabResultsRecommendTab)
    MaterialRippleLayout                        mrlLabResultsRecommendTab;

    @BindView(R.id.mrlLabResultsResultsTab)
    MaterialRippleLayout                        mrlLabResultsResultsTab;

    @BindView(R.id.mrlSIConv)
    MaterialRippleLayout                        mrlSIConv;

    /**
     * EXTRAS. ID of the Lab.
     */
    private String                              mLabId;

    /**
     * Studies of the current lab result. Each successful LabStudies query clears the list and
     * refills it before populateLabStudies walks it.
     */
    private List<LabStudies>                    mListLabStudies;

    /**
     * Recommendations that matched the user's values. populateRecommendations clears and refills
     * the list, then reverses it so rows read in ascending condition_code order.
     */
    private ArrayList<LabResultRecommendations> mListRecommendation;

    /**
     * Each query field holds only the latest query of its kind. A new query cancels the previous
     * one first, and the cancel helpers null the field, so cancelling twice does nothing.
     */
    private ParseQuery<Answers>                 queryAnswers;

    private ParseQuery<LabStudies>              queryLabStudies;

    private ParseQuery<LabResults>              queryLabResults;

    private ParseQuery<MemberData>              queryMemberData;

    private ParseQuery<Recommendations>         queryRecommendations;

    /**
     * Recommendation list. Its layout manager and adapter are set in
     * initRecommendationsRecyclerView before any data arrives.
     */
    @BindView(R.id.rvLRRecommendations)
    LockScrollingRecyclerView                   rvLRRecommendations;

    /**
     * Each measurement has a Data bar and a Thumb bar given the same max, padding and progress.
     * Only the Thumb bar gets the labelled thumb image from plotValueToSeekbar. The HbA1c pair is
     * a FloatSeekBar so fractional progress survives, for example 6.0 sits at 1.1 on its 2.4 span.
     */
    @BindView(R.id.sbHBA1CData)
    FloatSeekBar                                sbHBA1CData;
    @BindView(R.id.sbHBA1CThumb)
    FloatSeekBar                                sbHBA1CThumb;

    @BindView(R.id.sbHDLData)
    SeekBar                                     sbHDLData;

    @BindView(R.id.sbHDLThumb)
    SeekBar                                     sbHDLThumb;

    @BindView(R.id.sbNonHDLData)
    SeekBar                                     sbNonHDLData;

    @BindView(R.id.sbNonHDLThumb)
    SeekBar                                     sbNonHDLThumb;

    @BindView(R.id.sbRBSData)
    SeekBar                                     sbRBSData;

    @BindView(R.id.sbRBSThumb)
    SeekBar                                     sbRBSThumb;

    @BindView(R.id.sbTotalCholData)
    SeekBar                                     sbTotalCholData;

    @BindView(R.id.sbTotalCholThumb)
    SeekBar                                     sbTotalCholThumb;

    /**
     * Float bars for the Total/HDL ratio, positioned with setFloatPrgress. For example, a ratio of
     * 4.2 sits at 4.2 − 2 = 2.2 of the 4.5 span.
     */
    @BindView(R.id.sbTotalHDLData)
    FloatSeekBar                                sbTotalHDLData;
    @BindView(R.id.sbTotalHDLThumb)
    FloatSeekBar                                sbTotalHDLThumb;

    @BindView(R.id.svLabResults)
    StickyScrollView                            svLabResults;

    /**
     * HbA1c band labels. Unlike the cholesterol and RBS labels, toggleSIToConvResult does not
     * rewrite them.
     */
    @BindView(R.id.tvHBA1C5Point7Tag)
    TextView                                    tvHBA1C5Point7Tag;
    @BindView(R.id.tvHBA1C6Point5PlusTag)
    TextView                                    tvHBA1C6Point5PlusTag;

    /**
     * HDL band labels rewritten by toggleSIToConvResult: 40 and 60+ in conventional units, and 40
     * / 38.67 ≈ 1.03 and 60 / 38.67 ≈ 1.55+ in SI.
     */
    @BindView(R.id.tvHDL40Tag)
    TextView                                    tvHDL40Tag;

    @BindView(R.id.tvHDL60PlusTag)
    TextView                                    tvHDL60PlusTag;

    @BindView(R.id.tvLRAge)
    TextView                                    tvLRAge;

    @BindView(R.id.tvLRBMIInterpretNumber)
    TextView                                    tvLRBMIInterpretNumber;

    @BindView(R.id.tvLRBMIInterpretWord)
    TextView                                    tvLRBMIInterpretWord;

    /**
     * CVD percentage text. It is first written from the member row's stored value, and
     * calculateCVD writes it again with the cloud or saved figure, in both cases with a percent
     * sign appended.
     */
    @BindView(R.id.tvLRCVDPercentage)
    TextView                                    tvLRCVDPercentage;

    /**
     * Carries the user's name after the CVD label. It is hidden when the profile has no full name.
     */
    @BindView(R.id.tvLabResultCVDPercentUserName)
    TextView                                    tvLabResultCVDPercentUserName;

    @BindView(R.id.tvLRLabNameTag)
    TextView                                    tvLRLabNameTag;

    @BindView(R.id.tvLRRecommendationPathologist)
    TextView                                    tvLRRecommendationPathologist;

    @BindView(R.id.tvLRRecommendationScientist)
    TextView                                    tvLRRecommendationScientist;

    @BindView(R.id.tvLabResultHBA1CTag)
    TextView                                    tvLabResultHBA1CTag;

    @BindView(R.id.tvLabResultHBA1CTitleTag)
    TextView                                    tvLabResultHBA1CTitleTag;

    @BindView(R.id.tvLabResultHBA1CValue)
    TextView                                    tvLabResultHBA1CValue;

    @BindView(R.id.tvLabResultHDLTag)
    TextView                                    tvLabResultHDLTag;

    @BindView(R.id.tvLabResultHDLValue)
    TextView                                    tvLabResultHDLValue;

    @BindView(R.id.tvLabResultNonFastingTag)
    TextView                                    tvLabResultNonFastingTag;

    @BindView(R.id.tvLabResultNonHDLTag)
    TextView                                    tvLabResultNonHDLTag;

    @BindView(R.id.tvLabResultNonHDLValue)
    TextView                                    tvLabResultNonHDLValue;

    @BindView(R.id.tvLabResultRBSTag)
    TextView                                    tvLabResultRBSTag;

    @BindView(R.id.tvLabResultRBSTitleTag)
    TextView                                    tvLabResultRBSTitleTag;

    @BindView(R.id.tvLabResultRBSValue)
    TextView                                    tvLabResultRBSValue;

    @BindView(R.id.tvLabResultRecommendTag)
    TextView                                    tvLabResultRecommendTag;

    /**
     * Results card header: the lipid-profile label plus the lab id, and after every unit toggle
     * also the current unit name in brackets.
     */
    @BindView(R.id.tvLabResultResultsTag)
    TextView                                    tvLabResultResultsTag;

    /**
     * Collection subtitle. It is built from a base text with optional " on <date>" and " at
     * <place>" parts, and made visible once a lab result is found.
     */
    @BindView(R.id.tvLabResultSubTitle)
    TextView                                    tvLabResultSubTitle;

    @BindView(R.id.tvLabResultTotalHDLTag)
    TextView                                    tvLabResultTotalHDLTag;

    @BindView(R.id.tvLabResultTotalHDLValue)
    TextView                                    tvLabResultTotalHDLValue;

    @BindView(R.id.tvLabResultTotalTag)
    TextView                                    tvLabResultTotalTag;

    @BindView(R.id.tvLabResultTotalValue)
    TextView                                    tvLabResultTotalValue;

    @BindView(R.id.tvLabResultUserTag)
    TextView                                    tvLabResultUserTag;

    /**
     * Non-HDL band labels: 130 and 160+ in conventional units, and 130 / 38.67 ≈ 3.36 and 160 /
     * 38.67 ≈ 4.14+ in SI.
     */
    @BindView(R.id.tvNonHDL130Tag)
    TextView                                    tvNonHDL130Tag;

    @BindView(R.id.tvNonHDL160PlusTag)
    TextView                                    tvNonHDL160PlusTag;

    @BindView(R.id.tvPageTitle)
    TextView                                    tvPageTitle;

    @BindView(R.id.tvRBS140Tag)
    TextView                                    tvRBS140Tag;

    @BindView(R.id.tvRBS200PlusTag)
    TextView                                    tvRBS200PlusTag;

    /**
     * Total cholesterol band labels: 200 and 240+ in conventional units, and 200 / 38.67 ≈ 5.17
     * and 240 / 38.67 ≈ 6.21+ in SI.
     */
    @BindView(R.id.tvTotalCHL200Tag)
    TextView                                    tvTotalCHL200Tag;

    @BindView(R.id.tvTotalCHL240PlusTag)
    TextView                                    tvTotalCHL240PlusTag;

    /**
     * Total/HDL band labels. Like the HbA1c ones, they stay as laid out, because the unit toggle
     * only rewrites the total, HDL, non-HDL and RBS labels.
     */
    @BindView(R.id.tvTotalHDL3Point5Tag)
    TextView                                    tvTotalHDL3Point5Tag;

    @BindView(R.id.tvTotalHDL5PlusTag)
    TextView                                    tvTotalHDL5PlusTag;

    /**
     * Conventional and SI results per study, written by populateLabStudies and read by the unit
     * toggle and the recommendation matcher. A study that is absent leaves its values at 0. A
     * conventional value can be replaced by the reference range's min or max before display. The
     * Total/HDL ratio and HbA1c keep only a conventional value.
     */
    private double                              totalCholConV = 0, totalCholSI = 0, hdlCholConV = 0, hdlCholSI = 0,
                                                nonHDLCholConV = 0, nonHDLCholSI = 0, totalHDLConV = 0,
                                                rbsConV = 0, rbsSI = 0,
                                                hba1cConv = 0;

    /**
     * The CVD percentage of the user.
     */
    private int                                 cvd = 0;

    /**
     * Smoker flag when calculating the CVD Value.
     */
    private int                                 smoker = 0;

    /**
     * BMI saved on the user, or the value showBMIResult computed when the saved one is 0. The BMI
     * recommendations are matched against it, and it stays 0 when neither source yields a value.
     */
    private double                              usersBMI = 0.0;

    /**
     * Customize the decimal format of the string value of the numeric vales. The symbols are
     * fixed to Locale.US, so a formatted BMI parses back whatever the device's locale.
     */
    private DecimalFormat                       dfBMI = new DecimalFormat("###,###,##0.0#", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Anchor position passed to the Tooltip, set to Tooltip.TOP or Tooltip.BOTTOM by the scroll listener in init.
     */
    private int                                 toolTipBMI = Tooltip.TOP;

    /**
     * The list of our Lab IDs.
     */
    private ArrayList<String>                   mLabIdList = new ArrayList<>();

    /**
     * Seek bar scales: each MAX is the bar's span and each MIN_MINUS is the value at its left end.
     * Total cholesterol therefore covers 160 to 280; a result of 200 gives progress 200 − 160 = 40
     * of 120.
     */
    private static final int                    SB_MAX_TOTAL_CHL_VALUE = 120;
    /**
     * The Total/HDL ratio bar spans 4.5 from a left end of 2, so it covers ratios 2 to 6.5.
     */
    private static final double                 SB_MAX_TOTAL_HDL_CHL_VALUE = 4.5;
    private static final double                 SB_MIN_TOTAL_HDL_CHL_MINUS = 2;
    /**
     * The HDL bar spans 60 from a left end of 20, so it covers 20 to 80; a result of 35 sits at
     * 15.
     */
    private static final int                    SB_MAX_HDL_CHL_VALUE = 60;
    private static final int                    SB_MIN_TOTAL_CHL_MINUS = 160;
    /**
     * The non-HDL bar spans 90 from a left end of 100, so it covers 100 to 190.
     */
    private static final int                    SB_MAX_NON_HDL_CHL_VALUE = 90;
    private static final int                    SB_MIN_HDL_CHL_MINUS = 20;
    private static final int                    SB_MIN_NON_HDL_CHL_MINUS = 100;

    /**
     * The RBS bar covers 80 to 260, and the HbA1c bar below covers 4.9 to 7.3.
     */
    private static final int                    SB_MAX_RBS_VALUE = 180, SB_MIN_RBS_MINUS = 80;
    private static final double                 SB_MAX_HBA1C_VALUE = 2.4, SB_MIN_HBA1C_MINUS = 4.9;

    /**
     * Divisor that converts a conventional cholesterol value to SI.
     */
    private static final double                 CONV_SI_CONVERSION_VALUE = 38.67;

    /**
     * Divisor that converts a conventional glucose (RBS) value to SI.
     */
    private static final double                 RBS_SI_CONVERSION_VALUE = 18;

    /**
     * Centimetres per inch. Inches are multiplied by it, so 67 in gives 170.18 cm.
     */
    private static final double                 VALUE_INCH_TO_CM_VICE_VERSA = 2.54;

    /**
     * Kilograms per pound. Pounds are multiplied by it, so 150 lb gives 68.0388, shown as 68.04.
     */
    private static final double                 VALUE_KILOS = 0.453592;

    /**
     * Object id of the Questions row whose answer, for the current user, sets the smoker flag sent
     * to the CVD cloud function.
     */
    private static final String                 SMOKER_ID = "wmDNfS7YsL";

    /**
     * Request code for the not-found dialog. onActivityResult closes this screen when that request
     * returns.
     */
    private static final int                    REQUEST_CODE_NO_LAB_RESULT = 0x00;

    /**
     * Binds views, then staggers start-up. After 500 ms the loading overlay appears and the
     * buttons are disabled; 1.5 s later fonts are applied and init runs. No query starts until
     * about 2 s after creation.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lab_results);

        // Binding must come before anything touches the @BindView fields, including the two
        // delayed runnables posted below.
        ButterKnife.bind(this);

        /**
         * Cause delay to so our loading will render properly.
         */
        flLabResultMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                /**
                 * Start our loading indicator.
                 */
                startProgressLoading();

                /**
                 * Cause a short delay so our app wouldn't be slow.
                 */
                svLabResults.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * Change the font of the views.
                         */
                        changeViewsFont();

                        /**
                         * Initialize all the views.
                         */
                        init();
                    }
                }, 1500);
            }
        }, 500);
    }

    /**
     * Whatever request returned, the dim overlay is hidden 400 ms later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * Hide our background dim view.
         */
        hideDimgBg();

        // Only the not-found request is handled, and resultCode and data are not consulted. Any
        // return from that dialog therefore closes this screen with RESULT_CANCELED.
        switch (requestCode) {
            /**
             * Request started from the DialogBarCode. Current Laboratory can't be found.
             */
            case REQUEST_CODE_NO_LAB_RESULT:
                // Finishing is posted 300 ms later rather than run at once.
                flLabResultMain.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_CANCELED);

                        finish();
                    }
                }, 300);
                break;
        }

    }

    /**
     * Cancels every kind of pending lookup before leaving and reports RESULT_OK. Each callback
     * also checks isFinishing before touching views.
     */
    @Override
    public void onBackPressed() {

        cancelMemberDataQuery();
        cancelRecommendationQuery();
        cancelAnswerQuery();
        cancelLabIdQuery();
        cancelLabResultsQuery();

        setResult(RESULT_OK);

        super.onBackPressed();
    }

    /**
     * Same teardown as onBackPressed for the on-screen back control, ending with finish instead of
     * the default back handling.
     */
    @OnClick(2131624089)
    void back() {
        /**
         * Cancel any ongoing data query process.
         */
        cancelMemberDataQuery();
        cancelRecommendationQuery();
        cancelAnswerQuery();
        cancelLabIdQuery();
        cancelLabResultsQuery();

        setResult(RESULT_OK);

        finish();
    }

    /**
     * The history button is visible only when at least two lab ids were passed in, so a tap
     * reaches ActivityHistory with a list of two or more.
     */
    @OnClick(R.id.mrlLRHistory)
    void history() {
        ActivityHistory.start(this, mLabIdList);
    }

    /**
     * Each tap flips the display between SI and conventional units; isValueSI holds which set the
     * next tap shows.
     */
    @OnClick(R.id.mrlSIConv)
    void convert() {
        /**
         * Toggle our SI and Conv. result.
         */
        toggleSIToConvResult();
    }

    /**
     * The tooltip is placed above or below the meaning button according to the last scroll
     * position recorded in toolTipBMI.
     */
    @OnClick(R.id.mrlLRBMIMeaning)
    void bmi() {
        /**
         * Show the popup.
         */
        showMenuTooltip(mrlLRBMIMeaning);
    }

    @OnClick(R.id.mrlLabResultsProfileTab)
    void user() {
        /**
         * Toggle the user details.
         */
        toggleUserTab();
    }

    @OnClick(R.id.mrlLabResultsResultsTab)
    void results() {
        /**
         * Toggle the results.
         */
        toggleResultsTab();
    }

    @OnClick(R.id.mrlLabResultsRecommendTab)
    void recommend() {
        /**
         * Toggle the recommendations.
         */
        toggleRecommendationTab();
    }

    /**
     * Applies the app's Roboto weights: bold for titles, result values and band boundary numbers,
     * light for labels and read-only fields, regular for card headers and status tags.
     */
    private void changeViewsFont() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvPageTitle);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabResultSubTitle);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvLabResultUserTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvLabResultResultsTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvLabResultRecommendTag);

        // Static labels that have no bound field are looked up by id here and passed to changeFont
        // as plain Views.
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLRBdayTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLRAgeTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLRGenderTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLRBloodPressureTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLRSlashTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLRHeightTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLRWeightTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, findViewById(R.id.tvLRBMIStatusTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvHeightInBottomTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvHeightCmBottomTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvHeightPoundsBottomTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvHeightKilosBottomTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, findViewById(R.id.tvMyStoryBMIStatusTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, findViewById(R.id.tvMyStoryOrTag1));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, findViewById(R.id.tvMyStoryOrTag2));

        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLabResultNonFastingTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLabResultRBSTitleTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLabResultHBA1CTitleTag);

        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvTotalCHLBaselineTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvTotalCHLDesirableTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvTotalCHL200Tag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvTotalCHLBorderlineTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvTotalCHL240PlusTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvTotalCHLHighTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabResultTotalTag);

        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvHDLBaselineTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvHDLLowTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvHDL40Tag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvHDLIdealTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvHDL60PlusTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvHDLOptimalTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabResultHDLTag);

        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvNonHDLBaselineTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvNonHDLOptimalTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvNonHDL130Tag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvNonHDLIntermediateTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvNonHDL160PlusTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvNonHDLHighTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabResultNonHDLTag);

        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvTotalHDLBaselineTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvTotalHDLOptimalTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvTotalHDL3Point5Tag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvTotalHDLModerateTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvTotalHDL5PlusTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvTotalHDLHighTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabResultTotalHDLTag);

        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvRBSBaselineTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvRBSNormalTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvRBS140Tag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvRBSIntermediateTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvRBS200PlusTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvRBSHighTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabResultRBSTag);

        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvHBA1CBaselineTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvHBA1CNormalTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvHBA1C5Point7Tag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvHBA1CIntermediateTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvHBA1C6Point5PlusTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvHBA1CHighTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabResultHBA1CTag);

        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLRCVDTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLRLabNameTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLRRecommendationScientistTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLRRecommendationPathologistTag));

        // The read-only profile fields and BMI texts get the light face; the BMI word uses the
        // regular face.
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etLRBday);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLRAge);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etLRGender);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etLRBp1);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etLRBp2);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etLRHeightInches);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etMyStoryHeightCentimeters);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etLRWeightPounds);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etLRWeightKilos);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLRBMIInterpretNumber);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvLRBMIInterpretWord);

        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLabResultTotalValue);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLabResultHDLValue);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLabResultNonHDLValue);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLabResultTotalHDLValue);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLabResultRBSValue);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLabResultHBA1CValue);

        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvLRCVDPercentage);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLabResultCVDPercentUserName);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLRRecommendationScientist);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLRRecommendationPathologist);
    }

    /**
     * Reads the Intent extras, puts every input and seek bar into display-only mode and wires the
     * card and scroll listeners. It then loads the profile synchronously, prepares the
     * recommendation list and starts the asynchronous lab-data chain. The profile must load first
     * because age, gender, bpSystolic and usersBMI are read later by calculateCVD and the
     * recommendation matcher.
     */
    private void init() {
        // A failure reading the extras is swallowed. mLabId is then left null, and
        // populateDataWithRefId shows the not-found dialog.
        try {
            /**
             * Retrieve all the data received from the extras.
             */
            mLabId = getIntent().getStringExtra("EXTRAS_LAB_ID");
            // A missing list extra yields null, which the size check below treats as no history.
            mLabIdList = getIntent().getStringArrayListExtra("EXTRAS_LAB_IDS");
        } catch (Exception e) {

        }

        /**
         * Trim the remaining whitespace.
         */
        if (!Utils.isNullOrEmpty(mLabId)) {
            // The id is trimmed so the ref_id equality filters, the header and the not-found
            // message use the bare id.
            mLabId = mLabId.trim();
        }

        /**
         * If we have at least 2 Lab IDs, then enable our History button.
         * Otherwise, we don't have any history.
         */
        if (mLabIdList != null && mLabIdList.size() >= 2) {
            mrlLRHistory.setVisibility(View.VISIBLE);
        } else {
            mrlLRHistory.setVisibility(View.GONE);
        }

        // Created here, before any LabStudies callback can clear and refill it.
        mListLabStudies = new ArrayList<>();

        // These fields only display stored profile values, so they are disabled to keep them from
        // being edited.
        etLRBday.setEnabled(false);
        etLRGender.setEnabled(false);
        etLRBp1.setEnabled(false);
        etLRBp2.setEnabled(false);
        etLRHeightInches.setEnabled(false);
        etMyStoryHeightCentimeters.setEnabled(false);
        etLRWeightPounds.setEnabled(false);
        etLRWeightKilos.setEnabled(false);

        /**
         * Make an animation when the collapsing or expanding the cards.
         */
        elLabResultUser.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction) {
                // The expansion fraction runs from 0 to 1, so the arrow turns from 0 to 180
                // degrees as the card opens; the same holds for the other two cards.
                imgLRUserArrow.setRotation(expansionFraction * 180);
            }
        });

        // Padding is set to 15 dp on each side for every Thumb and Data bar, so both bars of a
        // pair share the same track inset and their progress lines up.
        sbTotalCholThumb.setMax(SB_MAX_TOTAL_CHL_VALUE);
        sbTotalCholThumb.setPadding(0, 0, 0, 0);
        sbTotalCholThumb.setPadding(MyBloodApp.getDPValue(15), 0,
                MyBloodApp.getDPValue(15), 0);
        sbTotalCholData.setMax(SB_MAX_TOTAL_CHL_VALUE);
        sbTotalCholData.setPadding(0, 0, 0, 0);
        sbTotalCholData.setPadding(MyBloodApp.getDPValue(15), 0, MyBloodApp.getDPValue(15), 0);

        sbHDLThumb.setPadding(MyBloodApp.getDPValue(15), 0, MyBloodApp.getDPValue(15), 0);
        sbHDLThumb.setMax(SB_MAX_HDL_CHL_VALUE);
        sbHDLData.setPadding(MyBloodApp.getDPValue(15), 0, MyBloodApp.getDPValue(15), 0);
        sbHDLData.setMax(SB_MAX_HDL_CHL_VALUE);

        sbNonHDLThumb.setPadding(MyBloodApp.getDPValue(15), 0, MyBloodApp.getDPValue(15), 0);
        sbNonHDLThumb.setMax(SB_MAX_NON_HDL_CHL_VALUE);
        sbNonHDLData.setPadding(MyBloodApp.getDPValue(15), 0, MyBloodApp.getDPValue(15), 0);
        sbNonHDLData.setMax(SB_MAX_NON_HDL_CHL_VALUE);

        sbTotalHDLThumb.setPadding(MyBloodApp.getDPValue(15), 0, MyBloodApp.getDPValue(15), 0);
        // FloatSeekBar takes a float max, so the 4.5 and 2.4 spans are kept without rounding.
        sbTotalHDLThumb.setMax((float) SB_MAX_TOTAL_HDL_CHL_VALUE);
        sbTotalHDLData.setPadding(MyBloodApp.getDPValue(15), 0, MyBloodApp.getDPValue(15), 0);
        sbTotalHDLData.setMax((float) SB_MAX_TOTAL_HDL_CHL_VALUE);

        sbRBSData.setPadding(MyBloodApp.getDPValue(15), 0, MyBloodApp.getDPValue(15), 0);
        sbRBSData.setMax(SB_MAX_RBS_VALUE);
        sbRBSThumb.setPadding(MyBloodApp.getDPValue(15), 0, MyBloodApp.getDPValue(15), 0);
        sbRBSThumb.setMax(SB_MAX_RBS_VALUE);

        sbHBA1CThumb.setPadding(MyBloodApp.getDPValue(15), 0, MyBloodApp.getDPValue(15), 0);
        sbHBA1CThumb.setMax((float) SB_MAX_HBA1C_VALUE);
        sbHBA1CData.setPadding(MyBloodApp.getDPValue(15), 0, MyBloodApp.getDPValue(15), 0);
        sbHBA1CData.setMax((float) SB_MAX_HBA1C_VALUE);

        // The bars only display results; disabling them blocks dragging.
        sbTotalCholThumb.setEnabled(false);
        sbTotalCholData.setEnabled(false);

        sbHDLThumb.setEnabled(false);
        sbHDLData.setEnabled(false);

        sbNonHDLThumb.setEnabled(false);
        sbNonHDLData.setEnabled(false);

        sbTotalHDLThumb.setEnabled(false);
        sbTotalHDLData.setEnabled(false);

        sbRBSThumb.setEnabled(false);
        sbRBSData.setEnabled(false);

        sbHBA1CData.setEnabled(false);
        sbHBA1CThumb.setEnabled(false);

        /**
         * Make an animation when the collapsing or expanding the cards.
         */
        elLabResultResult.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction) {
                imgLRResultsArrow.setRotation(expansionFraction * 180);
            }
        });

        // The recommendations header is forced into its collapsed style at start: black text,
        // white background, black arrow, no pointer.
        tvLabResultRecommendTag.setTextColor(Color.BLACK);
        llLRRecommendTab.setBackgroundColor(Color.WHITE);
        imgLRRecommendArrow.setImageResource(R.drawable.ic_arrow_down_black);
        imgLRRecommendArrowDown.setVisibility(View.INVISIBLE);

        /**
         * Make an animation when the collapsing or expanding the cards.
         */
        elLabResultRecommendation.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction) {
                imgLRRecommendArrow.setRotation(expansionFraction * 180);
            }
        });

        /**
         * Observe the scroll of our Body View.
         */
        svLabResults.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                /**
                 * Change where the BMI tooltip is anchored once the view is scrolled
                 * past half of its height.
                 */
                if (svLabResults.getScrollY() > svLabResults.getHeight() / 2) {
                    // Example: with a 1200 px scroll view scrolled by 700 px, 700 > 600, so the
                    // next BMI tooltip uses Tooltip.BOTTOM. The value is read only when a tooltip
                    // is built.
                    toolTipBMI = Tooltip.BOTTOM;
                } else {
                    toolTipBMI = Tooltip.TOP;
                }
            }
        });

        /**
         * Load the data of the user.
         */
        loadUserData();

        /**
         * Initialize the views related to the recommendation.
         */
        initRecommendationsRecyclerView();

        /**
         * Populate the other remaining data with lab id.
         */
        populateDataWithRefId();
    }

    /**
     * Toggle the User Tab of this activity.
     */
    private void toggleUserTab() {
        // The header style is chosen from the state before the toggle. A collapsed card gets the
        // open style (white text, red header, white arrow, bottom pointer shown), and an open one
        // gets the closed style.
        if (!elLabResultUser.isExpanded()) {
            tvLabResultUserTag.setTextColor(Color.WHITE);
            llLRUserTab.setBackgroundColor(ContextCompat.getColor(ActivityLabTestResults.this, R.color.results_red));
            imgLRUserArrow.setImageResource(R.drawable.ic_arrow_down_white);
            flUserTabBottomView.setVisibility(View.VISIBLE);
        } else {
            tvLabResultUserTag.setTextColor(Color.BLACK);
            llLRUserTab.setBackgroundColor(Color.WHITE);
            imgLRUserArrow.setImageResource(R.drawable.ic_arrow_down_black);
            flUserTabBottomView.setVisibility(View.INVISIBLE);
        }

        elLabResultUser.toggle();
    }

    /**
     * Fills the profile card from the signed-in User. It also sets the age, gender, bpSystolic and
     * usersBMI fields that calculateCVD and the recommendation matcher read later. With no
     * signed-in user nothing is set, and those fields keep their defaults of 0 or null.
     */
    private void loadUserData() {
        String userFullName, bday;
        int bpDiastolic, heightFeet, heightInches;

        /**
         * Get current user.
         */
        User user = (User) ParseUser.getCurrentUser();

        if (user != null) {
            /**
             * Get information.
             */
            userFullName = user.getFullName();
            bday = user.getBirthDateStr();
            gender = user.getGender();
            bpSystolic = user.getBpSystolic();
            bpDiastolic = user.getBpDiastolic();
            heightFeet = user.getHeightFeet();
            heightInches = user.getHeightInches();
            double weight = user.getWeightPounds();

            /**
             * BMI value saved on the user.
             */
            usersBMI = user.getResultBMI();

            /**
             * Populate the data to the view.
             */
            if (!Utils.isNullOrEmpty(userFullName)) {
                // With a name, both the card header and the CVD caption carry it. Without one, the
                // header uses the alternative text and the caption is hidden.
                tvLabResultUserTag.setText(getResources()
                        .getString(R.string.lab_result_user_details_tag) + " " + userFullName);

                tvLabResultCVDPercentUserName.setText(getResources()
                        .getString(R.string.lab_cvd_percentage_tag) + " " + userFullName);
            } else {
                tvLabResultUserTag.setText(getResources()
                        .getString(R.string.lab_result_user_details_tag2));

                tvLabResultCVDPercentUserName.setVisibility(View.INVISIBLE);
            }

            if (!Utils.isNullOrEmpty(bday)) {
                // Age is computed only from a non-empty birth date. Without one it stays 0, and 0
                // is what calculateCVD would send.
                age = user.getAge(bday);
                etLRBday.setText(bday);
                tvLRAge.setText(String.valueOf(age));
            }

            if (!Utils.isNullOrEmpty(gender)) {
                etLRGender.setText(gender);
            }

            if (bpSystolic != 0) {
                etLRBp1.setText(String.valueOf(bpSystolic));
            }

            if (bpDiastolic != 0) {
                etLRBp2.setText(String.valueOf(bpDiastolic));
            }

            // These strings start at "0" and are overwritten only when the profile has a value.
            String hIn = "0", hFt = "0", w = "0";

            if (heightFeet != 0) {
                hFt = String.valueOf(heightFeet);
                // Feet become inches here, so 5 ft becomes 60; the sum below with 7 in gives "67".
                heightFeet = Integer.parseInt(hFt) * 12;
            }

            if (heightInches != 0 || heightFeet != 0) {
                hIn = (String.valueOf(heightInches + heightFeet));

                /**
                 * Set the value to the views.
                 */
                etLRHeightInches.setText(hIn);
                // For example, 67 in × 2.54 = 170.18, written with one to two decimals as
                // "170.18".
                etMyStoryHeightCentimeters.setText(dfBMI.format(Utils.tryParseInt(hIn) * VALUE_INCH_TO_CM_VICE_VERSA));
            }

            // String.valueOf on a double writes 150 as "150.0" in the pounds field; the kilos
            // field uses the two-decimal format.
            if (weight != 0 || weight != 0) {
                w = String.valueOf(weight);
                etLRWeightPounds.setText(w);

                weight = weight * VALUE_KILOS;
                etLRWeightKilos.setText(dfBMI.format(weight));
            }

            /**
             * Update the views when the BMI value.
             */
            if (usersBMI == 0.0 || usersBMI == 0.0) {
                // A saved BMI of 0 means none was stored, so the BMI is recomputed from the height
                // and weight fields just filled. Otherwise the saved value is shown as is, and the
                // field values are not used for it.
                showBMIResult();
            } else {
                changeViewsBMIResult(usersBMI);
            }
        }
    }

    /**
     * Calculate and show the BMI from the height and weight fields.
     */
    private void showBMIResult() {
        // Works from the displayed text rather than the User object. Unusable input clears the BMI
        // card and leaves usersBMI unchanged: a blank or zero height, a blank or zero weight, or
        // more than one decimal point.
        String heightIn, weightStr;
        double bmi, w;
        boolean exist;

        heightIn = etLRHeightInches.getText().toString();

        /**
         * Check if values are null or empty.
         */
        if (Utils.isNullOrEmpty(heightIn)) {
            heightIn = "0";
        }

        /**
         * We don't allow zero values when calculating our BMI value.
         */
        if (Utils.tryParseDouble(heightIn) == 0) {
            clearBMIResult();
        } else {
            weightStr = etLRWeightPounds.getText().toString();

            /**
             * Check if values are null or empty.
             */
            if (Utils.isNullOrEmpty(weightStr)) {
                clearBMIResult();
            } else {
                /**
                 * Checks if the string contains more than one decimal point(s).
                 */
                exist = checkIfDecimalExist(weightStr);

                /**
                 * If it doesn't, calculate our BMI.
                 */
                if (!exist) {
                    // Weight text such as "150.5.2" has already been rejected above, so only text
                    // with at most one point is parsed here.
                    w = Utils.tryParseDouble(weightStr);

                    /**
                     * Calculate the BMI.
                     */
                    if (w == 0 && w == 0) {
                        clearBMIResult();
                    } else {
                        // Example: 150 lb at 67 in gives 150 / 4489 × 703 ≈ 23.4908. Passing it
                        // through dfBMI rounds it to 23.49, so the stored value matches the shown
                        // one.
                        bmi = calculateBMI(Utils.tryParseDouble(heightIn), w);
                        bmi = Utils.tryParseDouble(dfBMI.format(bmi));
                        // usersBMI keeps the rounded value for the BMI recommendation match.
                        usersBMI = bmi;
                        Log.d("BMI", String.valueOf(bmi));

                        /**
                         * Populate the data.
                         */
                        changeViewsBMIResult(bmi);
                    }
                } else {
                    clearBMIResult();
                }
            }
        }
    }

    /**
     * Checks if the string contains more than one decimal point(s).
     * @param bmi The value of the BMI.
     * @return    FALSE - If there is less than 2 decimal points in the string.
     *            TRUE  - If there is more than 1 decimal points in the string.
     */
    private boolean checkIfDecimalExist(String text) {
        // Counts '.' characters and returns true as soon as the second is seen, so "1.2.3" stops
        // at index 3. The strings "72.5", "72" and "" all give false.
        int counter = 0;
        char chars[];

        chars = text.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '.') {
                if (++counter >= 2) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reset all our BMI text Views.
     */
    private void clearBMIResult() {
        // The card falls back to the light gray background with no number and no word.
        llLRBMIResultBG.setBackgroundColor(ContextCompat.getColor(ActivityLabTestResults.this, R.color.gray_light_super));
        tvLRBMIInterpretNumber.setText("");
        tvLRBMIInterpretWord.setText("");
    }

    /**
     * Change the background of the views based on the result of the BMI.
     * @param bmi The BMI  value.
     */
    private void changeViewsBMIResult(double bmi) {
        // Maps a BMI to a colour and word: below 18.5 blue, 18.5 to 24.99 green, 25.0 to 29.99
        // orange, 30.0 and up dark red. For example, 23.49 shows "(23.49) " on green. The BMI
        // recommendation match uses the same cut points.
        int bgColor = ContextCompat.getColor(ActivityLabTestResults.this, R.color.gray_light_super);
        String word = "";

        // Determine the color and word base on the BMI result.
        if (bmi < 18.5) {
            bgColor = ContextCompat.getColor(ActivityLabTestResults.this, R.color.blue);
            word = getResources().getString(R.string.my_story_bmi_result_below_word);
        } else if (bmi >= 18.5 && bmi <= 24.99) {
            bgColor = ContextCompat.getColor(ActivityLabTestResults.this, R.color.green);
            word = getResources().getString(R.string.my_story_bmi_result_normal_word);
        } else if (bmi >= 25.0 && bmi <= 29.99) {
            bgColor = ContextCompat.getColor(ActivityLabTestResults.this, R.color.orange);
            word = getResources().getString(R.string.my_story_bmi_result_overweight_word);
        } else if (bmi >= 30.0) {
            bgColor = ContextCompat.getColor(ActivityLabTestResults.this, R.color.red_dark);
            word = getResources().getString(R.string.my_story_bmi_result_obese_word);
        }

        llLRBMIResultBG.setBackgroundColor(bgColor);
        tvLRBMIInterpretNumber.setText("(" + dfBMI.format(bmi) + ") ");
        tvLRBMIInterpretWord.setText(word);
    }

    /**
     * Calculate the BMI value of the user.
     * @param  height   The height of the user.
     * @param  weight   The weight of the user.
     * @return          The computed BMI.
     */
    private double calculateBMI(double height, double weight) {
        // Height is in inches and weight in pounds; the 703 factor brings lb/in² onto the usual
        // BMI scale. For example, 180 lb at 70 in gives 180 / 4900 × 703 ≈ 25.82.
        return (weight / (height * height)) * 703;
    }

    /**
     * Builds the BMI meaning tooltip inside flLabResultMain with a 400 ms scale animation and an
     * auto-cancel of 8000. The screen stays dimmed until the tooltip's dismiss listener hides the
     * overlay.
     */
    private void showMenuTooltip(@NonNull View anchor) {
        View tvToolTipTitle, tvToolTipDescription;

        // Inflate the layout.
        final View vToolTip = LayoutInflater.from(ActivityLabTestResults.this).inflate(R.layout.tooltip_bmi, null);

        // Fonts, the overlay and the tooltip are set up only when inflation returned a view.
        if (vToolTip != null) {
            tvToolTipTitle = vToolTip.findViewById(R.id.tvToolTipTitle);
            tvToolTipDescription = vToolTip.findViewById(R.id.tvToolTipDescription);

            MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvToolTipTitle);
            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvToolTipDescription);

            /**
             * Show a darkened view behind the currently anchored view.
             */
            flDimBg.setVisibility(View.VISIBLE);

            /**
             * Show our view.
             */
            new Tooltip.Builder(ActivityLabTestResults.this)
                    .anchor(anchor, toolTipBMI)
                    .animate(new TooltipAnimation(TooltipAnimation.SCALE, 400))
                    .autoAdjust(true)
                    .autoCancel(8000)
                    .content(vToolTip)
                    .withTip(new Tooltip.Tip(MyBloodApp.getDPValue(15), MyBloodApp.getDPValue(15), Color.WHITE))
                    .into(flLabResultMain)
                    .debug(false)
                    .withListener(new Tooltip.Listener() {
                        @Override
                        public void onDismissed() {
                            // Within this method, this listener is what hides the overlay again,
                            // whether the tooltip was dismissed by the user or by auto-cancel.
                            flDimBg.setVisibility(View.GONE);
                        }
                    })
                    .show();
        }
    }

    /**
     * Toggle the Results Tab of this activity.
     */
    private void toggleResultsTab() {
        // Same header switching as the user card. populateLabStudies and toggleSIToConvResult call
        // this only while the card is collapsed, so from those callers it only opens the card.
        if (!elLabResultResult.isExpanded()) {
            tvLabResultResultsTag.setTextColor(Color.WHITE);
            llLRResultTab.setBackgroundColor(ContextCompat.getColor(ActivityLabTestResults.this, R.color.results_red));
            imgLRResultsArrow.setImageResource(R.drawable.ic_arrow_down_white);
            imgLRResultArrowDown.setVisibility(View.VISIBLE);
        } else {
            tvLabResultResultsTag.setTextColor(Color.BLACK);
            llLRResultTab.setBackgroundColor(Color.WHITE);
            imgLRResultsArrow.setImageResource(R.drawable.ic_arrow_down_black);
            imgLRResultArrowDown.setVisibility(View.INVISIBLE);
        }

        elLabResultResult.toggle();
    }

    /**
     * Toogle the Recommendations Tab of this activity.
     */
    private void toggleRecommendationTab() {
        // Same header switching as the other two cards, for the recommendations card.
        if (!elLabResultRecommendation.isExpanded()) {
            tvLabResultRecommendTag.setTextColor(Color.WHITE);
            llLRRecommendTab.setBackgroundColor(ContextCompat.getColor(ActivityLabTestResults.this, R.color.results_red));
            imgLRRecommendArrow.setImageResource(R.drawable.ic_arrow_down_white);
            imgLRRecommendArrowDown.setVisibility(View.VISIBLE);
        } else {
            tvLabResultRecommendTag.setTextColor(Color.BLACK);
            llLRRecommendTab.setBackgroundColor(Color.WHITE);
            imgLRRecommendArrow.setImageResource(R.drawable.ic_arrow_down_black);
            imgLRRecommendArrowDown.setVisibility(View.INVISIBLE);
        }

        elLabResultRecommendation.toggle();
    }

    /**
     * Initialize the RecyclerView.
     */
    private void initRecommendationsRecyclerView() {
        /**
         * Initialize the list and adapter.
         */
        mListRecommendation = new ArrayList<>();
        // The adapter is created over the list that populateRecommendations later clears, fills
        // and reverses.
        lrRecommendAdapter = new LabResultRecommendationsAdapter(mListRecommendation);

        /**
         * Setup the RecyclerView.
         */
        rvLRRecommendations.setHasFixedSize(true);
        // A vertical linear layout; setHasFixedSize above tells the RecyclerView that item changes
        // do not change its own size.
        rvLRRecommendations.setLayoutManager(new LinearLayoutManager(ActivityLabTestResults.this));
        rvLRRecommendations.setAdapter(lrRecommendAdapter);
    }

    /**
     * Looks up MemberData by ref_id with its LabResults included, first locally and then in the
     * cloud. The member row supplies the smoker flag and the stored CVD. Its LabResults, or a
     * separate LabResults lookup by the same ref_id when it has none, goes to populateLabResult.
     * Each dead end shows the not-found dialog, and rows found in the cloud are pinned for later
     * visits.
     */
    private void populateDataWithRefId() {
        if (!Utils.isNullOrEmpty(mLabId)) {
            // The header shows the lab id until the first unit toggle appends the unit name.
            tvLabResultResultsTag.setText(getResources()
                    .getString(R.string.lab_result_lipid_profile_tag) + " " + mLabId);

            /**
             * Cancel any pending processes.
             */
            cancelMemberDataQuery();

            /**
             * Query the information.
             */
            queryMemberData = MemberData.getQuery(true);
            // ref_id is matched against the trimmed mLabId.
            queryMemberData.whereEqualTo("ref_id", mLabId);
            queryMemberData.include("LabResults");
            queryMemberData.getFirstInBackground(new GetCallback<MemberData>() {
                @Override
                public void done(MemberData object, ParseException e) {
                    /**
                     * Do our code if our activity isn't destroyed yet.
                     */
                    if (!isFinishing()) {
                        // A failed or empty local lookup falls through to the cloud branch below.
                        if (e == null && object != null) {
                            // isSmoker decides the SMK recommendation. The CVD shown here is the
                            // figure stored on the member row until calculateCVD, if it runs,
                            // replaces it.
                            isSmoker = object.getIsSmoker();

                            cvd = object.getCVDValue();
                            tvLRCVDPercentage.setText(cvd + "%");

                            // getLabResults returns the row brought in by include("LabResults"),
                            // or null when the member has none.
                            LabResults itemLabResult = object.getLabResults();

                            if (itemLabResult != null) {
                                populateLabResult(itemLabResult);
                            } else {
                                // A direct LabResults lookup by the same ref_id. It includes
                                // pathologist, scientist and laboratory so populateLabResult can
                                // read their details.
                                cancelLabResultsQuery();
                                queryLabResults = LabResults.getQuery(true);
                                queryLabResults.whereEqualTo("ref_id", mLabId);
                                queryLabResults.include("pathologist")
                                        .include("scientist")
                                        .include("laboratory");

                                queryLabResults.getFirstInBackground(new GetCallback<LabResults>() {
                                    @Override
                                    public void done(LabResults object, ParseException e) {
                                        if (!isFinishing()) {
                                            if (e == null && object != null) {
                                                populateLabResult(object);
                                            } else {
                                                cancelLabResultsQuery();
                                                // The cloud retry is built the same way; only the
                                                // query source differs.
                                                queryLabResults = LabResults.getQuery(false);
                                                queryLabResults.whereEqualTo("ref_id", mLabId);
                                                queryLabResults.include("pathologist")
                                                        .include("scientist")
                                                        .include("laboratory");

                                                queryLabResults.getFirstInBackground(new GetCallback<LabResults>() {
                                                    @Override
                                                    public void done(LabResults object, ParseException e) {
                                                        if (!isFinishing()) {
                                                            if (e == null && object != null) {
                                                                // Pinning stores the cloud copy locally, so the next
                                                                // visit is served by the local query.
                                                                object.pinInBackground();
                                                                populateLabResult(object);
                                                            } else {
                                                                /**
                                                                 * Inform the user that the Lab ID entered
                                                                 * isn't found.
                                                                 */
                                                                promptNoResultFound();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            // With member data missing locally, the whole chain is repeated
                            // against the cloud, and the member row is pinned once found.
                            cancelMemberDataQuery();
                            queryMemberData = MemberData.getQuery(false);
                            queryMemberData.whereEqualTo("ref_id", mLabId);
                            queryMemberData.include("LabResults");
                            queryMemberData.getFirstInBackground(new GetCallback<MemberData>() {
                                @Override
                                public void done(MemberData object, ParseException e) {
                                    /**
                                     * Do our code if our activity isn't destroyed yet.
                                     */
                                    if (!isFinishing()) {
                                        if (e == null && object != null) {
                                            // The rest of this branch mirrors the local one:
                                            // smoker flag, stored CVD, then the included or
                                            // separately fetched LabResults.
                                            object.pinInBackground();

                                            isSmoker = object.getIsSmoker();

                                            cvd = object.getCVDValue();
                                            tvLRCVDPercentage.setText(cvd + "%");

                                            LabResults itemLabResult = object.getLabResults();

                                            if (itemLabResult != null) {
                                                populateLabResult(itemLabResult);
                                            } else {
                                                cancelLabResultsQuery();
                                                queryLabResults = LabResults.getQuery(true);
                                                queryLabResults.whereEqualTo("ref_id", mLabId);
                                                queryLabResults.include("pathologist")
                                                        .include("scientist")
                                                        .include("laboratory");

                                                queryLabResults.getFirstInBackground(new GetCallback<LabResults>() {
                                                    @Override
                                                    public void done(LabResults object, ParseException e) {
                                                        if (!isFinishing()) {
                                                            if (e == null && object != null) {
                                                                populateLabResult(object);
                                                            } else {
                                                                cancelLabResultsQuery();
                                                                queryLabResults = LabResults.getQuery(false);
                                                                queryLabResults.whereEqualTo("ref_id", mLabId);
                                                                queryLabResults.include("pathologist")
                                                                        .include("scientist")
                                                                        .include("laboratory");

                                                                queryLabResults.getFirstInBackground(new GetCallback<LabResults>() {
                                                                    @Override
                                                                    public void done(LabResults object, ParseException e) {
                                                                        if (!isFinishing()) {
                                                                            if (e == null && object != null) {
                                                                                object.pinInBackground();
                                                                                populateLabResult(object);
                                                                            } else {
                                                                                /**
                                                                                 * Inform the user that the Lab ID entered
                                                                                 * isn't found.
                                                                                 */
                                                                                promptNoResultFound();
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            /**
                                             * Inform the user that the Lab ID entered
                                             * isn't found.
                                             */
                                            promptNoResultFound();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else {
            /**
             * Inform the user that the Lab ID entered
             * isn't found.
             */
            promptNoResultFound();
        }
    }

    /**
     * Retrieve smoker value.
     */
    private void checkIfUserIsSmoker() {
        // Sets smoker to 1 when the current user's answer to the SMOKER_ID question is present and
        // is anything but "No", ignoring case. A blank or missing answer leaves it at 0.
        // calculateCVD follows in every branch once the local or cloud answer is known.
        cancelAnswerQuery();
        queryAnswers = Answers.getQuery(true);
        queryAnswers.whereEqualTo("user", ParseUser.getCurrentUser())
                .whereEqualTo("question", Questions.createWithoutData(SMOKER_ID));
        queryAnswers.getFirstInBackground(new GetCallback<Answers>() {
            @Override
            public void done(Answers object, ParseException e) {
                if (!isFinishing()) {
                    if (e == null && object != null) {
                        String answer = object.getAnswer();

                        /**
                         * Any answer other than "No" marks the user as a smoker.
                         */
                        if (!Utils.isNullOrEmpty(answer)) {
                            // For example, "Yes" or "NO " both count as smoking, because only an
                            // exact case-insensitive "No" is excluded.
                            if (!answer.equalsIgnoreCase("No")) {
                                smoker = 1;
                            }
                        }

                        /**
                         * Continue with the CVD calculation.
                         */
                        calculateCVD();
                    } else {
                        /**
                         * Cancel the queryAnswers.
                         */
                        cancelAnswerQuery();

                        /**
                         * Query from the cloud if necessary.
                         */
                        queryAnswers = Answers.getQuery(false);
                        // The cloud retry uses the same user and question filters.
                        queryAnswers.whereEqualTo("user", ParseUser.getCurrentUser())
                                .whereEqualTo("question", Questions.createWithoutData(SMOKER_ID));
                        queryAnswers.getFirstInBackground(new GetCallback<Answers>() {
                            @Override
                            public void done(Answers object, ParseException e) {
                                /**
                                 * Do our code if our activity isn't destroyed yet.
                                 */
                                if (!isFinishing()) {
                                    // calculateCVD still runs when the cloud has no answer either,
                                    // and it then sends smoker as 0.
                                    if (e == null && object != null) {
                                        String answer = object.getAnswer();

                                        /**
                                         * Any answer other than "No" marks the user as a smoker.
                                         */
                                        if (!Utils.isNullOrEmpty(answer)) {
                                            if (!answer.equalsIgnoreCase("No")) {
                                                smoker = 1;
                                            }
                                        }
                                    }

                                    /**
                                     * Continue with the CVD calculation.
                                     */
                                    calculateCVD();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fetches the LabResults for the trimmed id, locally then in the cloud, to fill the collection
     * subtitle and the scientist and pathologist lines. It then hands on to checkIfUserIsSmoker,
     * which leads to calculateCVD and the recommendations. mLabId must be non-null, because it is
     * trimmed without a check.
     */
    private void getLabDoctors() {
        /**
         * Cancel the query if we still have some.
         */
        cancelLabResultsQuery();
        queryLabResults = LabResults.getQuery(true);
        queryLabResults.whereEqualTo("ref_id", mLabId.trim());
        queryLabResults.include("scientist")
                .include("pathologist")
                .include("laboratory");

        queryLabResults.getFirstInBackground(new GetCallback<LabResults>() {
            @Override
            public void done(LabResults object, ParseException e) {
                /**
                 * Do our code if our activity isn't destroyed yet.
                 */
                if (!isFinishing()) {
                    if (e == null && object != null) {
                        Date dateCollected = object.getDateCollected();
                        String placeCollected = object.getPlaceCollected(),
                                existTxt = getResources().getString(R.string.lab_result_sub_title_tag);

                        /**
                         * Make a proper statement.
                         */
                        if (dateCollected != null) {
                            // The collection date is written month/day/year with zero-padded
                            // fields, and it is appended only when the formatted text is
                            // non-empty.
                            String date = DateUtils.dateToString("MM/dd/yyyy", object.getDateCollected());

                            if (!Utils.isNullOrEmpty(date)) {
                                existTxt = existTxt + " " + getResources().getString(R.string.on_tag) + " " + date;
                            }
                        }

                        // The place is appended after the date, so a full subtitle reads base
                        // text, then the date part, then the place part.
                        if (!Utils.isNullOrEmpty(placeCollected)) {
                            existTxt = existTxt + " " + getResources().getString(R.string.at_tag) + " " + placeCollected;
                        }

                        /**
                         * Set the text to our TextView Sub Title.
                         */
                        tvLabResultSubTitle.setVisibility(View.VISIBLE);
                        tvLabResultSubTitle.setText(existTxt);

                        /**
                         * Pull any information about Lab Doctors.
                         */
                        String scientist = object.getScientist().getScientistDetails(),
                                pathologist = object.getPathologist().getPathologistDetails();

                        /**
                         * Change the TextView that binded to this information's.
                         */
                        if (!Utils.isNullOrEmpty(scientist)) {
                            // Scientist and pathologist lines are replaced only by non-empty
                            // details; otherwise they keep their existing text.
                            tvLRRecommendationScientist.setText(scientist);
                        }

                        if (!Utils.isNullOrEmpty(pathologist)) {
                            tvLRRecommendationPathologist.setText(pathologist);
                        }

                        /**
                         * Continue querying for other lab information.
                         */
                        checkIfUserIsSmoker();
                    } else {
                        /**
                         * Cancel the queryLabResults.
                         */
                        cancelLabResultsQuery();

                        /**
                         * Query from the cloud if necessary.
                         */
                        queryLabResults = LabResults.getQuery(false);
                        queryLabResults.whereEqualTo("ref_id", mLabId.trim());
                        queryLabResults.include("scientist")
                                .include("pathologist")
                                .include("laboratory");

                        queryLabResults.getFirstInBackground(new GetCallback<LabResults>() {
                            @Override
                            public void done(LabResults object, ParseException e) {
                                /**
                                 * Do our code if our activity isn't destroyed yet.
                                 */
                                if (!isFinishing()) {
                                    if (e == null && object != null) {
                                        // The cloud copy is pinned before display.
                                        // checkIfUserIsSmoker below runs even when the cloud also
                                        // found nothing.
                                        object.pinInBackground();

                                        Date dateCollected = object.getDateCollected();
                                        String placeCollected = object.getPlaceCollected(),
                                                existTxt = getResources().getString(R.string.lab_result_sub_title_tag);

                                        /**
                                         * Make a proper statement.
                                         */
                                        if (dateCollected != null) {
                                            String date = DateUtils.dateToString("MM/dd/yyyy", object.getDateCollected());

                                            if (!Utils.isNullOrEmpty(date)) {
                                                existTxt = existTxt + " " + getResources().getString(R.string.on_tag) + " " + date;
                                            }
                                        }

                                        if (!Utils.isNullOrEmpty(placeCollected)) {
                                            existTxt = existTxt + " " + getResources().getString(R.string.at_tag) + " " + placeCollected;
                                        }

                                        /**
                                         * Set the text to our TextView Sub Title.
                                         */
                                        tvLabResultSubTitle.setVisibility(View.VISIBLE);
                                        tvLabResultSubTitle.setText(existTxt);

                                        /**
                                         * Pull any information about Lab Doctors.
                                         */
                                        String scientist = object.getScientist().getScientistDetails(),
                                                pathologist = object.getPathologist().getPathologistDetails();

                                        /**
                                         * Change the TextView that binded to this information's.
                                         */
                                        if (!Utils.isNullOrEmpty(scientist)) {
                                            tvLRRecommendationScientist.setText(scientist);
                                        }

                                        if (!Utils.isNullOrEmpty(pathologist)) {
                                            tvLRRecommendationPathologist.setText(pathologist);
                                        }
                                    }

                                    /**
                                     * Continue querying for other lab information.
                                     */
                                    checkIfUserIsSmoker();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Asks the cloud function for a CVD percentage from age, gender, smoker flag and systolic
     * pressure, with override set to true. The loading overlay is removed, the figure is shown and
     * the recommendations are rebuilt against it.
     */
    private void calculateCVD() {
        HashMap<String, Object> params = new HashMap<>();

        params.put("override", true);
        params.put("age", age);
        params.put("gender",gender);
        params.put("smoker", smoker);
        params.put("systolic", bpSystolic);

        ParseCloud.callFunctionInBackground("CDV", params, new FunctionCallback<Integer>() {
            @Override
            public void done(Integer ratings, ParseException e) {
                /**
                 * Do our code if our activity isn't destroyed yet.
                 */
                if (!isFinishing()) {
                    /**
                     * Disable the ProgressBar.
                     */
                    stopProgressLoading();

                    // A successful result is saved as the current CVD preference. On error the
                    // last saved figure is shown instead, so a failed call reuses an earlier
                    // result.
                    if (e == null) {
                        /**
                         * Get the CVD value.
                         */
                        cvd = ratings;
                        MyBloodPreference.setCurrentCVD(cvd);
                    } else {
                        cvd = MyBloodPreference.getCurrentCVD();
                    }

                    /**
                     * Show the CVD value.
                     */
                    tvLRCVDPercentage.setText(cvd + "%");

                    /**
                     * Fetch all our recommendations.
                     */
                    populateRecommendations();
                }
            }
        });
    }

    /**
     * Fills the subtitle, lab name, scientist and pathologist from a LabResults object. It then
     * loads the result's studies by its lab_id, not the ref_id, with reference range and type
     * included, first locally and then in the cloud, and passes them to populateLabStudies. No
     * studies found anywhere ends in the not-found dialog.
     */
    private void populateLabResult(final LabResults object) {
        Date dateCollected = object.getDateCollected();
        String placeCollected = object.getPlaceCollected(),
               existTxt = getResources().getString(R.string.lab_result_sub_title_tag);

        /**
         * Make a proper statement.
         */
        if (dateCollected != null) {
            String date = DateUtils.dateToString("MM/dd/yyyy", object.getDateCollected());

            if (!Utils.isNullOrEmpty(date)) {
                existTxt = existTxt + " " + getResources().getString(R.string.on_tag) + " " + date;
            }
        }

        if (!Utils.isNullOrEmpty(placeCollected)) {
            existTxt = existTxt + " " + getResources().getString(R.string.at_tag) + " " + placeCollected;
        }

        /**
         * Set the text to our TextView Sub Title.
         */
        tvLabResultSubTitle.setVisibility(View.VISIBLE);
        tvLabResultSubTitle.setText(existTxt);

        /**
         * Pull any information about Lab Doctors.
         */
        String labName = getResources().getString(R.string.lab_result_lab_name_tag);

        // All three details are read before any is used, so one missing laboratory, scientist or
        // pathologist throws here and is swallowed. labName then keeps just the base label even
        // when the laboratory itself was present.
        try {
            String lab = object.getLaboratory().getName(),
                   scientist = object.getScientist().getScientistDetails(),
                   pathologist = object.getPathologist().getPathologistDetails();

            if (!Utils.isNullOrEmpty(lab)) {
                labName = labName + " " +  Utils.changeStringCase(lab);
            }

            if (!Utils.isNullOrEmpty(scientist)) {
                tvLRRecommendationScientist.setText(scientist);
            }

            if (!Utils.isNullOrEmpty(pathologist)) {
                tvLRRecommendationPathologist.setText(pathologist);
            }
        } catch (Exception e) {

        }

        /**
         * Show the lab name.
         */
        tvLRLabNameTag.setText(labName);

        /**
         * Query the lab studies from the local datastore first.
         */
        cancelLabIdQuery();

        queryLabStudies = LabStudies.getQuery(true);
        // The result must carry a lab id, which is trimmed before it is used as the filter.
        queryLabStudies.whereEqualTo("lab_id", object.getLabId().trim());
        queryLabStudies.include("ref_range")
                .include("type");

        queryLabStudies.findInBackground(new FindCallback<LabStudies>() {
            @Override
            public void done(List<LabStudies> objects, ParseException e) {
                if (!isFinishing()) {
                    // An empty local list counts as a miss and triggers the cloud query; any
                    // non-empty local list is used as is.
                    if (e == null && objects != null && objects.size() != 0) {
                        mListLabStudies.clear();
                        mListLabStudies.addAll(objects);

                        populateLabStudies();
                    } else {
                        /**
                         * Cancel the queryLabStudies.
                         */
                        cancelLabIdQuery();

                        /**
                         * QueryLabStudies from cloud if necessary.
                         */
                        queryLabStudies = LabStudies.getQuery(false);
                        // The cloud query mirrors the local one; its results are pinned in one
                        // call before display.
                        queryLabStudies.whereEqualTo("lab_id", object.getLabId().trim());
                        queryLabStudies.include("ref_range")
                                .include("type");

                        queryLabStudies.findInBackground(new FindCallback<LabStudies>() {
                            @Override
                            public void done(List<LabStudies> objects, ParseException e) {
                                /**
                                 * Do our code if our activity isn't destroyed yet.
                                 */
                                if (!isFinishing()) {
                                    if (e == null && objects != null && objects.size() != 0) {
                                        /**
                                         * Cache the data to local datastore.
                                         */
                                        LabStudies.pinAllInBackground(objects);

                                        mListLabStudies.clear();
                                        mListLabStudies.addAll(objects);

                                        populateLabStudies();
                                    } else {
                                        /**
                                         * Inform the user that the Lab ID entered
                                         * isn't found.
                                         */
                                        promptNoResultFound();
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
     * Walks every study whose reference range has an id and a name, and dispatches on the range's
     * study number: 0 total cholesterol, 1 HDL, 2 non-HDL, 3 Total/HDL ratio, 4 RBS, 5 HbA1c. Each
     * case stores its values, pins them to the ends of the scale, positions both bars and labels
     * the thumb in conventional units. A later study of the same number overwrites an earlier one.
     */
    private void populateLabStudies() {
        // With no studies, plotting and opening the results tab are skipped, but recommendations
        // still load.
        if (mListLabStudies != null && mListLabStudies.size() != 0) {
            // Set only when the HbA1c card is revealed during this pass. It triggers one switch to
            // SI after the loop.
            boolean showHBA1CInSI = false;

            for (int i = 0; i < mListLabStudies.size(); i++) {
                /**
                 * Retrieve the item.
                 */
                LabStudies labStudiesItem = mListLabStudies.get(i);

                if (labStudiesItem != null) {
                    /**
                     * Retrieve that lab studies reference range object.
                     */
                    RefRange refRangeItem = labStudiesItem.getRefRange();

                    if (refRangeItem != null) {
                        /**
                         * Get the necessary details.
                         */
                        String refRangeId = refRangeItem.getObjectId(),
                               refRangeName = refRangeItem.getName();
                        // The study number selects the case below, and the conventional min and
                        // max clamp the value shown.
                        int studyType = refRangeItem.getStudy();
                        double conVMaxVal = refRangeItem.getConVMaxValue(),
                                conVMinVal = refRangeItem.getConVMinValue();

                        // Studies whose range lacks an id or a name are skipped entirely.
                        if (!Utils.isNullOrEmpty(refRangeId) && !Utils.isNullOrEmpty(refRangeName)) {
                            if (studyType == 0) {
                                /**
                                 * Get the value of all Cholesterol.
                                 */
                                totalCholConV = labStudiesItem.getConvResult();
                                totalCholSI = labStudiesItem.getSIResult();

                                /**
                                 * Set the value to our Seekbar.
                                 */
                                if (totalCholConV <= SB_MIN_TOTAL_CHL_MINUS) {
                                    // Example: a conventional 150 is at or below the 160 left end,
                                    // so both bars sit at 0. If 150 is also at or below the
                                    // range's min, the value shown is replaced by that min.
                                    if (totalCholConV <= conVMinVal) {
                                        totalCholConV = conVMinVal;
                                    }

                                    sbTotalCholThumb.setProgress(0);
                                    sbTotalCholData.setProgress(0);
                                } else {
                                    // At or above the range's max, the value is replaced by the
                                    // max and both bars go to their end. A value past 280 but
                                    // under that max still lands at the end, because SeekBar
                                    // clamps progress to its max.
                                    if (totalCholConV >= conVMaxVal) {
                                        totalCholConV = conVMaxVal;
                                        sbTotalCholThumb.setProgress(sbTotalCholData.getMax());
                                        sbTotalCholData.setProgress(sbTotalCholData.getMax());
                                    } else {
                                        // The cast applies before the subtraction, so 199.7
                                        // becomes 199 and then progress 39.
                                        sbTotalCholThumb.setProgress((int) totalCholConV - SB_MIN_TOTAL_CHL_MINUS);
                                        sbTotalCholData.setProgress((int) totalCholConV - SB_MIN_TOTAL_CHL_MINUS);
                                    }
                                }

                                // The thumb shows Double.toString text such as "200.0" until the
                                // unit toggle replaces it with formatted text.
                                plotValueToSeekbar(sbTotalCholThumb, String.valueOf(totalCholConV));
                                tvLabResultTotalValue.setText(totalCholConV + " " +
                                        getResources().getString(R.string.lab_result_unit_tag1));
                                // The card title comes from the reference range's type name, so
                                // the range must have a type.
                                tvLabResultNonFastingTag.setText(refRangeItem.getType().getName());
                                tvLabResultTotalTag.setText(refRangeName);

                            }

                            if (studyType == 1) {
                                /**
                                 * Get the value of all HDL Cholesterol.
                                 */
                                hdlCholConV = labStudiesItem.getConvResult();
                                hdlCholSI = labStudiesItem.getSIResult();

                                /**
                                 * Set the value to our Seekbar.
                                 */
                                if (hdlCholConV <= SB_MIN_HDL_CHL_MINUS) {
                                    if (hdlCholConV <= conVMinVal) {
                                        hdlCholConV = conVMinVal;
                                    }

                                    sbHDLThumb.setProgress(0);
                                    sbHDLData.setProgress(0);
                                } else {
                                    if (hdlCholConV >= conVMaxVal) {
                                        hdlCholConV = conVMaxVal;
                                        sbHDLThumb.setProgress(sbHDLData.getMax());
                                        sbHDLData.setProgress(sbHDLData.getMax());
                                    } else {
                                        // Example: HDL 35 gives progress 35 − 20 = 15 of 60, with
                                        // the same truncation and clamping as total cholesterol.
                                        sbHDLThumb.setProgress((int) (hdlCholConV - SB_MIN_HDL_CHL_MINUS));
                                        sbHDLData.setProgress((int) (hdlCholConV - SB_MIN_HDL_CHL_MINUS));
                                    }
                                }

                                plotValueToSeekbar(sbHDLThumb, String.valueOf(hdlCholConV));
                                tvLabResultHDLValue.setText(hdlCholConV + " " +
                                        getResources().getString(R.string.lab_result_unit_tag1));
                                tvLabResultHDLTag.setText(refRangeName);
                            }

                            if (studyType == 2) {
                                /**
                                 * Get the value of all Non-HDL Cholesterol.
                                 */
                                nonHDLCholConV = labStudiesItem.getConvResult();
                                nonHDLCholSI = labStudiesItem.getSIResult();

                                /**
                                 * Set the value to our Seekbar.
                                 */
                                if (nonHDLCholConV <= SB_MIN_NON_HDL_CHL_MINUS) {
                                    if (nonHDLCholConV <= conVMinVal) {
                                        nonHDLCholConV = conVMinVal;
                                    }

                                    sbNonHDLThumb.setProgress(0);
                                    sbNonHDLData.setProgress(0);
                                } else {
                                    if (nonHDLCholConV >= conVMaxVal) {
                                        nonHDLCholConV = conVMaxVal;
                                        sbNonHDLThumb.setProgress(sbNonHDLData.getMax());
                                        sbNonHDLData.setProgress(sbNonHDLData.getMax());
                                    } else {
                                        // Example: non-HDL 145 gives progress 145 − 100 = 45 of
                                        // 90.
                                        sbNonHDLThumb.setProgress((int) (nonHDLCholConV - SB_MIN_NON_HDL_CHL_MINUS));
                                        sbNonHDLData.setProgress((int) (nonHDLCholConV - SB_MIN_NON_HDL_CHL_MINUS));
                                    }
                                }
                                plotValueToSeekbar(sbNonHDLThumb, String.valueOf(nonHDLCholConV));
                                tvLabResultNonHDLValue.setText(nonHDLCholConV + " " +
                                        getResources().getString(R.string.lab_result_unit_tag1));
                                tvLabResultNonHDLTag.setText(refRangeName);
                            }

                            if (studyType == 3) {
                                /**
                                 * Get the Total/HDL Cholesterol value.
                                 */
                                totalHDLConV = labStudiesItem.getConvResult();

                                /**
                                 * Set the value to our Seekbar.
                                 */
                                if (totalHDLConV <= SB_MIN_TOTAL_HDL_CHL_MINUS) {
                                    if (totalHDLConV <= conVMinVal) {
                                        totalHDLConV = conVMinVal;
                                    }

                                    sbTotalHDLThumb.setFloatPrgress(0);
                                    sbTotalHDLData.setFloatPrgress(0);
                                } else {
                                    if (totalHDLConV >= conVMaxVal) {
                                        totalHDLConV = conVMaxVal;
                                        sbTotalHDLThumb.setFloatPrgress(sbTotalHDLData.getMaxProgress());
                                        sbTotalHDLData.setFloatPrgress(sbTotalHDLData.getMaxProgress());
                                    } else {
                                        // Example: a ratio of 4.2 gives float progress 2.2 of 4.5;
                                        // at or below 2 both bars sit at 0.
                                        sbTotalHDLThumb.setFloatPrgress((float) (totalHDLConV - SB_MIN_TOTAL_HDL_CHL_MINUS));
                                        sbTotalHDLData.setFloatPrgress((float) (totalHDLConV - SB_MIN_TOTAL_HDL_CHL_MINUS));
                                    }
                                }

                                plotValueToSeekbar(sbTotalHDLThumb, String.valueOf(totalHDLConV));
                                // The ratio text carries no unit, and no SI value is stored for
                                // it.
                                tvLabResultTotalHDLValue.setText(String.valueOf(totalHDLConV));
                                tvLabResultTotalHDLTag.setText(refRangeName);
                            }

                            if (studyType == 4) {
                                /**
                                 * Display the RBS value.
                                 */
                                if (llRBSLayout.getVisibility() == View.GONE) {
                                    // This block runs only on the first RBS study, while the card
                                    // is still hidden.
                                    llRBSLayout.setVisibility(View.VISIBLE);

                                    /**
                                     * The first detail will be CONVENTIONAL. To reverse the
                                     * value. Set the isValueSI to FALSE.
                                     */
                                    isValueSI = false;

                                    // The toggle runs before this study's values are read, using
                                    // whatever is already stored, and it leaves isValueSI true.
                                    // The lines below then overwrite the RBS thumb and text in
                                    // conventional units.
                                    toggleSIToConvResult();
                                }

                                /**
                                 * Get the RBS value.
                                 */
                                rbsConV = labStudiesItem.getConvResult();
                                // The SI result is kept for the unit toggle, which uses it or
                                // derives its own.
                                rbsSI = labStudiesItem.getSIResult();

                                /**
                                 * Set the value to our Seekbar.
                                 */
                                if (rbsConV <= SB_MIN_RBS_MINUS) {
                                    if (rbsConV <= conVMinVal) {
                                        rbsConV = conVMinVal;
                                    }

                                    sbRBSThumb.setProgress(0);
                                    sbRBSData.setProgress(0);
                                } else {
                                    if (rbsConV >= conVMaxVal) {
                                        rbsConV = conVMaxVal;
                                        sbRBSThumb.setProgress(sbRBSData.getMax());
                                        sbRBSData.setProgress(sbRBSData.getMax());
                                    } else {
                                        // Example: RBS 120 gives progress 120 − 80 = 40 of 180.
                                        sbRBSThumb.setProgress((int) rbsConV - SB_MIN_RBS_MINUS);
                                        sbRBSData.setProgress((int) rbsConV - SB_MIN_RBS_MINUS);
                                    }
                                }

                                plotValueToSeekbar(sbRBSThumb, String.valueOf(rbsConV));
                                tvLabResultRBSValue.setText(rbsConV + " " +
                                        getResources().getString(R.string.lab_result_unit_tag1));
                                tvLabResultRBSTag.setText(refRangeName);
                                tvLabResultRBSTitleTag.setText(refRangeName);
                            }

                            if (studyType == 5) {
                                /**
                                 * Display the HBA1C value.
                                 */
                                if (llHBA1CLayout.getVisibility() == View.GONE) {
                                    // The reveal happens once; later HbA1c studies only update the
                                    // values.
                                    llHBA1CLayout.setVisibility(View.VISIBLE);

                                    // Switched to SI once after the loop, when every value is read.
                                    showHBA1CInSI = true;
                                }

                                /**
                                 * Get the HBA1C value.
                                 */
                                hba1cConv = labStudiesItem.getConvResult();

                                /**
                                 * Set the value to our Seekbar.
                                 */
                                if (hba1cConv <= SB_MIN_HBA1C_MINUS) {
                                    if (hba1cConv <= conVMinVal) {
                                        hba1cConv = conVMinVal;
                                    }

                                    sbHBA1CThumb.setFloatPrgress(0);
                                    sbHBA1CData.setFloatPrgress(0);
                                } else {
                                    if (hba1cConv >= conVMaxVal) {
                                        hba1cConv = conVMaxVal;
                                        sbHBA1CThumb.setFloatPrgress(sbHBA1CThumb.getMaxProgress());
                                        sbHBA1CData.setFloatPrgress(sbHBA1CData.getMaxProgress());
                                    } else {
                                        // Example: HbA1c 6.0 gives float progress 6.0 − 4.9 = 1.1
                                        // of 2.4.
                                        sbHBA1CThumb.setFloatPrgress((float) (hba1cConv - SB_MIN_HBA1C_MINUS));
                                        sbHBA1CData.setFloatPrgress((float) (hba1cConv - SB_MIN_HBA1C_MINUS));
                                    }
                                }

                                plotValueToSeekbar(sbHBA1CThumb, String.valueOf(hba1cConv));
                                // HbA1c is shown as a percentage, and the unit toggle leaves this
                                // text alone.
                                tvLabResultHBA1CValue.setText(hba1cConv + "%");
                                tvLabResultHBA1CTag.setText(refRangeName);
                                tvLabResultHBA1CTitleTag.setText(refRangeName);
                            }
                        }
                    }
                }
            }

            /**
             * The first detail will be SI. To reverse the
             * value. Set the isValueSI to TRUE.
             */
            if (showHBA1CInSI) {
                // The toggle then renders cholesterol and RBS in SI and leaves isValueSI false, so
                // the user's next tap switches back to conventional. With an RBS study read
                // earlier in the same pass, this switch overrides its conventional display.
                isValueSI = true;

                toggleSIToConvResult();
            }

            /**
             * Open the results tab
             */
            if (!elLabResultResult.isExpanded()) {
                toggleResultsTab();
            }
        }

        /**
         * Get all our recommendations.
         */
        populateRecommendations();
    }

    /**
     * Loads every Recommendations row ordered by condition_code descending, locally first and from
     * the cloud when the local query fails or returns nothing. It keeps the rows whose category
     * and range bucket match the current values. The kept list is reversed into ascending order
     * and the adapter is refreshed.
     */
    private void populateRecommendations() {
        /**
         * Clear list if it has object.
         */
        mListRecommendation.clear();
        // The list is cleared before the query starts, so stale rows are gone before any new ones
        // are added.
        cancelRecommendationQuery();
        queryRecommendations = Recommendations.getQuery(true);
        queryRecommendations.orderByDescending("condition_code");

        queryRecommendations.findInBackground(new FindCallback<Recommendations>() {
            @Override
            public void done(List<Recommendations> objects, ParseException e) {
                /**
                 * Do our code if our activity isn't destroyed yet.
                 */
                if (!isFinishing()) {
                    // The loading overlay is removed here only on local success; the cloud branch
                    // removes it on any reply.
                    if (e == null && objects != null && objects.size() != 0) {
                        /**
                         * Disable our ProgressBar.
                         */
                        stopProgressLoading();

                        for (int i = 0; i < objects.size(); i++) {
                            Recommendations recommendationsItem = objects.get(i);

                            if (recommendationsItem != null) {
                                String category = recommendationsItem.getCategory(),
                                       recommStr = recommendationsItem.getRecommendation();
                                // range picks the band a row belongs to, and each category below
                                // compares it with exact values.
                                double range = recommendationsItem.getRange();

                                // Categories other than those checked below are ignored.
                                if (category.equalsIgnoreCase("CVD")) {
                                    /**
                                     * Recommendation ranges.
                                     */
                                    if (range == 10.0) {
                                        // CVD bands: a range of 10 is kept when cvd < 10, 20 when
                                        // 10 ≤ cvd < 20, and any other range when cvd ≥ 20. For
                                        // example, cvd 15 keeps only the range-20 row.
                                        if (cvd < 10) {
                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_cvd_low));
                                        }

                                    } else if (range == 20.0) {
                                        if (cvd >= 10 && cvd < 20) {
                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_cvd_intermediate));
                                        }
                                    } else {
                                        if (cvd >= 20) {
                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_cvd_high));
                                        }
                                    }
                                } else if (category.equalsIgnoreCase("BMI")) {
                                    /**
                                     * Recommendation ranges.
                                     */
                                    if (range == 18.5) {
                                        // BMI bands: ranges 18.5, 25.0 and 30.0 map to the under,
                                        // normal and overweight bands used by
                                        // changeViewsBMIResult, and any other range to 30.0 and
                                        // up. For example, usersBMI 23.49 keeps the range-25.0
                                        // row.
                                        if (usersBMI < 18.5) {
                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_bmi_d));
                                        }

                                    } else if (range == 25.0) {
                                        if (usersBMI >= 18.5 && usersBMI <= 24.99) {
                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_bmi_e));
                                        }
                                    } else if (range == 30.0) {
                                        if (usersBMI >= 25.0 && usersBMI <= 29.99) {
                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_bmi_f));
                                        }
                                    } else {
                                        if (usersBMI >= 30.0) {
                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_bmi_g));
                                        }
                                    }
                                } else if (category.equalsIgnoreCase("TCH")) {
                                    /**
                                     * Recommendation ranges.
                                     */
                                    if (range == 200.0) {
                                        // Total cholesterol bands at 200 and 240, compared with
                                        // the stored conventional value, which may already be
                                        // clamped to its reference range. For example, 210 keeps
                                        // the range-240 row.
                                        if (totalCholConV < 200.0) {
                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_total_chol_ideal));
                                        }

                                    } else if (range == 240.0) {
                                        if (totalCholConV >= 200.0 && totalCholConV < 240.0) {
                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_total_chol_borderline));
                                        }
                                    } else {
                                        if (totalCholConV >= 240.0) {
                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_total_chol_high));
                                        }
                                    }
                                } else if (category.equalsIgnoreCase("RBS")) {
                                    /**
                                     * Recommendation ranges.
                                     */
                                    if (llRBSLayout.getVisibility() == View.VISIBLE) {
                                        // RBS rows are matched only when the RBS card was
                                        // revealed, so a lab without an RBS study gets none even
                                        // though rbsConV defaults to 0. Range 140 is normal; any
                                        // other range is high.
                                        if (range == 140.0) {
                                            if (rbsConV < 140.0) {
                                                mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_rbs_normal));
                                            }
                                        } else {
                                            if (rbsConV >= 140.0) {
                                                mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_rbs_high));
                                            }
                                        }
                                    }
                                } else if (category.equalsIgnoreCase("HBA")) {
                                    /**
                                     * Recommendation ranges.
                                     */
                                    if (llHBA1CLayout.getVisibility() == View.VISIBLE) {
                                        // HbA1c bands: range 5.7 below 5.7, range 6.5 from 5.7 to
                                        // 6.4, and any other range from 6.5 up. For example, 6.0
                                        // keeps the range-6.5 row.
                                        if (range == 5.7) {
                                            if (hba1cConv < 5.7) {
                                                mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_glycohemoglobin_normal));
                                            }
                                        } else if (range == 6.5) {
                                            if (hba1cConv >= 5.7 && hba1cConv <= 6.4) {
                                                mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_glycohemoglobin_intermediate));
                                            }
                                        } else {
                                            if (hba1cConv >= 6.5) {
                                                mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_glycohemoglobin_high));
                                            }
                                        }
                                    }
                                } else if (category.equalsIgnoreCase("SMK")) {
                                    // Uses isSmoker from the member row, not the smoker flag
                                    // derived from the answers query.
                                    if (isSmoker) {
                                        mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_smoking));
                                    }
                                }
                            }
                        }

                        /**
                         * Notify that adapter that there will be a change.
                         */
                        Collections.reverse(mListRecommendation);
                        // Reversing the descending query order leaves the kept rows in ascending
                        // condition_code order.
                        lrRecommendAdapter.notifyDataSetChanged();
                    } else {
                        /**
                         * Cancel the queryRecommendations.
                         */
                        cancelRecommendationQuery();

                        /**
                         * Query from the cloud if necessary.
                         */
                        queryRecommendations = Recommendations.getQuery(false);
                        // Same ordering as the local query, so the reverse below has the same
                        // effect.
                        queryRecommendations.orderByDescending("condition_code");

                        queryRecommendations.findInBackground(new FindCallback<Recommendations>() {
                            @Override
                            public void done(List<Recommendations> objects, ParseException e) {
                                /**
                                 * Do our code if our activity isn't destroyed yet.
                                 */
                                if (!isFinishing()) {
                                    /**
                                     * Disable our ProgressBar.
                                     */
                                    stopProgressLoading();

                                    // Matching below repeats the local branch exactly. The rows
                                    // are pinned first, so the next visit is served locally.
                                    if (e == null && objects != null && objects.size() != 0) {
                                        /**
                                         * Cache the data to local datastore.
                                         */
                                        Recommendations.pinAllInBackground(objects);

                                        for (int i = 0; i < objects.size(); i++) {
                                            Recommendations recommendationsItem = objects.get(i);

                                            if (recommendationsItem != null) {
                                                String category = recommendationsItem.getCategory(),
                                                        recommStr = recommendationsItem.getRecommendation();
                                                double range = recommendationsItem.getRange();

                                                if (category.equalsIgnoreCase("CVD")) {
                                                    /**
                                                     * Recommendation ranges.
                                                     */
                                                    if (range == 10.0) {
                                                        if (cvd < 10) {
                                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_cvd_low));
                                                        }

                                                    } else if (range == 20.0) {
                                                        if (cvd >= 10 && cvd < 20) {
                                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_cvd_intermediate));
                                                        }
                                                    } else {
                                                        if (cvd >= 20) {
                                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_cvd_high));
                                                        }
                                                    }
                                                } else if (category.equalsIgnoreCase("BMI")) {
                                                    /**
                                                     * Recommendation ranges.
                                                     */
                                                    if (range == 18.5) {
                                                        if (usersBMI < 18.5) {
                                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_bmi_d));
                                                        }

                                                    } else if (range == 25.0) {
                                                        if (usersBMI >= 18.5 && usersBMI <= 24.99) {
                                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_bmi_e));
                                                        }
                                                    } else if (range == 30.0) {
                                                        if (usersBMI >= 25.0 && usersBMI <= 29.99) {
                                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_bmi_f));
                                                        }
                                                    } else {
                                                        if (usersBMI >= 30.0) {
                                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_bmi_g));
                                                        }
                                                    }
                                                } else if (category.equalsIgnoreCase("TCH")) {
                                                    /**
                                                     * Recommendation ranges.
                                                     */
                                                    if (range == 200.0) {
                                                        if (totalCholConV < 200.0) {
                                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_total_chol_ideal));
                                                        }

                                                    } else if (range == 240.0) {
                                                        if (totalCholConV >= 200.0 && totalCholConV < 240.0) {
                                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_total_chol_borderline));
                                                        }
                                                    } else {
                                                        if (totalCholConV >= 240.0) {
                                                            mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_total_chol_high));
                                                        }
                                                    }
                                                } else if (category.equalsIgnoreCase("RBS")) {
                                                    /**
                                                     * Recommendation ranges.
                                                     */
                                                    if (llRBSLayout.getVisibility() == View.VISIBLE) {
                                                        if (range == 140.0) {
                                                            if (rbsConV < 140.0) {
                                                                mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_rbs_normal));
                                                            }
                                                        } else {
                                                            if (rbsConV >= 140.0) {
                                                                mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_rbs_high));
                                                            }
                                                        }
                                                    }
                                                } else if (category.equalsIgnoreCase("HBA")) {
                                                    /**
                                                     * Recommendation ranges.
                                                     */
                                                    if (llHBA1CLayout.getVisibility() == View.VISIBLE) {
                                                        if (range == 5.7) {
                                                            if (hba1cConv < 5.7) {
                                                                mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_glycohemoglobin_normal));
                                                            }
                                                        } else if (range == 6.5) {
                                                            if (hba1cConv >= 5.7 && hba1cConv <= 6.4) {
                                                                mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_glycohemoglobin_intermediate));
                                                            }
                                                        } else {
                                                            if (hba1cConv >= 6.5) {
                                                                mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_glycohemoglobin_high));
                                                            }
                                                        }
                                                    }
                                                } else if (category.equalsIgnoreCase("SMK")) {
                                                    if (isSmoker) {
                                                        mListRecommendation.add(new LabResultRecommendations(recommStr, R.drawable.result_smoking));
                                                    }
                                                }
                                            }
                                        }

                                        /**
                                         * Notify that adapter that there will be a change.
                                         */
                                        Collections.reverse(mListRecommendation);
                                        lrRecommendAdapter.notifyDataSetChanged();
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
     * Redraws total, HDL and non-HDL cholesterol and RBS in the unit set isValueSI selects, and
     * rewrites their band labels. It also opens the results card, adds the unit name to its header
     * and finally flips isValueSI for the next call. Only thumb labels and texts change; bar
     * positions stay on the conventional scale.
     */
    private void toggleSIToConvResult() {
        String unit;

        double  totalChol, hdlChol, nonHDLChol, rbs;

        /**
         * Get the values, the unit and the range tags of the unit to show.
         */
        if (isValueSI) {
            // SI branch: icon, unit name for the header, and unit tag for the value texts.
            imgToggleUnit.setImageResource(R.drawable.icn_si);
            currentUnit = getResources().getString(R.string.lab_result_unit_si);

            unit = getResources().getString(R.string.lab_result_unit_tag2);

            /**
             * Total Chl. ranges.
             */
            if (totalCholSI >= totalCholConV - 1) {
                // The stored SI value is used only when it is more than 1 below the conventional
                // value; otherwise the SI value is derived by dividing. Conv 200 with SI 5.17
                // shows 5.17; conv 200 with SI 200 shows 200 / 38.67 ≈ 5.17. With both values 0, 0
                // ≥ −1, so the result is 0.
                totalChol = totalCholConV / CONV_SI_CONVERSION_VALUE;
            } else {
                totalChol = totalCholSI;
            }
            // 200 / 38.67 ≈ 5.172 and 240 / 38.67 ≈ 6.206, written as "5.17" and "6.21+".
            tvTotalCHL200Tag.setText(dfBMI.format(200 / CONV_SI_CONVERSION_VALUE));
            tvTotalCHL240PlusTag.setText(dfBMI.format(240 / CONV_SI_CONVERSION_VALUE) + "+");

            /**
             * HDL Chl. ranges.
             */
            if (hdlCholSI >= hdlCholConV - 1) {
                // Same rule as total cholesterol; conv 50 with SI 50 gives 50 / 38.67 ≈ 1.29.
                hdlChol = hdlCholConV / CONV_SI_CONVERSION_VALUE;
            } else {
                hdlChol = hdlCholSI;
            }
            tvHDL40Tag.setText(dfBMI.format(40 / CONV_SI_CONVERSION_VALUE));
            tvHDL60PlusTag.setText(dfBMI.format(60 / CONV_SI_CONVERSION_VALUE) + "+");

            /**
             * Non-HDL Cholesterol.
             */
            if (nonHDLCholSI >= nonHDLCholConV - 1) {
                // Same rule again; conv 145 with SI 145 gives 145 / 38.67 ≈ 3.75.
                nonHDLChol = nonHDLCholConV / CONV_SI_CONVERSION_VALUE;
            } else {
                nonHDLChol = nonHDLCholSI;
            }
            tvNonHDL130Tag.setText(dfBMI.format(130 / CONV_SI_CONVERSION_VALUE));
            tvNonHDL160PlusTag.setText(dfBMI.format(160 / CONV_SI_CONVERSION_VALUE) + "+");

            /**
             * RBS.
             */
            if (rbsSI >= rbsConV - 1) {
                // RBS uses the divisor 18; conv 126 with SI 126 gives 7.0.
                rbs = rbsConV / RBS_SI_CONVERSION_VALUE;
            } else {
                rbs = rbsSI;
            }
            // Glucose has its own divisor: 140 / 18 gives "7.78" and 200 / 18 gives "11.11+".
            tvRBS140Tag.setText(dfBMI.format(140 / RBS_SI_CONVERSION_VALUE));
            tvRBS200PlusTag.setText(dfBMI.format(200 / RBS_SI_CONVERSION_VALUE) + "+");
        } else {
            // Conventional branch: the stored conventional values and the fixed band numbers are
            // shown as they are.
            imgToggleUnit.setImageResource(R.drawable.icn_con);
            currentUnit = getResources().getString(R.string.lab_result_unit_conv);

            unit = getResources().getString(R.string.lab_result_unit_tag1);

            /**
             * Total Chl. ranges.
             */
            totalChol = totalCholConV;
            tvTotalCHL200Tag.setText("200");
            tvTotalCHL240PlusTag.setText("240+");

            /**
             * HDL Chl. ranges.
             */
            hdlChol = hdlCholConV;
            tvHDL40Tag.setText("40");
            tvHDL60PlusTag.setText("60+");

            /**
             * Non-HDL Cholesterol.
             */
            nonHDLChol = nonHDLCholConV;
            tvNonHDL130Tag.setText("130");
            tvNonHDL160PlusTag.setText("160+");

            /**
             * RBS.
             */
            rbs = rbsConV;
            tvRBS140Tag.setText("140");
            tvRBS200PlusTag.setText("200+");
        }

        /**
         * Total CHL.
         */
        plotValueToSeekbar(sbTotalCholThumb, dfBMI.format(totalChol));
        // Every value goes through dfBMI, so it has one or two decimals: 5.172 becomes "5.17" and
        // 200 becomes "200.0". The thumb text gets the smaller font at six or more characters.
        tvLabResultTotalValue.setText(dfBMI.format(totalChol) + " " + unit);

        /**
         * HDL CHL.
         */
        plotValueToSeekbar(sbHDLThumb, dfBMI.format(hdlChol));
        tvLabResultHDLValue.setText(dfBMI.format(hdlChol) + " " + unit);

        /**
         * Non-HDL CHL.
         */
        plotValueToSeekbar(sbNonHDLThumb, dfBMI.format(nonHDLChol));
        tvLabResultNonHDLValue.setText(dfBMI.format(nonHDLChol) + " " + unit);

        /**
         * Rbs CHL.
         */
        plotValueToSeekbar(sbRBSThumb, dfBMI.format(rbs));
        tvLabResultRBSValue.setText(dfBMI.format(rbs) + " " + unit);

        // From here the results card is only opened, never closed.
        if (!elLabResultResult.isExpanded()) {
            toggleResultsTab();
        }

        // The header shows the unit name just selected.
        tvLabResultResultsTag.setText(getResources()
                .getString(R.string.lab_result_lipid_profile_tag) + " " + mLabId + " (" + currentUnit + ")");

        // The flip comes last, so isValueSI names the set the next call will show.
        isValueSI = !(isValueSI);
    }

    /**
     * Cancels and forgets the member-data query; the null check makes repeated calls harmless.
     */
    private void cancelMemberDataQuery() {
        if (queryMemberData != null) {
            queryMemberData.cancel();
            queryMemberData = null;
        }
    }

    /**
     * Same for the LabResults query, which several lookups replace in turn.
     */
    private void cancelLabResultsQuery() {
        if (queryLabResults != null) {
            queryLabResults.cancel();
            queryLabResults = null;
        }
    }

    /**
     * Cancels the LabStudies query.
     */
    private void cancelLabIdQuery() {
        if (queryLabStudies != null) {
            queryLabStudies.cancel();
            queryLabStudies = null;
        }
    }

    /**
     * Cancels the smoker-answer query.
     */
    private void cancelAnswerQuery() {
        if (queryAnswers != null) {
            queryAnswers.cancel();
            queryAnswers = null;
        }
    }

    /**
     * Cancels the recommendations query.
     */
    private void cancelRecommendationQuery() {
        if (queryRecommendations != null) {
            queryRecommendations.cancel();
            queryRecommendations = null;
        }
    }

    /**
     * Paired with startProgressLoading; it turns off the three headers, history and the unit
     * toggle.
     */
    private void disableViews() {
        mrlLabResultsProfileTab.setEnabled(false);
        mrlLabResultsResultsTab.setEnabled(false);
        mrlLabResultsRecommendTab.setEnabled(false);
        mrlLRHistory.setEnabled(false);
        mrlSIConv.setEnabled(false);
    }

    /**
     * Paired with stopProgressLoading; it turns the same five buttons back on.
     */
    private void enableViews() {
        mrlLabResultsProfileTab.setEnabled(true);
        mrlLabResultsResultsTab.setEnabled(true);
        mrlLabResultsRecommendTab.setEnabled(true);
        mrlLRHistory.setEnabled(true);
        mrlSIConv.setEnabled(true);
    }

    /**
     * Disables all our views.
     * Show the loading indicator.
     */
    private void startProgressLoading() {
        // The buttons are disabled even if the overlay or indicator is missing.
        disableViews();

        // The overlay and indicator are touched only when both views exist.
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    /**
     * Enables all our views.
     * Hide the loading indicator.
     */
    private void stopProgressLoading() {
        // Reached from calculateCVD, populateRecommendations and promptNoResultFound, whichever
        // finishes loading first.
        enableViews();

        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.GONE);
            loading.hide();
        }
    }

    /**
     * Set the dim view to visible.
     */
    private void showDimgBg() {
        // Shows the overlay after 400 ms. promptNoResultFound calls this right after
        // stopProgressLoading has hidden the same overlay, so the dim returns behind the dialog.
        if (flDimBg != null) {
            flDimBg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flDimBg.setVisibility(View.VISIBLE);
                }
            }, 400);
        }
    }

    /**
     * Set the dim view to gone.
     */
    private void hideDimgBg() {
        // Also delayed by 400 ms; onActivityResult uses it when the dialog returns.
        if (flDimBg != null) {
            flDimBg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flDimBg.setVisibility(View.GONE);
                }
            }, 400);
        }
    }

    /**
     * Draws the text centred, in white bold, on a mutable copy of the circular thumb image and
     * installs it as the bar's thumb. Callers pass the Thumb bar of each pair: populateLabStudies
     * with Double.toString text and the unit toggle with dfBMI text.
     */
    private void plotValueToSeekbar(SeekBar sb, String text) {
        // Decode the thumb background.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.shape_circle_border_white_red);

        // decodeResource returns null for drawables that are not bitmap files, so the image is
        // then rendered through ImageUtils instead.
        if (bitmap == null) {
            bitmap = ImageUtils.getBitmapDrawable(ActivityLabTestResults.this,R.drawable.shape_circle_border_white_red);
        }

        // Canvas needs a mutable bitmap, so an ARGB_8888 copy is taken with isMutable set to true.
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        p.setTypeface(Typeface.DEFAULT_BOLD);

        // Six or more characters, as in "205.25", get 7.1 sp; shorter text such as "5.17" gets 8.1
        // sp.
        if (text.length() >= 6) {
            p.setTextSize(MyBloodApp.getSPValue(7.1f));
        } else {
            p.setTextSize(MyBloodApp.getSPValue(8.1f));
        }
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.LEFT);

        // Now to center our number.
        Rect textBounds = new Rect();
        // The clip bounds cover the whole bitmap, and the canvas size is read before the same Rect
        // is reused for the text bounds.
        c.getClipBounds(textBounds);
        int cHeight = textBounds.height();
        int cWidth = textBounds.width();

        p.getTextBounds(text, 0, text.length(), textBounds);

        // Example: a 60 × 60 canvas with text bounds left 1, width 20, top −10 and bottom 0 gives
        // x = 30 − 10 − 1 = 19 and a baseline y = 30 + 5 − 0 = 35, which puts the glyphs between
        // 25 and 35 around the centre.
        float x = cWidth / 2f - textBounds.width() / 2f - textBounds.left;
        float y = cHeight / 2f + textBounds.height() / 2f - textBounds.bottom;

        c.drawText(text, x, y, p);
        // The new BitmapDrawable replaces the previous thumb on each call.
        sb.setThumb(new BitmapDrawable(getResources(), bmp));
    }

    /**
     * Inform the user that the Lab ID entered isn't found.
     */
    private void promptNoResultFound() {
        /**
         * Inform the user that the current Lab ID entered isn't found.
         */
        stopProgressLoading();
        // The overlay that stopProgressLoading just hid comes back 400 ms later behind the dialog.
        showDimgBg();

        // The message wraps the lab id between two string resources.
        String errorMsg = getResources().getString(R.string.lab_id_do_not_exist1) + " " + mLabId + " " +
                getResources().getString(R.string.lab_id_do_not_exist2);
        Intent intent = new Intent(ActivityLabTestResults.this, DialogBarCode.class);
        intent.putExtra("EXTRAS_MESSAGE", errorMsg);
        // Started for a result, so onActivityResult can close this screen with RESULT_CANCELED
        // once the dialog returns.
        startActivityForResult(intent, REQUEST_CODE_NO_LAB_RESULT);
        // The dialog slides up on entry, and 0 gives this screen no exit animation.
        overridePendingTransition(R.anim.slide_up, 0);
    }

}
