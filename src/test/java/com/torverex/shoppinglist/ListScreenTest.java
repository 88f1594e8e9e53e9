/*
 * Drives the shopping list screen through its views and checks the result twice: in the model that
 * shownList() returns and in the text the rows and header show. Touches go to the window's decor
 * view, so they take the same path a finger would, and tap and swipe are built from those touches.
 * Other steps call performClick on a view directly, which skips that path. The covered actions are
 * adding, swiping rows open and closed, the plus and minus buttons, the cost and edit dialogs,
 * discarding, dragging to reorder, the title box, and back.
 */
package com.torverex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ListScreenTest extends AppTest {

    /**
     * Every row helper goes through idle() first. getChildAt indexes the ListView's child views,
     * not its data, so a position counts from the first visible row.
     */
    private View row(int position) {
        idle();
        return ((ListView) view(R.id.list_items)).getChildAt(position);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Reads the model, not the view. Items added through the add box land at index 0, so this is
     * the newest one.
     */
    private ShoppingItem firstItem() {
        return shownList().getItems().get(0);
    }

    /** A touch given to the window, which hands it to whatever lies at the point. */
    private void window(int action, int[] point) {
        touch(activity.getWindow().getDecorView(), action, point);
    }

    /**
     * Unlike performClick, this goes through the window's touch dispatch, so whatever lies over
     * the view at its centre gets the touch first, such as an open row's front layer.
     */
    private void tap(View view) {
        window(MotionEvent.ACTION_DOWN, centre(view));
        window(MotionEvent.ACTION_UP, centre(view));
        // Runs the click alone, not the animation it starts.
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /**
     * Only x changes, along the handle's vertical centre. For 40 to 300 this sends a down at 40,
     * moves at 170 and 300, and an up at 300.
     */
    private void swipe(View handle, int fromX, int toX) {
        int y = centre(handle)[1];
        window(MotionEvent.ACTION_DOWN, new int[] {fromX, y});
        window(MotionEvent.ACTION_MOVE, new int[] {(fromX + toX) / 2, y});
        window(MotionEvent.ACTION_MOVE, new int[] {toX, y});
        window(MotionEvent.ACTION_UP, new int[] {toX, y});
        idle();
    }

    /**
     * Clicks the given button on the first visible row and returns the newest dialog, which the
     * cast requires to be an AlertDialog.
     */
    private AlertDialog openDialog(int button) {
        row(0).findViewById(button).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Keeps the items' order, so comparing two of these lists checks order as well as names.
     */
    private List<String> names(List<ShoppingItem> items) {
        List<String> names = new ArrayList<String>();
        for (ShoppingItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void addItemPutsItFirstWithTheNextId() {
        addItem("Bread");
        firstItem().setId(41);
        addItem("Milk");
        assertEquals("Milk", firstItem().getName());
        assertEquals(1, firstItem().getQuantity());
        assertEquals(42, firstItem().getId());
        assertEquals("Milk", rowText(0, R.id.item_name));
        assertEquals(View.GONE, view(R.id.add_box).getVisibility());
        // The plus is back in add mode: it opens the box again.
        plus().performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.add_box).getVisibility());
    }

    @Test
    public void blankNameAddsNothing() {
        addItem("   ");
        assertTrue(shownList().getItems().isEmpty());
        assertEquals(View.GONE, view(R.id.add_box).getVisibility());
    }

    @Test
    public void swipeOpensAndClosesARowAndATapNudgesIt() {
        addItem("Milk");
        View handle = row(0).findViewById(R.id.slide_handle);
        View front = row(0).findViewById(R.id.front);
        ShoppingItemListAdapter adapter = (ShoppingItemListAdapter) ((DragSortListView) view(R.id.list_items)).getInputAdapter();

        // A 260-pixel drag to the right opens the row, and the same drag to the left closes it
        // again.
        swipe(handle, 40, 300);
        assertTrue(adapter.isOpen(0));
        assertTrue(front.getTranslationX() > 0);

        swipe(handle, 300, 40);
        assertFalse(adapter.isOpen(0));
        assertEquals(0, front.getTranslationX(), 0);

        // A short swipe springs back.
        swipe(handle, 40, 70);
        // Thirty pixels, from 40 to 70, is too short, so the row stays closed and the front layer
        // stays at 0.
        assertFalse(adapter.isOpen(0));
        assertEquals(0, front.getTranslationX(), 0);

        // Scrolling the list closes opened rows.
        swipe(handle, 40, 300);
        // closeOpenedItems is called straight, with no scroll event, and must bring an open row
        // back to 0.
        activity.currentFragment.closeOpenedItems();
        idle();
        assertFalse(adapter.isOpen(0));
        assertEquals(0, front.getTranslationX(), 0);

        // A click on the closed handle sets an animation on the front layer instead of opening the
        // row. Only the animation's presence is checked.
        handle.performClick();
        assertNotNull(front.getAnimation());
    }

    @Test
    public void topRowTakesTouchesAfterEachBoxHasClosed() {
        addItem("Dates");
        View handle = row(0).findViewById(R.id.slide_handle);
        ShoppingItemListAdapter adapter = (ShoppingItemListAdapter) ((DragSortListView) view(R.id.list_items)).getInputAdapter();
        swipe(handle, 40, 300);
        assertTrue(adapter.isOpen(0));
        tap(row(0).findViewById(R.id.plus));
        assertEquals(2, firstItem().getQuantity());
        swipe(handle, 300, 40);
        assertFalse(adapter.isOpen(0));

        view(R.id.header).performClick();
        idle();
        activity.onBackPressed();
        idle();
        View front = row(0).findViewById(R.id.front);
        tap(handle);
        assertNotNull(front.getAnimation());
        swipe(handle, 40, 300);
        tap(row(0).findViewById(R.id.discard));
        assertTrue(shownList().getItems().isEmpty());
    }

    @Test
    public void totalsCountEachItemsQuantity() {
        addItem("Honey");
        addItem("Carrots");
        addItem("Goat cheese");
        activity.currentFragment.addValue(shownList().getItems().get(0).getId(), new BigDecimal("6.50"));
        activity.currentFragment.addValue(shownList().getItems().get(1).getId(), new BigDecimal("1.20"));
        for (int i = 0; i < 3; i++) {
            row(1).findViewById(R.id.plus).performClick();
        }
        row(2).findViewById(R.id.plus).performClick();
        assertEquals("£ 11.30", text(R.id.total_number));
        idle();
        View card = ((ListView) activity.findViewById(R.id.left_drawer)).getChildAt(0);
        assertEquals("£ 11.30", ((TextView) card.findViewById(R.id.total_number_drawer)).getText().toString());
    }

    @Test
    public void quantityChangesButNeverDropsBelowOne() {
        addItem("Milk");
        // Two presses on plus take the quantity from 1 to 3, so the row's line cost is 3 × 2.50 =
        // 7.50.
        activity.currentFragment.addValue(firstItem().getId(), new BigDecimal("2.50"));
        row(0).findViewById(R.id.plus).performClick();
        row(0).findViewById(R.id.plus).performClick();
        assertEquals(3, firstItem().getQuantity());
        assertEquals("3", rowText(0, R.id.quantity_text));
        assertEquals("£ 7.50", rowText(0, R.id.many_items_cost));
        // Four presses from 3 would reach -1, but the quantity stops at 1.
        for (int i = 0; i < 4; i++) {
            row(0).findViewById(R.id.minus).performClick();
        }
        assertEquals(1, firstItem().getQuantity());
        // This takes the quantity from 1 to 101. After updateCurrency, the row's quantity text
        // reads ":)" instead of the number.
        activity.addQuantity(firstItem().getId(), 100, activity.currentFragment.getListId());
        activity.currentFragment.updateCurrency();
        assertEquals(":)", rowText(0, R.id.quantity_text));
    }

    @Test
    public void costDialogSetsTheCostAndTotal() {
        addItem("Milk");
        AlertDialog dialog = openDialog(R.id.coin);
        assertEquals("Edit Milk", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        EditText cost = (EditText) dialog.findViewById(R.id.edit_cost);
        // A new item's cost opens in the dialog as "0".
        assertEquals("0", cost.getText().toString());
        cost.setText("3.759");
        // The field keeps two decimals by cutting the rest off. Rounding would have given 3.76.
        assertEquals("3.75", cost.getText().toString());
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("3.75", firstItem().getCost().toPlainString());
        assertEquals("£ 3.75", text(R.id.total_number));
        assertEquals("£ 3.75", rowText(0, R.id.item_cost));
        // Saving a cost also refreshes the date text from the list's date.
        assertEquals(ShoppingListFragment.getCustomDateString(shownList().getDate()), text(R.id.date));

        dialog = openDialog(R.id.coin);
        assertEquals("3.75", ((EditText) dialog.findViewById(R.id.edit_cost)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_cost)).setText(" ");
        // A blank cost keeps 3.75.
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("3.75", firstItem().getCost().toPlainString());

        // A cost with no digits changes nothing either, and the dialog still closes.
        dialog = openDialog(R.id.coin);
        ((EditText) dialog.findViewById(R.id.edit_cost)).setText(".");
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("3.75", firstItem().getCost().toPlainString());

        dialog = openDialog(R.id.coin);
        // Cancel closes the dialog without touching the cost.
        dialog.findViewById(R.id.cancel_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void editDialogRenamesAndIgnoresABlankName() {
        addItem("Milk");
        firstItem().setUrl("http://127.0.0.1/milk.png");
        AlertDialog dialog = openDialog(R.id.edit);
        EditText name = (EditText) dialog.findViewById(R.id.edit_name);
        assertEquals("Milk", name.getText().toString());
        name.setText("Oat milk");
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals("Oat milk", firstItem().getName());
        assertNull(firstItem().getUrl());
        assertEquals("Oat milk", rowText(0, R.id.item_name));

        dialog = openDialog(R.id.edit);
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("  ");
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals("Oat milk", firstItem().getName());
    }

    @Test
    public void discardDeletesTheItemAndTheTotalFollows() {
        // Adding puts each item first, so Tea at 4 is row 0 and Milk at 1.50 is row 1. Discarding
        // row 0 leaves Milk alone, and the total drops to 1.50.
        addItem("Milk");
        addItem("Tea");
        activity.currentFragment.addValue(shownList().getItems().get(0).getId(), new BigDecimal("4"));
        activity.currentFragment.addValue(shownList().getItems().get(1).getId(), new BigDecimal("1.50"));
        row(0).findViewById(R.id.discard).performClick();
        idle();
        assertEquals(1, shownList().getItems().size());
        assertEquals("Milk", firstItem().getName());
        assertEquals("Milk", rowText(0, R.id.item_name));
        assertEquals("£ 1.50", text(R.id.total_number));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void draggingAHandleReordersTheItems() {
        // Items added in the order C, B, A show as A, B, C. A's handle is dragged to 20 pixels
        // below C's handle centre, so A ends last: B, C, A.
        addItem("C");
        addItem("B");
        addItem("A");
        int[] from = centre(row(0).findViewById(R.id.imageView1));
        int[] to = centre(row(2).findViewById(R.id.imageView1));
        window(MotionEvent.ACTION_DOWN, from);
        // The finger moves in 10-pixel steps, with 20 ms of looper time between moves.
        for (int y = from[1]; y <= to[1] + 20; y += 10) {
            window(MotionEvent.ACTION_MOVE, new int[] {from[0], y});
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        window(MotionEvent.ACTION_UP, new int[] {from[0], to[1] + 20});
        settle();
        assertEquals(List.of("B", "C", "A"), names(shownList().getItems()));
        assertEquals("A", rowText(2, R.id.item_name));

        // Pausing writes the new order. A fresh ShoppingListDataSource reads it back, looked up by
        // the list's id.
        controller.pause();
        ShoppingList saved = new ShoppingListDataSource(activity).getShoppingLists().get(shownList().getListId());
        assertEquals(List.of("B", "C", "A"), names(saved.getItems()));
    }

    @Test
    public void titleBoxEditsTheList() throws Exception {
        view(R.id.header).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.title_box).getVisibility());
        Spinner colour = (Spinner) view(R.id.spinner_color);
        Spinner currency = (Spinner) view(R.id.spinner_currency);
        assertEquals("Green", colour.getSelectedItem());
        assertEquals("£ - GBP", currency.getSelectedItem());

        ((EditText) view(R.id.title_edit)).setText("Party");
        // Spinner position 4 is stored on the list as "blue", and the action bar takes that
        // colour.
        colour.setSelection(4);
        // The currency is found by its label, so the step does not depend on where USD sits in the
        // spinner.
        for (int i = 0; i < currency.getCount(); i++) {
            if ("$ - USD".equals(currency.getItemAtPosition(i))) {
                currency.setSelection(i);
            }
        }
        idle();
        ((EditText) view(R.id.funds_edit)).setText("12.5");
        plus().performClick();
        idle();

        assertEquals(View.GONE, view(R.id.title_box).getVisibility());
        assertEquals("Party", shownList().getListName());
        assertEquals("Party", text(R.id.list_name));
        assertEquals("blue", shownList().getColour());
        assertEquals(ShoppingListActivity.getColorFromName(activity, "blue"), actionBarColour());
        assertEquals("USD", shownList().getCurrencyCode());
        assertEquals("12.5", shownList().getFunds().toPlainString());
        assertEquals("$ 12.50", text(R.id.budget_number));
        assertEquals("$ 0.00", text(R.id.total_number));

        // Blank title and funds keep what the list has.
        view(R.id.header).performClick();
        idle();
        plus().performClick();
        idle();
        assertEquals("Party", shownList().getListName());
        assertEquals("12.5", shownList().getFunds().toPlainString());

        // Funds with no digits keep them too.
        view(R.id.header).performClick();
        idle();
        ((EditText) view(R.id.funds_edit)).setText(".");
        plus().performClick();
        // A funds field holding only "." still closes the box and keeps 12.5.
        idle();
        assertEquals(View.GONE, view(R.id.title_box).getVisibility());
        assertEquals("12.5", shownList().getFunds().toPlainString());
    }

    @Test
    public void fundsTakeAtMostTwoDecimals() {
        // Each character is appended separately, as typing would do, so the field's input rule
        // sees every keystroke. The "4" after "1.23" is refused.
        EditText funds = (EditText) view(R.id.funds_edit);
        for (char c : "1.234".toCharArray()) {
            funds.append(String.valueOf(c));
        }
        assertEquals("1.23", funds.getText().toString());
    }

    @Test
    public void backClosesAnOpenBox() {
        view(R.id.header).performClick();
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, view(R.id.title_box).getVisibility());
        assertFalse(activity.isFinishing());
        plus().performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.add_box).getVisibility());
    }
}
