package com.bridezo.apps.android.cosplanner.utils;

import java.util.regex.Pattern;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Money input: at most the given digits before and after the decimal point, which may be typed as
 * '.' or ','.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(int maxIntegerDigits, int maxDecimalDigits) {
        // With (4, 2), "1234,56" and "12." match, while "12345" and "1.234" do not. The empty text
        // matches, so clearing the field is allowed.
        pattern = Pattern.compile("[0-9]{0," + maxIntegerDigits + "}([.,][0-9]{0," + maxDecimalDigits + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would be after the edit, so a paste or a deletion in the middle is
        // checked as a whole.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the input as typed, "" drops it
        return pattern.matcher(result).matches() ? null : "";
    }
}
