package com.brinonia.myblood.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.brinonia.myblood.R;

public class Utils {

    private static final String TAG = "MyBlood";

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Shows the message in a Snackbar over the given view: red for an error, green otherwise.
     */
    public static void promptMessage(View view, String message, boolean isError) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(view.getContext(), isError ? R.color.red : R.color.green));
        snackbar.show();
    }

    /**
     * 0 for null or text that is not a number.
     */
    public static double tryParseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    public static int tryParseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Makes a dialog-themed activity fill the screen, without the status bar. Call before
     * setContentView.
     */
    public static void fullScreenActivity(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Whether the app with this package name is installed.
     */
    public static boolean isAppExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Capitalises each word and lower-cases the rest: "MAIN LAB inc" gives "Main Lab Inc".
     */
    public static String changeStringCase(String text) {
        StringBuilder builder = new StringBuilder(text.toLowerCase());
        for (int i = 0; i < builder.length(); i++) {
            if (i == 0 || builder.charAt(i - 1) == ' ')
                builder.setCharAt(i, Character.toUpperCase(builder.charAt(i)));
        }
        return builder.toString();
    }
}
