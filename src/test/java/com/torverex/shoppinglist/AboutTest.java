/*
 * Checks that the about menu entry opens the libraries screen, that the screen's text names each
 * expected library with its author, version and licence on consecutive lines, and that one name is
 * absent. The text is gathered by walking the views depth first, one line per TextView.
 */
package com.torverex.shoppinglist;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tundem.aboutlibraries.ui.LibsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

public class AboutTest extends AppTest {

    /**
     * Children are visited in layout order, so the lines of one entry land next to each other, as
     * the expected strings need.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void aboutListsTheLibrariesWithVersionsAndLicences() {
        // Selecting the item only records the started intent; the test builds the activity from
        // that intent itself.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        Activity about = Robolectric.buildActivity(LibsActivity.class, intent).setup().get();
        StringBuilder shown = new StringBuilder();
        collect(about.findViewById(android.R.id.content), shown);
        String text = shown.toString();
        // Two entries check only name and author; the trailing newline makes the author line match
        // in full.
        String[] expected = {
            "Picasso\nSquare, Inc.\n2.5.2\nApache License 2.0",
            "Ion\nKoushik Dutta\n1.2.4\nApache License 2.0",
            "Google Gson\nGoogle Inc.\n2.2.4\nApache License 2.0",
            "DragSortListView\nCarl Bauer\n1.0\nApache License 2.0",
            "PixlUI\nNeopixl\n",
            "AboutLibraries\nMike Penz\n",
        };
        for (String library : expected) {
            assertTrue(text, text.contains(library));
        }
        // The whole gathered text is the failure message, to show what was on screen.
        assertTrue(text, !text.contains("Retrofit"));
    }
}
