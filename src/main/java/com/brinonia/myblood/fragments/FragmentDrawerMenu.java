/*
 * Builds the navigation drawer's menu. It reads matching title and icon arrays from resources,
 * pairs them by index into maps keyed "title" and "icon", and shows them in a vertical list
 * through NavigationDrawerAdapter. The view returned is the one setupReveal produces from the
 * inflated layout. Opening and closing the menu tell the host, cast to MainActivity, to show or
 * hide its drawer background.
 */
package com.brinonia.myblood.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mxn.soul.flowingdrawer_core.MenuFragment;
import com.brinonia.myblood.MainActivity;
import com.brinonia.myblood.R;
import com.brinonia.myblood.adapters.NavigationDrawerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentDrawerMenu extends MenuFragment {

    private NavigationDrawerAdapter navDrawerAdapter;

    public FragmentDrawerMenu() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        RecyclerView rvMenu = (RecyclerView) view.findViewById(R.id.recycler_view);
        rvMenu.setHasFixedSize(true);
        rvMenu.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArrayList<HashMap<String, Object>> myList = new ArrayList<>();
        String[] nav_drawer_titles = getActivity().getResources().getStringArray(R.array.nav_drawer_titles);
        TypedArray nav_drawer_icons = getActivity().getResources().obtainTypedArray(R.array.nav_drawer_icon_unselected);
        // The loop is bounded by the number of titles; if the icon array is shorter, getResourceId
        // returns the default -1 for the missing entries.
        for (int i = 0; i < nav_drawer_titles.length; i++) {
            // creating new HashMap
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("title", nav_drawer_titles[i]);
            hm.put("icon", nav_drawer_icons.getResourceId(i, -1));
            //adding HashMap to ArrayList
            myList.add(hm);
        }
        // The TypedArray is recycled only after the loop, because reading from it after recycle is
        // not allowed.
        nav_drawer_icons.recycle();
        navDrawerAdapter = new NavigationDrawerAdapter(getActivity(), myList);
        rvMenu.setAdapter(navDrawerAdapter);
        // setupReveal's result is returned here instead of the inflated layout itself.
        return setupReveal(view);
    }

    @Override
    public void onCloseMenu() {
        super.onCloseMenu();
        //hide the BG
        if (getActivity() != null)
            ((MainActivity) getActivity()).hideDrawerBG();
    }

    @Override
    public void onOpenMenu() {
        super.onOpenMenu();
        // The callback can arrive while the fragment is detached, and the null check skips the
        // cast in that case.
        if (getActivity() != null)
            ((MainActivity) getActivity()).showDrawerBG();
    }
}
