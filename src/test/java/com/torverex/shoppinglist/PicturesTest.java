/*
 * Checks item pictures against a local ImageSearchServer: a found picture fills the item's url,
 * its row and its drawer card, and is cut round. The search and the download run on other threads,
 * so each test waits with waitFor, which passes real time and advances the main looper together.
 * Other cases check that a failed search leaves no url or picture, and that a picture arriving
 * late is not shown in a row that has since passed to another item.
 */
package com.torverex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import imagesearch.ImageSearchServer;

public class PicturesTest extends AppTest {

    /** The port that the build's shoppinglist.imageSearch setting names. */
    private static final int PORT = 18089;

    /** Lets the search and the picture's download, which run on other threads, call back. */
    private static void waitFor(long millis) throws InterruptedException {
        // Sleeping lets the other threads work, and idleFor runs the callbacks they post to the
        // main looper. Each round takes 50 ms, so 2000 ms is forty rounds.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private ImageView rowPicture() {
        return (ImageView) ((ListView) view(R.id.list_items)).getChildAt(0).findViewById(R.id.circle_image);
    }

    private ImageView cardPicture() {
        View card = ((ListView) activity.findViewById(R.id.left_drawer)).getChildAt(0);
        return (ImageView) ((ViewGroup) card.findViewById(R.id.card_list_items)).getChildAt(0).findViewById(R.id.circle_image);
    }

    /** The stand-in's 64 pixel square, cut round by CircleTransform. */
    private static void assertRound(ImageView view) {
        Bitmap picture = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(64, picture.getWidth());
        // A transparent corner at (0, 0) and an opaque centre at (32, 32) show the square was cut
        // to a circle.
        assertEquals(0, Color.alpha(picture.getPixel(0, 0)));
        assertEquals(255, Color.alpha(picture.getPixel(32, 32)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anItemGetsTheFirstResultsPictureAndKeepsItsUrl() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave the port held for
        // later tests.
        ImageSearchServer search = new ImageSearchServer(PORT);
        search.start();
        try {
            addItem("Green tea");
            ShoppingItem item = shownList().getItems().get(0);
            // Polls at most 100 times, with 100 ms each, until the url and both pictures are set.
            for (int i = 0; i < 100 && (item.getUrl() == null || rowPicture().getDrawable() == null
                    || cardPicture().getDrawable() == null); i++) {
                waitFor(100);
            }
            // The url is the server's image path with the item's name, its space written as %20.
            assertEquals("http://127.0.0.1:" + PORT + "/images/Green%20tea.png", item.getUrl());
            assertRound(rowPicture());
            assertRound(cardPicture());
        } finally {
            search.stop();
        }
        // A new activity reads the url back from storage after the first one has been destroyed.
        controller.pause().stop().destroy();
        ShoppingListActivity next = Robolectric.setupActivity(ShoppingListActivity.class);
        assertEquals("http://127.0.0.1:" + PORT + "/images/Green%20tea.png",
                next.getAllLists().values().iterator().next().getItems().get(0).getUrl());
    }

    @Test
    public void aFailedSearchLeavesTheItemWithoutAPicture() throws Exception {
        addItem("Green tea");
        waitFor(2000);
        assertNull(shownList().getItems().get(0).getUrl());
        assertNull(rowPicture().getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowTakenOverByAnItemWithoutAPictureShowsNone() throws Exception {
        // The stored picture comes from a second server; the search finds nothing.
        ImageSearchServer pictures = new ImageSearchServer(PORT + 1);
        pictures.start();
        try {
            // Adding puts each item first, so counting down from 12 leaves Item 1 at index 0.
            for (int i = 12; i > 0; i--) {
                addItem("Item " + i);
            }
            shownList().getItems().get(0).setUrl("http://127.0.0.1:" + (PORT + 1) + "/images/Item%201.png");
            // Relaunching makes the rows load Item 1's stored url from the second server rather
            // than search.
            controller.pause().stop().destroy();
            launch();
            ListView list = (ListView) view(R.id.list_items);
            View firstRow = list.getChildAt(0);
            // Item 1's picture is still on its way when scrolling hands its row to another item.
            list.scrollListBy(firstRow.getHeight() + 1);
            waitFor(2000);
            assertNotEquals("Item 1", ((TextView) firstRow.findViewById(R.id.item_name)).getText().toString());
            // The row now shows another item and has no drawable, so Item 1's late picture was not
            // placed in it.
            assertNull(((ImageView) firstRow.findViewById(R.id.circle_image)).getDrawable());
        } finally {
            pictures.stop();
        }
    }
}
