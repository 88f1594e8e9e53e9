package com.neopixl.pixlui.components.textview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for PixlUI's TextView, which no registry here serves: the Android widget, with the
 * constructor that the layout inflater calls.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
