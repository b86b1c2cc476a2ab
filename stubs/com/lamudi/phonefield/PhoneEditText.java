/*
 * Stand-in for the phonefield library (not served by Maven Central): a field for a phone number
 * that libphonenumber reads with the default country and hands back in E.164. Only the members
 * the app calls.
 */
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class PhoneEditText extends EditText {

    private String defaultCountry;

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        setHint("Phone number");
    }

    public void setDefaultCountry(String defaultCountry) {
        this.defaultCountry = defaultCountry;
    }

    /** The typed number in E.164, or "" when the field is empty or can't be read as a number. */
    public String getPhoneNumber() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.format(util.parse(getText().toString(), defaultCountry), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return "";
        }
    }
}
