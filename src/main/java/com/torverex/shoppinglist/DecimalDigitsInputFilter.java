package com.torverex.shoppinglist;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would leave more digits after the decimal point than the count passed to
 * the constructor. With 2, "1.2" may become "1.25" but not "1.255".
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private int digitsAfterPoint;

    public DecimalDigitsInputFilter(int digitsAfterPoint) {
        this.digitsAfterPoint = digitsAfterPoint;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        if (point >= 0 && result.length() - (point + 1) > digitsAfterPoint) {
            // The empty string replaces the inserted text, so dest stays as it was.
            return "";
        }
        return null;
    }
}
