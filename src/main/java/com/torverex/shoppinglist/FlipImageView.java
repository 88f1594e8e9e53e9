/*
 * Holds two drawables and a flipped flag that picks which one showFace puts in the view; both face
 * setters and both flips go through showFace. An animated flip cancels any running animation,
 * turns the enabled axes to 90 degrees over half the duration, swaps the face there, jumps to -90
 * and turns back to 0 over the other half, telling the listener at start and end. The plain flip
 * cancels, zeroes the rotations and swaps at once.
 */
package com.torverex.shoppinglist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * An image with a front and a flipped (back) drawable. setFlipped shows one face at once, or
 * turns the view a quarter round each enabled axis, swaps the face and turns it back.
 */
public class FlipImageView extends ImageView {

    /**
     * onClick comes from performClick; onFlipStart and onFlipEnd come only from an animated flip.
     */
    public interface OnFlipListener {
        void onClick(FlipImageView view);

        void onFlipStart(FlipImageView view);

        void onFlipEnd(FlipImageView view);
    }

    private Drawable drawable;
    private Drawable flippedDrawable;
    private boolean flipped;
    /**
     * In milliseconds for the whole flip; each half gets duration / 2 by integer division, so 500
     * gives 250 and 501 also gives 250.
     */
    private int duration = 500;
    private Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Only X turns by default; with several axes enabled, each half turns all of them together to
     * the same angle.
     */
    private boolean rotationXEnabled = true;
    private boolean rotationYEnabled = false;
    private boolean rotationZEnabled = false;
    private OnFlipListener listener;

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // The face is set again at once, so a new drawable for the face in view shows without a
        // flip.
        showFace();
    }

    public void setFlippedDrawable(Drawable flippedDrawable) {
        this.flippedDrawable = flippedDrawable;
        showFace();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setRotationXEnabled(boolean enabled) {
        rotationXEnabled = enabled;
    }

    public void setRotationYEnabled(boolean enabled) {
        rotationYEnabled = enabled;
    }

    public void setRotationZEnabled(boolean enabled) {
        rotationZEnabled = enabled;
    }

    public void setOnFlipListener(OnFlipListener listener) {
        this.listener = listener;
    }

    /**
     * The flip listener hears of each click before the click listener runs.
     */
    @Override
    public boolean performClick() {
        if (listener != null) {
            listener.onClick(this);
        }
        return super.performClick();
    }

    public void setFlipped(boolean flipped) {
        // Cancelling drops the end action of a running animated flip, so its pending swap cannot
        // later override this one; its onFlipEnd is then never called.
        animate().cancel();
        setRotations(0);
        this.flipped = flipped;
        showFace();
    }

    public void setFlipped(final boolean flipped, boolean animated) {
        if (!animated) {
            setFlipped(flipped);
            return;
        }
        animate().cancel();
        // A flip cut short by cancel never reaches onFlipEnd, so start and end calls need not come
        // in pairs.
        if (listener != null) {
            listener.onFlipStart(this);
        }
        // The first half turns the face away; the other face then turns in from the other side.
        turn(90).withEndAction(new Runnable() {
            @Override
            public void run() {
                // At 90 degrees the view is edge-on, so swapping the face here is not seen.
                FlipImageView.this.flipped = flipped;
                showFace();
                // Jumping to -90 makes the new face come in from the other side; returning through
                // 90 would show it turning back the way it left.
                setRotations(-90);
                turn(0).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFlipEnd(FlipImageView.this);
                        }
                    }
                });
            }
        });
    }

    private ViewPropertyAnimator turn(float degrees) {
        // Each half gets its own interpolator run: with a decelerating one, the turn slows both as
        // the view goes edge-on and as it comes to rest.
        ViewPropertyAnimator animator = animate().setDuration(duration / 2).setInterpolator(interpolator);
        if (rotationXEnabled) {
            animator.rotationX(degrees);
        }
        if (rotationYEnabled) {
            animator.rotationY(degrees);
        }
        if (rotationZEnabled) {
            animator.rotation(degrees);
        }
        return animator;
    }

    /**
     * Touches only the enabled axes, the same ones turn animates.
     */
    private void setRotations(float degrees) {
        if (rotationXEnabled) {
            setRotationX(degrees);
        }
        if (rotationYEnabled) {
            setRotationY(degrees);
        }
        if (rotationZEnabled) {
            setRotation(degrees);
        }
    }

    private void showFace() {
        // flipped true shows flippedDrawable, false shows drawable.
        setImageDrawable(flipped ? flippedDrawable : drawable);
    }
}
