/*
 * Runs the sign-in screen: a looping background video, email-and-password login, Facebook login
 * that signs up new users on the fly, password reset and a background fetch of notices. Email
 * login first looks the username up in the Parse User table and logs in only when a user is found.
 * A miss opens DialogLogin, whose OK result leads to the sign-up screen. Facebook login reads the
 * Graph profile, then either logs an existing account in with its Facebook ID as password or
 * registers a new User with that ID as password. While connected to Google Play services it stores
 * location in MyBloodApp's shared latitude and longitude strings, which registration later turns
 * into the user's geo point. Slow work is wrapped in startLoadingProgress and stopLoadingProgress,
 * which dim the screen and lock the inputs in between.
 */
package com.brinonia.myblood;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.Notices;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.utils.Utils;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SignUpCallback;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Request code for the sign-up screen; a RESULT_OK for it in onActivityResult moves on to the
     * disclaimer screen.
     */
    private static final int REQUEST_CODE_SIGN_UP = 0;
    /**
     * Request code for DialogLogin, opened when an email is not found; a RESULT_OK for it clears
     * both fields and opens sign-up.
     */
    private static final int REQUEST_CODE_ERROR_SIGN_UP = 1;
    /**
     * Request code passed to the runtime location permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION = 0;
    /**
     * Location updates asked for every 1000 ms, accepted as often as every 500 ms, at high
     * accuracy; each requestLocationUpdates call in this class uses it.
     */
    private static final LocationRequest REQUEST = LocationRequest.create().setInterval(1000).setFastestInterval(500).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private static final String PERMISSION_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String PERMISSION_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    @BindView(R.id.etLoginEmail)
    EditText etLoginEmail;
    @BindView(R.id.etLoginPassword)
    EditText etLoginPassword;
    @BindView(R.id.mrlLoginGetStarted)
    MaterialRippleLayout mrlLoginGetStarted;
    @BindView(R.id.mrlLoginFB)
    MaterialRippleLayout mrlLoginFB;
    @BindView(R.id.mrlLoginSignUp)
    MaterialRippleLayout mrlLoginSignUp;
    @BindView(R.id.mrlLoginForgotPass)
    MaterialRippleLayout mrlLoginForgotPass;
    /**
     * Underline under the email field; its colour follows whether the field holds text.
     */
    @BindView(R.id.vLoginUsername)
    View vLoginUsername;
    /**
     * Underline under the password field, coloured the same way as the email underline.
     */
    @BindView(R.id.vLoginPassword)
    View vLoginPassword;
    /**
     * Root layout, used as the anchor for Utils.promptMessage and for hiding the keyboard.
     */
    @BindView(R.id.flSplashMain)
    FrameLayout flSplashMain;
    @BindView(R.id.loading)
    LoadingIndicatorView loading;
    /**
     * Dim overlay shown while work runs and while DialogLogin is open.
     */
    @BindView(R.id.flDimBg)
    FrameLayout flDimBg;
    @BindView(R.id.llLoginLayout)
    LinearLayout llLoginLayout;
    @BindView(R.id.svLoginVideo)
    SurfaceView svLoginVideo;
    /**
     * Created in setupFB and fed every activity result, so the Facebook login result reaches the
     * callback registered there.
     */
    private CallbackManager callbackManager;
    private boolean isLoggedIn = false;
    private boolean isTermsAccepted = false;
    /**
     * Created in initVideo, reset when the video surface is destroyed and released in onDestroy.
     */
    private MediaPlayer player;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by the single retry in onConnectionFailed and cleared again by onConnected.
     */
    private boolean isConnectRetried = false;
    /**
     * Pending username lookup, kept so a new lookup or a back press can cancel it.
     */
    private ParseQuery<User> queryUser;
    /**
     * Pending notices fetch, cancelled before a refetch and on back press.
     */
    private ParseQuery<Notices> queryNotices;
    /**
     * Raw resource URI that the background video player loads in surfaceCreated.
     */
    private String video_uri = "android.resource://com.brinonia.myblood/2131099648";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binds the @BindView fields; every later step here touches them, so this has to come
        // first.
        ButterKnife.bind(this);
        // Built before any connect call; onStart then connects it, and onConnected starts the
        // location permission check.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        changeViewsFont();
        initVideo();
        init();
        // Registers the Facebook callback; callbackManager must exist before onActivityResult
        // forwards results to it.
        setupFB();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code so a returning Facebook login reaches the callback
        // registered in setupFB.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Hides the dim overlay 400 ms later for any result, undoing the one shown by
        // errorLoginNotFound.
        hideDimBg();
        if (requestCode == REQUEST_CODE_SIGN_UP && resultCode == RESULT_OK) {
            continueLogin();
        } else if (requestCode == REQUEST_CODE_ERROR_SIGN_UP && resultCode == RESULT_OK) {
            // The user chose to create an account from DialogLogin, so the fields are cleared
            // before the sign-up screen opens.
            etLoginEmail.setText("");
            etLoginPassword.setText("");
            signUp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the prepared listener again each time the screen comes back; playback starts when
        // the player, prepared in surfaceCreated, reports ready.
        playVideo();
    }

    @Override
    protected void onDestroy() {
        // player is created in onCreate through initVideo, so it exists here.
        player.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cancels pending Parse queries so their callbacks do not act on a screen the user is
        // leaving.
        cancelUserQuery();
        cancelNoticesQuery();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // On success onConnected runs the location permission check.
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // A successful connection re-arms the single retry in onConnectionFailed.
        isConnectRetried = false;
        // Skips the permission flow while closing, since that flow can open dialogs or settings
        // and finish the activity.
        if (!isFinishing()) {
            checkLocationPermission();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (!isFinishing() && mGoogleApiClient != null) {
            // Asks the client to connect again after a suspension, unless the activity is closing.
            mGoogleApiClient.reconnect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Retried once: a failure after that waits for the next success or onStart, so a lasting
        // failure does not loop.
        if (!isFinishing() && mGoogleApiClient != null) {
            if (!connectionResult.isSuccess() && !isConnectRetried) {
                isConnectRetried = true;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!isFinishing() && location != null) {
            // Stored as strings in app-wide static fields; register reads them back with
            // Utils.tryParseDouble to build the ParseGeoPoint, e.g. a latitude of 14.5995 is kept
            // as "14.5995".
            MyBloodApp.currentLatitude = String.valueOf(location.getLatitude());
            MyBloodApp.currentLongitude = String.valueOf(location.getLongitude());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_LOCATION: {
                // Both fine and coarse must be granted, checked in the order they were requested;
                // then updates start if location is switched on, otherwise the settings screen
                // opens and this activity finishes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (MyBloodApp.isLocationEnabled()) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
                    } else {
                        openLocationSettings();
                    }
                } else {
                    Utils.promptMessage(flSplashMain, getResources().getString(R.string.error_location_permission), true);
                    // Both permissions must still report a rationale for the request to be
                    // repeated; once either is blocked from further prompts, the settings route
                    // below is taken.
                    boolean showRationale = shouldShowRequestPermissionRationale(PERMISSION_FINE_LOCATION) && shouldShowRequestPermissionRationale(PERMISSION_COARSE_LOCATION);
                    if (showRationale) {
                        // Asks again; the answer comes back into this same method.
                        ActivityCompat.requestPermissions(this, new String[]{PERMISSION_FINE_LOCATION, PERMISSION_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.error_location_permission), Toast.LENGTH_SHORT).show();
                        // Further prompts are blocked, so this app's details page in system
                        // settings is opened for a manual grant and the login screen is closed.
                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        i.setData(uri);
                        startActivityForResult(i, REQUEST_CODE_LOCATION);
                        finish();
                    }
                }
            }
            break;
        }
    }

    @OnClick(R.id.mrlLoginGetStarted)
    void getStarted() {
        // A valid email and password pair continues to the username lookup and then the login.
        validateInputs();
    }

    @OnClick(R.id.mrlLoginFB)
    void loginFB() {
        // Ends any earlier Facebook session first so each tap starts a fresh login with the listed
        // read permissions.
        LoginManager.getInstance().logOut();
        // Progress stays up until the callback chain registered in setupFB stops it.
        startLoadingProgress();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_location"));
    }

    @OnClick(R.id.mrlLoginSignUp)
    void signUp() {
        // The result comes back to onActivityResult under REQUEST_CODE_SIGN_UP.
        startActivityForResult(new Intent(this, ActivitySignUpAndUpdate.class), REQUEST_CODE_SIGN_UP);
    }

    @OnClick(R.id.mrlLoginForgotPass)
    void forgotPass() {
        // Same checks as the login form, except that both an empty and a malformed email show
        // error4.
        final String email = etLoginEmail.getText().toString().trim();
        if (Utils.isNullOrEmpty(email)) {
            etLoginEmail.requestFocus();
            etLoginEmail.setError(getResources().getString(R.string.login_email_error4));
        } else {
            if (!Utils.isEmailValid(email)) {
                etLoginEmail.requestFocus();
                etLoginEmail.setError(getResources().getString(R.string.login_email_error4));
            } else {
                startLoadingProgress();
                // Asks Parse to send the reset email; the callback does nothing if the activity is
                // finishing.
                ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (!isFinishing()) {
                            stopLoadingProgress();
                            if (e == null) {
                                Utils.promptMessage(flSplashMain, getResources().getString(R.string.login_password_reset_successful), false);
                            } else {
                                Utils.promptMessage(flSplashMain, e.getMessage(), true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Applies the app's Roboto regular and light typefaces to the labels, fields and buttons of
     * this layout.
     */
    private void changeViewsFont() {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, findViewById(R.id.tvLoginAccntTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tilLoginEmail));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tilLoginPassword));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etLoginEmail);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etLoginPassword);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.mrlLoginGetStarted));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.mrlLoginFB));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLoginSignUpTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, findViewById(R.id.tvLoginForgotPass));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, findViewById(R.id.tvLoginOrTag));
    }

    /**
     * Starts location updates when they are allowed and location is switched on; otherwise asks
     * for permissions or opens location settings. It is called from onConnected, so
     * mGoogleApiClient is connected when requestLocationUpdates runs.
     */
    private void checkLocationPermission() {
        // Runtime permissions start at API 23; below that they are granted at install, so only the
        // location switch is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, PERMISSION_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, PERMISSION_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (MyBloodApp.isLocationEnabled()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
                } else {
                    openLocationSettings();
                }
            } else {
                // The answer arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{PERMISSION_FINE_LOCATION, PERMISSION_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
            }
        } else {
            if (MyBloodApp.isLocationEnabled()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
            } else {
                openLocationSettings();
            }
        }
    }

    /**
     * Creates the player and ties it to the surface lifecycle: each time the surface is created
     * the player gets the display and the resource URI and is prepared synchronously, and each
     * time it is destroyed the player is reset.
     */
    private void initVideo() {
        player = new MediaPlayer();
        SurfaceHolder holder = svLoginVideo.getHolder();
        // Keeps the screen awake while the video surface is shown.
        holder.setKeepScreenOn(true);
        holder.setSizeFromLayout();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    player.setDisplay(holder);
                    player.setDataSource(ActivityLogin.this, Uri.parse(video_uri));
                    player.prepare();
                } catch (IOException e) {
                    // A resource that cannot be opened is only logged, and the screen stays up
                    // without video.
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Back to idle, so that surfaceCreated can set up and play the video again.
                player.reset();
            }
        });
    }


    /**
     * Installs the listener that starts looping playback once the player reports it is prepared.
     */
    private void playVideo() {
        if (player != null) {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (!player.isPlaying()) {
                        player.start();
                    } else {
                        player.stop();
                        player.start();
                    }
                    player.setLooping(true);
                }
            });
        }
    }

    /**
     * Resizes the surface to the video's aspect ratio so the whole video fits inside the view's
     * current size.
     */
    private void handleAspectRatio() {
        // Posted so that getWidth and getHeight return laid-out sizes rather than zero.
        svLoginVideo.post(new Runnable() {
            // Set the correct aspect ratio so we can center the video.
            @Override
            public void run() {
                int surfaceView_Width = svLoginVideo.getWidth();
                int surfaceView_Height = svLoginVideo.getHeight();
                float video_Width = player.getVideoWidth();
                float video_Height = player.getVideoHeight();
                float ratio_width = surfaceView_Width / video_Width;
                float ratio_height = surfaceView_Height / video_Height;
                float aspectratio = video_Width / video_Height;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) svLoginVideo.getLayoutParams();
                // E.g. view 1080x1920 and video 1280x720: ratio_width 0.84 is below ratio_height
                // 2.67, so the else branch keeps width 1080 and sets height to 1080 / 1.78 = 607.
                if (ratio_width > ratio_height) {
                    // E.g. view 1920x1080 and video 720x1280: ratio_width 2.67 beats 0.84, so
                    // height stays 1080 and width becomes 1080 * 0.5625 = 607.
                    layoutParams.width = (int) (surfaceView_Height * aspectratio);
                    layoutParams.height = surfaceView_Height;
                } else {
                    layoutParams.width = surfaceView_Width;
                    layoutParams.height = (int) (surfaceView_Width / aspectratio);
                }
                svLoginVideo.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Prepares the form: masks the password, hides the keyboard when either field loses focus,
     * colours the underlines by content, then starts the notices fetch.
     */
    private void init() {
        hideKeyBoard();
        etLoginPassword.setTransformationMethod(new PasswordTransformationMethod());
        etLoginEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyBoard();
                }
            }
        });
        etLoginPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyBoard();
                }
            }
        });
        etLoginEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The underline turns red while the field holds text and light gray once it is
                // empty again.
                if (s.toString().length() > 0) {
                    vLoginUsername.setBackgroundColor(ContextCompat.getColor(ActivityLogin.this, R.color.red));
                } else {
                    vLoginUsername.setBackgroundColor(ContextCompat.getColor(ActivityLogin.this, R.color.gray_light));
                }
            }
        });
        etLoginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    vLoginPassword.setBackgroundColor(ContextCompat.getColor(ActivityLogin.this, R.color.red));
                } else {
                    vLoginPassword.setBackgroundColor(ContextCompat.getColor(ActivityLogin.this, R.color.gray_light));
                }
            }
        });

        // The notices fetch starts with the screen and does not depend on login.
        getNotices();
    }

    /**
     * Replaces any pending notices query with a new one and pins the results in the local
     * datastore when the fetch succeeds with at least one item; errors and empty results leave the
     * local copy as it was.
     */
    private void getNotices() {
        cancelNoticesQuery();
        queryNotices = Notices.getQuery(false);
        queryNotices.findInBackground(new FindCallback<Notices>() {
            @Override
            public void done(List<Notices> objects, ParseException e) {
                if (isFinishing()) {
                    return;
                }
                if (e == null) {
                    if (objects != null) {
                        if (objects.size() != 0) {
                            Notices.pinAllInBackground(objects);
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks in order that the email is present, the email is well formed and the password is
     * present. The first failure focuses its field and sets the error, and only a full pass calls
     * checkEmailIfExist. Both inputs are trimmed, so a password of only spaces counts as empty.
     */
    private void validateInputs() {
        String email = etLoginEmail.getText().toString().trim();
        String pass = etLoginPassword.getText().toString().trim();
        if (Utils.isNullOrEmpty(email)) {
            etLoginEmail.requestFocus();
            etLoginEmail.setError(getResources().getString(R.string.login_email_error1));
        } else {
            if (!Utils.isEmailValid(email)) {
                etLoginEmail.requestFocus();
                etLoginEmail.setError(getResources().getString(R.string.login_email_error1));
            } else {
                if (Utils.isNullOrEmpty(pass)) {
                    etLoginPassword.requestFocus();
                    etLoginPassword.setError(getResources().getString(R.string.login_password_error));
                } else {
                    checkEmailIfExist(email, pass);
                }
            }
        }
    }

    /**
     * Cancels and drops the pending lookup; the null check makes a second call a no-op.
     */
    private void cancelUserQuery() {
        if (queryUser != null) {
            queryUser.cancel();
            queryUser = null;
        }
    }

    /**
     * Looks up the User whose username equals uName and logs in with the given password only if
     * one is found. Both the email form and the Facebook path use it; the Facebook path passes the
     * stored Facebook ID as the password.
     */
    private void checkEmailIfExist(final String uName, final String password) {
        // Locks the form first; every branch of the callback below ends with stopLoadingProgress,
        // either directly or through loginUser.
        startLoadingProgress();
        cancelUserQuery();
        queryUser = User.getUserQuery();
        queryUser.whereEqualTo("username", uName);
        queryUser.getFirstInBackground(new GetCallback<User>() {
            @Override
            public void done(User object, ParseException e) {
                if (isFinishing()) {
                    return;
                }
                if (e == null) {
                    if (object != null) {
                        // Progress stays on here; the callback in loginUser stops it.
                        loginUser(uName, password, false);
                    } else {
                        // A lookup that fails or finds no user ends on DialogLogin either way, so
                        // both cases are treated as an unknown email.
                        stopLoadingProgress();
                        errorLoginNotFound();
                    }
                } else {
                    stopLoadingProgress();
                    errorLoginNotFound();

                }
            }
        });
    }

    /**
     * Logs in through Parse. On success it shows a message and opens MainActivity; on failure it
     * shows a generic error, or a connection error when the code is CONNECTION_FAILED or TIMEOUT.
     */
    private void loginUser(String uName, String password, final boolean isSN) {
        User.logInInBackground(uName, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (!isFinishing()) {
                    stopLoadingProgress();
                    if (e == null && user != null) {
                        Utils.promptMessage(flSplashMain, getResources().getString(R.string.login_successful), false);
                        continueMainActivity();
                    } else {
                        String error = getResources().getString(R.string.login_generic_error);
                        if (e.getCode() == ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT) {
                            error = getResources().getString(R.string.login_generic_error2);
                        }
                        Utils.promptMessage(flSplashMain, error, true);
                    }
                }
            }
        });
    }

    /**
     * Registers the Facebook result handler. On success it requests the user's Graph profile,
     * finds the matching User by email-based username, and then registers a new account or logs
     * the existing one in with its Facebook ID as password. Cancel and error both stop progress
     * and log out of Facebook.
     */
    private void setupFB() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (!isFinishing()) {
                    // Graph "me" request with the access token just granted; its callback runs the
                    // account lookup.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(final JSONObject object, GraphResponse response) {
                            if (!isFinishing()) {
                                if (response.getError() != null) {
                                    stopLoadingProgress();
                                    Utils.promptMessage(flSplashMain, response.getError().getErrorUserMessage(), true);
                                } else {
                                    String tmpEmail = object.optString("email");
                                    final String tmpFacebookID = object.optString("id");
                                    if (Utils.isNullOrEmpty(tmpEmail)) {
                                        tmpEmail = String.format("%s@facebook.com", tmpFacebookID);
                                    }
                                    // This local query shadows the field of the same name, so
                                    // cancelUserQuery does not reach it.
                                    ParseQuery<User> queryUser = User.getUserQuery("");
                                    queryUser.whereEqualTo("username", tmpEmail);
                                    queryUser.findInBackground(new FindCallback<User>() {
                                        @Override
                                        public void done(List<User> objects, ParseException e) {
                                            if (!isFinishing()) {
                                                if (e == null) {
                                                    if (objects == null || objects.size() == 0) {
                                                        // No User with this username yet, so a new account
                                                        // is signed up from the Graph data; progress stays
                                                        // on until register's callback.
                                                        registerFacebookAccount(object);
                                                    } else {
                                                        stopLoadingProgress();
                                                        User user = objects.get(0);
                                                        String facebookID = user.getFacebookId();
                                                        // A matching account without a Facebook ID was
                                                        // created without Facebook, so error3 is shown
                                                        // instead of a login.
                                                        if (Utils.isNullOrEmpty(facebookID)) {
                                                            Utils.promptMessage(flSplashMain, getResources().getString(R.string.login_email_error3), true);
                                                        } else {
                                                            // Logs in with the stored email, or the username
                                                            // when the email is blank, and the Facebook ID as
                                                            // password, matching what register saved.
                                                            String email = user.getEmail().trim();
                                                            if (Utils.isNullOrEmpty(email)) {
                                                                email = user.getUsername().trim();
                                                            }
                                                            checkEmailIfExist(email, facebookID);
                                                        }
                                                    }
                                                } else {
                                                    Utils.promptMessage(flSplashMain, e.getLocalizedMessage(), true);
                                                    stopLoadingProgress();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    // Profile fields returned to onCompleted; registerFacebookAccount reads email,
                    // first_name, last_name, birthday and gender from them.
                    parameters.putString("fields", "email,name,first_name,last_name,birthday,gender,location");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }

            @Override
            public void onCancel() {
                if (!isFinishing()) {
                    stopLoadingProgress();
                    // Logging out on cancel leaves no half-finished session for the next tap.
                    LoginManager.getInstance().logOut();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (!isFinishing()) {
                    stopLoadingProgress();
                    Utils.promptMessage(flSplashMain, e.getLocalizedMessage(), true);
                    LoginManager.getInstance().logOut();
                }
            }
        });
    }

    /**
     * Pulls the profile fields from the Graph JSON, applies the same ID-based email fallback as
     * setupFB, builds the large profile picture URL from the ID and passes everything to register.
     */
    private void registerFacebookAccount(JSONObject object) {
        String facebookID;
        String email = object.optString("email");
        facebookID = object.optString("id");
        if (Utils.isNullOrEmpty(email)) {
            email = String.format("%s@facebook.com", facebookID);
        }
        String firstName = object.optString("first_name");
        String lastName = object.optString("last_name");
        String birthDate = object.optString("birthday");
        String gender = object.optString("gender");

        String profilePhoto = String.format("https://graph.facebook.com/%s/picture?type=large".trim(), facebookID);
        register(facebookID, email, firstName, lastName, gender, birthDate, profilePhoto);
    }

    /**
     * Creates a Parse User from Facebook data and signs it up. The email serves as both email and
     * username, and the Facebook ID as both password and facebookId, which lets the lookup in
     * setupFB log this account in later.
     */
    private void register(final String facebookID, String email, String firstName, String lastName, String gender, String
            bday, String profileImage) {

        User user = new User();
        user.setFirstName(firstName);
        user.setLastName(lastName);
        // Gender and birthday are optional in the Graph data and are set only when present.
        if (!Utils.isNullOrEmpty(gender)) {
            user.setGender(gender);
        }
        if (!Utils.isNullOrEmpty(bday)) {
            user.setBirthDate(bday);
        }
        user.setEmail(email);
        user.setUsername(email);
        user.setProfileImageFB(profileImage);
        user.setPassword(facebookID);
        user.setFacebookId(facebookID);
        user.setIsSmoker(false);
        user.setDevice(getResources().getString(R.string.android_tag));

        // A geo point is attached only after onLocationChanged has stored both coordinates.
        if (!Utils.isNullOrEmpty(MyBloodApp.currentLatitude) && !Utils.isNullOrEmpty(MyBloodApp.currentLongitude)) {
            user.setLocation(new ParseGeoPoint(Utils.tryParseDouble(MyBloodApp.currentLatitude), Utils.tryParseDouble(MyBloodApp.currentLongitude)));
        }

        final String finalGender = gender;
        // The analytics event is logged on success even when the activity is finishing; only the
        // UI steps below are skipped then.
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("Gender", finalGender);
                    params.put("SignUp_Type", "Facebook");
                    FlurryAgent.logEvent("SignUp", params);
                }
                if (!isFinishing()) {
                    stopLoadingProgress();
                    if (e == null) {
                        Utils.promptMessage(flSplashMain, getResources().getString(R.string.login_registration_successful), false);
                        // New accounts go to ActivityDisclaimer, while logins of existing accounts
                        // go to MainActivity.
                        continueLogin();
                    } else {
                        // username or email already taken
                        if (e.getCode() == ParseException.USERNAME_TAKEN || e.getCode() == ParseException.EMAIL_TAKEN) {
                            Utils.promptMessage(flSplashMain, e.getLocalizedMessage(), true);
                        } else {
                            Utils.promptMessage(flSplashMain, getResources().getString(R.string.su_updated_error_msg1), true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the disclaimer and finishes this activity, so back does not return to login.
     */
    private void continueLogin() {
        startActivity(new Intent(this, ActivityDisclaimer.class));
        finish();
    }

    /**
     * Opens the main screen and finishes this activity, so back does not return to login.
     */
    private void continueMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Cancels and drops the pending notices fetch; the null check makes a second call a no-op.
     */
    private void cancelNoticesQuery() {
        if (queryNotices != null) {
            queryNotices.cancel();
            queryNotices = null;
        }
    }

    /**
     * Locks every input and shows the dim overlay with the spinner; each result path must end in
     * stopLoadingProgress, or the form stays locked.
     */
    private void startLoadingProgress() {
        disableViews();
        // The overlay is skipped if either view is missing, while the inputs are still disabled.
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    /**
     * Unlocks every input and hides the overlay and spinner, undoing startLoadingProgress.
     */
    private void stopLoadingProgress() {
        enableViews();
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.GONE);
            loading.hide();
        }
    }

    private void disableViews() {
        etLoginEmail.setEnabled(false);
        etLoginPassword.setEnabled(false);
        mrlLoginGetStarted.setEnabled(false);
        mrlLoginFB.setEnabled(false);
        mrlLoginSignUp.setEnabled(false);
        mrlLoginForgotPass.setEnabled(false);
    }

    private void enableViews() {
        etLoginEmail.setEnabled(true);
        etLoginPassword.setEnabled(true);
        mrlLoginGetStarted.setEnabled(true);
        mrlLoginFB.setEnabled(true);
        mrlLoginSignUp.setEnabled(true);
        mrlLoginForgotPass.setEnabled(true);
    }

    /**
     * Shows the overlay 400 ms later; hideDimBg, called from onActivityResult, hides it again.
     */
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

    /**
     * Hides the soft keyboard using the root layout.
     */
    private void hideKeyBoard() {
        Utils.hideSoftKeyboard(this, flSplashMain);
    }

    /**
     * Explains with a long toast, opens the system location settings and finishes this activity.
     */
    private void openLocationSettings() {
        Toast.makeText(this, getResources().getString(R.string.error_location_setting), Toast.LENGTH_LONG).show();
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        finish();
    }

    /**
     * Dims the screen and opens DialogLogin with a slide-up animation; its result comes back under
     * REQUEST_CODE_ERROR_SIGN_UP.
     */
    private void errorLoginNotFound() {
        showDimBg();
        startActivityForResult(new Intent(this, DialogLogin.class), REQUEST_CODE_ERROR_SIGN_UP);
        overridePendingTransition(R.anim.slide_up, 0);
    }


}
