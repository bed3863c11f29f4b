/*
 * Shows the signed-in user's lab ids as a pull-to-refresh list built from MemberData records, with
 * one row per distinct trimmed lab id. onCreate binds the views, sets up the list, and loads with
 * getAndLoadData(false, false); that load's query falls back to a server query when it yields
 * nothing. A pull-down reloads with getAndLoadData(true, true). After the first query or a
 * pull-down succeeds, the related LabResults and LabStudies are fetched by lab id and pinned, and
 * a history button appears once at least two fetched entries carry results. The instance registers
 * itself in MyBloodApp.activityLabIDList, and setCurrentLabId hands a chosen id back to the caller
 * as the activity result.
 */
package com.brinonia.myblood;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.adapters.LabIDsAdapter;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.LabResults;
import com.brinonia.myblood.models.LabStudies;
import com.brinonia.myblood.models.MemberData;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ActivityLabIDList extends AppCompatActivity {

    @BindView(R.id.rvLabIDs)
    RecyclerView rvLabIDs;
    @BindView(R.id.flDimBg)
    FrameLayout flDimBg;
    @BindView(R.id.loading)
    LoadingIndicatorView loading;
    @BindView(R.id.tvNoData)
    TextView tvNoData;
    @BindView(R.id.srlLabId)
    SwipeRefreshLayout srlLabId;
    @BindView(R.id.mrlLRHistory)
    MaterialRippleLayout mrlLRHistory;

    private LabIDsAdapter labIDsAdapter;
    /**
     * Backing list shared with labIDsAdapter; it is cleared and refilled in place and never
     * reassigned, so notifyDataSetChanged alone updates the rows.
     */
    private List<MemberData> mListLabIDs;
    /**
     * The MemberData query currently pending, or null; cancelLabIdsQuery cancels it before each
     * new load and when leaving through back.
     */
    private ParseQuery<MemberData> queryLabIDs;
    /**
     * Read once from the starting intent's EXTRAS_LAB_ID extra; it is null when the extra is
     * absent or reading it throws.
     */
    private String currentLabId;
    /**
     * Number of fetched entries, duplicates included, that carry a LabResults object; it is reset
     * on each load and compared against 2 to decide whether mrlLRHistory shows.
     */
    private int labResultsCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_id_list);
        // Views must be bound before initRecyclerView touches rvLabIDs and srlLabId.
        ButterKnife.bind(this);
        // Runs before init so that mListLabIDs and labIDsAdapter exist before init starts a query
        // whose callback fills them.
        initRecyclerView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the shared reference only if it was cleared, so another instance that already
        // holds it is not displaced.
        if (MyBloodApp.activityLabIDList == null) {
            MyBloodApp.activityLabIDList = this;
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the shared reference and cancels any pending list query before leaving, the same
        // steps as back().
        MyBloodApp.activityLabIDList = null;
        cancelLabIdsQuery();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The activity can be destroyed without passing through either back path, so the reference
        // is cleared here as well.
        MyBloodApp.activityLabIDList = null;
        super.onDestroy();
    }

    @OnClick(R.id.mrlBack)
    void back() {
        MyBloodApp.activityLabIDList = null;
        cancelLabIdsQuery();
        finish();
    }

    @OnClick(R.id.mrlLRHistory)
    void viewHistory() {
        // Built from the deduplicated list, so each lab id appears once, in the newest-first order
        // of the query.
        ArrayList<String> labIds = new ArrayList<>();
        for (MemberData member : mListLabIDs) {
            labIds.add(member.getLabId());
        }
        ActivityHistory.start(this, labIds);
    }

    private void initRecyclerView() {
        mListLabIDs = new ArrayList<>();
        labIDsAdapter = new LabIDsAdapter(ActivityLabIDList.this, mListLabIDs);
        // Tells the RecyclerView that its own size does not depend on adapter content, so item
        // changes skip a relayout of the view itself.
        rvLabIDs.setHasFixedSize(true);
        rvLabIDs.setLayoutManager(new LinearLayoutManager(ActivityLabIDList.this));
        rvLabIDs.setAdapter(labIDsAdapter);
        srlLabId.setColorSchemeColors(Color.RED);
        srlLabId.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always queries the server and uses the swipe spinner instead of the
                // dimmed overlay.
                getAndLoadData(true, true);
            }
        });
    }

    private void init() {
        MyBloodApp.activityLabIDList = this;
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvPageTitle));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvNoData);

        try {
            currentLabId = getIntent().getStringExtra("EXTRAS_LAB_ID");
        } catch (Exception e) {
        }

        // The first load takes the non-online path; no overlay is started here, so
        // stopProgressLoading in its callbacks only hides what is already hidden.
        getAndLoadData(false, false);
    }

    /**
     * Loads the current user's MemberData entries that have a ref_id, newest first. With isOnline
     * true it queries the server directly and shows progress as the overlay, or as the swipe
     * spinner when isFromPullDown. With isOnline false it runs the getQuery(true) variant; if that
     * errors or returns nothing, it repeats the same filters with getQuery(false). Every path ends
     * in noData() when its final query errors or comes back empty.
     */
    public void getAndLoadData(boolean isOnline, final boolean isFromPullDown) {
        // Cancelling first means a second call, such as a pull-down during the first load, leaves
        // only the newer query held in queryLabIDs.
        cancelLabIdsQuery();
        if (isOnline) {
            if (!isFromPullDown) {
                startProgressLoading();
            } else {
                srlLabId.setRefreshing(true);
            }
            queryLabIDs = MemberData.getQuery(false);
            queryLabIDs.whereEqualTo("user_id", ParseUser.getCurrentUser());
            queryLabIDs.whereExists("ref_id");
            // Parse's include returns the related user and LabResults objects in the same
            // response, so getLabResults() can be read in the loop below without another fetch.
            queryLabIDs.include("user_id").include("LabResults");
            queryLabIDs.orderByDescending("createdAt");
            queryLabIDs.findInBackground(new FindCallback<MemberData>() {
                @Override
                public void done(List<MemberData> objects, ParseException e) {
                    // Callbacks can arrive after the user has left; the isFinishing check keeps
                    // them from touching the views or the list of a closing activity.
                    if (!ActivityLabIDList.this.isFinishing()) {
                        // Turns off whichever indicator this call started, and does so before
                        // checking the outcome so that it also stops on an error or an empty
                        // result.
                        if (!isFromPullDown) {
                            stopProgressLoading();
                        } else {
                            srlLabId.setRefreshing(false);
                        }

                        if (e == null && objects != null && objects.size() != 0) {
                            // Stores the fetched entries in Parse's local datastore in the
                            // background; the list below is filled from the same objects without
                            // waiting for that.
                            MemberData.pinAllInBackground(objects);
                            hasData();
                            mListLabIDs.clear();
                            labResultsCount = 0;
                            ArrayList<String> tempId = new ArrayList<>();
                            // Results arrive newest first, so the first entry seen for each
                            // trimmed lab id is kept. For example, entries A (newest), B, A give
                            // rows A and B and tempId [A, B]. tempId then serves as the id list
                            // for the two follow-up queries.
                            for (int i = 0; i < objects.size(); i++) {
                                String id = objects.get(i).getLabId().trim();
                                if (!tempId.contains(id)) {
                                    tempId.add(id);
                                    mListLabIDs.add(objects.get(i));
                                }

                                // This runs for every fetched entry, not only the kept ones. Two
                                // entries for lab id "A", both with results, give labResultsCount = 2
                                // and show the history button while the list has one row.
                                LabResults labResults = objects.get(i).getLabResults();
                                if (labResults != null) {
                                    labResultsCount += 1;
                                }
                            }

                            // Fetches the LabResults for the kept lab ids, with pathologist,
                            // scientist and laboratory, and the LabStudies, with ref_range and
                            // type, then only pins them. Neither query is held in a field, so
                            // cancelLabIdsQuery does not stop them.
                            if (mListLabIDs.size() != 0) {
                                ParseQuery<LabResults> queryLabResults = LabResults.getQuery(false);
                                queryLabResults.whereContainedIn("lab_id", tempId);
                                queryLabResults.include("pathologist").include("scientist").include("laboratory");
                                queryLabResults.findInBackground(new FindCallback<LabResults>() {
                                    @Override
                                    public void done(List<LabResults> objects, ParseException e) {
                                        if (!ActivityLabIDList.this.isFinishing()) {
                                            if (e == null && objects != null && objects.size() != 0) {
                                                LabResults.pinAllInBackground(objects);
                                            }
                                        }
                                    }
                                });

                                ParseQuery<LabStudies> queryLabStudies = LabStudies.getQuery(false);
                                queryLabStudies.whereContainedIn("lab_id", tempId);
                                queryLabStudies.include("ref_range").include("type");
                                queryLabStudies.findInBackground(new FindCallback<LabStudies>() {
                                    @Override
                                    public void done(List<LabStudies> objects, ParseException e) {
                                        if (!ActivityLabIDList.this.isFinishing()) {
                                            if (e == null && objects != null && objects.size() != 0) {
                                                LabStudies.pinAllInBackground(objects);
                                            }
                                        }
                                    }
                                });
                            }

                            // INVISIBLE rather than GONE keeps the button's space in the layout;
                            // zero or one entry with results hides it.
                            if (labResultsCount >= 2) {
                                mrlLRHistory.setVisibility(View.VISIBLE);
                            } else {
                                mrlLRHistory.setVisibility(View.INVISIBLE);
                            }

                            // The adapter is notified only after the list is fully rebuilt, so it
                            // never sees the cleared state on its own.
                            labIDsAdapter.notifyDataSetChanged();
                        } else {
                            noData();
                        }
                    }
                }
            });
        } else {
            // Same filters and order as the online query; only the getQuery flag differs.
            queryLabIDs = MemberData.getQuery(true);
            queryLabIDs.whereEqualTo("user_id", ParseUser.getCurrentUser());
            queryLabIDs.whereExists("ref_id");
            queryLabIDs.include("user_id").include("LabResults");
            queryLabIDs.orderByDescending("createdAt");
            queryLabIDs.findInBackground(new FindCallback<MemberData>() {
                @Override
                public void done(List<MemberData> objects, ParseException e) {
                    if (!ActivityLabIDList.this.isFinishing()) {
                        // On this path the progress is stopped only on success; an error or empty
                        // result goes to the server fallback below instead of noData.
                        if (e == null && objects != null && objects.size() != 0) {
                            stopProgressLoading();
                            hasData();
                            mListLabIDs.clear();
                            labResultsCount = 0;
                            ArrayList<String> tempId = new ArrayList<>();
                            for (int i = 0; i < objects.size(); i++) {
                                String id = objects.get(i).getLabId().trim();
                                if (!tempId.contains(id)) {
                                    tempId.add(id);
                                    mListLabIDs.add(objects.get(i));
                                }

                                LabResults labResults = objects.get(i).getLabResults();
                                if (labResults != null) {
                                    labResultsCount += 1;
                                }
                            }

                            // The follow-up queries use getQuery(false) even here, so the related
                            // LabResults and LabStudies come from the server and are then pinned.
                            if (mListLabIDs.size() != 0) {
                                ParseQuery<LabResults> queryLabResults = LabResults.getQuery(false);
                                queryLabResults.whereContainedIn("lab_id", tempId);
                                queryLabResults.include("pathologist").include("scientist").include("laboratory");
                                queryLabResults.findInBackground(new FindCallback<LabResults>() {
                                    @Override
                                    public void done(List<LabResults> objects, ParseException e) {
                                        if (!ActivityLabIDList.this.isFinishing()) {
                                            if (e == null && objects != null && objects.size() != 0) {
                                                LabResults.pinAllInBackground(objects);
                                            }
                                        }
                                    }
                                });

                                ParseQuery<LabStudies> queryLabStudies = LabStudies.getQuery(false);
                                queryLabStudies.whereContainedIn("lab_id", tempId);
                                queryLabStudies.include("ref_range").include("type");
                                queryLabStudies.findInBackground(new FindCallback<LabStudies>() {
                                    @Override
                                    public void done(List<LabStudies> objects, ParseException e) {
                                        if (!ActivityLabIDList.this.isFinishing()) {
                                            if (e == null && objects != null && objects.size() != 0) {
                                                LabStudies.pinAllInBackground(objects);
                                            }
                                        }
                                    }
                                });
                            }

                            if (labResultsCount >= 2) {
                                mrlLRHistory.setVisibility(View.VISIBLE);
                            } else {
                                mrlLRHistory.setVisibility(View.INVISIBLE);
                            }

                            labIDsAdapter.notifyDataSetChanged();
                        } else {
                            // Nothing pinned locally yet, fall back to the server
                            cancelLabIdsQuery();
                            // The fallback query is stored in queryLabIDs, so back() and
                            // onBackPressed can still cancel it.
                            queryLabIDs = MemberData.getQuery(false);
                            queryLabIDs.whereEqualTo("user_id", ParseUser.getCurrentUser());
                            queryLabIDs.whereExists("ref_id");
                            queryLabIDs.include("user_id").include("LabResults");
                            queryLabIDs.orderByDescending("createdAt");
                            queryLabIDs.findInBackground(new FindCallback<MemberData>() {

                                @Override
                                public void done(List<MemberData> objects, ParseException e) {
                                    if (!ActivityLabIDList.this.isFinishing()) {
                                        // Stopped before the outcome check, so a failed fallback
                                        // still hides any progress.
                                        stopProgressLoading();
                                        if (e == null && objects != null && objects.size() != 0) {
                                            MemberData.pinAllInBackground(objects);
                                            hasData();
                                            mListLabIDs.clear();
                                            labResultsCount = 0;
                                            ArrayList<String> tempId = new ArrayList<>();
                                            for (int i = 0; i < objects.size(); i++) {
                                                String id = objects.get(i).getLabId().trim();
                                                if (!tempId.contains(id)) {
                                                    tempId.add(id);
                                                    mListLabIDs.add(objects.get(i));
                                                }

                                                LabResults labResults = objects.get(i).getLabResults();
                                                if (labResults != null) {
                                                    labResultsCount += 1;
                                                }
                                            }

                                            // This path rebuilds the list and sets the button like
                                            // the other two, but it does not go on to fetch
                                            // LabResults or LabStudies for the kept ids.
                                            if (labResultsCount >= 2) {
                                                mrlLRHistory.setVisibility(View.VISIBLE);
                                            } else {
                                                mrlLRHistory.setVisibility(View.INVISIBLE);
                                            }

                                            labIDsAdapter.notifyDataSetChanged();
                                        } else {
                                            // Reached only when both the first query and this
                                            // fallback error or come back empty.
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
    }

    /**
     * Does nothing when no query is held; otherwise it cancels the query and clears the field, so
     * a later call does not cancel the same query again.
     */
    private void cancelLabIdsQuery() {
        if (queryLabIDs != null) {
            queryLabIDs.cancel();
            queryLabIDs = null;
        }
    }

    private void hasData() {
        // The null checks cover a callback that fires after the views are gone; if any of the
        // three views is null, nothing changes.
        if (srlLabId != null && rvLabIDs != null && tvNoData != null) {
            srlLabId.setVisibility(View.VISIBLE);
            rvLabIDs.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        }
    }

    private void noData() {
        // Hides the swipe container itself, so a pull-down refresh is not available while the
        // empty message shows.
        if (srlLabId != null && rvLabIDs != null && tvNoData != null) {
            srlLabId.setVisibility(View.GONE);
            rvLabIDs.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    private void startProgressLoading() {
        // Dims the screen behind the indicator; it is used only for online loads that were not
        // started by a pull-down.
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    /**
     * Also called from the callbacks of the non-online path, which never start the overlay.
     */
    private void stopProgressLoading() {
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.GONE);
            loading.hide();
        }
    }

    /**
     * Returns the id from the starting intent; setCurrentLabId does not change it.
     */
    public String getCurrentLabId() {
        return currentLabId;
    }

    /**
     * Hands the chosen id back to the caller instead of storing it. The result carries that id as
     * EXTRAS_LAB_ID, the trimmed reference ids of every listed row as EXTRAS_LAB_IDS, and
     * EXTRAS_LAB_RESULT_EXISTS as true, and the activity then finishes with RESULT_OK.
     */
    public void setCurrentLabId(String currentLabId) {
        ArrayList<String> ids = new ArrayList<>();
        for (MemberData member : mListLabIDs) {
            ids.add(member.getReferenceId().trim());
        }

        Intent intent = new Intent();
        intent.putExtra("EXTRAS_LAB_ID", currentLabId);
        intent.putExtra("EXTRAS_LAB_IDS", ids);
        intent.putExtra("EXTRAS_LAB_RESULT_EXISTS", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
