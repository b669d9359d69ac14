/*
 * A stand-in for com.hbb20.CountryCodePicker (the country code picker in front of a phone number
 * field), because every version of it served here is built on AndroidX, which cannot sit beside the
 * support library the app uses. It shows Greece's code (+30), and hands the number checks to
 * libphonenumber: a number typed with its own "+code" is read as that country's. Only the members
 * the app calls.
 */
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class CountryCodePicker extends TextView {

    private static final String REGION = "GR";
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private EditText carrierNumberEditText;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+" + util.getCountryCodeForRegion(REGION));
    }

    public void registerCarrierNumberEditText(EditText editText) {
        carrierNumberEditText = editText;
    }

    public String getFullNumberWithPlus() {
        try {
            return util.format(parse(), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return getText() + carrierNumberEditText.getText().toString().replaceAll("[^0-9]", "");
        }
    }

    public boolean isValidFullNumber() {
        try {
            return util.isValidNumber(parse());
        } catch (NumberParseException e) {
            return false;
        }
    }

    private Phonenumber.PhoneNumber parse() throws NumberParseException {
        return util.parse(carrierNumberEditText.getText().toString(), REGION);
    }
}
