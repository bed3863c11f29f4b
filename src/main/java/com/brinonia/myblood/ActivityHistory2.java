/*
 * Holds the state of a lab-history screen: the member data and lab studies lists, their Parse
 * queries, and a lookup from a lab id to a member data row. Pressing back cancels both queries
 * before the activity closes. Each cancel method clears its field, so repeated calls do nothing.
 */
package com.brinonia.myblood;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.brinonia.myblood.models.LabStudies;
import com.brinonia.myblood.models.MemberData;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class ActivityHistory2 extends AppCompatActivity {

    private static final int SB_MAX_HDL_CHL_VALUE = 60;
    private static final int SB_MIN_HDL_CHL_MINUS = 20;
    private static final int SB_MAX_NON_HDL_CHL_VALUE = 90;
    private static final int SB_MIN_NON_HDL_CHL_MINUS = 100;
    private static final int SB_MAX_TOTAL_CHL_VALUE = 120;
    private static final int SB_MIN_TOTAL_CHL_MINUS = 160;
    private static final double SB_MAX_TOTAL_HDL_CHL_VALUE = 5.0;
    private static final double SB_MIN_TOTAL_HDL_CHL_MINUS = 2.0;
    private static final int SB_MAX_RBS_VALUE = 180;
    private static final int SB_MIN_RBS_MINUS = 80;

    private ArrayList<String> mLabIds;
    /**
     * Searched by getLabResultWithLabId; it can be null until filled.
     */
    private List<MemberData> mMemberDataList;
    private List<LabStudies> mLabStudiesList;

    private ParseQuery<MemberData> mQueryMemberData;
    private ParseQuery<LabStudies> mQueryLabStudies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Both queries are cancelled before closing, so neither keeps running for a finished
        // screen.
        cancelMemberDataQuery();
        cancelLabStudiesQuery();
        super.onBackPressed();
    }

    private void downloadData() {
        queryMemberData();
    }

    private void queryMemberData() {
    }

    private void initTableData() {
    }

    private void setUpChartsData() {
    }

    private void setUpCharts() {
    }

    /**
     * A linear scan that returns the index of the first entry whose lab id equals labId, or -1.
     * For entries with lab ids a, b, b, the id b gives 1 and c gives -1.
     */
    private int getLabResultWithLabId(String labId) {
        int index = -1;
        // A null list, or a null or empty labId, returns -1 without scanning.
        if (mMemberDataList == null || TextUtils.isEmpty(labId)) return index;

        for (int i = 0; i < mMemberDataList.size(); i++) {
            MemberData mData = mMemberDataList.get(i);

            // The comparison is exact string equality on the entry's id, so case differences do
            // not match.
            if (mData.getLabId().equals(labId)) {
                index = i;
                break;
            }
        }

        return index;
    }

    private void cancelLabStudiesQuery() {
        if (mQueryLabStudies != null) {
            mQueryLabStudies.cancel();
            // Clearing the field makes a second cancel a no-op.
            mQueryLabStudies = null;
        }
    }

    private void cancelMemberDataQuery() {
        if (mQueryMemberData != null) {
            mQueryMemberData.cancel();
            mQueryMemberData = null;
        }
    }

    private void startProgressLoading() {
    }

    private void stopProgressLoading() {
    }
}
