package com.torverex.shoppinglist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app as a launcher does and works its screen as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<ShoppingListActivity> controller;
    protected ShoppingListActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(ShoppingListActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        activity = controller.get();
    }

    protected static void idle() {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /** Runs the main looper task by task while the clock moves on, for animations that repost themselves at once. */
    protected static void settle() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !looper.getNextScheduledTaskTime().equals(Duration.ZERO); i++) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
    }

    /** Draws a second of frames, as the screen does while the drawer slides. */
    protected void frames() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
            idle();
        }
    }

    /** Sends view a touch at a point of the window, as the window would hand it on. */
    protected static void touch(View view, int action, int[] point) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        event.offsetLocation(-at[0], -at[1]);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    protected View view(int id) {
        return activity.currentFragment.getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected ShoppingList shownList() {
        return activity.getList(activity.currentFragment.getListId());
    }

    /** The header's plus image; the rows' pictures share its id. */
    protected View plus() {
        return view(R.id.header).findViewById(R.id.circle_image);
    }

    /** The plus image, a name, then the tick. */
    protected void addItem(String name) {
        plus().performClick();
        idle();
        ((EditText) view(R.id.name_edit)).setText(name);
        plus().performClick();
        idle();
    }

    protected int actionBarColour() throws Exception {
        View container = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        Field background = container.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(container)).getColor();
    }
}
