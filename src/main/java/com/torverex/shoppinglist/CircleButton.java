/*
 * Draws a filled circle under the image, sized to the view's smaller half less the ring width, and
 * adds a half-transparent ring outside it while the view is pressed. setPressed asks for a redraw,
 * so the ring appears and vanishes as the press state changes.
 */
package com.torverex.shoppinglist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round button filled with its cb_color. While it is pressed, a ring of cb_pressed_ring_width
 * in a lighter shade of that colour shows around it.
 */
public class CircleButton extends ImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reserved on every side even when the view is not pressed, so the circle keeps its size when
     * the ring appears.
     */
    private final int ringWidth;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
        int color = a.getColor(R.styleable.CircleButton_cb_color, Color.BLACK);
        ringWidth = a.getDimensionPixelSize(R.styleable.CircleButton_cb_pressed_ring_width, 0);
        a.recycle();
        circlePaint.setColor(color);
        ringPaint.setColor(color);
        // Must come after setColor, because setColor also sets the alpha from the colour; 128 of
        // 255 lets the background show through at half strength.
        ringPaint.setAlpha(128);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        // Example: a 100x60 view with ringWidth 6 gives centre (50, 30) and radius 30 - 6 = 24.
        float radius = Math.min(centreX, centreY) - ringWidth;
        if (isPressed()) {
            // The stroke is centred on its radius, so radius + ringWidth/2 (24 + 3 = 27 with width
            // 6) makes the ring span 24 to 30, from the circle's edge to the view's.
            canvas.drawCircle(centreX, centreY, radius + ringWidth / 2f, ringPaint);
        }
        canvas.drawCircle(centreX, centreY, radius, circlePaint);
        // Drawn last so the image sits on top of both circles.
        super.onDraw(canvas);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Makes onDraw run again and read the new isPressed value.
        invalidate();
    }
}
