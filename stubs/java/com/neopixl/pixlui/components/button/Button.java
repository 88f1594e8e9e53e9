package com.neopixl.pixlui.components.button;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for PixlUI's Button, which no registry here serves: the Android widget, with the
 * constructor that the layout inflater calls.
 */
public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
