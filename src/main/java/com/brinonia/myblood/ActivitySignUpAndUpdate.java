/*
 * Runs one screen that either registers a new account or edits the signed-in user's profile,
 * chosen by a boolean intent extra read once in init(). Field edits recolour an underline view
 * beside each input, and the save button runs validateInputs(), which ends in registerUser() or
 * updateUser(). In register mode a Facebook login path is also wired. Its chain is loginFB(), then
 * the SDK callback, then a Graph "me" request, then a Parse username query, and finally either
 * registerFacebookAccount() or loginUser(). Every network call is wrapped by
 * startLoadingProgress()/stopLoadingProgress(), which dim the screen and disable the inputs, and
 * every async callback returns early once the activity is finishing.
 */
package com.brinonia.myblood;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.lamudi.phonefield.PhoneEditText;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.utils.DateUtils;
import com.brinonia.myblood.utils.Utils;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActivitySignUpAndUpdate extends AppCompatActivity
{
    /**
     * Intent extra key read in init(); true opens the screen in profile-update mode, and a missing
     * extra leaves the default of false, which means sign-up mode.
     */
    public static final String EXTRA_TO_UPDATE = "EXTRA_TO_UPDATE";

    @BindView(R.id.tvPageTitle)
    TextView tvPageTitle;

    @BindView(R.id.etSignUpFname)
    EditText etSignUpFname;
    @BindView(R.id.etSignUpLname)
    EditText etSignUpLname;
    @BindView(R.id.etSignUpGender)
    EditText etSignUpGender;
    @BindView(R.id.etSignUpBday)
    EditText etSignUpBday;
    @BindView(R.id.pEtMobile)
    PhoneEditText pEtMobile;
    @BindView(R.id.etSignUpEmail)
    EditText etSignUpEmail;
    @BindView(R.id.etSignUpPassword)
    EditText etSignUpPassword;
    @BindView(R.id.etSignUpConfirmPassword)
    EditText etSignUpConfirmPassword;

    @BindView(R.id.mrlSignUpSave)
    MaterialRippleLayout mrlSignUpSave;
    @BindView(R.id.mrlLoginFB)
    MaterialRippleLayout mrlLoginFB;

    /**
     * Underline views, one per input, that the text watchers paint red while their field holds
     * text and light gray while it is empty.
     */
    @BindView(R.id.vSignUpFname)
    View vSignUpFname;
    @BindView(R.id.vSignUpLname)
    View vSignUpLname;
    @BindView(R.id.vSignUpGender)
    View vSignUpGender;
    @BindView(R.id.vSignUpBday)
    View vSignUpBday;
    @BindView(R.id.vSignUpMobileNumber)
    View vSignUpMobileNumber;
    @BindView(R.id.vSignUpEmail)
    View vSignUpEmail;
    @BindView(R.id.vSignUpPassword)
    View vSignUpPassword;
    @BindView(R.id.vSignUpConfirmPassword)
    View vSignUpConfirmPassword;

    /**
     * Containers hidden in update mode, so the password fields, the "or" separator and the
     * Facebook button appear only during sign-up.
     */
    @BindView(R.id.llSUAUPassword)
    LinearLayout llSUAUPassword;
    @BindView(R.id.llSUAUConfirmPassword)
    LinearLayout llSUAUConfirmPassword;
    @BindView(R.id.llSUAUOrTag)
    LinearLayout llSUAUOrTag;
    @BindView(R.id.llSUAUEmail)
    LinearLayout llSUAUEmail;

    @BindView(R.id.tvSignUpSave)
    TextView tvSignUpSave;

    @BindView(R.id.svSignUp)
    ScrollView svSignUp;

    @BindView(R.id.loading)
    LoadingIndicatorView loading;

    @BindView(R.id.flDimBg)
    FrameLayout flDimBg;

    /**
     * Set once in init() from EXTRA_TO_UPDATE. Later it decides whether validateInputs() checks
     * email and password and whether it calls registerUser() or updateUser().
     */
    private boolean isToUpdate = false;
    private int loaderWidth    = 0;

    /**
     * Inner number field and country spinner taken from the PhoneEditText in init(); they stay
     * null if the phone widget is not in the layout.
     */
    private EditText etMobile;
    private Spinner spinMobile;

    /**
     * Created only in setupFB(), so it exists only in sign-up mode; it receives the Facebook login
     * result that onActivityResult forwards to it.
     */
    private CallbackManager callbackManager;


    /**
     * ButterKnife.bind must run before changeViewsFont() and init(), because both read the
     * annotated view fields, which stay null until binding.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_update);
        ButterKnife.bind(this);

        changeViewsFont();
        init();
    }


    /**
     * The Facebook login screen returns its result through this callback, and forwarding it to
     * callbackManager is what triggers the FacebookCallback registered in setupFB().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @OnClick(R.id.etSignUpBday)
    void bday()
    {
        showBirthDatePicker();
    }


    @OnClick(R.id.etSignUpGender)
    void gender()
    {
        popMenuGender();
    }


    @OnClick(R.id.mrlSignUpSave)
    void save()
    {
        validateInputs();
    }


    /**
     * Starts the Facebook path: the loading overlay stays up until one of the callbacks in
     * setupFB() or its follow-up Parse calls stops it.
     */
    @OnClick(R.id.mrlLoginFB)
    void loginFB()
    {
        // Logging out first clears any cached Facebook session, so each tap runs a fresh login and
        // reaches onSuccess with a new access token.
        LoginManager.getInstance().logOut();
        startLoadingProgress();
        LoginManager.getInstance().logInWithReadPermissions(ActivitySignUpAndUpdate.this, Arrays.asList("public_profile", "email", "user_location"));
    }


    /**
     * Applies the app's typefaces to the title, labels, buttons and inputs; the phone widget's
     * inner views are styled separately in init().
     */
    private void changeViewsFont()
    {
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvPageTitle);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, findViewById(R.id.tvSignUpPersonalInfoTag));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvSignUpSave);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvLoginFB));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, findViewById(R.id.tvSignUpOrTag));

        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etSignUpFname);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etSignUpLname);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etSignUpBday);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etSignUpGender);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etSignUpEmail);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etSignUpPassword);
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etSignUpConfirmPassword);
    }


    /**
     * Sets up input behaviour for both modes, then branches. Update mode hides the password and
     * Facebook views and pre-fills from the current user. Register mode wires Facebook, password
     * masking and the watchers for email and passwords.
     */
    private void init()
    {
        hideKeyBoard();

        try
        {
            // The current value of isToUpdate (false) is passed as the default, so a missing extra
            // keeps the sign-up layout.
            isToUpdate = getIntent().getBooleanExtra(EXTRA_TO_UPDATE, isToUpdate);
        }
        catch(Exception ex) { }

        // Birth date and gender cannot be typed into: focus is disabled and the click handlers
        // bday()/gender() open a date picker and a popup menu that write the text instead.
        etSignUpBday.setFocusable(false);
        etSignUpBday.setCursorVisible(false);
        etSignUpBday.setClickable(true);
        etSignUpGender.setFocusable(false);
        etSignUpGender.setCursorVisible(false);
        etSignUpGender.setClickable(true);

        // The phone widget is made of an inner EditText, a country spinner and a TextView showing
        // the dialling code. The code in updateUser()/registerUser() reads that TextView and puts
        // it before the typed number.
        if(pEtMobile != null)
        {
            etMobile = pEtMobile.getEditText();
            spinMobile = pEtMobile.getSpinner();

            TextView tv = pEtMobile.getTextView();
            if(tv != null)
                MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tv);

            if(etMobile != null)
            {
                etMobile.setTextColor(Color.BLACK);
                etMobile.setHint(getResources().getString(R.string.signup_mobile_num));
                etMobile.setHintTextColor(Color.BLACK);
                // Numeric input only, so the typed number holds digits. The '+' check in
                // validateInputs() then rejects any text that still starts with a plus sign.
                etMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
                etMobile.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, etMobile);

                etMobile.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }


                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }


                    @Override
                    public void afterTextChanged(Editable editable)
                    {
                        String number = editable.toString();

                        if(!Utils.isNullOrEmpty(number))
                        {
                            // Only the case where the whole text is a single "0" is cleared.
                            // Typing "0" first leaves the field empty, while a pasted "0917..." is
                            // kept. Setting the text to "" re-enters this watcher with empty text,
                            // which paints the underline gray.
                            if(number.length() == 1 && number.equalsIgnoreCase("0"))
                            {
                                etMobile.setText("");
                            }
                            else
                                vSignUpMobileNumber.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.red));
                        }
                        else
                        {
                            vSignUpMobileNumber.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.gray_light_super));
                        }
                    }
                });

                etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus)
                    {
                        if(!hasFocus)
                            hideKeyBoard();
                    }
                });
            }

            if(spinMobile != null)
                MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, spinMobile);

            // PH is the starting country; loadUserData() runs later in update mode and may replace
            // it with the country taken from the saved number.
            pEtMobile.setDefaultCountry("PH");
        }

        etSignUpFname.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(!hasFocus)
                    hideKeyBoard();
            }
        });


        etSignUpLname.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(!hasFocus)
                    hideKeyBoard();
            }
        });


        etSignUpFname.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if(!hasFocus)
                    hideKeyBoard();
            }
        });


        // The watchers for first name, last name, birth date and gender all follow one rule: a red
        // underline when the field has any text, light gray when it is empty. Text set from code,
        // such as in loadUserData(), also fires them.
        etSignUpFname.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }


            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }


            @Override
            public void afterTextChanged(Editable editable)
            {
                if(editable.toString().length() > 0)
                    vSignUpFname.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.red));
                else
                    vSignUpFname.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.gray_light_super));
            }
        });


        etSignUpLname.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }


            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }


            @Override
            public void afterTextChanged(Editable editable)
            {
                if(editable.toString().length() > 0)
                    vSignUpLname.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.red));
                else
                    vSignUpLname.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.gray_light_super));
            }
        });


        etSignUpBday.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }


            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }


            @Override
            public void afterTextChanged(Editable editable)
            {
                if(editable.toString().length() > 0)
                    vSignUpBday.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.red));
                else
                    vSignUpBday.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.gray_light_super));
            }
        });


        etSignUpGender.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }


            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }


            @Override
            public void afterTextChanged(Editable editable)
            {
                if(editable.toString().length() > 0)
                    vSignUpGender.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.red));
                else
                    vSignUpGender.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.gray_light_super));
            }
        });


        // Posting the scroll runs it after the layout pass, so the form opens at the top even if
        // an input took focus and scrolled the view during inflation.
        svSignUp.post(new Runnable()
        {
            public void run()
            {
                svSignUp.scrollTo(0, 0);
            }
        });

        // Update mode: the email is shown but cannot be edited, and its underline is painted red
        // directly because no email text watcher is added in this branch.
        if(isToUpdate)
        {
            tvPageTitle.setText(getResources().getString(R.string.profile_update_title));
            tvSignUpSave.setText(getResources().getString(R.string.signup_save));
            etSignUpEmail.setEnabled(false);

            llSUAUPassword.setVisibility(View.GONE);
            llSUAUConfirmPassword.setVisibility(View.GONE);
            vSignUpEmail.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
            vSignUpPassword.setVisibility(View.GONE);
            vSignUpConfirmPassword.setVisibility(View.GONE);
            llSUAUOrTag.setVisibility(View.GONE);
            mrlLoginFB.setVisibility(View.GONE);
            loadUserData();
        }
        else
        {
            // Register mode: only here is the Facebook callback registered and are the email and
            // password watchers attached.
            tvSignUpSave.setText(getResources().getString(R.string.signup_register_now));
            setupFB();

            // Masks both password fields so the typed characters are shown as dots.
            etSignUpPassword.setTransformationMethod(new PasswordTransformationMethod());
            etSignUpConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());

            etSignUpEmail.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if(!hasFocus)
                        hideKeyBoard();
                }
            });


            etSignUpPassword.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if(!hasFocus)
                        hideKeyBoard();
                }
            });


            etSignUpConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if(!hasFocus)
                        hideKeyBoard();
                }
            });


            etSignUpEmail.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }


                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }


                @Override
                public void afterTextChanged(Editable editable)
                {
                    if(editable.toString().length() > 0)
                        vSignUpEmail.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.red));
                    else
                        vSignUpEmail.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.gray_light_super));
                }
            });


            etSignUpPassword.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }


                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }


                @Override
                public void afterTextChanged(Editable editable)
                {
                    if(editable.toString().length() > 0)
                        vSignUpPassword.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.red));
                    else
                        vSignUpPassword.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.gray_light_super));
                }
            });


            etSignUpConfirmPassword.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }


                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }


                @Override
                public void afterTextChanged(Editable editable)
                {
                    if(editable.toString().length() > 0)
                        vSignUpConfirmPassword.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.red));
                    else
                        vSignUpConfirmPassword.setBackgroundColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.gray_light_super));
                }
            });
        }
    }


    /**
     * Copies the signed-in Parse user's fields into the form and skips any that are null or empty.
     * If no user is signed in, nothing is filled and the country stays as init() set it.
     */
    private void loadUserData()
    {
        User user = (User)ParseUser.getCurrentUser();

        if(user != null)
        {
            String fName  = user.getFirstName();
            String lName  = user.getLastName();
            String bday   = user.getBirthDateStr();
            String gender = user.getGender();
            String mobile = user.getMobileNumber();
             String email = user.getEmail();

            if(!Utils.isNullOrEmpty(fName))
            {
                etSignUpFname.setText(fName);
                etSignUpFname.setSelection(fName.length());
            }

            if(!Utils.isNullOrEmpty(lName))
            {
                etSignUpLname.setText(lName);
                etSignUpLname.setSelection(lName.length());
            }

            if(!Utils.isNullOrEmpty(bday))
                etSignUpBday.setText(bday);

            if(!Utils.isNullOrEmpty(gender))
                etSignUpGender.setText(gender);

            if(!Utils.isNullOrEmpty(email))
                etSignUpEmail.setText(email);

            if(!Utils.isNullOrEmpty(mobile))
            {
                try
                {
                    // The first three characters are compared with "+62", "+60", "+63", "+65" and
                    // "+66" and their forms without the plus. The match picks the spinner country,
                    // and an unmatched prefix falls back to PH.
                    String prefix = mobile.substring(0, 3);
                    boolean ID    = prefix.equalsIgnoreCase("+62") ? true : prefix.equalsIgnoreCase("62");
                    boolean MY    = prefix.equalsIgnoreCase("+60") ? true : prefix.equalsIgnoreCase("60");
                    boolean PH    = prefix.equalsIgnoreCase("+63") ? true : prefix.equalsIgnoreCase("63");
                    boolean SG    = prefix.equalsIgnoreCase("+65") ? true : prefix.equalsIgnoreCase("65");
                    boolean TH    = prefix.equalsIgnoreCase("+66") ? true : prefix.equalsIgnoreCase("66");

                    if(ID)
                        pEtMobile.setDefaultCountry("ID");
                    else if(MY)
                        pEtMobile.setDefaultCountry("MY");
                    else if(PH)
                        pEtMobile.setDefaultCountry("PH");
                    else if(SG)
                        pEtMobile.setDefaultCountry("SG");
                    else if(TH)
                        pEtMobile.setDefaultCountry("TH");
                    else
                        pEtMobile.setDefaultCountry("PH");

                    // Whatever follows the three-character prefix goes into the number field. For
                    // example "+6581234567" sets the country to SG and shows "81234567".
                    String number = mobile.substring(3, mobile.length());
                    etMobile.setText(number);
                }
                catch(Exception ex)
                {
                    // A stored number shorter than three characters makes substring throw; in that
                    // case the raw stored text is shown unchanged.
                    etMobile.setText(mobile);
                }
            }
            else
                pEtMobile.setDefaultCountry("PH");
        }
    }


    /**
     * Opens a dialog holding a DatePicker, seeded from the current birth date text when it parses
     * and otherwise from the defaults. On confirm, the chosen date is written back as text in the
     * same "MMMM dd, yyyy" format that the seeding parses.
     */
    private void showBirthDatePicker()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySignUpAndUpdate.this);
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.date_picker, null);
        dialogBuilder.setView(view);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dialog_datepicker);

        // Default date shown when no birth date is set. Calendar months start at 0, so month 0
        // with day 1 is January 1, 2000.
        int year = 2000;
        int month = 0;
        int day = 1;

        String userBday = etSignUpBday.getText().toString();
        if(!Utils.isNullOrEmpty(userBday))
        {
            // Fill the datepicker on existing userBday
            Date bDate = DateUtils.stringToDate("MMMM dd, yyyy", userBday);

            if(bDate != null)
            {
                Calendar chosenDate = Calendar.getInstance();
                chosenDate.setTime(bDate);

                year = chosenDate.get(Calendar.YEAR);
                month = chosenDate.get(Calendar.MONTH);
                day = chosenDate.get(Calendar.DAY_OF_MONTH);
            }
        }

        datePicker.updateDate(year, month, day);

        Calendar calCurrent = Calendar.getInstance();
        // The minimum is today's date with its year changed to 1900, so dates earlier in 1900 than
        // today's month and day cannot be picked.
        calCurrent.set(Calendar.YEAR, 1900);
        datePicker.setMinDate(calCurrent.getTimeInMillis());

        dialogBuilder.setTitle(getResources().getString(R.string.bday_title));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.bday_select_tag), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Calendar choosen = Calendar.getInstance();
                choosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

                // Only the year is compared. For example, in 2030 any date in 2029 or earlier is
                // accepted and every date in 2030 shows the error message.
                if(choosen.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR))
                {
                    String bday = DateUtils.dateToString("MMMM dd, yyyy", choosen.getTime());
                    etSignUpBday.setText(bday);
                    dialog.dismiss();
                }
                else
                    Utils.promptMessage(svSignUp, getResources().getString(R.string.signup_bday_error2), true);
            }
        });

        final AlertDialog dialog = dialogBuilder.create();

        dialog.setOnShowListener( new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface arg0)
            {
                // Colours the positive button inside onShow, because the dialog's buttons can only
                // be looked up after the dialog has been shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ActivitySignUpAndUpdate.this, R.color.red));
            }
        });

        dialog.show();
    }


    /**
     * Shows a male/female popup anchored to the gender field. The choice is written as upper-case
     * text, which is the value saved on the user and sent with the sign-up event.
     */
    private void popMenuGender()
    {
        if(etSignUpGender != null)
        {
            PopupMenu popup = new PopupMenu(ActivitySignUpAndUpdate.this, etSignUpGender);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.select_gender, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    if (item.getItemId() == R.id.action_gender_male)
                        etSignUpGender.setText(getResources().getString(R.string.gender_male).toUpperCase());
                    else if (item.getItemId() == R.id.action_gender_female)
                        etSignUpGender.setText(getResources().getString(R.string.gender_female).toUpperCase());

                    return true;
                }
            });
            popup.show();
        }
    }


    /**
     * Checks fields in a fixed order and reports only the first failure: first name, last name,
     * gender, birth date, then the mobile number. In register mode it goes on to email, password
     * and confirmation, and the first failing field gets focus.
     */
    private void validateInputs()
    {
        String fName     = etSignUpFname.getText().toString();
        String lName     = etSignUpLname.getText().toString();
        String birthdate = etSignUpBday.getText().toString();
        String gender    = etSignUpGender.getText().toString();
        String mobile    = etMobile.getText().toString();
        String email     = etSignUpEmail.getText().toString();
        String password  = etSignUpPassword.getText().toString();
        String confirmPass = etSignUpConfirmPassword.getText().toString();

        if(Utils.isNullOrEmpty(fName))
        {
            svSignUp.smoothScrollTo(0, 0);
            etSignUpFname.requestFocus();
            etSignUpFname.setError(getResources().getString(R.string.signup_fname_error));
        }
        else if(Utils.isNullOrEmpty(lName))
        {
            svSignUp.smoothScrollTo(0, 0);
            etSignUpLname.requestFocus();
            etSignUpLname.setError(getResources().getString(R.string.signup_lname_error));
        }
        else if(Utils.isNullOrEmpty(gender))
        {
            svSignUp.smoothScrollTo(0, 0);
            etSignUpGender.requestFocus();
            Utils.promptMessage(svSignUp, getResources().getString(R.string.signup_gender_error), true);
        }
        else if(Utils.isNullOrEmpty(birthdate))
        {
            svSignUp.smoothScrollTo(0, 0);
            etSignUpBday.requestFocus();
            Utils.promptMessage(svSignUp, getResources().getString(R.string.signup_bday_error), true);
        }
        else if(Utils.isNullOrEmpty(mobile))
        {
            etMobile.requestFocus();
            etMobile.setError(getResources().getString(R.string.signup_mobile_error1));
        }
        else if(!pEtMobile.isValid() || mobile.charAt(0) == '+')
        {
            etMobile.requestFocus();
            etMobile.setError(getResources().getString(R.string.signup_mobile_error2));
        }
        else
        {
            // Update mode never checks email or passwords, since those fields are disabled or
            // hidden, and goes straight to updateUser().
            if(!isToUpdate)
            {
                if(Utils.isNullOrEmpty(email))
                {
                    etSignUpEmail.requestFocus();
                    etSignUpEmail.setError(getResources().getString(R.string.signup_email_error1));
                }
                else if(!Utils.isEmailValid(email))
                {
                    etSignUpEmail.requestFocus();
                    etSignUpEmail.setError(getResources().getString(R.string.signup_email_error2));
                }
                else if(Utils.isNullOrEmpty(password))
                {
                    etSignUpPassword.requestFocus();
                    etSignUpPassword.setError(getResources().getString(R.string.signup_password_error1));
                }
                else if(Utils.isNullOrEmpty(confirmPass))
                {
                    etSignUpConfirmPassword.requestFocus();
                    etSignUpConfirmPassword.setError(getResources().getString(R.string.error_text_field));
                }
                else if(!password.equals(confirmPass))
                {
                    Utils.promptMessage(svSignUp, getResources().getString(R.string.signup_password_error2), true);
                }
                else
                {
                    // Passes confirmPass, which equals password at this point, and an empty
                    // Facebook ID, so registerUser() stores no Facebook data.
                    registerUser(fName, lName, gender, birthdate, mobile, email, confirmPass, "");
                }
            }
            else
                updateUser(fName, lName, gender, birthdate, mobile);
        }
    }


    /**
     * Writes the form values onto the cached current Parse user and saves in the background. On
     * success it returns RESULT_OK and closes; on failure it shows an error and leaves the form
     * enabled.
     */
    private void updateUser(String fName, String lName, String gender, String bday, String mobile)
    {
        startLoadingProgress();

        // Assumes a signed-in user exists; update mode is only reached through EXTRA_TO_UPDATE.
        User user = (User)ParseUser.getCurrentUser();
        user.setFirstName(fName);
        user.setLastName(lName);

        if(!Utils.isNullOrEmpty(gender))
            user.setGender(gender);

        if(!Utils.isNullOrEmpty(bday))
            user.setBirthDate(bday);

        // When the widget has a country, the code label text is put before the digits. For
        // example, a label of "+63" and input "9171234567" give "+639171234567", which
        // loadUserData() later splits again after three characters.
        String country = pEtMobile.getDefaultCountry();

        if(!Utils.isNullOrEmpty(country))
        {
            String code = pEtMobile.getTextView().getText().toString();
            mobile = code + mobile;
            // Stores the chosen country code in the app-wide MyBloodApp state, where other screens
            // can read it.
            MyBloodApp.userPhoneNumberCode = country;
        }

        user.setMobileNumber(mobile);
        user.setDevice(getResources().getString(R.string.android_tag));

        // The location is set only when both coordinates held in MyBloodApp are non-empty strings;
        // otherwise the user's stored location is left unchanged.
        if(!Utils.isNullOrEmpty(MyBloodApp.currentLatitude) && !Utils.isNullOrEmpty(MyBloodApp.currentLongitude))
            user.setLocation(new ParseGeoPoint(Utils.tryParseDouble(MyBloodApp.currentLatitude), Utils.tryParseDouble(MyBloodApp.currentLongitude)));

        user.saveInBackground(new SaveCallback()
        {
            public void done(ParseException e)
            {
                if(!isFinishing())
                {
                    stopLoadingProgress();

                    if(e != null)
                        Utils.promptMessage(svSignUp, getResources().getString(R.string.su_updated_error_msg2), true);
                    else
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }


    /**
     * Builds a new Parse User and signs it up, used both for email sign-up and for Facebook
     * sign-up through registerFacebookAccount(). The email doubles as the username, and a
     * non-empty facebookID also stores the ID and a profile picture URL built from it.
     */
    private void registerUser(String fName, String lName, final String gender, String bday, String mobile, String email, String password, String facebookID)
    {
        startLoadingProgress();

        User user = new User();
        user.setFirstName(fName);
        user.setLastName(lName);

        if(!Utils.isNullOrEmpty(gender))
            user.setGender(gender);

        if(!Utils.isNullOrEmpty(bday))
            user.setBirthDate(bday);

        String country = pEtMobile.getDefaultCountry();

        if(!Utils.isNullOrEmpty(country))
        {
            String code = pEtMobile.getTextView().getText().toString();
            // Facebook sign-ups pass an empty mobile; checking it here avoids saving a number that
            // is only the dialling code.
            if(!Utils.isNullOrEmpty(mobile))
                mobile = code + mobile;
            MyBloodApp.userPhoneNumberCode = country;
        }

        if(!Utils.isNullOrEmpty(mobile))
            user.setMobileNumber(mobile);

        // Username and email are set to the same value, which lets the Facebook path find an
        // existing account by querying "username" with the email.
        user.setEmail(email);
        user.setUsername(email);
        user.setPassword(password);

        user.setIsSmoker(false);
        user.setDevice(getResources().getString(R.string.android_tag));

        // The picture URL is made by formatting the Facebook ID into the Graph API picture
        // template and is stored as the user's Facebook profile image.
        if(!Utils.isNullOrEmpty(facebookID))
        {
            user.setFacebookId(facebookID);

            String link = "https://graph.facebook.com/%s/picture?type=large";
            link = String.format(link.trim(), facebookID);

            user.setProfileImageFB(link);
        }

        if(!Utils.isNullOrEmpty(MyBloodApp.currentLatitude) && !Utils.isNullOrEmpty(MyBloodApp.currentLongitude))
            user.setLocation(new ParseGeoPoint(Utils.tryParseDouble(MyBloodApp.currentLatitude), Utils.tryParseDouble(MyBloodApp.currentLongitude)));

        // On success the user is shown a message, a "SignUp" analytics event is logged, and the
        // activity closes after a delay. A taken email or username shows the server's own message,
        // and any other failure shows a generic one.
        user.signUpInBackground(new SignUpCallback()
        {
            public void done(ParseException e)
            {
                if(!isFinishing())
                {
                    stopLoadingProgress();

                    if(e == null)
                    {
                        Utils.promptMessage(svSignUp, getResources().getString(R.string.signup_registration_successful), false);

                        // Report Flurry Event
                        Map<String, String> map = new HashMap<String, String>();
                        // The event carries the gender and the fixed type "Email"; this runs for
                        // every successful call to this method.
                        map.put("Gender", gender);
                        map.put("SignUp_Type", "Email");
                        FlurryAgent.logEvent("SignUp", map);

                        // Waits 500 ms before finishing so the success message stays visible
                        // briefly before the screen closes.
                        svSignUp.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, 500);
                    }
                    else if(e.getCode() == ParseException.EMAIL_TAKEN || e.getCode() == ParseException.USERNAME_TAKEN)
                        Utils.promptMessage(svSignUp, e.getLocalizedMessage(), true);
                    else
                        Utils.promptMessage(svSignUp, getResources().getString(R.string.su_updated_error_msg1), true);
                }
            }
        });
    }


    /**
     * Logs in through Parse with the given credentials. On success it returns RESULT_OK and
     * closes; an exception shows its message, and a null user with no exception shows a generic
     * login error.
     */
    private void loginUser(String uName, String password, boolean isSN)
    {
        startLoadingProgress();

        User.logInInBackground(uName, password, new LogInCallback()
        {
            public void done(ParseUser user, ParseException e)
            {
                if(!isFinishing())
                {
                    stopLoadingProgress();

                    if (e == null && user != null)
                    {
                        Utils.promptMessage(svSignUp, getResources().getString(R.string.login_successful), false);
                        setResult(RESULT_OK);
                        finish();
                    }
                    else if (e != null)
                        Utils.promptMessage(svSignUp, e.getLocalizedMessage(), true);
                    else
                        Utils.promptMessage(svSignUp, getResources().getString(R.string.login_error1), true);
                }
            }
        });
    }


    /**
     * Registers the Facebook login callback on a new CallbackManager. Success starts a Graph "me"
     * request, and its result decides between registering a new account and logging into an
     * existing one; cancel and error both log out of Facebook and remove the overlay.
     */
    private void setupFB()
    {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult result)
            {
                if(!isFinishing())
                {
                    // Runs after the SDK has returned an access token. The loading overlay started
                    // in loginFB() stays up through this request and the Parse query that follows
                    // it.
                    GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
                    {
                        @Override
                        public void onCompleted(final JSONObject object, final GraphResponse response)
                        {
                            if(!isFinishing())
                            {
                                if(response.getError() != null)
                                {
                                    // Handle error
                                    stopLoadingProgress();
                                    Utils.promptMessage(svSignUp, response.getError().getErrorUserMessage(), true);
                                }
                                else
                                {
                                    // With no email from Facebook, "<id>@facebook.com" is used.
                                    // registerFacebookAccount() builds the same value, so a later
                                    // login finds the account it registered.
                                    String tmpEmail = object.optString("email");
                                    final String tmpFacebookID = object.optString("id");

                                    if(Utils.isNullOrEmpty(tmpEmail))
                                        tmpEmail = String.format("%s@facebook.com", tmpFacebookID);

                                    // Looks up an existing account whose username equals that
                                    // email to choose between sign-up and login.
                                    ParseQuery<User> queryUser = User.getUserQuery("");
                                    queryUser.whereEqualTo("username", tmpEmail);
                                    queryUser.findInBackground(new FindCallback<User>()
                                    {
                                        @Override
                                        public void done(List<User> objects, ParseException e)
                                        {
                                            if(!isFinishing())
                                            {
                                                if(e == null)
                                                {
                                                    // No match means a first-time Facebook user; the
                                                    // overlay is left running because registerUser()
                                                    // restarts it and stops it in its own callback.
                                                    if(objects == null || objects.size() == 0)
                                                    {
                                                        // Proceed to registration
                                                        registerFacebookAccount(object);
                                                    }
                                                    else
                                                    {
                                                        // Proceed to login
                                                        stopLoadingProgress();

                                                        // Only the first match is used; usernames are
                                                        // expected to be unique.
                                                        User user = objects.get(0);
                                                        String facebookID = user.getFacebookId();

                                                        // An account with this email but no stored Facebook
                                                        // ID was created by email sign-up, so an error
                                                        // message is shown instead of logging in.
                                                        if(Utils.isNullOrEmpty(facebookID))
                                                            Utils.promptMessage(svSignUp, getResources().getString(R.string.login_email_error3), true);
                                                        else
                                                        {
                                                            String email = user.getEmail().trim();

                                                            if(Utils.isNullOrEmpty(email))
                                                                email = user.getUsername().trim();

                                                            // Accounts created through Facebook use the Facebook
                                                            // ID as their password (see
                                                            // registerFacebookAccount()), so the stored ID is
                                                            // the credential here. The email falls back to the
                                                            // username when empty.
                                                            loginUser(email, facebookID, true);
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    // Handle error
                                                    Utils.promptMessage(svSignUp, e.getLocalizedMessage(), true);
                                                    stopLoadingProgress();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });

                    // The requested fields must be set before executeAsync, since only listed
                    // fields are returned; the callback reads email, id, first_name, last_name,
                    // birthday and gender from them.
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "email,name,first_name,last_name,birthday,gender,location");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }

            // Cancelling the Facebook dialog removes the overlay and clears the partial Facebook
            // session.
            @Override
            public void onCancel()
            {
                if(!isFinishing())
                {
                    stopLoadingProgress();
                    LoginManager.getInstance().logOut();
                }
            }

            // Shows the SDK's error message and logs out of Facebook so the next attempt starts
            // clean.
            @Override
            public void onError(FacebookException error)
            {
                if(!isFinishing())
                {
                    stopLoadingProgress();
                    Utils.promptMessage(svSignUp, error.getLocalizedMessage(), true);
                    LoginManager.getInstance().logOut();
                }
            }
        });
    }


    private void registerFacebookAccount(JSONObject object)
    {
        String email = object.optString("email");
        final String facebookID = object.optString("id");

        if(Utils.isNullOrEmpty(email))
            email = String.format("%s@facebook.com", facebookID);

        String     firstName = object.optString("first_name");
        String      lastName = object.optString("last_name");
        String     birthDate = object.optString("birthday");
        final String gender = object.optString("gender");

        // The Facebook ID is passed as both the password and the facebookID argument. The mobile
        // is empty, so registerUser() saves no number.
        registerUser(firstName, lastName, gender, birthDate, "", email, facebookID, facebookID);
    }


    /**
     * Disables the inputs and shows the dim background and spinner; each async path must end in
     * stopLoadingProgress() or the form stays locked.
     */
    private void startLoadingProgress()
    {
        disableViews();

        if(flDimBg != null && loading != null)
        {
            flDimBg.setVisibility(View.VISIBLE);
            loading.show();
        }
    }


    /**
     * Undoes startLoadingProgress(): it re-enables every input listed in enableViews() and hides
     * the overlay if both overlay views are bound.
     */
    private void stopLoadingProgress()
    {
        enableViews();

        if(flDimBg != null && loading != null)
        {
            flDimBg.setVisibility(View.GONE);
            loading.hide();
        }
    }


    /**
     * Blocks edits and repeat taps while a request is running. The phone widget's inner views are
     * touched only when both were found in init().
     */
    private void disableViews()
    {
        etSignUpFname.setEnabled(false);
        etSignUpLname.setEnabled(false);
        etSignUpBday.setEnabled(false);
        etSignUpGender.setEnabled(false);
        etSignUpEmail.setEnabled(false);
        etSignUpPassword.setEnabled(false);
        etSignUpConfirmPassword.setEnabled(false);
        mrlSignUpSave.setEnabled(false);
        mrlLoginFB.setEnabled(false);

        if(etMobile != null && spinMobile != null)
        {
            etMobile.setEnabled(false);
            spinMobile.setEnabled(false);
        }
    }


    private void enableViews()
    {
        etSignUpFname.setEnabled(true);
        etSignUpLname.setEnabled(true);
        etSignUpBday.setEnabled(true);
        etSignUpGender.setEnabled(true);
        etSignUpEmail.setEnabled(true);
        etSignUpPassword.setEnabled(true);
        etSignUpConfirmPassword.setEnabled(true);
        mrlSignUpSave.setEnabled(true);
        mrlLoginFB.setEnabled(true);

        if(etMobile != null && spinMobile != null)
        {
            etMobile.setEnabled(true);
            spinMobile.setEnabled(true);
        }
    }


    /**
     * Hides the soft keyboard using the scroll view as the view reference; called from init() and
     * whenever a text field loses focus.
     */
    private void hideKeyBoard()
    {
        Utils.hideSoftKeyboard(ActivitySignUpAndUpdate.this, svSignUp);
    }
}
