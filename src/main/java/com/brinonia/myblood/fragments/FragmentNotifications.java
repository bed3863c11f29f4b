/*
 * Lists the notifications addressed to the current Parse user, together with those that have no
 * user at all, in a RecyclerView with pull-to-refresh. onCreateView binds the views and
 * onActivityCreated sets up the list. The first load then reads the local datastore and asks the
 * network only when that read fails or returns nothing. A swipe refresh always goes to the
 * network. Results from the network are pinned locally so that a later first load can be served
 * from the device. Only one query is tracked at a time, and each new load cancels the previous one
 * first.
 */
package com.brinonia.myblood.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brinonia.myblood.R;
import com.brinonia.myblood.adapters.NotificationAdapter;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.Notifications;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class FragmentNotifications extends Fragment {

    @BindView(R.id.srlNotif)
    SwipeRefreshLayout srlNotif;
    @BindView(R.id.rvNotif)
    RecyclerView rvNotif;
    @BindView(R.id.tvNoData)
    TextView tvNoData;
    @BindView(R.id.flDimBg)
    FrameLayout flDimBg;
    @BindView(R.id.loading)
    LoadingIndicatorView loading;

    private List<Notifications> mListNotifications;
    private NotificationAdapter notificationAdapter;
    private ParseQuery<Notifications> queryNotifications;

    /**
     * Holds the most recent instance made by newInstance. getInstance returns it, or null if
     * newInstance has never been called.
     */
    private static FragmentNotifications fragmentNotifications;

    public static FragmentNotifications newInstance() {
        // The arguments bundle stays empty. It is set only so the fragment has arguments attached.
        Bundle args = new Bundle();
        fragmentNotifications = new FragmentNotifications();
        fragmentNotifications.setArguments(args);
        return fragmentNotifications;
    }

    public static FragmentNotifications getInstance() {
        return fragmentNotifications;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);
        // Fills the @BindView fields. Nothing that uses them runs before this point.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvNoData);
        initRecyclerView();
        getAndLoadData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only while the hosting activity is alive does it cancel the pending query and remove
        // this fragment. commitAllowingStateLoss lets the removal commit even after the activity
        // has saved its state.
        if (getActivity() != null && !getActivity().isFinishing()) {
            cancelNotificationQuery();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private void initRecyclerView() {
        // The adapter keeps this same list object. Later loads clear it and refill it in place,
        // then notify the adapter, so the field must never be reassigned.
        mListNotifications = new ArrayList<>();
        notificationAdapter = new NotificationAdapter(mListNotifications);
        rvNotif.setHasFixedSize(true);
        rvNotif.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvNotif.setAdapter(notificationAdapter);

        srlNotif.setColorSchemeColors(Color.RED);
        // A pull gesture always reloads from the network and shows the swipe spinner instead of
        // the dimmed overlay.
        srlNotif.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAndLoadData(true);
            }
        });
    }

    /**
     * isRefresh is false for the initial load (local datastore first, then the network) and true
     * for a swipe (network only).
     */
    private void getAndLoadData(final boolean isRefresh) {
        // Cancels any earlier query so that its callback cannot overwrite the results of this one.
        cancelNotificationQuery();
        if (!isRefresh) {
            startProgressLoading();
            queryNotifications = ParseQuery.or(getNotificationsCompoundQuery());
            // Reads only what was pinned earlier, so the first open with nothing stored returns an
            // empty list and falls through to the network.
            queryNotifications.fromLocalDatastore();
            queryNotifications.orderByDescending("createdAt");
            queryNotifications.findInBackground(new FindCallback<Notifications>() {
                @Override
                public void done(List<Notifications> results, ParseException e) {
                    if (isRemoving() || isDetached()) {
                        // fragment is going away, stop all the process here
                        return;
                    }
                    // An error, a null result and an empty result all count as a local miss. In
                    // each case the overlay stays visible until the network callback hides it.
                    if (e != null || results == null || results.size() == 0) {
                        // get from network
                        cancelNotificationQuery();
                        // Same combined filter and newest-first order as the local query, but
                        // without fromLocalDatastore, so this query goes to the server.
                        queryNotifications = ParseQuery.or(getNotificationsCompoundQuery());
                        queryNotifications.orderByDescending("createdAt");
                        queryNotifications.findInBackground(new FindCallback<Notifications>() {
                            @Override
                            public void done(List<Notifications> nets, ParseException e) {
                                if (isRemoving() || isDetached()) {
                                    // fragment is going away, stop all the process here
                                    return;
                                }
                                // Hidden before the branch so that the overlay is removed on both
                                // success and failure.
                                stopProgressLoading();
                                // A network error and an empty result look the same to the user:
                                // the list is hidden and tvNoData is shown.
                                if (e != null || nets == null || nets.size() == 0) {
                                    noData();
                                } else {
                                    // Pinning runs in the background and the list updates without
                                    // waiting for it. Pinned rows are what the next local query
                                    // returns.
                                    Notifications.pinAllInBackground(nets);
                                    hasData();
                                    // Replaces the shown items instead of adding to them, so
                                    // repeated loads never produce duplicates.
                                    mListNotifications.clear();
                                    mListNotifications.addAll(nets);
                                    notificationAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        // get from local
                        stopProgressLoading();
                        hasData();
                        mListNotifications.clear();
                        mListNotifications.addAll(results);
                        notificationAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            // Keeps the spinner showing during a programmatic load as well as a user swipe, until
            // the callback turns it off.
            srlNotif.setRefreshing(true);
            queryNotifications = ParseQuery.or(getNotificationsCompoundQuery());
            queryNotifications.orderByDescending("createdAt");
            queryNotifications.findInBackground(new FindCallback<Notifications>() {
                @Override
                public void done(List<Notifications> nets, ParseException e) {
                    if (isRemoving() || isDetached()) {
                        // fragment is going away, stop all the process here
                        return;
                    }
                    srlNotif.setRefreshing(false);
                    // noData hides srlNotif itself, so a failed refresh also hides the list that
                    // was loaded before it.
                    if (e != null || nets == null || nets.size() == 0) {
                        noData();
                    } else {
                        Notifications.pinAllInBackground(nets);
                        hasData();
                        mListNotifications.clear();
                        mListNotifications.addAll(nets);
                        notificationAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Nulling the field after cancel keeps the null check meaningful when this is called again.
     */
    private void cancelNotificationQuery() {
        if (queryNotifications != null) {
            queryNotifications.cancel();
            queryNotifications = null;
        }
    }

    private void hasData() {
        srlNotif.setVisibility(View.VISIBLE);
        tvNoData.setVisibility(View.GONE);
    }

    private void noData() {
        srlNotif.setVisibility(View.GONE);
        tvNoData.setVisibility(View.VISIBLE);
    }

    /**
     * The null checks keep these calls from failing when the views are not bound.
     */
    private void startProgressLoading() {
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    private void stopProgressLoading() {
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.GONE);
            loading.hide();
        }
    }

    private List<ParseQuery<Notifications>> getNotificationsCompoundQuery() {
        // notifications for the current user, or-ed with those that have no user set
        ParseQuery<Notifications> queryUserExist = Notifications.getQuery();
        // Matches rows whose User pointer equals the logged-in user.
        queryUserExist.whereEqualTo("User", ParseUser.getCurrentUser());
        ParseQuery<Notifications> queryUserNotExist = Notifications.getQuery();
        queryUserNotExist.whereDoesNotExist("User");
        // ParseQuery.or combines these two queries on the same class. The caller then applies the
        // createdAt ordering to the combined query.
        List<ParseQuery<Notifications>> mListQuery = new ArrayList<>();
        mListQuery.add(queryUserExist);
        mListQuery.add(queryUserNotExist);
        return mListQuery;
    }
}
