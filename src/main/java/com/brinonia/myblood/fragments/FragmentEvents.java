/*
 * Lists events fetched from Parse, newest first. onActivityCreated sets the font, creates the list
 * and adapter, and then starts the query, because the callback fills that list, which the fragment
 * and the adapter share. The query runs in the background. If the fragment is still attached when
 * it returns, the callback either fills the list or shows the no-data label, and on error it also
 * shows a message. Only one query is held at a time: starting a new load or destroying the view
 * cancels the pending one.
 */
package com.brinonia.myblood.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brinonia.myblood.R;
import com.brinonia.myblood.adapters.EventsAdapter;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.Events;
import com.brinonia.myblood.parallaxrecyclerview.ParallaxRecyclerView;
import com.brinonia.myblood.utils.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class FragmentEvents extends Fragment {

    /**
     * Holds the fragment most recently made by newInstance, and getInstance returns null before
     * that.
     */
    private static FragmentEvents fragmentEvents;

    @BindView(R.id.tvNoData)
    TextView tvNoData;

    @BindView(R.id.rvEvents)
    ParallaxRecyclerView rvEvents;

    private EventsAdapter eventsAdapter;
    /**
     * The query currently in flight, or null when none is pending.
     */
    private ParseQuery<Events> queryEvents;
    /**
     * The same list object is handed to the adapter, so it is changed in place and never replaced.
     */
    private List<Events> mListEvents;

    public FragmentEvents() {
        // Required empty public constructor
    }

    public static FragmentEvents newInstance() {
        Bundle args = new Bundle();

        fragmentEvents = new FragmentEvents();
        fragmentEvents.setArguments(args);
        return fragmentEvents;
    }

    public static FragmentEvents getInstance() {
        return fragmentEvents;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvNoData);
        initRecyclerView();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the activity is finishing, both steps are skipped. Otherwise the pending query is
        // cancelled and this fragment is removed in a new transaction.
        if (getActivity() != null && !getActivity().isFinishing()) {
            cancelEventsQuery();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    private void initRecyclerView() {
        mListEvents = new ArrayList<>();

        eventsAdapter = new EventsAdapter(getActivity(), mListEvents);
        rvEvents.setHasFixedSize(true);
        //use a linear layout manager
        rvEvents.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvEvents.setAdapter(eventsAdapter);
    }

    private void initData() {
        //start loading.
        startProgressLoading();
        // Cancel the previous query.
        cancelEventsQuery();
        queryEvents = Events.getQuery();
        // createdAt is Parse's built-in creation timestamp, so descending order puts the newest
        // events first.
        queryEvents.orderByDescending("createdAt");
        queryEvents.findInBackground(new FindCallback<Events>() {
            @Override
            public void done(List<Events> objects, ParseException e) {
                //Check if the Fragment has been removed from the activity or is currently detached
                if (!isRemoving() && !isDetached()) {
                    //stop loading
                    stopProgressLoading();
                    // On error the list is hidden even if it held results from an earlier load,
                    // and the message text comes from the exception.
                    if (e != null) {
                        noData();
                        Utils.promptMessage(getView(), e.getLocalizedMessage(), true);
                    } else {
                        // A null result and an empty result are both treated as having no data.
                        if (objects != null && objects.size() != 0) {
                            hasData();
                            // Clearing before addAll makes a reload replace the list instead of
                            // appending to it: three old events followed by five fetched ones
                            // leave five.
                            mListEvents.clear();
                            mListEvents.addAll(objects);
                            eventsAdapter.notifyDataSetChanged();
                        } else {
                            noData();
                        }
                    }
                }
            }
        });
    }

    private void cancelEventsQuery() {
        if (queryEvents != null) {
            queryEvents.cancel();
            // Nulling the field lets later calls skip the cancel and marks that no query is
            // pending.
            queryEvents = null;
        }
    }

    private void startProgressLoading() {
        disableViews();
    }

    private void stopProgressLoading() {
        enableViews();
    }

    private void enableViews() {

    }

    private void disableViews() {

    }

    private void hasData() {
        // Both views are updated together, and nothing happens when either bound field is null.
        if (rvEvents != null && tvNoData != null) {
            rvEvents.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        }
    }

    private void noData() {
        if (rvEvents != null && tvNoData != null) {
            rvEvents.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }
}
