/*
 * Settings screen fragment in which four ripple rows each open a separate activity. The legal
 * notices screen can report an opt-out, which logs the user out through the host MainActivity.
 * Views are bound when the layout is inflated, and fonts are applied once the activity exists. A
 * static reference keeps the latest instance made by newInstance. When its view is destroyed while
 * the activity is still running, the fragment removes itself from the fragment manager.
 */
package com.brinonia.myblood.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.ActivityDisclaimer;
import com.brinonia.myblood.ActivityLegalNotices;
import com.brinonia.myblood.ActivityLocations;
import com.brinonia.myblood.ActivityReminders;
import com.brinonia.myblood.MainActivity;
import com.brinonia.myblood.R;
import com.brinonia.myblood.customs.MyBloodApp;

public class FragmentSettings extends Fragment {

    /**
     * Only legalNotices requests a result, using this code, which onActivityResult checks before
     * logging out.
     */
    private static final int REQUEST_CODE_OPT_OUT = 0;

    /**
     * Overwritten by each newInstance call; getInstance returns the most recently created
     * fragment, or null if none has been created yet.
     */
    private static FragmentSettings fragmentSettings;

    @BindView(R.id.mrlSettingsLocation)
    MaterialRippleLayout mrlSettingsLocation;
    @BindView(R.id.mrlSettingsDisclaimer)
    MaterialRippleLayout mrlSettingsDisclaimer;
    @BindView(R.id.mrlSettingsReminder)
    MaterialRippleLayout mrlSettingsReminder;
    @BindView(R.id.mrlSettingsLegalNotices)
    MaterialRippleLayout mrlSettingsLegalNotices;

    public static FragmentSettings newInstance() {
        Bundle bundle = new Bundle();
        fragmentSettings = new FragmentSettings();
        fragmentSettings.setArguments(bundle);
        return fragmentSettings;
    }

    public static FragmentSettings getInstance() {
        return fragmentSettings;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding here fills the @BindView fields and attaches the @OnClick handlers before any
        // later lifecycle method uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the four row fields are already bound when their fonts
        // change.
        changeViewsFont();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPT_OUT && resultCode == Activity.RESULT_OK) {
            // Starts empty so a result without an Intent still logs out; if data lacks the extra,
            // getStringExtra returns null and that null is passed on.
            String reasonMsg = "";
            if (data != null) {
                reasonMsg = data.getStringExtra("EXTRA_OPT_OUT_MSG");
            }
            ((MainActivity) getActivity()).logoutFunction(reasonMsg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skipped when there is no activity or it is finishing; commitAllowingStateLoss lets the
        // removal go through even after state has been saved.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @OnClick(R.id.mrlSettingsLocation)
    void location() {
        startActivity(new Intent(getActivity(), ActivityLocations.class));
    }

    @OnClick(R.id.mrlSettingsDisclaimer)
    void disclaimer() {
        Intent intent = new Intent(getActivity(), ActivityDisclaimer.class);
        // The same EXTRA_FROM_SETTING flag set to true goes to the disclaimer, reminders and legal
        // notices screens; location gets no extras.
        intent.putExtra("EXTRA_FROM_SETTING", true);
        startActivity(intent);
    }

    @OnClick(R.id.mrlSettingsReminder)
    void reminder() {
        Intent intent = new Intent(getActivity(), ActivityReminders.class);
        intent.putExtra("EXTRA_FROM_SETTING", true);
        startActivity(intent);
    }

    @OnClick(R.id.mrlSettingsLegalNotices)
    void legalNotices() {
        Intent intent = new Intent(getActivity(), ActivityLegalNotices.class);
        intent.putExtra("EXTRA_FROM_SETTING", true);
        startActivityForResult(intent, REQUEST_CODE_OPT_OUT);
    }

    private void changeViewsFont() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, mrlSettingsLocation);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, mrlSettingsDisclaimer);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, mrlSettingsReminder);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, mrlSettingsLegalNotices);
    }
}
