package com.brinonia.myblood.customs;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinonia.myblood.ActivityLabIDList;
import com.brinonia.myblood.R;
import com.brinonia.myblood.models.Answers;
import com.brinonia.myblood.models.Events;
import com.brinonia.myblood.models.FeedBacks;
import com.brinonia.myblood.models.LabResults;
import com.brinonia.myblood.models.LabStudies;
import com.brinonia.myblood.models.LabTestTypes;
import com.brinonia.myblood.models.Laboratories;
import com.brinonia.myblood.models.MemberData;
import com.brinonia.myblood.models.Notices;
import com.brinonia.myblood.models.Notifications;
import com.brinonia.myblood.models.Pathologists;
import com.brinonia.myblood.models.Questions;
import com.brinonia.myblood.models.Recommendations;
import com.brinonia.myblood.models.RefRange;
import com.brinonia.myblood.models.Scientists;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.models.VersionChecker;
import com.brinonia.myblood.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

import jonathanfinerty.once.Once;

/**
 * The Application: sets up Parse (with the local datastore), Flurry and Once, and holds the state
 * and helpers the screens share.
 */
public class MyBloodApp extends Application {

    private static final String FLURRY_API_KEY = "MYBLOOD_FLURRY_API_KEY";

    static MyBloodApp instance;

    public static Typeface fontRobotoLight;
    public static Typeface fontRobotoRegular;
    public static Typeface fontRobotoBold;

    /**
     * Set by the location updates of ActivityLogin and MainActivity; null until the first fix.
     */
    public static String currentLatitude;
    public static String currentLongitude;

    /**
     * The device's country code, e.g. "SG", set at start-up. Notices may reset it to "en".
     */
    public static String countryLocale;
    /**
     * The country the user picked for the mobile number on sign-up or update.
     */
    public static String userPhoneNumberCode;
    public static String appPackageName;
    /**
     * The open lab-ID list screen, reloaded when a result notice arrives; null when none is open.
     */
    public static ActivityLabIDList activityLabIDList;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appPackageName = getPackageName();

        // Subclasses are registered before Parse starts, so every query returns the model types.
        ParseUser.registerSubclass(User.class);
        ParseObject.registerSubclass(VersionChecker.class);
        ParseObject.registerSubclass(Questions.class);
        ParseObject.registerSubclass(Answers.class);
        ParseObject.registerSubclass(Events.class);
        ParseObject.registerSubclass(Laboratories.class);
        ParseObject.registerSubclass(Notifications.class);
        ParseObject.registerSubclass(LabResults.class);
        ParseObject.registerSubclass(LabStudies.class);
        ParseObject.registerSubclass(LabTestTypes.class);
        ParseObject.registerSubclass(RefRange.class);
        ParseObject.registerSubclass(Scientists.class);
        ParseObject.registerSubclass(Pathologists.class);
        ParseObject.registerSubclass(Recommendations.class);
        ParseObject.registerSubclass(FeedBacks.class);
        ParseObject.registerSubclass(Notices.class);
        ParseObject.registerSubclass(MemberData.class);

        // The local datastore is turned on through the builder; Parse.enableLocalDatastore would
        // be overwritten by initialize.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        new FlurryAgent.Builder().build(this, FLURRY_API_KEY);
        Once.initialise(this);

        fontRobotoLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        fontRobotoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        fontRobotoBold = Typeface.create("sans-serif", Typeface.BOLD);

        countryLocale = getCountryCode();
    }

    /**
     * Sets the typeface of every TextView given, and of every TextView inside the groups given.
     */
    public static void changeFont(Typeface typeface, View... views) {
        for (View view : views) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++)
                    changeFont(typeface, group.getChildAt(i));
            } else if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }
        }
    }

    /**
     * dp to whole pixels.
     */
    public static int getDPValue(int dp) {
        return Math.round(dpToPx(dp));
    }

    /**
     * sp to pixels.
     */
    public static float getSPValue(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, instance.getResources().getDisplayMetrics());
    }

    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, instance.getResources().getDisplayMetrics());
    }

    public static float pxToDp(int px) {
        return px / instance.getResources().getDisplayMetrics().density;
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) instance.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The first IPv4 address of this device that is not a loopback one, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (SocketException e) {
            Utils.log(e.getMessage());
        }
        return "";
    }

    /**
     * The device's identifier (ANDROID_ID).
     */
    public static String getUUID() {
        return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The SIM's country, else the default locale's, upper-cased (e.g. "MY").
     */
    public static String getCountryCode() {
        TelephonyManager manager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager.getSimCountryIso();
        if (Utils.isNullOrEmpty(code))
            code = Locale.getDefault().getCountry();
        return code.toUpperCase();
    }
}
