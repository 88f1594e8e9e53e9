package com.neopixl.pixlui.components.edittext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for PixlUI's EditText, which no registry here serves: the Android widget, with the
 * constructor that the layout inflater calls.
 */
public class EditText extends android.widget.EditText {

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
