// Stand-in for PhoneField's PhoneEditText (library not served here): country spinner, dial code and number, checked with libphonenumber.
package com.lamudi.phonefield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A row of a spinner of region codes, a text view with the chosen region's dial code (e.g. "+63")
 * and the number field. getDefaultCountry gives the region chosen now, whether set in code or
 * picked in the spinner.
 */
public class PhoneEditText extends LinearLayout {
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final ArrayList<String> countries = new ArrayList<>(util.getSupportedRegions());
    private final Spinner spinner;
    private final TextView textView;
    private final EditText editText;

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Collections.sort(countries);
        setOrientation(HORIZONTAL);
        spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, countries));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showDialCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        textView = new TextView(context);
        editText = new EditText(context);
        addView(spinner);
        addView(textView);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        showDialCode();
    }

    public EditText getEditText() {
        return editText;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Selects the region with this ISO code (e.g. "PH").
     */
    public void setDefaultCountry(String country) {
        spinner.setSelection(countries.indexOf(country));
        showDialCode();
    }

    public String getDefaultCountry() {
        return (String) spinner.getSelectedItem();
    }

    /**
     * Whether the typed number is a valid number of the chosen region.
     */
    public boolean isValid() {
        try {
            return util.isValidNumber(util.parse(editText.getText().toString(), getDefaultCountry()));
        } catch (NumberParseException e) {
            return false;
        }
    }

    private void showDialCode() {
        textView.setText("+" + util.getCountryCodeForRegion(getDefaultCountry()));
    }
}
