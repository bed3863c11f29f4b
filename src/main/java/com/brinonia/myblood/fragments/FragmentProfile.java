/*
 * Shows the signed-in Parse user's profile and lab IDs, and lets the user change the profile
 * photo, edit details, add a lab ID and reach lab results. onActivityCreated sets fonts, creates
 * the ID list and starts the MemberData query chain in checkIfLabIdsExist, then fills the text
 * views from the current user. Screens started for a result report back through onActivityResult,
 * which reloads the profile, uploads a cropped photo or routes a chosen lab ID onward. The query
 * callbacks fill currentLabId and mListLabIds, which the click listeners and toggleLabIdButton
 * then read. Every Parse callback returns early once the fragment is no longer added, or is
 * removing or detached.
 */
package com.brinonia.myblood.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.flurry.android.FlurryAgent;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.brinonia.myblood.ActivityAddLabId;
import com.brinonia.myblood.ActivityCropImage;
import com.brinonia.myblood.ActivityLabIDList;
import com.brinonia.myblood.ActivityLabTestResults;
import com.brinonia.myblood.ActivityMyStory;
import com.brinonia.myblood.ActivitySignUpAndUpdate;
import com.brinonia.myblood.MainActivity;
import com.brinonia.myblood.R;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.MemberData;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.parallaxscrollview.ParallaxScrollView;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.utils.DateUtils;
import com.brinonia.myblood.utils.ImageUtils;
import com.brinonia.myblood.utils.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FragmentProfile extends Fragment
{
    /**
     * Set by newInstance and returned by getInstance. getUserData takes its Picasso context from
     * it and updateProfileDetails starts its activity through it, so both expect newInstance to
     * have run first.
     */
    private static FragmentProfile fragmentProfile;
    @BindView(R.id.svProfile)
    ParallaxScrollView svProfile;
    @BindView(R.id.tvProfileName)
    TextView tvProfileName;
    @BindView(R.id.tvProfileEmail)
    TextView tvProfileEmail;
    @BindView(R.id.tvProfileGender)
    TextView tvProfileGender;
    @BindView(R.id.tvProfileBday)
    TextView tvProfileBday;
    @BindView(R.id.tvProfileMobile)
    TextView tvProfileMobile;
    @BindView(R.id.imgProfilePic)
    CircleImageView imgProfilePic;
    @BindView(R.id.tvProfileCurrentLabId)
    TextView tvProfileCurrentLabId;
    @BindView(R.id.mrlProfileAddLabId)
    MaterialRippleLayout mrlProfileAddLabId;
    @BindView(R.id.mrlProfileViewResults)
    MaterialRippleLayout mrlProfileViewResults;
    @BindView(R.id.tvProfileLabMessageTag)
    TextView tvProfileLabMessageTag;
    @BindView(R.id.tvProfileNoResultTag)
    TextView tvProfileNoResultTag;
    @BindView(R.id.tvProfileRecentIDTag)
    TextView tvProfileRecentIDTag;
    @BindView(R.id.llProfileViewsResultsLayout)
    LinearLayout llProfileViewsResultsLayout;

    @BindView(R.id.loading)
    LoadingIndicatorView loading;
    @BindView(R.id.flDimBg)
    FrameLayout flDimBg;

    /**
     * Set in getUserData from whether the user has a Facebook id. While true, tapping the photo
     * does nothing.
     */
    private boolean isFacebookAccount = false;

    /**
     * Request codes that onActivityResult tells apart. Code 2 is shared by the lab ID list, the
     * add-lab-ID screen and the story screen, so all of them return through the same lab-ID
     * branch.
     */
    private static final int REQUEST_CODE_UPDATE_PROFILE = 0;
    private static final int REQUEST_CODE_UPLOAD_PIC = 1;
    private static final int REQUEST_CODE_VIEW_LAB_RESULTS = 2;

    /**
     * Built on the first photo tap and reused for every later tap.
     */
    private ActionSheetDialog dialog;

    /**
     * The single in-flight MemberData query. cancelMemberDataQuery cancels and clears it before a
     * new query takes its place and when the view is destroyed.
     */
    private ParseQuery<MemberData> queryMemberData;
    /**
     * The lab ID shown on the profile and passed as EXTRAS_LAB_ID. A query fills it with the
     * newest collected ID only when it is empty, and the lab-ID result branch overwrites it.
     */
    private String currentLabId;
    /**
     * Distinct trimmed reference IDs, created empty in init and only ever appended to. Its size
     * decides which of the two listeners the view-results button gets.
     */
    private ArrayList<String> mListLabIds;

    /**
     * Set on the view-results button when exactly one ID was collected, or when no rows came back.
     * It opens the results screen if the health data is complete and the story screen otherwise,
     * without waiting for a result.
     */
    private View.OnClickListener onClickListenerLabResults = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("Action", "View Result");

            FlurryAgent.logEvent("MyProfile", params);

            if (checkDataIfComplete())
            {
                Intent intent = new Intent(getActivity(), ActivityLabTestResults.class);
                intent.putExtra("EXTRAS_LAB_ID", currentLabId);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(getActivity(), ActivityMyStory.class);
                intent.putExtra("EXTRAS_LAB_ID", currentLabId);
                startActivity(intent);
            }
        }
    };

    /**
     * Set when the collected ID count is not one. It opens the ID list under request code 2, so
     * the user's pick comes back to onActivityResult.
     */
    private View.OnClickListener onClickListenerLabIDsList = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("Action", "View Result");

            FlurryAgent.logEvent("MyProfile", params);

            Intent intent = new Intent(getActivity(), ActivityLabIDList.class);
            intent.putExtra("EXTRAS_LAB_ID", currentLabId);
            startActivityForResult(intent, REQUEST_CODE_VIEW_LAB_RESULTS);
        }
    };

    /**
     * Each call replaces the static reference, so getInstance and the static uses always see the
     * latest instance. The arguments bundle is empty.
     */
    public static FragmentProfile newInstance()
    {
        Bundle args = new Bundle();

        fragmentProfile = new FragmentProfile();
        fragmentProfile.setArguments(args);

        return fragmentProfile;
    }

    /**
     * Returns null until newInstance has been called.
     */
    public static FragmentProfile getInstance()
    {
        return fragmentProfile;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binding must happen before onActivityCreated, because every later step touches the bound
        // views.
        ButterKnife.bind(this, view);

        return view;
    }

    /**
     * The order matters. init creates mListLabIds before its query callback can append to it, and
     * the fonts are set on views that are already bound.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        changeViewsFont();
        init();
        getUserData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful profile edit, the views and the host's user data are reloaded from
        // the cached Parse user.
        if (requestCode == REQUEST_CODE_UPDATE_PROFILE && resultCode == Activity.RESULT_OK)
        {
            getUserData();
        }
        else if (requestCode == REQUEST_CODE_UPLOAD_PIC && resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                // The crop screen returns a file path. The bitmap is decoded by
                // ImageUtils.optimizeBitmap, and an empty path or a null bitmap means nothing is
                // uploaded.
                final String imagePath = data.getStringExtra("RETURN_CROPPED_IMAGE");

                if (!Utils.isNullOrEmpty(imagePath))
                {
                    Bitmap bitmap = ImageUtils.optimizeBitmap(imagePath);

                    if (bitmap != null)
                        updateAndUploadProfilePicture(bitmap);
                }
            }
        }
        else if (requestCode == REQUEST_CODE_VIEW_LAB_RESULTS && data != null)
        {
            // This branch runs for any result code, as long as data is present. currentLabId is
            // overwritten even when the returned ID is empty, and in that case no query or screen
            // follows.
            currentLabId = data.getStringExtra("EXTRAS_LAB_ID");
            ArrayList<String> labIdList = data.getStringArrayListExtra("EXTRAS_LAB_IDS");
            boolean isLabResultExist = data.getBooleanExtra("EXTRAS_LAB_RESULT_EXISTS", false);

            if (!Utils.isNullOrEmpty(currentLabId))
            {
                // Re-runs the query with the overlay so that a newly added ID joins mListLabIds.
                // The list is appended to, never cleared.
                checkIfLabIdsExist(false);

                // Worked case: the user picks an ID from the list with RESULT_OK, the data is
                // complete and the result exists, so the results screen opens with the ID and the
                // list. With complete data and no result nothing opens. With incomplete data the
                // story screen opens under code 2, so its return comes back through this branch.
                if (resultCode == Activity.RESULT_OK)
                {
                    if (checkDataIfComplete())
                    {
                        if (isLabResultExist)
                        {
                            Intent intent = new Intent(getActivity(), ActivityLabTestResults.class);
                            intent.putExtra("EXTRAS_LAB_ID", currentLabId);
                            intent.putExtra("EXTRAS_LAB_IDS", labIdList);
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(getActivity(), ActivityMyStory.class);
                        intent.putExtra("EXTRAS_LAB_ID", currentLabId);
                        intent.putExtra("EXTRAS_LAB_IDS", labIdList);
                        intent.putExtra("EXTRAS_LAB_ID_EXIST", true);
                        startActivityForResult(intent, REQUEST_CODE_VIEW_LAB_RESULTS);
                    }
                }
                else
                {
                    // For any non-OK result carrying an ID, the ID list is reopened with the
                    // current ID, again under code 2.
                    Intent intent = new Intent(getActivity(), ActivityLabIDList.class);
                    intent.putExtra("EXTRAS_LAB_ID", currentLabId);
                    startActivityForResult(intent, REQUEST_CODE_VIEW_LAB_RESULTS);
                }
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Only while the host is alive and not finishing: the pending query is cancelled and this
        // fragment is removed. commitAllowingStateLoss lets the removal go through even after the
        // host has saved its state.
        if (getActivity() != null && !getActivity().isFinishing())
        {
            cancelMemberDataQuery();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @OnClick(R.id.imgProfilePic)
    void changeProfilePic()
    {
        // Facebook accounts keep their photo, so the picker is never shown for them.
        if (!isFacebookAccount)
        {
            updateProfilePhoto();
        }
    }

    @OnClick(R.id.mrlProfileAddLabId)
    void addLabId()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("Action", "Add Barcode");

        FlurryAgent.logEvent("MyProfile", params);

        // Uses code 2, so an ID returned by the add screen goes through the same routing as a pick
        // from the list.
        startActivityForResult(new Intent(getActivity(), ActivityAddLabId.class), REQUEST_CODE_VIEW_LAB_RESULTS);
    }

    private void changeViewsFont()
    {
        // Every target is a bound view, so this must run after ButterKnife.bind.
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvProfileRecentIDTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvProfileNoResultTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvProfileLabMessageTag);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvProfileName);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvProfileEmail);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvProfileBday);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvProfileGender);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvProfileMobile);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, mrlProfileAddLabId);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvProfileCurrentLabId);
    }

    private void init()
    {
        mListLabIds = new ArrayList<>();
        svProfile.setImageViewToParallax(imgProfilePic);
        // The reset is posted so that it runs after the pending layout pass, once the scroll view
        // has measured its content.
        svProfile.post(new Runnable()
        {
            @Override
            public void run()
            {
                svProfile.scrollTo(0, 0);
            }
        });

        // The first load passes false, so the overlay shows while the two-step query runs.
        checkIfLabIdsExist(false);
    }

    private void getUserData()
    {
        // Reads the cached current user. If there is none, the fields are left as they are, but
        // the host is still told to reload.
        User user = (User) ParseUser.getCurrentUser();
        if (user != null)
        {
            String imageURL = user.getProfileImageUrl();

            String name = user.getFullName();
            String email = user.getEmail();
            String gender = user.getGender();
            String bday = user.getBirthDateStr();
            String mobile = user.getMobileNumber();

            // Any non-empty Facebook id marks the account as Facebook.
            isFacebookAccount = !Utils.isNullOrEmpty(user.getFacebookId());

            if (!Utils.isNullOrEmpty(imageURL))
            {
                // RGB_565 uses 2 bytes per pixel instead of 4. An empty URL leaves whatever image
                // is already showing.
                Picasso.with(fragmentProfile.getContext())
                        .load(imageURL)
                        .placeholder(R.drawable.img_user_placeholder)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .centerCrop()
                        .noFade()
                        .into(imgProfilePic);
            }
            // An empty name or email leaves the previous text, with no gray hint, unlike birthday,
            // gender and mobile.
            if (!Utils.isNullOrEmpty(name))
            {
                tvProfileName.setText(name.toUpperCase());
            }
            if (!Utils.isNullOrEmpty(email))
            {
                tvProfileEmail.setText(email);
            }
            if (!Utils.isNullOrEmpty(bday))
            {
                // Reformats the stored date. For example, "January 05, 1990" parses and becomes
                // "JAN 05, 1990". A date that does not parse leaves the previous text.
                Date date = DateUtils.stringToDate("MMMM dd, yyyy", bday);
                if (date != null)
                {
                    bday = DateUtils.dateToString("MMM dd, yyyy", date);
                    if (!Utils.isNullOrEmpty(bday))
                    {
                        tvProfileBday.setText(bday.toUpperCase());
                        tvProfileBday.setTextColor(Color.BLACK);
                    }
                }
            }
            else
            {
                // A missing value shows the sign-up hint in gray. A present value shows in black,
                // and the same pattern repeats for gender and mobile.
                tvProfileBday.setText(getResources().getString(R.string.signup_dob));
                tvProfileBday.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            }
            if (!Utils.isNullOrEmpty(gender))
            {
                tvProfileGender.setText(gender);
                tvProfileGender.setTextColor(Color.BLACK);
            }
            else
            {
                tvProfileGender.setText(getResources().getString(R.string.signup_gender));
                tvProfileGender.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            }
            if (!Utils.isNullOrEmpty(mobile))
            {
                tvProfileMobile.setText(mobile);
                tvProfileMobile.setTextColor(Color.BLACK);
            }
            else
            {
                tvProfileMobile.setText(getResources().getString(R.string.signup_mobile_num));
                tvProfileMobile.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            }
        }

        ((MainActivity) getActivity()).loadUserData();
    }

    public void updateProfileDetails()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("Action", "Edit Profile");

        FlurryAgent.logEvent("MyProfile", params);

        Intent intent = new Intent(getActivity(), ActivitySignUpAndUpdate.class);
        intent.putExtra("EXTRA_TO_UPDATE", true);
        // Started through the static instance, so the result arrives at that instance's
        // onActivityResult with code 0.
        fragmentProfile.startActivityForResult(intent, REQUEST_CODE_UPDATE_PROFILE);
    }

    private void updateProfilePhoto()
    {
        // Options are built in camera-then-gallery order. That order decides which position the
        // click handler passes on.
        if (dialog == null)
        {
            String[] options = new String[]{
                    getResources().getString(R.string.crop_select_camera),
                    getResources().getString(R.string.crop_select_gallery)};

            dialog = new ActionSheetDialog(getActivity(), options, getView());
            dialog.cornerRadius(15f);
            dialog.dividerHeight(1f);
            dialog.dividerColor(Color.BLACK);
            dialog.cancelText(getResources().getString(R.string.crop_cancel));
            dialog.title(getResources().getString(R.string.profile_upload_dialog_title));
            // Picks ContextCompat on Android M and above, and the older Resources.getColor below
            // it.
            dialog.titleTextColor((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(getActivity(), R.color.gray) : getResources().getColor(R.color.gray)));
            dialog.itemTextColor((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(getActivity(), R.color.red) : getResources().getColor(R.color.red)));
            dialog.cancelText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(getActivity(), R.color.red) : getResources().getColor(R.color.red)));
        }

        dialog.show();
        // The listener is set again on every show. The tapped position (0 for camera, 1 for
        // gallery) goes to ActivityCropImage with code 1, so the cropped image comes back to
        // onActivityResult.
        dialog.setOnOperItemClickL(new OnOperItemClickL()
        {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ActivityCropImage.startWithResult(getActivity(), fragmentProfile, position, REQUEST_CODE_UPLOAD_PIC);
                dialog.dismiss();
            }
        });
    }

    private void updateAndUploadProfilePicture(final Bitmap bitmap)
    {
        // Runs two saves in sequence. First the JPEG file is uploaded, and only then is it set on
        // the user and the user saved. Each failure stops the overlay and shows an error.
        startLoadingProgress();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality. The bytes are taken from the stream just below.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        final ParseFile file = new ParseFile("myblood_profile_picture.jpg", stream.toByteArray());

        if (file != null)
        {
            file.saveInBackground(new SaveCallback()
            {
                @Override
                public void done(ParseException e)
                {
                    // If the fragment is gone, the callback returns and the overlay is left
                    // showing.
                    if (!FragmentProfile.this.isAdded() || FragmentProfile.this.isRemoving() || FragmentProfile.this.isDetached())
                        return;

                    if (e != null)
                    {
                        stopLoadingProgress();
                        Utils.promptMessage(getView(),
                                getResources().getString(R.string.profile_update_profile_pic_error), true);
                    }
                    else
                    {
                        User user = (User) ParseUser.getCurrentUser();

                        // A missing current user after the file upload ends with the same error as
                        // a failed upload.
                        if (user == null)
                        {
                            stopLoadingProgress();
                            Utils.promptMessage(getView(),
                                    getResources().getString(R.string.profile_update_profile_pic_error), true);
                        }
                        else
                        {
                            // The file is attached only after its save succeeded, so the saved
                            // user always points to an uploaded file.
                            user.setProfilePhoto(file);
                            user.saveInBackground(new SaveCallback()
                            {
                                @Override
                                public void done(ParseException e)
                                {
                                    if (!FragmentProfile.this.isAdded() || FragmentProfile.this.isRemoving() || FragmentProfile.this.isDetached())
                                        return;

                                    stopLoadingProgress();

                                    if (e != null)
                                    {
                                        Utils.promptMessage(getView(),
                                                getResources().getString(R.string.profile_update_profile_pic_error), true);
                                    }
                                    else
                                    {
                                        Utils.promptMessage(getView(),
                                                getResources().getString(R.string.profile_update_profile_pic_success), false);
                                        // The new bitmap is shown at once. getUserData then
                                        // reloads the stored URL through Picasso and refreshes the
                                        // host.
                                        imgProfilePic.setImageBitmap(bitmap);
                                        getUserData();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        else
        {
            stopLoadingProgress();
            Utils.promptMessage(getView(),
                    getResources().getString(R.string.error_tag_generic), true);
        }
    }

    /**
     * Locks the host toolbar menu, the photo and the add button while work runs.
     * stopLoadingProgress undoes each step, and the overlay is toggled only when both overlay
     * views are bound.
     */
    private void startLoadingProgress()
    {
        if (getActivity() != null)
            ((MainActivity) getActivity()).disableToolbarOptionMenu();

        imgProfilePic.setEnabled(false);
        mrlProfileAddLabId.setEnabled(false);

        if (flDimBg != null && loading != null)
        {
            flDimBg.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    private void stopLoadingProgress()
    {
        if (getActivity() != null)
            ((MainActivity) getActivity()).enableToolbarOptionMenu();

        imgProfilePic.setEnabled(true);
        mrlProfileAddLabId.setEnabled(true);

        if (flDimBg != null && loading != null)
        {
            flDimBg.setVisibility(View.GONE);
            loading.hide();
        }
    }

    /**
     * With refresh false, the overlay shows and MemberData.getQuery(true) runs first, falling back
     * to getQuery(false) on an error or no rows. With refresh true, there is no overlay and only
     * getQuery(false) runs. Both paths fill mListLabIds, choose the button listener and call
     * toggleLabIdButton.
     */
    private void checkIfLabIdsExist(final boolean refresh)
    {
        // Cancels any earlier query before the field is replaced, so at most one query is held at
        // a time.
        cancelMemberDataQuery();
        if (!refresh)
        {
            startLoadingProgress();

            queryMemberData = MemberData.getQuery(true);
            // Matches rows of the current user that have a ref_id, newest first, with the user and
            // LabResults pointers included.
            queryMemberData.whereEqualTo("user_id", ParseUser.getCurrentUser());
            queryMemberData.whereExists("ref_id");

            queryMemberData.include("user_id").include("LabResults");

            queryMemberData.orderByDescending("createdAt");
            queryMemberData.findInBackground(new FindCallback<MemberData>()
            {
                @Override
                public void done(List<MemberData> objects, ParseException e)
                {
                    // Each callback returns early while the fragment is being removed, is
                    // detached or is no longer added, so no views, resources or activity are
                    // touched. The overlay started for that query is then left as it is.
                    if (!FragmentProfile.this.isAdded() || FragmentProfile.this.isRemoving() || FragmentProfile.this.isDetached())
                        return;

                    // The button does nothing until this callback picks a listener.
                    mrlProfileViewResults.setOnClickListener(null);

                    // An error, a null list or an empty list starts the getQuery(false) fallback.
                    // The overlay stays up until that fallback answers.
                    if (e != null || objects == null || objects.size() == 0)
                    {
                        cancelMemberDataQuery();
                        queryMemberData = MemberData.getQuery(false);
                        queryMemberData.whereEqualTo("user_id", ParseUser.getCurrentUser());
                        queryMemberData.whereExists("ref_id");

                        queryMemberData.include("user_id").include("LabResults");

                        queryMemberData.orderByDescending("createdAt");
                        queryMemberData.findInBackground(new FindCallback<MemberData>()
                        {
                            @Override
                            public void done(List<MemberData> objects, ParseException e)
                            {
                                if (!FragmentProfile.this.isAdded() || FragmentProfile.this.isRemoving() || FragmentProfile.this.isDetached())
                                    return;

                                stopLoadingProgress();

                                if (e != null || objects == null || objects.size() == 0)
                                {
                                    // With no rows, the single-result listener is set. Tapping
                                    // then opens the results or story screen with whatever
                                    // currentLabId holds.
                                    mrlProfileViewResults.setOnClickListener(onClickListenerLabResults);
                                }
                                else
                                {
                                    // Only rows from getQuery(false) are pinned. Rows from the
                                    // first getQuery(true) query are not.
                                    MemberData.pinAllInBackground(objects);

                                    for (int i = 0; i < objects.size(); i++)
                                    {
                                        String id = objects.get(i).getReferenceId();
                                        // Ids are collected newest first because of the createdAt
                                        // ordering. Empty ids and ids already in the list
                                        // (compared trimmed) are skipped. The list is not
                                        // cleared here, so ids from earlier calls on this
                                        // fragment stay.
                                        if (!Utils.isNullOrEmpty(id) && !mListLabIds.contains(id.trim()))
                                            mListLabIds.add(id.trim());
                                    }

                                    // Worked case: rows with IDs "A1", " A1 " and "B2" give the
                                    // list [A1, B2]. Its size is 2, so the list listener is set,
                                    // and an empty currentLabId becomes "A1", the newest.
                                    if (mListLabIds.size() == 1)
                                    {
                                        mrlProfileViewResults.setOnClickListener(onClickListenerLabResults);
                                    }
                                    else
                                    {
                                        mrlProfileViewResults.setOnClickListener(onClickListenerLabIDsList);
                                    }

                                    if (Utils.isNullOrEmpty(currentLabId))
                                        currentLabId = mListLabIds.get(0);
                                }

                                // Runs whether or not rows were found, so the no-result tags show
                                // when currentLabId stays empty.
                                toggleLabIdButton();
                            }
                        });
                    }
                    else
                    {
                        // The first query returned rows, so the overlay stops here and no fallback
                        // runs.
                        stopLoadingProgress();

                        for (int i = 0; i < objects.size(); i++)
                        {
                            String id = objects.get(i).getReferenceId();
                            if (!Utils.isNullOrEmpty(id) && !mListLabIds.contains(id.trim()))
                                mListLabIds.add(id.trim());
                        }

                        if (mListLabIds.size() == 1)
                        {
                            mrlProfileViewResults.setOnClickListener(onClickListenerLabResults);
                        }
                        else
                        {
                            mrlProfileViewResults.setOnClickListener(onClickListenerLabIDsList);
                        }

                        if (Utils.isNullOrEmpty(currentLabId))
                            currentLabId = mListLabIds.get(0);

                        toggleLabIdButton();
                    }
                }
            });
        }
        else
        {
            // The refresh path runs getQuery(false) only, with no overlay, and never clears the
            // button listener first.
            queryMemberData = MemberData.getQuery(false);
            queryMemberData.whereEqualTo("user_id", ParseUser.getCurrentUser());
            queryMemberData.whereExists("ref_id");

            queryMemberData.include("user_id").include("LabResults");

            queryMemberData.orderByDescending("createdAt");
            queryMemberData.findInBackground(new FindCallback<MemberData>()
            {
                @Override
                public void done(List<MemberData> objects, ParseException e)
                {
                    if (!FragmentProfile.this.isAdded() || FragmentProfile.this.isRemoving() || FragmentProfile.this.isDetached())
                        return;

                    if (e != null || objects == null || objects.size() == 0)
                    {
                        mrlProfileViewResults.setOnClickListener(onClickListenerLabResults);
                    }
                    else
                    {
                        MemberData.pinAllInBackground(objects);

                        for (int i = 0; i < objects.size(); i++)
                        {
                            String id = objects.get(i).getReferenceId();
                            if (!Utils.isNullOrEmpty(id) && !mListLabIds.contains(id.trim()))
                                mListLabIds.add(id.trim());
                        }

                        if (mListLabIds.size() == 1)
                        {
                            mrlProfileViewResults.setOnClickListener(onClickListenerLabResults);
                        }
                        else
                        {
                            mrlProfileViewResults.setOnClickListener(onClickListenerLabIDsList);
                        }

                        if (Utils.isNullOrEmpty(currentLabId))
                            currentLabId = mListLabIds.get(0);
                    }

                    toggleLabIdButton();
                }
            });
        }
    }

    /**
     * A set currentLabId shows the ID and the results layout. Otherwise the view-result label and
     * both no-result tags show, and the results layout is hidden.
     */
    private void toggleLabIdButton()
    {
        if (!Utils.isNullOrEmpty(currentLabId))
        {
            tvProfileCurrentLabId.setText(currentLabId);

            tvProfileNoResultTag.setVisibility(View.GONE);
            tvProfileLabMessageTag.setVisibility(View.GONE);
            llProfileViewsResultsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            tvProfileCurrentLabId.setText(getResources().getString(R.string.profile_view_result));

            tvProfileNoResultTag.setVisibility(View.VISIBLE);
            tvProfileLabMessageTag.setVisibility(View.VISIBLE);
            llProfileViewsResultsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the field after cancel keeps a second call from cancelling the same query twice.
     */
    private void cancelMemberDataQuery()
    {
        if (queryMemberData != null)
        {
            queryMemberData.cancel();
            queryMemberData = null;
        }
    }

    /**
     * True only with a user, a birth date, a non-empty gender, and positive systolic, diastolic,
     * height in feet and weight in pounds. For example, height 5 with weight 0.0 gives false,
     * which sends taps to the story screen.
     */
    private boolean checkDataIfComplete()
    {
        User user = (User) ParseUser.getCurrentUser();
        return user != null && user.getBirthDate() != null && !Utils.isNullOrEmpty(user.getGender()) &&
                user.getBpSystolic() > 0 &&
                user.getBpDiastolic() > 0 &&
                user.getHeightFeet() > 0 && user.getWeightPounds() > 0.0;
    }
}
