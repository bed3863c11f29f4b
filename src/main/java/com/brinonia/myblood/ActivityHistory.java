/*
 * Shows the signed-in user's lab history as six line charts, one for each study code 0 to 5 in a
 * result's reference range. onCreate builds empty lists and chart axes, then starts a chain of
 * Parse queries. The first query gets the user's member records that carry lab results, and the
 * second gets the lab studies whose lab_id is among those records' lab ids. initTableData turns
 * each study into a scaled point tied to its record's date and reference id, sorts each measure by
 * date and pads the point and label lists. setUpChartsData then hands those lists to the charts,
 * and a unit button swaps the threshold labels between conventional and SI values.
 */
package com.brinonia.myblood;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.LabStudies;
import com.brinonia.myblood.models.MemberData;
import com.brinonia.myblood.models.RefRange;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.utils.DateUtils;
import com.brinonia.myblood.utils.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ActivityHistory extends AppCompatActivity
{
    /**
     * Holds the unit that the next toggleSIToConvResult call will draw, not the unit on screen.
     * Each call writes the labels for the current value and then flips it. After onCreate's first
     * call with false, the conventional labels show and the flag reads true.
     */
    private boolean isValueSI = false;
    /**
     * Formats SI threshold labels with digit grouping and one or two decimals. For example, 40 /
     * 38.67 = 1.0344 prints as 1.03 and 240 / 38.67 = 6.2064 prints as 6.21.
     */
    private DecimalFormat dfBMI = new DecimalFormat( "###,###,##0.0#" );

    private static final double CONV_SI_CONVERSION_VALUE = 38.67;       // Conversion to SI Unit
    private static final double RBS_SI_CONVERSION_VALUE = 18;           // Glucose conversion to SI Unit
    /**
     * Each SB_MIN_*_MINUS is subtracted from a raw converted result in initTableData to get its
     * plotted height. Each SB_MAX_* is that measure's chart ceiling and equals the left-axis
     * maximum set in its setup method: 120, 60, 90, 5, 180 and 2.4. For total cholesterol, a
     * result of 200 plots at 200 - 160 = 40 on a 0 to 120 axis.
     */
    private static final int SB_MIN_TOTAL_CHL_MINUS = 160;
    private static final int SB_MAX_TOTAL_CHL_VALUE = 120;
    private static final int SB_MIN_HDL_CHL_MINUS = 20;
    private static final int SB_MAX_HDL_CHL_VALUE = 60;
    private static final int SB_MIN_NON_HDL_CHL_MINUS = 100;
    private static final int SB_MAX_NON_HDL_CHL_VALUE = 90;
    private static final double SB_MIN_TOTAL_HDL_CHL_MINUS = 2.0;
    private static final double SB_MAX_TOTAL_HDL_CHL_VALUE = 5;
    private static final int SB_MIN_RBS_MINUS = 80;
    private static final int SB_MAX_RBS_VALUE = 180;
    private static final float SB_MIN_HBA1C_MINUS = 4.9f;
    private static final float SB_MAX_HBA1C_VALUE = 2.4f;

    /**
     * These pixel sizes are computed once in onCreate from CONSTANT_TABLE_HEIGHT and shared by all
     * six charts. One is the bottom viewport offset that leaves room for the two-line x labels;
     * the other is the x-axis text size.
     */
    private float CONSTANT_TABLE_HEIGHT_PX;
    private int VIEW_PORT_BOTTOM_OFFSET;
    float X_AXIS_TEXT_SIZE_DP;

    /**
     * ButterKnife.bind in onCreate fills these fields, so they are null before that call; the
     * progress helpers check for that.
     */
    @BindView( R.id.flDimBg ) FrameLayout flDimBg;
    @BindView( R.id.loading ) LoadingIndicatorView loading;
    @BindView( R.id.tvPageTitle ) TextView tvPageTitle;
    @BindView( R.id.lcTotalChol ) LineChart lcTotalChol;
    @BindView( R.id.lcHDL ) LineChart lcHDL;
    @BindView( R.id.lcNonHDL ) LineChart lcNonHDL;
    @BindView( R.id.lcTotalHDL ) LineChart lcTotalHDL;
    @BindView( R.id.lcRBS ) LineChart lcRBS;
    @BindView( R.id.lcHba1c ) LineChart lcHba1c;
    @BindView( R.id.llRBS ) LinearLayout llRBS;
    @BindView( R.id.llHba1c ) LinearLayout llHba1c;
    @BindView( R.id.tvLabResultTotalChl ) TextView tvLabResultTotalChl;
    @BindView( R.id.tvLabResultHDL ) TextView tvLabResultHDL;
    @BindView( R.id.tvLabResultNonHDL ) TextView tvLabResultNonHDL;
    @BindView( R.id.tvLabResultTotalHDL ) TextView tvLabResultTotalHDL;
    @BindView( R.id.tvLabResultRBS ) TextView tvLabResultRBS;
    @BindView( R.id.tvLabResultHba1c ) TextView tvLabResultHba1c;
    @BindView( R.id.imgToggleUnit ) ImageView imgToggleUnit;
    @BindView( R.id.tvLabResultSubTitle ) TextView tvLabResultSubTitle;
    /**
     * These threshold labels beside the charts are rewritten by toggleSIToConvResult whenever the
     * unit changes. The HbA1c pair is not written by that method.
     */
    @BindView( R.id.tvCHL200 ) TextView tvCHL200;
    @BindView( R.id.tvCHL240 ) TextView tvCHL240;
    @BindView( R.id.tvNonHDL130 ) TextView tvNonHDL130;
    @BindView( R.id.tvNonHDL160 ) TextView tvNonHDL160;
    @BindView( R.id.tvHDL40 ) TextView tvHDL40;
    @BindView( R.id.tvHDL60 ) TextView tvHDL60;
    @BindView( R.id.tvTotalCHL3_5 ) TextView tvTotalCHL3_5;
    @BindView( R.id.tvTotalCHL5 ) TextView tvTotalCHL5;
    @BindView( R.id.tvRBS140 ) TextView tvRBS140;
    @BindView( R.id.tvRBS200 ) TextView tvRBS200;
    @BindView( R.id.tvHba1c5_7 ) TextView tvHba1c5_7;
    @BindView( R.id.tvHba1c6_5 ) TextView tvHba1c6_5;
    @BindView( R.id.totalCHLTableContainer ) LinearLayout totalCHLTableContainer;
    @BindView( R.id.mrlSIConv ) MaterialRippleLayout mrlSIConv;

    /**
     * Table height in dp. onCreate converts it to pixels and derives the viewport offset and the
     * x-axis text size from it.
     */
    private final int CONSTANT_TABLE_HEIGHT = 250;

    /**
     * Lab ids gathered from the member records, which queryLabStudies passes whole as its
     * containedIn filter. It is created in onCreate and only ever appended to.
     */
    private ArrayList<String> mLabIds;

    /**
     * Query results kept for initTableData, which uses getLabResultWithLabId to find each study's
     * record in mMemberDataList by lab id.
     */
    private List<MemberData> mMemberDataList;
    private List<LabStudies> mLabStudiesList;

    /**
     * Each measure keeps three lists. The Entry list holds the plotted points, the String list
     * holds the x-axis labels read by index in the axis formatter, and the TableEntry list holds
     * rows collected before sorting. The Entry and label lists end the same length, so every x
     * position has a label.
     */
    private List<Entry> listTotalCHLEntry;          // List Total Cholesterol Chart
    private List<String> listXAxisCHLEntry;
    private List<TableEntry> listTableTotalCHLEntry;

    private List<Entry> listHDLEntry;               // List Total High Density Lipoprotein Chart
    private List<String> listXAxisHDLEntry;
    private List<TableEntry> listTableHDLEntry;

    private List<Entry> listNonHDLEntry;            // List Total Non High Density Lipoprotein Chart
    private List<String> listXAxisNonHDLEntry;
    private List<TableEntry> listTableNonHDLEntry;

    private List<Entry> listTotalHDLEntry;          // List Total HDL Ratio Chart
    private List<String> listXAxisTotalHDLEntry;
    private List<TableEntry> listTableTotalHDLEntry;

    private List<Entry> listRBSEntry;               // List Recent Blood Sugar Chart
    private List<String> listXAxisRBSEntry;
    private List<TableEntry> listTableRBSEntry;

    private List<Entry> listHBAEntry;               // List Hba1c Chart
    private List<String> listXAxisHBAEntry;
    private List<TableEntry> listTableHBAEntry;

    /**
     * These references are kept so back navigation and the fallback paths can cancel a query that
     * is still running. The cancel helpers set them to null afterwards.
     */
    private ParseQuery<MemberData> mQueryMemberData;
    private ParseQuery<LabStudies> mQueryLabStudies;

    /**
     * Launches this screen, passing the given lab ids under the extra key EXTRAS_LAB_IDS.
     */
    public static void start(Context context, ArrayList<String> labIds) {
        Intent intent = new Intent(context, ActivityHistory.class);
        intent.putStringArrayListExtra("EXTRAS_LAB_IDS", labIds);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_history );

        // Binding must come before any view access below, including toggleSIToConvResult, which
        // writes to the bound threshold labels and the unit icon.
        ButterKnife.bind( this );
        MyBloodApp.changeFont( MyBloodApp.fontRobotoBold, findViewById( R.id.tvPageTitle ) );
        // This first call runs with isValueSI false, so the conventional labels show and the flag
        // becomes true. toggleViews later sets the flag for the user's region and calls the method
        // again.
        toggleSIToConvResult();

        // Example: if dpToPx(250) returns 500, the bottom offset is (int)(500 × 0.14) = 70 px. The
        // x text size is then pxToDp((int)(70 × 0.28)) = pxToDp(19), because the cast drops the
        // .6.
        CONSTANT_TABLE_HEIGHT_PX = MyBloodApp.dpToPx( CONSTANT_TABLE_HEIGHT );
        VIEW_PORT_BOTTOM_OFFSET = ( int ) ( CONSTANT_TABLE_HEIGHT_PX * 0.14f );
        X_AXIS_TEXT_SIZE_DP = MyBloodApp.pxToDp( ( int ) ( VIEW_PORT_BOTTOM_OFFSET * 0.28 ) );

        // The list must exist before downloadData, because the member-data callbacks append to it.
        mLabIds = new ArrayList<>();
        // The axis formatters installed here read the label lists each time they draw, so those
        // lists must be created before any chart can render.
        setUpCharts();
        downloadData();
    }

    @Override
    public void onBackPressed() {
        // Cancels both queries before leaving. A callback that still arrives sees isFinishing and
        // returns without touching the views.
        cancelMemberDataQuery();
        cancelLabStudiesQuery();
        super.onBackPressed();
    }

    @OnClick( R.id.btnBack )
    public void onClick()
    {
        // Same teardown as the system back key, for the on-screen back button.
        cancelMemberDataQuery();
        cancelLabStudiesQuery();
        finish();
    }

    @OnClick( R.id.mrlSIConv )
    void convert()
    {
        // Each tap swaps the threshold labels between conventional and SI values and flips
        // isValueSI.
        toggleSIToConvResult();
    }

    private void downloadData()
    {
        // Starts the query chain: member data first, then lab studies, then chart building.
        queryMemberData();
    }

    private void queryMemberData()
    {
        // The dim overlay stays up until the lab-study step succeeds or a query path gives up.
        startProgressLoading();

        // This list is replaced by a non-empty query result; otherwise it stays empty.
        mMemberDataList = new ArrayList<>();

        // Search user's records
        mQueryMemberData = MemberData.getQuery( true );
        // Limits the query to the signed-in user's records that have a LabResults field, oldest
        // first.
        mQueryMemberData.whereEqualTo( "user_id", ParseUser.getCurrentUser() );
        mQueryMemberData.whereExists( "LabResults" );
        mQueryMemberData.orderByAscending( "createdAt" );
        mQueryMemberData.findInBackground( new FindCallback<MemberData>()
        {
            @Override
            public void done( List<MemberData> objects, com.parse.ParseException e )
            {
                // Callbacks can arrive after the screen is closing. Returning here keeps them from
                // touching views or starting the next query.
                if ( isFinishing() )
                {
                    return;
                }

                // An error, a null list and an empty list all fall through to a second query built
                // with getQuery(false).
                if ( e == null && objects != null && objects.size() != 0 )
                {
                    for( MemberData mData : objects )
                    {
                        // Lab ids are appended before the list is stored. Duplicates are kept and
                        // simply repeat in the containedIn filter.
                        mLabIds.add( mData.getLabId() );
                    }

                    mMemberDataList = objects;
                    // Only a non-empty member list leads on to the lab-study query.
                    queryLabStudies();
                }
                else
                {
                    // Cancels and clears the finished query before the fallback query replaces it.
                    cancelMemberDataQuery();

                    // Search user's records from server
                    mQueryMemberData = MemberData.getQuery( false );
                    mQueryMemberData.whereEqualTo( "user_id", ParseUser.getCurrentUser() );
                    mQueryMemberData.whereExists( "LabResults" );
                    mQueryMemberData.orderByAscending( "createdAt" );
                    mQueryMemberData.findInBackground( new FindCallback<MemberData>()
                    {
                        @Override
                        public void done( List<MemberData> objects, com.parse.ParseException e )
                        {
                            if ( isFinishing() )
                            {
                                return;
                            }

                            if ( e == null && objects != null && objects.size() != 0 )
                            {
                                for( MemberData mData : objects )
                                {
                                    mLabIds.add( mData.getLabId() );
                                }

                                // Records from this query are pinned to Parse's local datastore in
                                // the background, and the chain continues without waiting for the
                                // pin.
                                MemberData.pinAllInBackground( objects );

                                mMemberDataList = objects;
                                queryLabStudies();
                            }
                            else
                            {
                                // No records, or both queries failed: nothing more will load.
                                stopProgressLoading();
                                cancelMemberDataQuery();
                            }
                        }
                    } );
                }
            }
        } );
    }

    private void queryLabStudies()
    {
        // Replaced only when a lab-study query returns at least one study.
        mLabStudiesList = new ArrayList<>();

        mQueryLabStudies = LabStudies.getQuery( true );
        // Matches studies whose lab_id is in mLabIds. Including ref_range and type fetches those
        // pointers along with the studies, and initTableData reads the range through getRefRange.
        mQueryLabStudies.whereContainedIn( "lab_id", mLabIds );
        mQueryLabStudies.include( "ref_range" ).include( "type" );
        mQueryLabStudies.findInBackground( new FindCallback<LabStudies>()
        {
            @Override
            public void done( List<LabStudies> objects, com.parse.ParseException e )
            {
                if ( isFinishing() )
                {
                    return;
                }

                if ( e == null && objects != null && objects.size() != 0 )
                {
                    // On this path the overlay is hidden before the charts are built; the fallback
                    // path hides it before checking its result.
                    stopProgressLoading();
                    mLabStudiesList = objects;
                    initTableData();
                }
                else
                {
                    // Cancels and clears the first lab-study query before the fallback query takes
                    // its place.
                    cancelLabStudiesQuery();

                    // Search user's records from server
                    mQueryLabStudies = LabStudies.getQuery( false );
                    mQueryLabStudies.whereContainedIn( "lab_id", mLabIds );
                    mQueryLabStudies.include( "ref_range" ).include( "type" );
                    mQueryLabStudies.findInBackground( new FindCallback<LabStudies>()
                    {
                        @Override
                        public void done( List<LabStudies> objects, com.parse.ParseException e )
                        {
                            if ( isFinishing() )
                            {
                                return;
                            }

                            // Hidden whatever the outcome, since this is the last query in the
                            // chain.
                            stopProgressLoading();

                            if ( e == null && objects != null && objects.size() != 0 )
                            {
                                // Studies fetched this way are pinned locally in the background,
                                // the same as the member records.
                                LabStudies.pinAllInBackground( objects );
                                mLabStudiesList = objects;
                                initTableData();
                            }
                            else
                            {
                                // On failure setUpChartsData is never reached, so the charts are
                                // given no data.
                                cancelLabStudiesQuery();
                            }
                        }
                    } );
                }
            }
        } );
    }

    private void initTableData()
    {
        // Returns early unless both query results have been stored.
        if ( mLabStudiesList == null || mMemberDataList == null )
        {
            return;
        }

        // Runs first so that isValueSI and the visible RBS or HbA1c section are settled before the
        // studies are read.
        toggleViews();

        // Display heights above a measure's ceiling are pulled down to 95% of it. With a ceiling
        // of 60, an over-range 75 becomes 60 - 60 × 0.05 = 57.
        float maxOffset = 5.0f / 100.0f;
        for ( int i = 0 ; i < mLabStudiesList.size() ; i++ )
        {
            // The study code in each study's reference range picks one of six measures, and codes
            // outside 0 to 5 are skipped. The raw converted result is banded into a height. At or
            // below the measure's floor it plots at 0, and at or above the range maximum it plots
            // at the top value. In between it is shifted down by the floor.
            LabStudies labStudy = mLabStudiesList.get( i );
            RefRange refRange = labStudy.getRefRange();
            double conVMaxVal = refRange.getConVMaxValue();
            double conVMinVal = refRange.getConVMinValue();
            double convResult = labStudy.getConvResult();

            if ( refRange.getStudy() == 0 )                  // Total Cholesterol
            {
                // Pairs the study with the first member record that has the same lab id. A study
                // with no matching record adds no row, but the section title below is still set.
                int index = getLabResultWithLabId( labStudy.getLabId() );
                if ( index >= 0 )
                {
                    double value = 0.0;
                    // Suppose conVMaxVal is 240. A result of 150 plots at 0, 200 plots at 200 -
                    // 160 = 40, and 250 takes the ceiling of 120 directly.
                    if ( convResult <= SB_MIN_TOTAL_CHL_MINUS )
                    {
                        value = convResult <= conVMinVal ? 0.0 : 0.0;
                    }
                    else if ( convResult >= conVMaxVal )
                    {
                        value = SB_MAX_TOTAL_CHL_VALUE;
                    }
                    else
                    {
                        value = convResult - SB_MIN_TOTAL_CHL_MINUS;
                    }

                    // Only the middle band can exceed 120 here, when the range maximum is above
                    // 280. Such a value is drawn at 120 - 6 = 114.
                    if ( value > SB_MAX_TOTAL_CHL_VALUE )
                    {
                        value = SB_MAX_TOTAL_CHL_VALUE - ( SB_MAX_TOTAL_CHL_VALUE * maxOffset );
                    }

                    MemberData memData = mMemberDataList.get( index );
                    memData.getLabResults();

                    // Stores the raw result, the display height, the record's creation date for
                    // sorting and labeling, and the record's reference id, which becomes the
                    // x-axis label.
                    listTableTotalCHLEntry.add( new TableEntry( ( float ) convResult, ( float ) value, memData.getCreatedAt(), memData.getReferenceId() ) );
                }
                // Each total-cholesterol study overwrites this title, so the last one's range name
                // is shown.
                tvLabResultTotalChl.setText( refRange.getName().toUpperCase() );
            }
            else if ( refRange.getStudy() == 1 )             // High Density Lipoprotein
            {
                int index = getLabResultWithLabId( labStudy.getLabId() );
                if ( index >= 0 )
                {
                    double value = 0.0;
                    // HDL uses a floor of 20, and at or above the range maximum it plots that
                    // maximum itself before the cap check. Suppose conVMaxVal is 60. A result of
                    // 50 plots at 30, and 70 plots at 60, which is not above 60 and so stays.
                    if ( convResult <= SB_MIN_HDL_CHL_MINUS )
                    {
                        value = convResult <= conVMinVal ? 0.0 : 0.0;
                    }
                    else if ( convResult >= conVMaxVal )
                    {
                        value = conVMaxVal;
                    }
                    else
                    {
                        value = convResult - SB_MIN_HDL_CHL_MINUS;
                    }

                    // A range maximum above 60 taken in the top band is pulled down here to 57.
                    if ( value > SB_MAX_HDL_CHL_VALUE )
                    {
                        value = SB_MAX_HDL_CHL_VALUE - ( SB_MAX_HDL_CHL_VALUE * maxOffset );
                    }

                    MemberData memData = mMemberDataList.get( index );
                    memData.getLabResults();

                    // The HDL row carries the same four fields as the total-cholesterol row.
                    listTableHDLEntry.add( new TableEntry( ( float ) convResult, ( float ) value, memData.getCreatedAt(), memData.getReferenceId() ) );
                }
                // The last HDL study's range name wins.
                tvLabResultHDL.setText( refRange.getName().toUpperCase() );
            }
            else if ( refRange.getStudy() == 2 )             // Non High Density Lipoprotein
            {
                int index = getLabResultWithLabId( labStudy.getLabId() );
                if ( index >= 0 )
                {
                    double value = 0.0;
                    // Non-HDL uses a floor of 100 and a cap of 90. A result of 150 plots at 50.
                    // Suppose conVMaxVal is 190: a result of 200 takes 190, which is then drawn at
                    // 90 - 4.5 = 85.5.
                    if ( convResult <= SB_MIN_NON_HDL_CHL_MINUS )
                    {
                        value = convResult <= conVMinVal ? 0.0 : 0.0;
                    }
                    else if ( convResult >= conVMaxVal )
                    {
                        value = conVMaxVal;
                    }
                    else
                    {
                        value = convResult - SB_MIN_NON_HDL_CHL_MINUS;
                    }

                    if ( value > SB_MAX_NON_HDL_CHL_VALUE )
                    {
                        value = SB_MAX_NON_HDL_CHL_VALUE - ( SB_MAX_NON_HDL_CHL_VALUE * maxOffset );
                    }

                    MemberData memData = mMemberDataList.get( index );
                    memData.getLabResults();

                    // The non-HDL row carries the same four fields as the rows above.
                    listTableNonHDLEntry.add( new TableEntry( ( float ) convResult, ( float ) value, memData.getCreatedAt(), memData.getReferenceId() ) );
                }
                tvLabResultNonHDL.setText( refRange.getName().toUpperCase() );
            }
            else if ( refRange.getStudy() == 3 )             // Total HDL Ratio
            {
                int index = getLabResultWithLabId( labStudy.getLabId() );
                if ( index >= 0 )
                {
                    double value = 0.0;
                    // The total/HDL ratio uses a floor of 2.0 and a cap of 5. A ratio of 4.5 plots
                    // at 2.5, and any height above 5 is drawn at 4.75.
                    if ( convResult <= SB_MIN_TOTAL_HDL_CHL_MINUS )
                    {
                        value = convResult <= conVMinVal ? 0.0 : 0.0;
                    }
                    else if ( convResult >= conVMaxVal )
                    {
                        value = conVMaxVal;
                    }
                    else
                    {
                        value = convResult - SB_MIN_TOTAL_HDL_CHL_MINUS;
                    }

                    if ( value > SB_MAX_TOTAL_HDL_CHL_VALUE )
                    {
                        value = SB_MAX_TOTAL_HDL_CHL_VALUE - ( SB_MAX_TOTAL_HDL_CHL_VALUE * maxOffset );
                    }

                    MemberData memData = mMemberDataList.get( index );
                    memData.getLabResults();

                    // The ratio row carries the same four fields as the rows above.
                    listTableTotalHDLEntry.add( new TableEntry( ( float ) convResult, ( float ) value, memData.getCreatedAt(), memData.getReferenceId() ) );
                }
                tvLabResultTotalHDL.setText( refRange.getName().toUpperCase() );
            }
            else if ( refRange.getStudy() == 4 )             // Recent Blood Sugar
            {
                int index = getLabResultWithLabId( labStudy.getLabId() );
                if ( index >= 0 )
                {
                    double value = 0.0;
                    // RBS uses a floor of 80 and a cap of 180. A reading of 140 plots at 60.
                    // Suppose conVMaxVal is 200: a reading at or above it takes 200 and is drawn
                    // at 180 - 9 = 171.
                    if ( convResult <= SB_MIN_RBS_MINUS )
                    {
                        value = value <= conVMinVal ? 0.0 : 0.0;
                    }
                    else if ( convResult >= conVMaxVal )
                    {
                        value = conVMaxVal;
                    }
                    else
                    {
                        value = convResult - SB_MIN_RBS_MINUS;
                    }

                    if ( value > SB_MAX_RBS_VALUE )
                    {
                        value = SB_MAX_RBS_VALUE - ( SB_MAX_RBS_VALUE * maxOffset );
                    }

                    MemberData memData = mMemberDataList.get( index );
                    memData.getLabResults();

                    // The RBS row carries the same four fields as the rows above.
                    listTableRBSEntry.add( new TableEntry( ( float ) convResult, ( float ) value, memData.getCreatedAt(), memData.getReferenceId() ) );
                }
                tvLabResultRBS.setText( refRange.getName().toUpperCase() );
            }
            else if ( refRange.getStudy() == 5 )             // HBA1C
            {
                int index = getLabResultWithLabId( labStudy.getLabId() );
                if ( index >= 0 )
                {
                    double value = 0.0;
                    // HbA1c uses a float floor of 4.9 and a cap of 2.4. A result of 6.0 plots at
                    // about 1.1. Suppose conVMaxVal is 6.5: a result at or above it takes 6.5,
                    // which is drawn at about 2.4 - 0.12 = 2.28.
                    if ( convResult <= SB_MIN_HBA1C_MINUS )
                    {
                        value = value <= conVMinVal ? 0.0 : 0.0;
                    }
                    else if ( convResult >= conVMaxVal )
                    {
                        value = conVMaxVal;
                    }
                    else
                    {
                        value = convResult - SB_MIN_HBA1C_MINUS;
                    }

                    if ( value > SB_MAX_HBA1C_VALUE )
                    {
                        value = SB_MAX_HBA1C_VALUE - ( SB_MAX_HBA1C_VALUE * maxOffset );
                    }

                    MemberData memData = mMemberDataList.get( index );
                    memData.getLabResults();

                    // The HbA1c row carries the same four fields as the rows above.
                    listTableHBAEntry.add( new TableEntry( ( float ) convResult, ( float ) value, memData.getCreatedAt(), memData.getReferenceId() ) );
                }
                tvLabResultHba1c.setText( refRange.getName().toUpperCase() );
            }
        }

        // Sort by date, oldest first
        Comparator<TableEntry> comparator = new Comparator<TableEntry>() {
            @Override
            public int compare(TableEntry tableEntry, TableEntry t1) {
                return tableEntry.getDate().compareTo(t1.getDate());
            }
        };
        // Sorting must come before the points are built below, because each point's x value is its
        // position in the sorted list.
        Collections.sort(listTableTotalCHLEntry, comparator);
        Collections.sort(listTableHDLEntry, comparator);
        Collections.sort(listTableNonHDLEntry, comparator);
        Collections.sort(listTableTotalHDLEntry, comparator);
        Collections.sort(listTableRBSEntry, comparator);
        Collections.sort(listTableHBAEntry, comparator);

        // Total Cholesterol Chart Setup
        listXAxisCHLEntry.add( "" );
        // Every chart gets two leading zero points at x = 0 and x = 1 and one trailing zero point,
        // each with a blank label, so the filled line starts and ends on the baseline. With three
        // records, the points sit at x = 0 to 5, the records at 2, 3 and 4, and the label list
        // holds six entries.
        listTotalCHLEntry.add( new Entry( 0f, 0f ) );

        listXAxisCHLEntry.add( "" );
        listTotalCHLEntry.add( new Entry( 1f, 0f ) );           // 1f - Make the chart start from bottom left of the screen

        for( TableEntry tEntry : listTableTotalCHLEntry )
        {
            // Using the list size before the add as x gives consecutive whole numbers that match
            // the label index. The label is the reference id above an MM/dd/yy date.
            listTotalCHLEntry.add( new Entry( listTotalCHLEntry.size(), tEntry.getDisplayValue() ) );
            listXAxisCHLEntry.add( String.format( "%s\n%s", tEntry.getLabId(), DateUtils.dateToString( "MM/dd/yy", tEntry.getDate() ) ) );
        }
        // The closing baseline point takes the next x, and the blank label after it keeps both
        // lists the same length.
        listTotalCHLEntry.add( new Entry( listTotalCHLEntry.size(), 0f ) );

        listXAxisCHLEntry.add( "" );


        // HDL Chart Setup
        listXAxisHDLEntry.add( "" );
        // HDL gets the same padding and labeling as total cholesterol.
        listHDLEntry.add( new Entry( 0f, 0f ) );

        listXAxisHDLEntry.add( "" );
        listHDLEntry.add( new Entry( 1f, 0f ) );

        for( TableEntry tEntry : listTableHDLEntry )
        {
            listHDLEntry.add( new Entry( listHDLEntry.size(), tEntry.getDisplayValue() ) );
            listXAxisHDLEntry.add( String.format( "%s\n%s", tEntry.getLabId(), DateUtils.dateToString( "MM/dd/yy", tEntry.getDate() ) ) );
        }
        listHDLEntry.add( new Entry( listHDLEntry.size(), 0f ) );

        listXAxisHDLEntry.add( "" );


        // NonHDL Chart Setup
        listXAxisNonHDLEntry.add( "" );
        // Non-HDL gets the same padding and labeling.
        listNonHDLEntry.add( new Entry( 0f, 0f ) );

        listXAxisNonHDLEntry.add( "" );
        listNonHDLEntry.add( new Entry( 1f, 0f ) );

        for( TableEntry tEntry : listTableNonHDLEntry )
        {
            listNonHDLEntry.add( new Entry( listNonHDLEntry.size(), tEntry.getDisplayValue() ) );
            listXAxisNonHDLEntry.add( String.format( "%s\n%s", tEntry.getLabId(), DateUtils.dateToString( "MM/dd/yy", tEntry.getDate() ) ) );
        }
        listNonHDLEntry.add( new Entry( listNonHDLEntry.size(), 0f ) );

        listXAxisNonHDLEntry.add( "" );


        // Total HDL Ratio Chart Setup
        listXAxisTotalHDLEntry.add( "" );
        // The total/HDL ratio gets the same padding and labeling.
        listTotalHDLEntry.add( new Entry( 0f, 0f ) );

        listXAxisTotalHDLEntry.add( "" );
        listTotalHDLEntry.add( new Entry( 1f, 0f ) );

        for( TableEntry tEntry : listTableTotalHDLEntry )
        {
            listTotalHDLEntry.add( new Entry( listTotalHDLEntry.size(), tEntry.getDisplayValue() ) );
            listXAxisTotalHDLEntry.add( String.format( "%s\n%s", tEntry.getLabId(), DateUtils.dateToString( "MM/dd/yy", tEntry.getDate() ) ) );
        }
        listTotalHDLEntry.add( new Entry( listTotalHDLEntry.size(), 0f ) );

        listXAxisTotalHDLEntry.add( "" );


        // RBS Chart Setup
        listXAxisRBSEntry.add( "" );
        // RBS gets the same padding and labeling.
        listRBSEntry.add( new Entry( 0f, 0f ) );

        listXAxisRBSEntry.add( "" );
        listRBSEntry.add( new Entry( 1f, 0f ) );

        for( TableEntry tEntry : listTableRBSEntry )
        {
            listRBSEntry.add( new Entry( listRBSEntry.size(), tEntry.getDisplayValue() ) );
            listXAxisRBSEntry.add( String.format( "%s\n%s", tEntry.getLabId(), DateUtils.dateToString( "MM/dd/yy", tEntry.getDate() ) ) );
        }

        // Here the blank label is added before the closing point rather than after it, and the two
        // lists still end the same length.
        listXAxisRBSEntry.add( "" );
        listRBSEntry.add( new Entry( listRBSEntry.size(), 0f ) );


        // HBA1C Chart Setup
        listXAxisHBAEntry.add( "" );
        // HbA1c gets the same padding and labeling as RBS.
        listHBAEntry.add( new Entry( 0f, 0f ) );

        listXAxisHBAEntry.add( "" );
        listHBAEntry.add( new Entry( 1f, 0f ) );

        for( TableEntry tEntry : listTableHBAEntry )
        {
            listHBAEntry.add( new Entry( listHBAEntry.size(), tEntry.getDisplayValue() ) );
            listXAxisHBAEntry.add( String.format( "%s\n%s", tEntry.getLabId(), DateUtils.dateToString( "MM/dd/yy", tEntry.getDate() ) ) );
        }

        listXAxisHBAEntry.add( "" );
        listHBAEntry.add( new Entry( listHBAEntry.size(), 0f ) );

        // The charts get their data only after every measure's lists are complete.
        setUpChartsData();
    }

    private void setUpChartsData()
    {
        // Each call loads one measure's points. The calls are independent and share only the
        // viewport offset constant.
        setUpCHLChartData();
        setUpHDLChartData();
        setUpNonHDLChartData();
        setUpTotalHDLChartData();
        setUpRBSChartData();
        setUpHBAChartData();
    }

    private void toggleViews()
    {
        // SI units with the HbA1c section apply when the phone-number code is MY, or when the
        // country locale is MY. The locale is checked when the code is empty or is some other
        // value. In every other case the RBS section shows in conventional units.
        if ( !Utils.isNullOrEmpty( MyBloodApp.userPhoneNumberCode ) )
        {
            if ( MyBloodApp.userPhoneNumberCode.equalsIgnoreCase( "MY" ) )
            {
                llRBS.setVisibility( View.GONE );
                llHba1c.setVisibility( View.VISIBLE );
                isValueSI = true;
            }
            else
            {
                if ( MyBloodApp.countryLocale.equalsIgnoreCase( "MY" ) )
                {
                    llRBS.setVisibility( View.GONE );
                    llHba1c.setVisibility( View.VISIBLE );
                    isValueSI = true;
                }
                else
                {
                    llRBS.setVisibility( View.VISIBLE );
                    llHba1c.setVisibility( View.GONE );
                    isValueSI = false;
                }
            }
        }
        else
        {
            if ( MyBloodApp.countryLocale.equalsIgnoreCase( "MY" ) )
            {
                llRBS.setVisibility( View.GONE );
                llHba1c.setVisibility( View.VISIBLE );
                isValueSI = true;
            }
            else
            {
                llRBS.setVisibility( View.VISIBLE );
                llHba1c.setVisibility( View.GONE );
                isValueSI = false;
            }
        }

        // Draws the labels for the unit just chosen and flips isValueSI, so the next tap switches
        // to the other unit.
        toggleSIToConvResult();
    }

    private void setUpCHLChartData()
    {
        // The "Label" text is not shown, because the legend is disabled in setupTotalCHLCharts.
        LineDataSet set1 = new LineDataSet( listTotalCHLEntry, "Label");
        // This formatter returns an empty string, which hides the per-point value text.
        set1.setValueFormatter( new IValueFormatter()
        {
            @Override
            public String getFormattedValue( float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler )
            {
                return "";
            }
        } );

        set1.setValueTextSize( MyBloodApp.getSPValue( 3 ) );
        // Draws a smoothed cubic line with red circles and a fill under it, and highlighting is
        // turned off on the data.
        set1.setMode( LineDataSet.Mode.CUBIC_BEZIER );
        set1.setColor( ActivityCompat.getColor( this , R.color.history_data_line ) );
        set1.setCircleColor( Color.RED );
        set1.setLineWidth( 3f );
        set1.setCircleRadius( 6f );
        set1.setCircleColorHole( Color.RED );

        set1.setDrawFilled( true );
        set1.setFillColor( ActivityCompat.getColor( this, R.color.history_data_line ) );

        LineData lineData = new LineData( set1 );
        lineData.setHighlightEnabled( false );

        lcTotalChol.setData( lineData );
        lcTotalChol.invalidate();
        // The negative left offset shifts the plot area 50 dp past the view's left edge. The
        // bottom offset reserves the label band computed in onCreate.
        lcTotalChol.setViewPortOffsets(  -MyBloodApp.dpToPx( 50 ), 0f, 0f, VIEW_PORT_BOTTOM_OFFSET );

        // The zoom level depends on the point count, which includes the three padding points. Five
        // or more records (size above 7) get 1.8×, two to four records get 1.1×, and zero or one
        // record gets no zoom.
        if ( listTotalCHLEntry.size() > 7 )
        {
            lcTotalChol.zoom( 1.8f, 1, 0f, 0f );
        }
        else if ( listTotalCHLEntry.size() > 4 )
        {
            lcTotalChol.zoom( 1.1f, 1, 0f, 0f );
        }

        // User scaling is switched off after the code applies its own zoom.
        lcTotalChol.setScaleXEnabled( false );
        lcTotalChol.setScaleYEnabled( false );
        lcTotalChol.setPinchZoom( false );
        lcTotalChol.setDoubleTapToZoomEnabled( false );
        lcTotalChol.animateY( 1500, Easing.EasingOption.EaseOutBounce );
        // Scrolls to the last x, the trailing zero after the newest record, because the rows are
        // sorted oldest first.
        lcTotalChol.moveViewToAnimated( ( listTotalCHLEntry.size() - 1 ), lcTotalChol.getLineData().getYMax(), YAxis.AxisDependency.RIGHT, 2500 );
    }

    private void setUpHDLChartData()
    {
        // HDL uses the same styling, viewport, zoom rule and scroll as the total-cholesterol
        // chart.
        LineDataSet set1 = new LineDataSet( listHDLEntry, "Label");
        set1.setValueFormatter( new IValueFormatter()
        {
            @Override
            public String getFormattedValue( float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler )
            {
                return "";
            }
        } );

        set1.setValueTextSize( MyBloodApp.getSPValue( 3 ) );
        set1.setMode( LineDataSet.Mode.CUBIC_BEZIER );
        set1.setColor( ActivityCompat.getColor( this , R.color.history_data_line ) );
        set1.setCircleColor( Color.RED );
        set1.setLineWidth( 3f );
        set1.setCircleRadius( 6f );
        set1.setCircleColorHole( Color.RED );

        set1.setDrawFilled( true );
        set1.setFillColor( ActivityCompat.getColor( this, R.color.history_data_line ) );

        LineData lineData = new LineData( set1 );
        lineData.setHighlightEnabled( false );

        lcHDL.setData( lineData );
        lcHDL.invalidate();
        lcHDL.setViewPortOffsets(  -MyBloodApp.dpToPx( 50 ), 0f, 0f, VIEW_PORT_BOTTOM_OFFSET );

        // Same zoom thresholds, counted on the HDL points including padding.
        if ( listHDLEntry.size() > 7 )
        {
            lcHDL.zoom( 1.8f, 1, 0f, 0f );
        }
        else if ( listHDLEntry.size() > 4 )
        {
            lcHDL.zoom( 1.1f, 1, 0f, 0f );
        }

        lcHDL.setScaleXEnabled( false );
        lcHDL.setScaleYEnabled( false );
        lcHDL.setPinchZoom( false );
        lcHDL.setDoubleTapToZoomEnabled( false );
        lcHDL.animateY( 1500, Easing.EasingOption.EaseOutBounce );
        lcHDL.moveViewToAnimated( ( listHDLEntry.size() - 1 ), lcHDL.getLineData().getYMax(), YAxis.AxisDependency.RIGHT, 2500 );
    }

    private void setUpNonHDLChartData()
    {
        // Non-HDL uses the same styling, viewport, zoom rule and scroll.
        LineDataSet set1 = new LineDataSet( listNonHDLEntry, "Label");
        set1.setValueFormatter( new IValueFormatter()
        {
            @Override
            public String getFormattedValue( float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler )
            {
                return "";
            }
        } );

        set1.setValueTextSize( MyBloodApp.getSPValue( 3 ) );
        set1.setMode( LineDataSet.Mode.CUBIC_BEZIER );
        set1.setColor( ActivityCompat.getColor( this , R.color.history_data_line ) );
        set1.setCircleColor( Color.RED );
        set1.setLineWidth( 3f );
        set1.setCircleRadius( 6f );
        set1.setCircleColorHole( Color.RED );

        set1.setDrawFilled( true );
        set1.setFillColor( ActivityCompat.getColor( this, R.color.history_data_line ) );

        LineData lineData = new LineData( set1 );
        lineData.setHighlightEnabled( false );

        lcNonHDL.setData( lineData );
        lcNonHDL.invalidate();
        lcNonHDL.setViewPortOffsets(  -MyBloodApp.dpToPx( 50 ), 0f, 0f, VIEW_PORT_BOTTOM_OFFSET );

        if ( listNonHDLEntry.size() > 7 )
        {
            lcNonHDL.zoom( 1.8f, 1, 0f, 0f );
        }
        else if ( listNonHDLEntry.size() > 4 )
        {
            lcNonHDL.zoom( 1.1f, 1, 0f, 0f );
        }

        lcNonHDL.setScaleXEnabled( false );
        lcNonHDL.setScaleYEnabled( false );
        lcNonHDL.setPinchZoom( false );
        lcNonHDL.setDoubleTapToZoomEnabled( false );
        lcNonHDL.animateY( 1500, Easing.EasingOption.EaseOutBounce );
        lcNonHDL.moveViewToAnimated( ( listNonHDLEntry.size() - 1 ), lcNonHDL.getLineData().getYMax(), YAxis.AxisDependency.RIGHT, 2500 );
    }

    private void setUpTotalHDLChartData()
    {
        // The total/HDL ratio uses the same styling, viewport, zoom rule and scroll.
        LineDataSet set1 = new LineDataSet( listTotalHDLEntry, "Label");
        set1.setValueFormatter( new IValueFormatter()
        {
            @Override
            public String getFormattedValue( float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler )
            {
                return "";
            }
        } );

        set1.setValueTextSize( MyBloodApp.getSPValue( 3 ) );
        set1.setMode( LineDataSet.Mode.CUBIC_BEZIER );
        set1.setColor( ActivityCompat.getColor( this , R.color.history_data_line ) );
        set1.setCircleColor( Color.RED );
        set1.setLineWidth( 3f );
        set1.setCircleRadius( 6f );
        set1.setCircleColorHole( Color.RED );

        set1.setDrawFilled( true );
        set1.setFillColor( ActivityCompat.getColor( this, R.color.history_data_line ) );

        LineData lineData = new LineData( set1 );
        lineData.setHighlightEnabled( false );

        lcTotalHDL.setData( lineData );
        lcTotalHDL.invalidate();
        lcTotalHDL.setViewPortOffsets(  -MyBloodApp.dpToPx( 50 ), 0f, 0f, VIEW_PORT_BOTTOM_OFFSET );

        if ( listTotalHDLEntry.size() > 7 )
        {
            lcTotalHDL.zoom( 1.8f, 1, 0f, 0f );
        }
        else if ( listTotalHDLEntry.size() > 4 )
        {
            lcTotalHDL.zoom( 1.1f, 1, 0f, 0f );
        }

        lcTotalHDL.setScaleXEnabled( false );
        lcTotalHDL.setScaleYEnabled( false );
        lcTotalHDL.setPinchZoom( false );
        lcTotalHDL.setDoubleTapToZoomEnabled( false );
        lcTotalHDL.animateY( 1500, Easing.EasingOption.EaseOutBounce );
        lcTotalHDL.moveViewToAnimated( ( listTotalHDLEntry.size() - 1 ), lcTotalHDL.getLineData().getYMax(), YAxis.AxisDependency.RIGHT, 2500 );
    }

    private void setUpRBSChartData()
    {
        // RBS uses the same styling, viewport, zoom rule and scroll.
        LineDataSet set1 = new LineDataSet( listRBSEntry, "Label");
        set1.setValueFormatter( new IValueFormatter()
        {
            @Override
            public String getFormattedValue( float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler )
            {
                return "";
            }
        } );

        set1.setValueTextSize( MyBloodApp.getSPValue( 3 ) );
        set1.setMode( LineDataSet.Mode.CUBIC_BEZIER );
        set1.setColor( ActivityCompat.getColor( this , R.color.history_data_line ) );
        set1.setCircleColor( Color.RED );
        set1.setLineWidth( 3f );
        set1.setCircleRadius( 6f );
        set1.setCircleColorHole( Color.RED );

        set1.setDrawFilled( true );
        set1.setFillColor( ActivityCompat.getColor( this, R.color.history_data_line ) );

        LineData lineData = new LineData( set1 );
        lineData.setHighlightEnabled( false );

        lcRBS.setData( lineData );
        lcRBS.invalidate();
        lcRBS.setViewPortOffsets(  -MyBloodApp.dpToPx( 50 ), 0f, 0f, VIEW_PORT_BOTTOM_OFFSET );

        if ( listRBSEntry.size() > 7 )
        {
            lcRBS.zoom( 1.8f, 1, 0f, 0f );
        }
        else if ( listRBSEntry.size() > 4 )
        {
            lcRBS.zoom( 1.1f, 1, 0f, 0f );
        }

        lcRBS.setScaleXEnabled( false );
        lcRBS.setScaleYEnabled( false );
        lcRBS.setPinchZoom( false );
        lcRBS.setDoubleTapToZoomEnabled( false );
        lcRBS.animateY( 1500, Easing.EasingOption.EaseOutBounce );
        lcRBS.moveViewToAnimated( ( listRBSEntry.size() - 1 ), lcRBS.getLineData().getYMax(), YAxis.AxisDependency.RIGHT, 2500 );
    }

    private void setUpHBAChartData()
    {
        // HbA1c uses the same styling, viewport, zoom rule and scroll.
        LineDataSet set1 = new LineDataSet( listHBAEntry, "Label");
        set1.setValueFormatter( new IValueFormatter()
        {
            @Override
            public String getFormattedValue( float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler )
            {
                return "";
            }
        } );

        set1.setValueTextSize( MyBloodApp.getSPValue( 3 ) );
        set1.setMode( LineDataSet.Mode.CUBIC_BEZIER );
        set1.setColor( ActivityCompat.getColor( this , R.color.history_data_line ) );
        set1.setCircleColor( Color.RED );
        set1.setLineWidth( 3f );
        set1.setCircleRadius( 6f );
        set1.setCircleColorHole( Color.RED );

        set1.setDrawFilled( true );
        set1.setFillColor( ActivityCompat.getColor( this, R.color.history_data_line ) );

        LineData lineData = new LineData( set1 );
        lineData.setHighlightEnabled( false );

        lcHba1c.setData( lineData );
        lcHba1c.invalidate();
        lcHba1c.setViewPortOffsets(  -MyBloodApp.dpToPx( 50 ), 0f, 0f, VIEW_PORT_BOTTOM_OFFSET );

        if ( listHBAEntry.size() > 7 )
        {
            lcHba1c.zoom( 1.8f, 1, 0f, 0f );
        }
        else if ( listHBAEntry.size() > 4 )
        {
            lcHba1c.zoom( 1.1f, 1, 0f, 0f );
        }

        lcHba1c.setScaleXEnabled( false );
        lcHba1c.setScaleYEnabled( false );
        lcHba1c.setPinchZoom( false );
        lcHba1c.setDoubleTapToZoomEnabled( false );
        lcHba1c.animateY( 1500, Easing.EasingOption.EaseOutBounce );
        lcHba1c.moveViewToAnimated( ( listHBAEntry.size() - 1 ), lcHba1c.getLineData().getYMax(), YAxis.AxisDependency.RIGHT, 2500 );
    }

    private void setUpCharts()
    {
        // Fresh lists for every measure. initTableData appends to them, and the axis formatters
        // read the label lists.
        listTotalCHLEntry = new ArrayList<>();
        listXAxisCHLEntry = new ArrayList<>();
        listTableTotalCHLEntry = new ArrayList<>();

        listHDLEntry = new ArrayList<>();
        listXAxisHDLEntry = new ArrayList<>();
        listTableHDLEntry = new ArrayList<>();

        listNonHDLEntry = new ArrayList<>();
        listXAxisNonHDLEntry = new ArrayList<>();
        listTableNonHDLEntry = new ArrayList<>();

        listTotalHDLEntry = new ArrayList<>();
        listXAxisTotalHDLEntry = new ArrayList<>();
        listTableTotalHDLEntry = new ArrayList<>();

        listRBSEntry = new ArrayList<>();
        listXAxisRBSEntry = new ArrayList<>();
        listTableRBSEntry = new ArrayList<>();

        listHBAEntry = new ArrayList<>();
        listXAxisHBAEntry = new ArrayList<>();
        listTableHBAEntry = new ArrayList<>();

        // Configures each chart's axes before any data exists; the data arrives later through
        // setUpChartsData.
        setupTotalCHLCharts();
        setupHDLCharts();
        setupNonHDLCharts();
        setupTotalHDLCharts();
        setupRBSCharts();
        setupHBACharts();
    }

    private void setupTotalCHLCharts()
    {
        // Sets the axes once. X labels come from the label list, indexed by the whole-number x
        // value with one label per step. The left axis is hidden, but its 0 to 120 bounds match
        // SB_MAX_TOTAL_CHL_VALUE, so capped heights reach the top.
        lcTotalChol.getDescription().setEnabled( false );

        lcTotalChol.getXAxis().setValueFormatter( new IAxisValueFormatter() {
            @Override
            public String getFormattedValue( float value, AxisBase axis )
            {
                // The (int) cast truncates the position, and the granularity of 1 keeps labels on
                // whole numbers. The label list must have an entry for every x the axis asks
                // about.
                return listXAxisCHLEntry.get( ( int ) value );
            }
        } );
        lcTotalChol.getXAxis().setGranularity( 1f );
        lcTotalChol.getXAxis().setAxisMinimum( 0f );
        lcTotalChol.getXAxis().setPosition( XAxis.XAxisPosition.BOTTOM );
        lcTotalChol.getXAxis().setDrawGridLines( false );
        lcTotalChol.getXAxis().setTextSize( X_AXIS_TEXT_SIZE_DP );
        lcTotalChol.getXAxis().setAxisLineWidth( 1 );
        lcTotalChol.getXAxis().setAxisLineColor( Color.RED );

        lcTotalChol.getAxisRight().setEnabled( false );
        lcTotalChol.getAxisLeft().setEnabled( false );
        // Although hidden, the left axis still sets the vertical scale. The fixed maximum stops
        // the chart from rescaling to the data.
        lcTotalChol.getAxisLeft().setAxisMinimum( 0 );
        lcTotalChol.getAxisLeft().setAxisMaximum( 120f );
        lcTotalChol.getAxisLeft().setGranularity( 40 );
        lcTotalChol.getAxisLeft().setDrawLabels( false );
        lcTotalChol.getAxisLeft().setDrawAxisLine( false );

        lcTotalChol.getLegend().setEnabled( false );
    }

    private void setupHDLCharts()
    {
        // HDL uses the same axis setup, bounded 0 to 60 to match SB_MAX_HDL_CHL_VALUE.
        lcHDL.getDescription().setEnabled( false );

        lcHDL.getXAxis().setValueFormatter( new IAxisValueFormatter() {
            @Override
            public String getFormattedValue( float value, AxisBase axis )
            {
                // Reads the HDL label list by whole-number x.
                return listXAxisHDLEntry.get( ( int ) value );
            }
        } );
        lcHDL.getXAxis().setGranularity( 1f );
        lcHDL.getXAxis().setAxisMinimum( 0f );
        lcHDL.getXAxis().setPosition( XAxis.XAxisPosition.BOTTOM );
        lcHDL.getXAxis().setDrawGridLines( false );
        lcHDL.getXAxis().setTextSize( X_AXIS_TEXT_SIZE_DP );
        lcHDL.getXAxis().setAxisLineWidth( 1 );
        lcHDL.getXAxis().setAxisLineColor( Color.RED );

        lcHDL.getAxisRight().setEnabled( false );
        lcHDL.getAxisLeft().setEnabled( false );
        lcHDL.getAxisLeft().setAxisMinimum( 0 );
        lcHDL.getAxisLeft().setAxisMaximum( 60f );
        lcHDL.getAxisLeft().setGranularity( 40 );
        lcHDL.getAxisLeft().setDrawLabels( false );
        lcHDL.getAxisLeft().setDrawAxisLine( false );

        lcHDL.getLegend().setEnabled( false );
    }

    private void setupNonHDLCharts()
    {
        // Non-HDL uses the same axis setup, bounded 0 to 90 to match SB_MAX_NON_HDL_CHL_VALUE.
        lcNonHDL.getDescription().setEnabled( false );

        lcNonHDL.getXAxis().setValueFormatter( new IAxisValueFormatter() {
            @Override
            public String getFormattedValue( float value, AxisBase axis )
            {
                return listXAxisNonHDLEntry.get( ( int ) value );
            }
        } );
        lcNonHDL.getXAxis().setGranularity( 1f );
        lcNonHDL.getXAxis().setAxisMinimum( 0f );
        lcNonHDL.getXAxis().setPosition( XAxis.XAxisPosition.BOTTOM );
        lcNonHDL.getXAxis().setDrawGridLines( false );
        lcNonHDL.getXAxis().setTextSize( X_AXIS_TEXT_SIZE_DP );
        lcNonHDL.getXAxis().setAxisLineWidth( 1 );
        lcNonHDL.getXAxis().setAxisLineColor( Color.RED );

        lcNonHDL.getAxisRight().setEnabled( false );
        lcNonHDL.getAxisLeft().setEnabled( false );
        lcNonHDL.getAxisLeft().setAxisMinimum( 0 );
        lcNonHDL.getAxisLeft().setAxisMaximum( 90f );
        lcNonHDL.getAxisLeft().setGranularity( 40 );
        lcNonHDL.getAxisLeft().setDrawLabels( false );
        lcNonHDL.getAxisLeft().setDrawAxisLine( false );

        lcNonHDL.getLegend().setEnabled( false );
    }

    private void setupTotalHDLCharts()
    {
        // The total/HDL ratio uses the same axis setup, bounded 0 to 5 to match
        // SB_MAX_TOTAL_HDL_CHL_VALUE.
        lcTotalHDL.getDescription().setEnabled( false );

        lcTotalHDL.getXAxis().setValueFormatter( new IAxisValueFormatter() {
            @Override
            public String getFormattedValue( float value, AxisBase axis )
            {
                return listXAxisTotalHDLEntry.get( ( int ) value );
            }
        } );
        lcTotalHDL.getXAxis().setGranularity( 1f );
        lcTotalHDL.getXAxis().setAxisMinimum( 0f );
        lcTotalHDL.getXAxis().setPosition( XAxis.XAxisPosition.BOTTOM );
        lcTotalHDL.getXAxis().setDrawGridLines( false );
        lcTotalHDL.getXAxis().setTextSize( X_AXIS_TEXT_SIZE_DP );
        lcTotalHDL.getXAxis().setAxisLineWidth( 1 );
        lcTotalHDL.getXAxis().setAxisLineColor( Color.RED );

        lcTotalHDL.getAxisRight().setEnabled( false );
        lcTotalHDL.getAxisLeft().setEnabled( false );
        lcTotalHDL.getAxisLeft().setAxisMinimum( 0 );
        lcTotalHDL.getAxisLeft().setAxisMaximum( 5f );
        lcTotalHDL.getAxisLeft().setGranularity( 40 );
        lcTotalHDL.getAxisLeft().setDrawLabels( false );
        lcTotalHDL.getAxisLeft().setDrawAxisLine( false );

        lcTotalHDL.getLegend().setEnabled( false );
    }

    private void setupRBSCharts()
    {
        // RBS uses the same axis setup, bounded 0 to 180 to match SB_MAX_RBS_VALUE.
        lcRBS.getDescription().setEnabled( false );

        lcRBS.getXAxis().setValueFormatter( new IAxisValueFormatter() {
            @Override
            public String getFormattedValue( float value, AxisBase axis )
            {
                return listXAxisRBSEntry.get( ( int ) value );
            }
        } );
        lcRBS.getXAxis().setGranularity( 1f );
        lcRBS.getXAxis().setAxisMinimum( 0f );
        lcRBS.getXAxis().setPosition( XAxis.XAxisPosition.BOTTOM );
        lcRBS.getXAxis().setDrawGridLines( false );
        lcRBS.getXAxis().setTextSize( X_AXIS_TEXT_SIZE_DP );
        lcRBS.getXAxis().setAxisLineWidth( 1 );
        lcRBS.getXAxis().setAxisLineColor( Color.RED );

        lcRBS.getAxisRight().setEnabled( false );
        lcRBS.getAxisLeft().setEnabled( false );
        lcRBS.getAxisLeft().setAxisMinimum( 0 );
        lcRBS.getAxisLeft().setAxisMaximum( 180f );
        lcRBS.getAxisLeft().setGranularity( 40 );
        lcRBS.getAxisLeft().setDrawLabels( false );
        lcRBS.getAxisLeft().setDrawAxisLine( false );

        lcRBS.getLegend().setEnabled( false );
    }

    private void setupHBACharts()
    {
        // HbA1c uses the same axis setup, bounded 0 to 2.4 to match SB_MAX_HBA1C_VALUE.
        lcHba1c.getDescription().setEnabled( false );

        lcHba1c.getXAxis().setValueFormatter( new IAxisValueFormatter() {
            @Override
            public String getFormattedValue( float value, AxisBase axis )
            {
                return listXAxisHBAEntry.get( ( int ) value );
            }
        } );
        lcHba1c.getXAxis().setGranularity( 1f );
        lcHba1c.getXAxis().setAxisMinimum( 0f );
        lcHba1c.getXAxis().setPosition( XAxis.XAxisPosition.BOTTOM );
        lcHba1c.getXAxis().setDrawGridLines( false );
        lcHba1c.getXAxis().setTextSize( X_AXIS_TEXT_SIZE_DP );
        lcHba1c.getXAxis().setAxisLineWidth( 1 );
        lcHba1c.getXAxis().setAxisLineColor( Color.RED );

        lcHba1c.getAxisRight().setEnabled( false );
        lcHba1c.getAxisLeft().setEnabled( false );
        lcHba1c.getAxisLeft().setAxisMinimum( 0 );
        lcHba1c.getAxisLeft().setAxisMaximum( 2.4f );
        lcHba1c.getAxisLeft().setGranularity( 40 );
        lcHba1c.getAxisLeft().setDrawLabels( false );
        lcHba1c.getAxisLeft().setDrawAxisLine( false );

        lcHba1c.getLegend().setEnabled( false );
    }

    /**
     * Scans the list in order for the first member record whose lab id equals labId. It returns -1
     * when the list is null, the id is null or empty, or nothing matches. When lab ids repeat,
     * only the first record is used.
     */
    private int getLabResultWithLabId(String labId)
    {
        int index = -1;

        if ( mMemberDataList == null || TextUtils.isEmpty( labId ) )
        {
            return index;
        }

        for( int i = 0 ; i < mMemberDataList.size() ; i++ )
        {
            MemberData mData = mMemberDataList.get( i );
            if ( mData.getLabId().equals( labId ) )
            {
                index = i;
                break;
            }
        }

        return index;
    }

    private void cancelLabStudiesQuery()
    {
        // Cancels and clears the query, so a second call finds null and does nothing.
        if ( mQueryLabStudies != null )
        {
            mQueryLabStudies.cancel();
            mQueryLabStudies = null;
        }
    }

    private void cancelMemberDataQuery()
    {
        // Same cancel-and-clear as for the lab-study query.
        if ( mQueryMemberData != null )
        {
            mQueryMemberData.cancel();
            mQueryMemberData = null;
        }
    }

    /**
     * One chart row. value is the raw converted result, displayValue is the banded chart height,
     * date is the member record's creation time used for sorting and labels, and labId holds the
     * record's reference id shown on the x axis.
     */
    class TableEntry
    {
        private float value;
        private float displayValue;
        private Date date;
        private String labId;

        TableEntry(float value, float displayValue ,Date date, String labId)
        {
            this.value = value;
            this.displayValue = displayValue;
            this.date = date;
            this.labId = labId;
        }

        public float getValue()
        {
            return value;
        }

        public void setValue( float value )
        {
            this.value = value;
        }

        public Date getDate() { return date; }

        public void setDate( Date date ) { this.date = date; }

        public String getLabId() { return labId; }

        public void setLabId( String labId ) { this.labId = labId; }

        public float getDisplayValue()
        {
            return displayValue;
        }

        public void setDisplayValue( float displayValue )
        {
            this.displayValue = displayValue;
        }
    }

    private void startProgressLoading()
    {
        // Does nothing if the views are not bound yet. Otherwise it dims the screen and shows the
        // spinner until stopProgressLoading.
        if ( flDimBg == null || loading == null )
        {
            return;
        }

        flDimBg.setVisibility( View.VISIBLE );
        loading.show();
    }

    private void stopProgressLoading()
    {
        // Same bound-view check, then hides the dim layer and the spinner.
        if ( flDimBg == null || loading == null )
        {
            return;
        }

        flDimBg.setVisibility( View.GONE );
        loading.hide();
    }

    private void toggleSIToConvResult()
    {
        if ( isValueSI )
        {
            imgToggleUnit.setImageResource( R.drawable.icn_si );
            // SI labels are the conventional thresholds divided by 38.67 (glucose by 18), shown by
            // dfBMI with one or two decimals, e.g. 5.17.
            tvCHL200.setText( dfBMI.format( 200 / CONV_SI_CONVERSION_VALUE ) );  // 5.17196793;
            tvCHL240.setText( dfBMI.format( 240 / CONV_SI_CONVERSION_VALUE ) );  // 6.2063615206;
            tvHDL40.setText( dfBMI.format( 40 / CONV_SI_CONVERSION_VALUE ) );    // 1.0343935868;
            tvHDL60.setText( dfBMI.format( 60 / CONV_SI_CONVERSION_VALUE ) );    // 1.5515903802;
            tvNonHDL130.setText( dfBMI.format( 130 / CONV_SI_CONVERSION_VALUE ) );   // 3.3617791570;
            tvNonHDL160.setText( dfBMI.format( 160 / CONV_SI_CONVERSION_VALUE ) );   // 4.1375743470;
            // Glucose uses 18 instead: 140 / 18 = 7.777… prints as 7.78, and 200 / 18 prints as
            // 11.11.
            tvRBS140.setText( dfBMI.format( 140 / RBS_SI_CONVERSION_VALUE ) );  // 7.7777777778;
            tvRBS200.setText( dfBMI.format( 200 / RBS_SI_CONVERSION_VALUE ) );  // 11.1111111111;
        }
        else
        {
            // The conventional labels are the fixed threshold numbers, with the matching icon.
            imgToggleUnit.setImageResource( R.drawable.icn_con );
            tvCHL200.setText( "200" );
            tvCHL240.setText( "240" );
            tvHDL40.setText( "40" );
            tvHDL60.setText( "60" );
            tvNonHDL130.setText( "130" );
            tvNonHDL160.setText( "160" );
            tvRBS140.setText( "140" );
            tvRBS200.setText( "200" );
        }

        // Flipping after drawing leaves the flag naming the unit of the next call.
        isValueSI = !isValueSI;
    }
}
