/*
 * This activity is the app's main screen once a user is signed in. It hosts a flowing left drawer
 * and swaps one content fragment chosen by a menu position. It loads the user's data from Parse in
 * the background and pins it, and it stores the device location in MyBloodApp. It also runs the
 * exit and logout flows. onCreate stores the static instance, links the Parse installation to the
 * user and builds the location client; init then shows the starting page, builds both dialogs,
 * starts up to seven data loads and starts ResultDataService. Each load keeps its query in a field
 * so the exit dialog and logout can cancel it, and a load callback that sees an invalid session or
 * linked-session error calls logoutFunction("").
 */
package com.brinonia.myblood;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.customs.ResultDataService;
import com.brinonia.myblood.fragments.FragmentAboutTheApp;
import com.brinonia.myblood.fragments.FragmentDrawerMenu;
import com.brinonia.myblood.fragments.FragmentMyStory;
import com.brinonia.myblood.fragments.FragmentNotifications;
import com.brinonia.myblood.fragments.FragmentProfile;
import com.brinonia.myblood.fragments.FragmentSettings;
import com.brinonia.myblood.models.Answers;
import com.brinonia.myblood.models.LabResults;
import com.brinonia.myblood.models.LabStudies;
import com.brinonia.myblood.models.Laboratories;
import com.brinonia.myblood.models.MemberData;
import com.brinonia.myblood.models.Notices;
import com.brinonia.myblood.models.Notifications;
import com.brinonia.myblood.models.Questions;
import com.brinonia.myblood.models.Recommendations;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.utils.Utils;
import com.brinonia.myblood.widgets.CustomProgressDialog;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.LogOutCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Set in onCreate and never cleared in this class, so it keeps pointing at the last created
     * instance even after that instance has finished. It is null only before the first onCreate.
     */
    private static MainActivity activityMain;

    /**
     * Lab ids taken from the user's MemberData rows, trimmed and free of duplicates. Every
     * getMemberData branch shares this list and clears and refills it before using it to filter
     * the LabStudies and LabResults queries.
     */
    private ArrayList<String> mListLabIds = new ArrayList<>();

    /**
     * The page fragment that displayFragment last placed in frame_container. It becomes null after
     * an unknown position or after logout, and option() reads it to reach the profile page.
     */
    private Fragment selectedFragment;

    private FragmentDrawerMenu mMenuFragment;
    private FragmentManager mFragmentManager;
    private AlertDialog dialogExit;
    private AlertDialog dialogLogOut;

    /**
     * Each query field holds the running query of one load. Its cancel helper calls cancel() and
     * then nulls the field, so calling the helper twice, or before the load has started, does
     * nothing.
     */
    private ParseQuery<Notifications> queryNotifications;
    private ParseQuery<Notices> queryNotices;
    private ParseQuery<MemberData> queryMemberData;
    private ParseQuery<Answers> queryAnswers;
    private ParseQuery<Questions> queryQuestions;
    private ParseQuery<Recommendations> queryRecommendations;
    private ParseQuery<Laboratories> queryLaboratories;
    /**
     * Client for the fused location API. It is built in onCreate, connected in onStart and
     * disconnected in onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Limits onConnectionFailed to one retry. onConnected sets it back to false.
     */
    private boolean isConnectRetried = false;

    @BindView(R.id.drawerlayout) LeftDrawerLayout mDrawerLayout;
    @BindView(R.id.flDimBg) FrameLayout flDimBg;
    @BindView(R.id.imgDrawerBg) ImageView imgDrawerBg;
    @BindView(R.id.mrlMenu) MaterialRippleLayout mrlMenu;
    @BindView(R.id.mrlOptionMenu) MaterialRippleLayout mrlOptionMenu;
    @BindView(R.id.imgUserProfileImage) CircleImageView imgUserProfileImage;
    @BindView(R.id.imgOptionMenu) ImageView imgOptionMenu;
    @BindView(R.id.tvAppPageTitle) TextView tvAppPageTitle;

    private static final String PERMISSION_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String PERMISSION_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    private static final int REQUEST_CODE_LOCATION = 0;
    /**
     * Asks for high-accuracy fixes every 500 ms and accepts them no faster than every 500 ms, so
     * updates arrive about twice a second while requested.
     */
    private static final LocationRequest REQUEST = LocationRequest.create().
            setInterval(500).
            setFastestInterval(500).
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Returns the instance stored by onCreate, which may be an activity that is already finishing
     * or destroyed.
     */
    public static MainActivity getInstance() {
        return activityMain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. ButterKnife.bind must follow setContentView so the @BindView fields
        // find their views, and init uses those bound views, so it runs last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        activityMain = this;

        // Runs before the location client exists, because it depends only on the current Parse
        // user and installation.
        getDeviceToken();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        changeViewsFont();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the drawer. The event is still passed to super, and the result of
        // super is returned.
        if (item.getItemId() == android.R.id.home) {
            openDrawer();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is already closed does it show
        // the exit confirmation.
        if(mDrawerLayout.isShownMenu()){
            closeDrawer();
        }else
            showExitDialog();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_LOCATION) {
            // grantResults follows the order of the request array: index 0 is fine location and
            // index 1 is coarse location. Location updates start only when both are granted.
            if ((grantResults.length > 0) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                    (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);

            } else {
                Utils.promptMessage(mDrawerLayout,getResources().getString(R.string.error_location_permission),true);

                // When the system would still show a rationale for both permissions, the request
                // is made again. Otherwise, as after "don't ask again", the app details settings
                // screen opens and this activity finishes right after launching it.
                if ((shouldShowRequestPermissionRationale(PERMISSION_FINE_LOCATION)) && (shouldShowRequestPermissionRationale(PERMISSION_COARSE_LOCATION)))
                    ActivityCompat.requestPermissions(MainActivity.this,new String[]{PERMISSION_FINE_LOCATION,
                            PERMISSION_COARSE_LOCATION},REQUEST_CODE_LOCATION);
                else {
                    Toast.makeText(MainActivity.this,getResources().getString(R.string.error_location_permission),Toast.LENGTH_SHORT).show();

                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    i.setData(uri);
                    startActivityForResult(i, REQUEST_CODE_LOCATION);
                    finish();
                }
            }
        }

    }

    @Override
    protected void onStart(){
        super.onStart();
        // Connecting leads to onConnected, which checks permissions and requests location updates.
        // The client therefore only works while the activity is started.
        if(mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Pairs with connect in onStart, so the client is connected only between onStart and
        // onStop.
        if(mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        isConnectRetried = false;
        // Every successful connection, including a reconnect after a suspension, requests location
        // updates again through the permission check.
        checkLocationPermission();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is re-established at once, which in turn calls onConnected again.
        if(mGoogleApiClient != null)
            mGoogleApiClient.reconnect();
    }

    /**
     * A failed connection retries connect once. A failure after that retry is left until the next
     * connection succeeds or onStart connects again, so a lasting failure does not loop.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if(mGoogleApiClient != null && !connectionResult.isSuccess() && !isConnectRetried) {
            isConnectRetried = true;
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onLocationChanged(Location location){
        // Coordinates are stored as strings in static MyBloodApp fields; for example, latitude
        // 14.5 becomes "14.5". A null fix leaves the previous values in place.
        if(location != null){
            MyBloodApp.currentLatitude = String.valueOf(location.getLatitude());
            MyBloodApp.currentLongitude = String.valueOf(location.getLongitude());
        }
    }

    @OnClick(R.id.mrlMenu)
    void menuIcon(){
        openDrawer();
    }

    @OnClick(R.id.mrlOptionMenu)
    void option(){
        // Only the profile page acts on the option button. On the other pages displayFragment
        // hides the button, and a click here does nothing.
        if(selectedFragment != null) {
            if (selectedFragment instanceof FragmentProfile) {
                ((FragmentProfile) selectedFragment).updateProfileDetails();
            }
        }
    }

    @OnClick(R.id.mrlLogout)
    void logout(){
        // The drawer is closed before the confirmation dialog appears over the content.
        closeDrawer();
        showLogOutDialog();
    }

    /**
     * Opens this activity on a given page. init reads the "EXTRAS_MENU_POSITION" extra, and
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as a service, start it.
     */
    public static void starter(Context context, int position) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra("EXTRAS_MENU_POSITION", position);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    private void changeViewsFont() {
        // The drawer footer is not a bound field, so it is looked up by id.
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvAppPageTitle);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvDrawerFooter));
    }

    /**
     * Puts the current user's profile image into the toolbar avatar. Without a user or with a null
     * or empty URL, nothing changes and the current image stays. RGB_565 uses 2 bytes per pixel
     * instead of 4, and fit().centerCrop() scales the image to the view's size.
     */
    public void loadUserData(){
        User user = (User) ParseUser.getCurrentUser();
        if(user != null){
            String imageUrl = user.getProfileImageUrl();
            if(!Utils.isNullOrEmpty(imageUrl)){
                Picasso.with(this).load(imageUrl).
                        placeholder(R.drawable.img_user_placeholder).
                        config(Bitmap.Config.RGB_565).fit().centerCrop().
                        noFade().
                        into(imgUserProfileImage);
            }
        }
    }

    private void init() {
        // Without the extra, the page is 0, which displayFragment maps to the profile page.
        int menuPosition = 0;
        try {
            menuPosition = getIntent().getIntExtra("EXTRAS_MENU_POSITION", menuPosition);
        } catch (Exception e) {
        }

        mFragmentManager = getSupportFragmentManager();
        // When the activity is recreated, the FragmentManager restores the menu fragment. A new
        // one is added only when none is found, so the drawer never holds two menus.
        mMenuFragment = (FragmentDrawerMenu) mFragmentManager.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);

        if (mMenuFragment == null) {
            mMenuFragment = new FragmentDrawerMenu();
            mFragmentManager.beginTransaction().add(R.id.id_container_menu, mMenuFragment).commit();
        }

        mDrawerLayout.setFluidView(mFlowingView);
        mDrawerLayout.setMenuFragment(mMenuFragment);
        // The drawer is wired to its fluid view and menu before displayFragment runs, because
        // displayFragment ends by closing the drawer.
        displayFragment(menuPosition, true);

        initExitDialog();
        initLogOutDialog();
        // The loads start one after another but do not wait for each other. Their callbacks arrive
        // in any order and each pins its own results.
        getNotifications();
        getNotices();
        getMemberData();
        getAnswersData();
        getQuestionsData();
        getRecommendationsData();
        getLaboratoriesData();

        // The START command here pairs with the STOP command that both logout paths send to the
        // same service.
        Intent intent = new Intent(MainActivity.this, ResultDataService.class);
        intent.putExtra("resultDataServiceCommand", ResultDataService.START);
        startService(intent);
    }

    private void initExitDialog() {
        AlertDialog.Builder dialogExitBuilder = new AlertDialog.Builder(this);
        if (dialogExitBuilder != null) {
            // "Yes" cancels every tracked query before finishing, so none of their callbacks
            // starts further work after exit. "No" only dismisses the dialog.
            dialogExitBuilder.setMessage(getResources().getString(R.string.exit_tag)).setPositiveButton(getResources().getString(R.string.yes_tag), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelNotificationsQuery();
                    cancelNoticesQuery();
                    cancelMemberDataQuery();
                    cancelRecommendationQuery();
                    cancelAnswersQuery();
                    cancelQuestionsQuery();
                    cancelLaboratoriesQuery();

                    MainActivity.this.finish();
                }
            }).setNegativeButton(getResources().getString(R.string.no_tag), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialogExit = dialogExitBuilder.create();
        }
    }

    private void initLogOutDialog() {
        AlertDialog.Builder dialogLogOutBuilder = new AlertDialog.Builder(this);
        if (dialogLogOutBuilder != null) {
            // "Yes" passes an empty message, which takes the direct logout path with no opt-out
            // call.
            dialogLogOutBuilder.setMessage(getResources().getString(R.string.logout_tag)).setPositiveButton(getResources().getString(R.string.yes_tag), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.logoutFunction("");
                }
            }).setNegativeButton(getResources().getString(R.string.no_tag), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialogLogOut = dialogLogOutBuilder.create();
        }
    }

    /**
     * An empty or null optOutMsg logs out directly. A non-empty one first calls the "optOut" cloud
     * function and logs out once it succeeded; if it failed, the user stays logged in and sees an
     * error.
     */
    public void logoutFunction(final String optOutMsg) {
        if (ParseUser.getCurrentUser() != null) {
            // The progress dialog cannot be cancelled by the user. It is dismissed only inside the
            // logout callback (or the opt-out callback when that call failed), and only if the
            // activity is not finishing. A direct logout that ends after another logout finished
            // the activity still dismisses its own dialog while the activity is not destroyed.
            final CustomProgressDialog pDialog = new CustomProgressDialog(MainActivity.this);
            pDialog.setMessage(getResources().getString(R.string.logged_out));
            pDialog.setCancelable(false);
            pDialog.show();

            // Opt-out path: it sends the user's object id and the message to the "optOut" cloud
            // function. On success it logs a Flurry "Opt_Out" event carrying the email, when the
            // email is not empty, and then runs the same logout sequence as the direct path.
            if (!Utils.isNullOrEmpty(optOutMsg)) {
                HashMap<String, String> hm = new HashMap<>();
                hm.put("user_id", ParseUser.getCurrentUser().getObjectId());
                hm.put("message", optOutMsg);
                ParseCloud.callFunctionInBackground("optOut", hm, new FunctionCallback<String>() {
                    @Override
                    public void done(String object, ParseException e) {
                        // If the activity is already finishing when this callback arrives, the
                        // whole callback is skipped. That includes the logout itself and
                        // dismissing the progress dialog.
                        if (!isFinishing()) {
                            if (e != null) {
                                pDialog.dismiss();
                                Utils.promptMessage(mDrawerLayout, getResources().getString(R.string.error_tag_generic), true);
                                return;
                            }
                            String email = ParseUser.getCurrentUser().getEmail();
                            if (!Utils.isNullOrEmpty(email)) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("Email", ParseUser.getCurrentUser().getEmail());
                                FlurryAgent.logEvent("Opt_Out", map);
                            }

                            ParseUser.getCurrentUser();
                            ParseUser.logOutInBackground(new LogOutCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // The cleanup runs even when the Parse logout reported an
                                    // error. That cleanup is the Facebook logout, cancelling the
                                    // queries, unpinning MemberData and Answers, dropping the page
                                    // and stopping the service. The login screen opens and this
                                    // activity finishes only when the error is null.
                                    if (!isFinishing()) {
                                        if (pDialog != null)
                                            pDialog.dismiss();

                                        LoginManager.getInstance().logOut();

                                        cancelNotificationsQuery();
                                        cancelNoticesQuery();
                                        cancelMemberDataQuery();
                                        cancelRecommendationQuery();
                                        cancelAnswersQuery();
                                        cancelQuestionsQuery();
                                        cancelLaboratoriesQuery();

                                        MemberData.unpinAllInBackground();
                                        Answers.unpinAllInBackground();

                                        selectedFragment = null;

                                        Intent intent2 = new Intent(MainActivity.this, ResultDataService.class);
                                        intent2.putExtra("resultDataServiceCommand", ResultDataService.STOP);
                                        startService(intent2);

                                        if (e == null) {
                                            MainActivity.this.startActivity(new Intent(MainActivity.this, ActivityLogin.class));
                                            MainActivity.this.finish();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                ParseUser.getCurrentUser();
                ParseUser.logOutInBackground(new LogOutCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Same cleanup sequence as the opt-out path. When e is not null the user
                        // stays on this screen, and the service has already been stopped.
                        if (!isFinishing()) {
                            if (pDialog != null)
                                pDialog.dismiss();

                            LoginManager.getInstance().logOut();

                            cancelNotificationsQuery();
                            cancelNoticesQuery();
                            cancelMemberDataQuery();
                            cancelRecommendationQuery();
                            cancelAnswersQuery();
                            cancelQuestionsQuery();
                            cancelLaboratoriesQuery();

                            MemberData.unpinAllInBackground();
                            Answers.unpinAllInBackground();

                            selectedFragment = null;

                            Intent intent2 = new Intent(MainActivity.this, ResultDataService.class);
                            intent2.putExtra("resultDataServiceCommand", ResultDataService.STOP);
                            startService(intent2);

                            if (e == null) {
                                MainActivity.this.startActivity(new Intent(MainActivity.this, ActivityLogin.class));
                                MainActivity.this.finish();
                            }
                        } else if (!isDestroyed()) {
                            pDialog.dismiss();
                        }
                    }
                });
            }
        } else {
            // With no current Parse user there is no one to log out, so only a generic error
            // message is shown.
            Utils.promptMessage(mDrawerLayout, getResources().getString(R.string.error_tag_generic), true);
        }
    }

    private void showExitDialog() {
        if (dialogExit != null) {
            dialogExit.show();
            // The message and button views are looked up after show(), once the dialog's content
            // exists. Each lookup is null-checked, and the black text, red buttons and bold font
            // are applied again on every show.
            TextView tv = (TextView) dialogExit.findViewById(android.R.id.message);
            Button btn1 = (Button) dialogExit.findViewById(android.R.id.button1);
            Button btn2 = (Button) dialogExit.findViewById(android.R.id.button2);

            if (tv != null) {
                tv.setTextColor(Color.BLACK);
                MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tv);
            }

            if (btn1 != null) {
                btn1.setTextColor(ContextCompat.getColor(this, R.color.red));
                MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, btn1);
            }

            if (btn2 != null) {
                btn2.setTextColor(ContextCompat.getColor(this, R.color.red));
                MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, btn2);
            }
        } else {
            // dialogExit is null only when initExitDialog has not built it yet. In that case the
            // user sees an error instead of a dialog.
            Utils.promptMessage(mDrawerLayout, getResources().getString(R.string.error_tag_generic), true);
        }
    }

    private void showLogOutDialog() {
        if (dialogLogOut != null) {
            dialogLogOut.show();
            // Same styling as the exit dialog, applied after show() so the views can be found.
            TextView tv = (TextView) dialogLogOut.findViewById(android.R.id.message);
            Button btn1 = (Button) dialogLogOut.findViewById(android.R.id.button1);
            Button btn2 = (Button) dialogLogOut.findViewById(android.R.id.button2);

            if (tv != null) {
                tv.setTextColor(Color.BLACK);
                MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tv);
            }

            if (btn1 != null) {
                btn1.setTextColor(ContextCompat.getColor(this, R.color.red));
                MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, btn1);
            }


            if (btn2 != null) {
                btn2.setTextColor(ContextCompat.getColor(this, R.color.red));
                MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, btn2);
            }
        } else {
            Utils.promptMessage(mDrawerLayout, getResources().getString(R.string.error_tag_generic), true);
        }
    }

    private void checkLocationPermission() {
        // Below API 23, permissions are granted at install time, so updates are requested
        // directly. On 23 and above, both fine and coarse location must be granted; otherwise both
        // are requested, and the answer arrives in onRequestPermissionsResult with
        // REQUEST_CODE_LOCATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(this, PERMISSION_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, PERMISSION_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);

            } else {
                ActivityCompat.requestPermissions(MainActivity.this,new String[]{PERMISSION_FINE_LOCATION,
                PERMISSION_COARSE_LOCATION},REQUEST_CODE_LOCATION);
            }
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
        }
    }

    /**
     * GONE, unlike INVISIBLE, also removes the overlay from layout, so hiding it frees the space
     * and stops it from covering the content.
     */
    public void showDimBg() {
        if(flDimBg != null)
            flDimBg.setVisibility(View.VISIBLE);
    }

    public void hideDimBg() {
        if(flDimBg != null)
            flDimBg.setVisibility(View.GONE);
    }

    /**
     * Disabling the ripple layout stops its click from reaching option(). enableToolbarOptionMenu
     * turns it back on.
     */
    public void disableToolbarOptionMenu() {
    if (mrlOptionMenu != null)
        mrlOptionMenu.setEnabled(false);
    }

    public void enableToolbarOptionMenu() {
        if (mrlOptionMenu != null)
            mrlOptionMenu.setEnabled(true);
    }

    /**
     * Turns the drawer, the menu button and the option button back on together. Unlike the nearby
     * helpers, it does not null-check the bound views.
     */
    public void enableViews() {
        mDrawerLayout.setEnableDrawer(true);
        mrlMenu.setEnabled(true);
        mrlOptionMenu.setEnabled(true);
    }

    public void displayFragment(int position, boolean firstLoad) {
        // nav_drawer_titles must have at least five entries so positions 0 to 4 can index it. For
        // example, position 2 gives the title nav_drawer_titles[2] in upper case, a new
        // FragmentNotifications and a hidden option button.
        String[] nav_drawer_titles = getResources().getStringArray(R.array.nav_drawer_titles);
        String title = "";
        // The toolbar option menu is only shown on the profile page
        int visibility = View.GONE;

        switch (position){
            case 0:
                title = nav_drawer_titles[position];
                visibility = View.VISIBLE;
                selectedFragment = FragmentProfile.newInstance();
                break;
            case 1:
                title = nav_drawer_titles[position];
                selectedFragment = FragmentMyStory.newInstance();
                break;
            case 2:
                title = nav_drawer_titles[position];
                selectedFragment = FragmentNotifications.newInstance();
                break;
            case 3:
                title = nav_drawer_titles[position];
                selectedFragment = FragmentSettings.newInstance();
                break;
            case 4:
                title = nav_drawer_titles[position];
                selectedFragment = FragmentAboutTheApp.newInstance();
                break;
            default:
                // An unknown position, such as 7 or -1, sets selectedFragment to null. The title,
                // the option button and the shown page stay as they were, but the drawer still
                // closes.
                selectedFragment = null;
                break;
        }

        if (mFragmentManager != null && selectedFragment != null) {
            tvAppPageTitle.setText(title.toUpperCase());
            mrlOptionMenu.setVisibility(visibility);

            // replace removes whatever page was in frame_container, so only one page is attached
            // at a time, and each call creates a fresh fragment instance.
            mFragmentManager.beginTransaction().replace(R.id.frame_container, selectedFragment).commit();
        }

        closeDrawer();
    }

    private void openDrawer() {
        // Any exception from the drawer library is swallowed, so a failed open or close leaves the
        // drawer as it was instead of crashing.
        try {
            mDrawerLayout.openDrawer();
        } catch (Exception ignored) {
        }
    }

    public void closeDrawer() {
        try {
            mDrawerLayout.closeDrawer();
        } catch (Exception ignored) {
        }
    }

    public void showDrawerBG() {
        // Posting defers the change to the view's message queue on the UI thread instead of
        // applying it inside the caller. The change is posted only when the image is currently
        // GONE, while hideDrawerBG posts every time.
        if (imgDrawerBg.getVisibility() == View.GONE)
            imgDrawerBg.post(new Runnable() {
                @Override
                public void run() {
                    imgDrawerBg.setVisibility(View.VISIBLE);
                }
            });
    }

    public void hideDrawerBG() {
        imgDrawerBg.post(new Runnable() {
            @Override
            public void run() {
                imgDrawerBg.setVisibility(View.GONE);
            }
        });
    }

    private void cancelNotificationsQuery() {
        if (queryNotifications != null) {
            queryNotifications.cancel();
            queryNotifications = null;
        }
    }

    private void cancelNoticesQuery() {
        if (queryNotices != null) {
            queryNotices.cancel();
            queryNotices = null;
        }
    }

    private void cancelMemberDataQuery() {
        if (queryMemberData != null) {
            queryMemberData.cancel();
            queryMemberData = null;
        }
    }

    private void cancelAnswersQuery() {
        if (queryAnswers != null) {
            queryAnswers.cancel();
            queryAnswers = null;
        }
    }

    private void cancelQuestionsQuery() {
        if (queryQuestions != null) {
            queryQuestions.cancel();
            queryQuestions = null;
        }
    }

    private void cancelRecommendationQuery() {
        if (queryRecommendations != null) {
            queryRecommendations.cancel();
            queryRecommendations = null;
        }
    }

    private void cancelLaboratoriesQuery() {
        if (queryLaboratories != null) {
            queryLaboratories.cancel();
            queryLaboratories = null;
        }
    }

    private void getNotifications() {
        // Cancelling first means a repeated call does not leave an earlier query running untracked
        // under the same field.
        cancelNotificationsQuery();
        // The OR query returns notifications whose User is the current user together with those
        // that have no User field at all.
        ParseQuery<Notifications> queryUserExist = Notifications.getQuery();
        queryUserExist.whereEqualTo("User", ParseUser.getCurrentUser());
        ParseQuery<Notifications> queryUserNotExist = Notifications.getQuery();
        queryUserNotExist.whereDoesNotExist("User");
        List<ParseQuery<Notifications>> mListQuery = new ArrayList<>();
        mListQuery.add(queryUserExist);
        mListQuery.add(queryUserNotExist);

        queryNotifications = ParseQuery.or(mListQuery);
        queryNotifications.findInBackground(new FindCallback<Notifications>() {
            public void done(List<Notifications> objects, ParseException e) {
                if (!isFinishing()) {
                // Only a non-empty result is pinned. An empty result without an error does
                // nothing, and an invalid session or linked-session error triggers a direct
                // logout.
                if (e == null && objects != null && objects.size() != 0) {
                    Notifications.pinAllInBackground(objects);
                } else if (e != null) {
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                        logoutFunction("");
                }
            }
        }
    });
    }

    /**
     * The query is issued only when MyBloodApp.isOnline() returns true.
     */
    private void getNotices() {
        if (MyBloodApp.isOnline()) {
            cancelNoticesQuery();
            queryNotices = Notices.getQuery(false);
            queryNotices.findInBackground(new FindCallback<Notices>() {
                public void done(List<Notices> objects, ParseException e) {
                    if (!isFinishing()) {
                    if (e == null && objects != null && objects.size() != 0) {
                        Notices.pinAllInBackground(objects);
                    } else if (e != null) {
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                            logoutFunction("");
                    }
                }
            }
        });
        }
    }

    private void getMemberData() {
        // Once.beenDone is true when "MemberData" was marked done within the last four hours.
        // markDone is called only in the outer else branch after a non-empty result, so inside
        // that window the getQuery(true) query runs first, and otherwise the getQuery(false) query
        // runs directly.
        if (Once.beenDone(TimeUnit.HOURS, 4, "MemberData")) {
            cancelMemberDataQuery();
            queryMemberData = MemberData.getQuery(true);
            queryMemberData.whereEqualTo("user_id", ParseUser.getCurrentUser());
            queryMemberData.include("LabResults");
            queryMemberData.findInBackground(new FindCallback<MemberData>() {
                public void done(List<MemberData> objects, ParseException e) {
                    if (!isFinishing()) {
                    if (e == null && objects != null && objects.size() != 0) {
                        // Example: rows with lab ids " A1", "A1 " and "B2" trim to "A1", "A1" and
                        // "B2", leaving the list [A1, B2]. LabStudies and LabResults are then
                        // queried for those two ids.
                        mListLabIds.clear();
                        for (int i = 0; i < objects.size(); i++) {
                            // trim() is called on each row's lab id, so getLabId must not return
                            // null for any row.
                            String id = objects.get(i).getLabId().trim();
                            if (!mListLabIds.contains(id))
                                mListLabIds.add(id);
                        }

                        if (mListLabIds.size() != 0) {
                            // The lab queries are local variables, so the cancel helpers cannot
                            // stop them. Only the isFinishing check guards their callbacks, and in
                            // this branch their errors are not examined.
                            ParseQuery<LabStudies> queryLabStudies = LabStudies.getQuery(false);
                            queryLabStudies.whereContainedIn("lab_id", mListLabIds);
                            queryLabStudies.include("ref_range").include("type");
                            queryLabStudies.findInBackground(new FindCallback<LabStudies>() {
                                public void done(List<LabStudies> objects, ParseException e) {
                                    if (!isFinishing()) {
                                    if (e == null && objects != null && objects.size() != 0) {
                                        LabStudies.pinAllInBackground(objects);
                                    }
                                }
                            }
                        });

                            ParseQuery<LabResults> queryLabResults = LabResults.getQuery(false);
                            queryLabResults.whereContainedIn("lab_id", mListLabIds);
                            queryLabResults.include("pathologist").include("scientist").include("laboratory");
                            queryLabResults.findInBackground(new FindCallback<LabResults>() {
                                public void done(List<LabResults> objects, ParseException e) {
                                    if (!isFinishing()) {
                                    if (e == null && objects != null && objects.size() != 0) {
                                        LabResults.pinAllInBackground(objects);
                                    }
                                }
                            }
                        });
                        }
                    } else {
                        // Reached when the first query fails or finds nothing. This fallback
                        // mirrors the outer else branch: it also pins the MemberData rows and
                        // watches for session errors, but it does not call markDone, so the
                        // four-hour window is not restarted from here.
                        cancelMemberDataQuery();
                        queryMemberData = MemberData.getQuery(false);
                        queryMemberData.whereEqualTo("user_id", ParseUser.getCurrentUser());
                        queryMemberData.include("user_id").include("LabResults");
                        queryMemberData.orderByAscending("createdAt");
                        queryMemberData.findInBackground(new FindCallback<MemberData>() {
                            public void done(List<MemberData> objects, ParseException e) {
                                if (!isFinishing()) {
                                if (e == null && objects != null && objects.size() != 0) {
                                    MemberData.pinAllInBackground(objects);
                                    mListLabIds.clear();
                                    for (int i = 0; i < objects.size(); i++) {
                                        String id = objects.get(i).getLabId().trim();
                                        if (!mListLabIds.contains(id))
                                            mListLabIds.add(id);
                                    }

                                    if (mListLabIds.size() != 0) {
                                        ParseQuery<LabStudies> queryLabStudies = LabStudies.getQuery(false);
                                        queryLabStudies.whereContainedIn("lab_id", mListLabIds);
                                        queryLabStudies.include("ref_range").include("type");
                                        queryLabStudies.findInBackground(new FindCallback<LabStudies>() {
                                            public void done(List<LabStudies> objects, ParseException e) {
                                                if (!isFinishing()) {
                                                if (e == null && objects != null && objects.size() != 0) {
                                                    LabStudies.pinAllInBackground(objects);
                                                } else if (e != null) {
                                                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                                                        logoutFunction("");
                                                }
                                            }
                                        }
                                    });

                                        ParseQuery<LabResults> queryLabResults = LabResults.getQuery(false);
                                        queryLabResults.whereContainedIn("lab_id", mListLabIds);
                                        queryLabResults.include("pathologist").include("scientist").include("laboratory");
                                        queryLabResults.findInBackground(new FindCallback<LabResults>() {
                                            public void done(List<LabResults> objects, ParseException e) {
                                                if (!isFinishing()) {
                                                if (e == null && objects != null && objects.size() != 0) {
                                                    LabResults.pinAllInBackground(objects);
                                                } else if (e != null) {
                                                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                                                        logoutFunction("");
                                                }
                                            }
                                        }
                                    });
                                    }
                                } else if (e != null) {
                                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                                        logoutFunction("");
                                }
                            }
                        }
                    });
                    }
                }
            }
        });
        } else {
            cancelMemberDataQuery();
            queryMemberData = MemberData.getQuery(false);
            queryMemberData.whereEqualTo("user_id", ParseUser.getCurrentUser());
            queryMemberData.include("user_id").include("LabResults");
            queryMemberData.orderByAscending("createdAt");
            queryMemberData.findInBackground(new FindCallback<MemberData>() {
                public void done(List<MemberData> objects, ParseException e) {
                    if (!isFinishing()) {
                    if (e == null && objects != null && objects.size() != 0) {
                        // The mark is set only after a non-empty result. A user with no rows, or a
                        // failed query, takes this path again on the next launch.
                        Once.markDone("MemberData");
                        MemberData.pinAllInBackground(objects);
                        mListLabIds.clear();
                        for (int i = 0; i < objects.size(); i++) {
                            String id = objects.get(i).getLabId().trim();
                            if (!mListLabIds.contains(id))
                                mListLabIds.add(id);
                        }

                        if (mListLabIds.size() != 0) {
                            ParseQuery<LabStudies> queryLabStudies = LabStudies.getQuery(false);
                            queryLabStudies.whereContainedIn("lab_id", mListLabIds);
                            queryLabStudies.include("ref_range").include("type");
                            queryLabStudies.findInBackground(new FindCallback<LabStudies>() {
                                public void done(List<LabStudies> objects, ParseException e) {
                                    if (!isFinishing()) {
                                    if (e == null && objects != null && objects.size() != 0) {
                                        LabStudies.pinAllInBackground(objects);
                                    } else if (e != null) {
                                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                                            logoutFunction("");
                                    }
                                }
                            }
                        });

                            ParseQuery<LabResults> queryLabResults = LabResults.getQuery(false);
                            queryLabResults.whereContainedIn("lab_id", mListLabIds);
                            queryLabResults.include("pathologist").include("scientist").include("laboratory");
                            queryLabResults.findInBackground(new FindCallback<LabResults>() {
                                public void done(List<LabResults> objects, ParseException e) {
                                    if (!isFinishing()) {
                                    if (e == null && objects != null && objects.size() != 0) {
                                        LabResults.pinAllInBackground(objects);
                                    } else if (e != null) {
                                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                                            logoutFunction("");
                                    }
                                }
                            }
                        });
                        }
                    } else if (e != null) {
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                            logoutFunction("");
                    }
                }
            }
        });
        }
    }

    private void getAnswersData() {
        cancelAnswersQuery();
        // The first query asks for at most two answers, newest updatedAt first, and is only used
        // to test for data. When it fails or finds none, a second query with no limit set here
        // runs with getQuery(false), and only its results are pinned. When the first query returns
        // rows, nothing more happens.
        queryAnswers = Answers.getQuery(true);
        queryAnswers.whereEqualTo("user", ParseUser.getCurrentUser());
        queryAnswers.include("user").include("question");
        queryAnswers.setLimit(2);
        queryAnswers.orderByDescending("updatedAt");
        queryAnswers.findInBackground(new FindCallback<Answers>() {
            @Override
            public void done(List<Answers> objects, ParseException e) {
                if (!isFinishing()) {
                // Nothing cached locally: fetch from the server and pin the results
                if (e != null || objects == null || objects.size() == 0) {
                    cancelAnswersQuery();
                    queryAnswers = Answers.getQuery(false);
                    queryAnswers.whereEqualTo("user", ParseUser.getCurrentUser());
                    queryAnswers.include("user").include("question");
                    queryAnswers.findInBackground(new FindCallback<Answers>() {
                        @Override
                        public void done(List<Answers> objects, ParseException e) {
                            if (!isFinishing()) {
                            if (e == null && objects != null && objects.size() != 0) {
                                Answers.pinAllInBackground(objects);
                            } else if (e != null) {
                                if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                                    logoutFunction("");
                            }
                        }
                    }
                });
                }
            }
        }
    });
    }

    private void getQuestionsData() {
        cancelQuestionsQuery();
        // Same two-step pattern as getAnswersData, with no filter. The rows of the first query are
        // not used; they only decide whether the getQuery(false) query runs and pins.
        queryQuestions = Questions.getQuery(true);
        queryQuestions.findInBackground(new FindCallback<Questions>() {
            public void done(List<Questions> objects, ParseException e) {
                if (!isFinishing()) {
                if (e != null || objects == null || objects.size() == 0) {
                    cancelQuestionsQuery();
                    queryQuestions = Questions.getQuery(false);
                    queryQuestions.findInBackground(new FindCallback<Questions>() {
                        public void done(List<Questions> objects, ParseException e) {
                            if (!isFinishing()) {
                            if (e == null && objects != null && objects.size() != 0) {
                                Questions.pinAllInBackground(objects);
                            } else if (e != null) {
                                if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                                    logoutFunction("");
                            }
                        }
                    }
                });
                }
            }
        }
        });
    }

    private void getRecommendationsData() {
        cancelRecommendationQuery();
        // Same two-step pattern for recommendations: the getQuery(false) query runs and pins only
        // when the first query fails or is empty.
        queryRecommendations = Recommendations.getQuery(true);
        queryRecommendations.findInBackground(new FindCallback<Recommendations>() {
            public void done(List<Recommendations> objects, ParseException e) {
                if (!isFinishing()) {
                if (e != null || objects == null || objects.size() == 0) {
                    cancelRecommendationQuery();
                    queryRecommendations = Recommendations.getQuery(false);
                    queryRecommendations.findInBackground(new FindCallback<Recommendations>() {
                        public void done(List<Recommendations> objects, ParseException e) {
                            if (!isFinishing()) {
                            if (e == null && objects != null && objects.size() != 0) {
                                Recommendations.pinAllInBackground(objects);
                            } else if (e != null) {
                                if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                                    logoutFunction("");
                            }
                        }
                    }
                });
                }
            }
        }
        });
    }

    private void getLaboratoriesData() {
        cancelLaboratoriesQuery();
        // Same two-step pattern for laboratories: pinning happens only through the second query,
        // and session errors there trigger a direct logout.
        queryLaboratories = Laboratories.getQuery(true);
        queryLaboratories.findInBackground(new FindCallback<Laboratories>() {
            public void done(List<Laboratories> objects, ParseException e) {
                if (!isFinishing()) {
                if (e != null || objects == null || objects.size() == 0) {
                    cancelLaboratoriesQuery();
                    queryLaboratories = Laboratories.getQuery(false);
                    queryLaboratories.findInBackground(new FindCallback<Laboratories>() {
                        public void done(List<Laboratories> objects, ParseException e) {
                            if (!isFinishing()) {
                            if (e == null && objects != null && objects.size() != 0) {
                                Laboratories.pinAllInBackground(objects);
                            } else if (e != null) {
                                if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                                    logoutFunction("");
                            }
                        }
                    }
                });
                }
            }
        }
        });
    }

    private void getDeviceToken() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Links this device's installation to the current user before saving. The token is read
        // only after the save has completed.
        installation.put("User", ParseUser.getCurrentUser());
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (!isFinishing()) {
                if (e == null) {
                    // A null or empty token is only logged. A non-empty one is copied into the
                    // current user's "deviceToken" field and saved in the background without a
                    // callback, so a failure of that save goes unnoticed here.
                    String deviceToken = ParseInstallation.getCurrentInstallation().getString("deviceToken");
                    if (deviceToken == null) {
                        Utils.log("device token is null");
                    } else if (TextUtils.isEmpty(deviceToken)) {
                        Utils.log("device token is empty");
                    } else {
                        Utils.log("device token received");

                        ParseUser user = ParseUser.getCurrentUser();
                        if (user != null) {
                            user.put("deviceToken", deviceToken);
                            user.saveInBackground();
                        }
                    }
                } else {
                    Utils.log("Failed to save installation");
                    // A failed installation save that is caused by an invalid session or linked
                    // session logs the user out through the direct path. Any other failure is only
                    // logged.
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION)
                        logoutFunction("");
                }
            }
        }
    });
    }
}
