package com.torverex.shoppinglist;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

/**
 * Swipes a row's front layer right to show the buttons on its back layer, and left to hide them.
 * opened is the adapter's list of open flags, one per position, and follows each row's state.
 */
public class SwipeOnTouchListener implements View.OnTouchListener {

    private final View front;
    private final ViewGroup back;
    private final ListView list;
    private final int position;
    private final List<Boolean> opened;
    private final int touchSlop;
    private final int animationTime;
    private float downX;
    private boolean swiping = false;

    public SwipeOnTouchListener(View front, ViewGroup back, ListView list, int position, Context context,
                                List<Boolean> opened) {
        this.front = front;
        this.back = back;
        this.list = list;
        this.position = position;
        this.opened = opened;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * The open front stops where the last back button ends.
     */
    private int openDistance() {
        return back.getChildAt(back.getChildCount() - 1).getRight();
    }

    private boolean isOpen() {
        return opened.get(position);
    }

    /**
     * A tap is left to the handle's click listener; only a horizontal move is taken as a swipe.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int distance = openDistance();
        float start = isOpen() ? distance : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - downX;
                if (!swiping && Math.abs(deltaX) > touchSlop) {
                    swiping = true;
                    v.setPressed(false);
                    list.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    front.setTranslationX(Math.max(0, Math.min(distance, start + deltaX)));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                // A swipe past a third of the way changes the state; a shorter one springs back.
                boolean open = Math.abs(front.getTranslationX() - start) > distance / 3 ? !isOpen() : isOpen();
                generateRevealAnimate(front, !open, position, distance, opened, animationTime);
                return true;
        }
        return false;
    }

    /**
     * Slides view to its closed place, or swipeDistance to the right when opening, and records
     * the row's state in opened.
     */
    public static void generateRevealAnimate(View view, boolean isClose, int position, int swipeDistance,
                                             List<Boolean> opened, int animationTime) {
        opened.set(position, !isClose);
        view.animate().translationX(isClose ? 0 : swipeDistance).setDuration(animationTime);
    }
}
