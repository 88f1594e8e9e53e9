/*
 * Limits how many characters may follow the first "." in an editable text. After each change it
 * deletes the last character if the part after the point is too long. Text without a point is
 * never touched.
 */
package com.torverex.shoppinglist;

import android.text.Editable;
import android.text.TextWatcher;

public class DecimalPlaceListener implements TextWatcher {

    private int decimalPlace;

    public DecimalPlaceListener(int decimalNumber) {
        decimalPlace = decimalNumber;

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.contains(".")) {
            int pointIndex = text.indexOf(".");
            // E.g. with a limit of 2, "3.456" has its point at index 1, and 5 - 2 = 3 > 2, so the
            // final character is removed to leave "3.45". The removed character is always the last
            // one, wherever the new one was typed.
            if (text.length()-(pointIndex + 1) > decimalPlace) {
                s.delete(text.length() - 1, text.length());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
