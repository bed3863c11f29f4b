/*
 * Shows the about screen: the app version, a link to the app's store page and a feedback button.
 * Tapping feedback dims the screen and opens DialogFeedback for a result. onActivityResult turns a
 * returned message into a FeedBacks object with the user name, IP address and a geocoded place,
 * saves it in the background, and shows a success or error prompt. A static field keeps the latest
 * instance for getInstance, and the fragment removes itself from its manager when its view goes
 * away.
 */
package com.brinonia.myblood.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.DialogFeedback;
import com.brinonia.myblood.R;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.FeedBacks;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.utils.Utils;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FragmentAboutTheApp extends Fragment {

    /**
     * Holds the instance most recently built by newInstance, until that instance is destroyed.
     * getInstance returns null before then and after.
     */
    private static FragmentAboutTheApp fragmentAboutTheApp = null;
    /**
     * Request code matched in onActivityResult to recognise the feedback dialog's result.
     */
    private static final int REQUEST_CODE_SEND_FEEDBACK = 0;
    /**
     * Extra key under which the feedback dialog returns the typed message.
     */
    public static final String EXTRAS_FEED_BACK = "EXTRAS_FEED_BACK";

    /**
     * Each call replaces the instance that getInstance returns, even if an earlier one is still
     * alive. The arguments Bundle is empty.
     */
    public static FragmentAboutTheApp newInstance() {
        Bundle args = new Bundle();
        fragmentAboutTheApp = new FragmentAboutTheApp();
        fragmentAboutTheApp.setArguments(args);
        return fragmentAboutTheApp;
    }

    public static FragmentAboutTheApp getInstance() {
        return fragmentAboutTheApp;
    }

    @BindView(R.id.tvAboutMobileAppTag) TextView tvAboutMobileAppTag;
    @BindView(R.id.tvAboutFeedbackTag) TextView tvAboutFeedbackTag;
    @BindView(R.id.tvAboutVersionTag) TextView tvAboutVersionTag;
    @BindView(R.id.mrlAboutLikeApp) MaterialRippleLayout mrlAboutLikeApp;
    @BindView(R.id.mrlAboutSendFeedback) MaterialRippleLayout mrlAboutSendFeedback;
    @BindView(R.id.flDimBg) FrameLayout flDimBg;
    @BindView(R.id.loading) LoadingIndicatorView loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_app, container, false);
        // Binding fills the @BindView fields, so every helper that touches views depends on
        // onCreateView having run.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views are bound, so fonts and the version label can be set here.
        changeViewsFont();
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK from the feedback dialog only hides the dim background. An OK
        // with no data or an empty message shows the error prompt and hides it too.
        if (requestCode == REQUEST_CODE_SEND_FEEDBACK && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String message = data.getStringExtra(EXTRAS_FEED_BACK);
                if (!Utils.isNullOrEmpty(message)) {
                    // Starting the progress indicator disables both buttons until the save
                    // callback enables them again.
                    startProgressLoading();
                    FeedBacks feedBacksItem = new FeedBacks();
                    // Requires a logged-in user. The IP address and location are read at this
                    // moment and sent along with the text.
                    feedBacksItem.setUserName(ParseUser.getCurrentUser().getUsername());
                    feedBacksItem.setFeedBack(message);
                    feedBacksItem.setIpAddress(MyBloodApp.getLocalIpAddress());
                    // getCurrentLocation may return an empty string, which is then saved as the
                    // location.
                    feedBacksItem.setLocation(getCurrentLocation());
                    feedBacksItem.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // The save can finish after the fragment is being removed, detached or
                            // gone, so the UI is touched only while it is still attached.
                            if (isAdded() && !isRemoving() && !isDetached()) {
                                stopProgressLoading();
                                if (e != null) {
                                    Utils.promptMessage(getView(), getResources().getString(R.string.about_feedback_error_tag), true);
                                } else {
                                    Utils.promptMessage(getView(), getResources().getString(R.string.about_feedback_success_tag), false);
                                }
                            }
                        }
                    });
                } else {
                    hideDimBg();
                    Utils.promptMessage(getView(), getResources().getString(R.string.about_feedback_error_tag), true);
                }
            } else {
                hideDimBg();
                Utils.promptMessage(getView(), getResources().getString(R.string.about_feedback_error_tag), true);
            }
        } else {
            // hideDimBg and showDimBg use the same 400 ms delay, so a hide posted after a show
            // runs after it.
            hideDimBg();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Whenever the view is destroyed while the activity stays open, this fragment is also
        // removed from the activity's fragment manager. A configuration change destroys the view
        // after the state was saved, so the removal may not be kept in that state.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When an older instance is destroyed, a newer one stays in place.
        if (fragmentAboutTheApp == this)
            fragmentAboutTheApp = null;
    }

    @OnClick(R.id.mrlAboutLikeApp)
    void like() {
        try {
            // The market: link opens the store app. When no app handles that scheme, the
            // ActivityNotFoundException branch opens the store's web page in a browser instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MyBloodApp.appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MyBloodApp.appPackageName + "&hl=en")));
        }
    }

    @OnClick(R.id.mrlAboutSendFeedback)
    void sendFeedback() {
        // The dim appears after 400 ms while the dialog slides up. It stays until onActivityResult
        // hides it or the feedback save finishes.
        showDimBg();
        startActivityForResult(new Intent(getActivity(), DialogFeedback.class), REQUEST_CODE_SEND_FEEDBACK);
        // slide_up replaces the default enter animation, and 0 means no exit animation for this
        // screen.
        getActivity().overridePendingTransition(R.anim.slide_up, 0);
    }

    private void changeViewsFont() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvAboutMobileAppTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvAboutFeedbackTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvAboutVersionTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, mrlAboutLikeApp);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, mrlAboutSendFeedback);
    }

    private void init() {
        try {
            // The label shows about_v_tag followed by versionName; for example, a tag "Version "
            // and name "2.0" give "Version 2.0". With no version name the label is hidden, and any
            // exception leaves the label as laid out.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            if (packageInfo != null) {
                String versionName = packageInfo.versionName;
                if (!Utils.isNullOrEmpty(versionName)) {
                    tvAboutVersionTag.setText(getResources().getString(R.string.about_v_tag) + versionName);
                } else {
                    tvAboutVersionTag.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    private void disableViews() {
        mrlAboutLikeApp.setEnabled(false);
        mrlAboutSendFeedback.setEnabled(false);
    }

    private void enableViews() {
        mrlAboutLikeApp.setEnabled(true);
        mrlAboutSendFeedback.setEnabled(true);
    }

    private void startProgressLoading() {
        disableViews();
        // Visibility changes happen only when both views are bound; the button toggles run first
        // either way.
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

    private void showDimBg() {
        flDimBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                flDimBg.setVisibility(View.VISIBLE);
            }
        }, 400);
    }

    private void hideDimBg() {
        flDimBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                flDimBg.setVisibility(View.GONE);
            }
        }, 400);
    }

    private String getCurrentLocation()
    {
        // Returns an empty string when either coordinate is 0, or when the lookup fails or finds
        // nothing.
        String currLocation = "";
        double lat = Utils.tryParseDouble(MyBloodApp.currentLatitude);
        double lon = Utils.tryParseDouble(MyBloodApp.currentLongitude);

        // Example: a latitude of 0 with a longitude of 12.5 skips the lookup, as does any pair
        // where either value is exactly 0.
        if (lat != 0 && lon != 0) {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = null;

            try {
                /* 1 is the max number of results returned */
                addresses = geocoder.getFromLocation(lat, lon, 1);
                if(addresses != null && addresses.size() > 0) {
                    Address add = addresses.get(0);
                    if (add != null) {
                        // Joins the locality and the country code; "Lyon" and "FR" give "Lyon,
                        // FR".
                        currLocation = add.getLocality() + ", " + add.getCountryCode();
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
        return currLocation;
    }
}
