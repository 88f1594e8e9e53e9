package com.torverex.shoppinglist;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The README's start command, which does the host's part of a start and no more. Robolectric gives
 * each run a fresh data folder, so the database file that -Ddb names (shoppinglist.db by default)
 * is put where the app keeps shoppingListDB, the launcher activity is started, its first screen is
 * printed, and the pause that leaving the app brings writes the lists back to that file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        File file = new File(System.getProperty("db", "shoppinglist.db"));
        File database = RuntimeEnvironment.getApplication().getDatabasePath("shoppingListDB");
        database.getParentFile().mkdirs();
        if (file.length() > 0) {
            Files.copy(file.toPath(), database.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        ActivityController<ShoppingListActivity> controller = Robolectric.buildActivity(ShoppingListActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        View screen = controller.get().currentFragment.getView();
        System.out.println(text(screen, R.id.list_name) + "  " + text(screen, R.id.date));
        System.out.println("Budget " + text(screen, R.id.budget_number) + "  Total " + text(screen, R.id.total_number));
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.list_items);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("  " + text(row, R.id.item_name) + "  " + text(row, R.id.item_cost)
                    + " x " + text(row, R.id.quantity_text) + " = " + text(row, R.id.many_items_cost));
        }

        controller.pause();
        Files.copy(database.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
