/*
 * Drives the navigation drawer through the running activity: opening it, tapping cards, adding and
 * deleting lists, back presses, a long-press drag and recreation. Each test checks the list order
 * from getAllLists, the shown list, the checked card or the drawer's state. frames runs after each
 * drawer action so the slide ends before the next step.
 */
package com.torverex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class DrawerTest extends AppTest {

    private DrawerLayout drawer() {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    private ListView cards() {
        return (ListView) activity.findViewById(R.id.left_drawer);
    }

    /**
     * idle first so pending adapter changes are laid out; getChildAt counts visible children,
     * which match positions only while the list is not scrolled.
     */
    private View card(int position) {
        idle();
        return cards().getChildAt(position);
    }

    private void openDrawer() {
        drawer().openDrawer(Gravity.START);
        frames();
    }

    private void select(int position) {
        openDrawer();
        cards().performItemClick(card(position), position, position);
        frames();
    }

    /** The drawer's add button, as a user taps it. */
    private int addList() {
        openDrawer();
        activity.findViewById(R.id.add_image_drawer).performClick();
        frames();
        // Adding also shows the new list, so its id is read from the shown fragment.
        return activity.currentFragment.getListId();
    }

    /**
     * The map's key order is the drawer's card order.
     */
    private List<Integer> order() {
        return new ArrayList<Integer>(activity.getAllLists().keySet());
    }

    @Test
    public void cardShowsTheListAndUpToFiveItems() {
        for (String name : new String[] {"A", "B", "C", "D", "E", "F"}) {
            addItem(name);
        }
        // getItems puts the newest item first, so this is "F"; 2.50 times quantity 2 gives the £
        // 5.00 totals checked below.
        activity.addValue(shownList().getItems().get(0).getId(), new BigDecimal("2.50"), shownList().getListId());
        activity.addQuantity(shownList().getItems().get(0).getId(), 2, shownList().getListId());
        View card = card(0);
        assertEquals("Shopping List", ((TextView) card.findViewById(R.id.list_name)).getText().toString());
        assertEquals(ShoppingListFragment.getCustomDateString(shownList().getDate()),
                ((TextView) card.findViewById(R.id.date_drawer)).getText().toString());
        assertEquals("£ 50.00", ((TextView) card.findViewById(R.id.budget_number_drawer)).getText().toString());
        assertEquals("£ 5.00", ((TextView) card.findViewById(R.id.total_number_drawer)).getText().toString());
        ViewGroup items = (ViewGroup) card.findViewById(R.id.card_list_items);
        // Six items were added but the card shows five.
        assertEquals(5, items.getChildCount());
        View first = items.getChildAt(0);
        assertEquals("F", ((TextView) first.findViewById(R.id.name_edit)).getText().toString());
        assertEquals("£ 2.50", ((TextView) first.findViewById(R.id.cost_edit)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.item_quantity_card)).getText().toString());
        assertEquals("£ 5.00", ((TextView) first.findViewById(R.id.many_items_cost_card)).getText().toString());
        assertNotNull(((ImageView) card.findViewById(R.id.circle_image_drawer)).getDrawable());
        assertTrue(card.findViewById(R.id.remove_list) instanceof CircleButton);
    }

    @Test
    public void addButtonShowsANewListFirstAndChecked() {
        int first = activity.currentFragment.getListId();
        int added = addList();
        // A new list goes to the front, before the one shown before it.
        assertEquals(List.of(added, first), order());
        assertEquals(0, cards().getCheckedItemPosition());
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        assertEquals("Shopping List", text(R.id.list_name));
        assertEquals("Shopping List", ((TextView) card(0).findViewById(R.id.list_name)).getText().toString());
        assertEquals(2, cards().getCount());
    }

    @Test
    public void selectingACardShowsItsListAndReusesItsScreen() {
        int first = activity.currentFragment.getListId();
        ShoppingListFragment firstScreen = activity.currentFragment;
        int added = addList();
        // Position 1 holds the first list, since the added one now leads.
        select(1);
        assertEquals(first, activity.currentFragment.getListId());
        // The first list's screen object is reused, not replaced.
        assertSame(firstScreen, activity.currentFragment);
        assertEquals(1, cards().getCheckedItemPosition());
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        select(0);
        assertEquals(added, activity.currentFragment.getListId());
    }

    @Test
    public void backReturnsToTheListShownBeforeThenLeaves() {
        int first = activity.currentFragment.getListId();
        addList();
        // The first back press returns to the first list, now at card 1; only the second finishes
        // the activity.
        activity.onBackPressed();
        idle();
        assertEquals(first, activity.currentFragment.getListId());
        assertEquals(1, cards().getCheckedItemPosition());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterTappingTheShownListsCardGoesToTheListBefore() {
        int first = activity.currentFragment.getListId();
        addList();
        // Tapping the card of the list already shown must not add a back step of its own.
        select(0);
        activity.onBackPressed();
        idle();
        assertEquals(first, activity.currentFragment.getListId());
        assertNotNull(activity.currentFragment.getView());
    }

    private void delete(int position) {
        card(position).findViewById(R.id.remove_list).performClick();
        idle();
    }

    @Test
    public void deletingTheCheckedListShowsItsNeighbour() {
        int a = activity.currentFragment.getListId();
        int b = addList();
        int c = addList();
        // After two adds the order is c, b, a with c shown at 0; deleting it shows b, its
        // neighbour, now at 0.
        delete(0);
        assertEquals(List.of(b, a), order());
        assertEquals(b, activity.currentFragment.getListId());
        assertEquals(0, cards().getCheckedItemPosition());
        // The last card checked and deleted: the one before it is shown.
        select(1);
        // a is the last card, so deleting it shows b, the card before it.
        delete(1);
        assertEquals(List.of(b), order());
        assertEquals(b, activity.currentFragment.getListId());
        assertEquals(0, cards().getCheckedItemPosition());
    }

    @Test
    public void deletingAnEarlierListKeepsTheShownOne() {
        int a = activity.currentFragment.getListId();
        addList();
        addList();
        // Order is c2, c1, a with a checked at 2; deleting card 0 moves a to 1 and the check
        // follows.
        select(2);
        delete(0);
        assertEquals(a, activity.currentFragment.getListId());
        assertEquals(1, cards().getCheckedItemPosition());
    }

    @Test
    public void backAfterDeletingTheShownListLeaves() {
        addList();
        // The shown list is deleted and the first one shown; the deleted list leaves no back step.
        delete(0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterDeletingAListBelowTheShownOneLeaves() {
        addList();
        // Card 1 holds the first list, the one back would have returned to.
        delete(1);
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingTheLastListLeavesTheScreenEmpty() {
        // The only list is deleted, so no list remains and no screen is left in the content frame.
        delete(0);
        assertTrue(activity.getAllLists().isEmpty());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
        addList();
        // The new list is the only back step left, so back finishes at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressAndDragMovesACard() {
        int a = activity.currentFragment.getListId();
        int b = addList();
        int c = addList();
        // Renaming b lets the card text show where it lands.
        activity.editListName("B", b);
        openDrawer();
        ListView cards = cards();
        int[] from = centre(card(0).findViewById(R.id.date_drawer));
        int[] to = centre(card(1).findViewById(R.id.date_drawer));
        touch(cards, MotionEvent.ACTION_DOWN, from);
        // Running the looper past the long-press timeout fires the long press, which locks the
        // drawer open.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer().getDrawerLockMode(Gravity.START));
        // Moving onto card 1 swaps c and b, giving b, c, a; c stays shown and its check follows it
        // to 1.
        touch(cards, MotionEvent.ACTION_MOVE, to);
        touch(cards, MotionEvent.ACTION_UP, to);
        idle();
        assertEquals(List.of(b, c, a), order());
        assertEquals(c, activity.currentFragment.getListId());
        assertEquals(1, cards.getCheckedItemPosition());
        assertEquals("B", ((TextView) card(0).findViewById(R.id.list_name)).getText().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(Gravity.START));

        // Pausing saves the order, which a fresh data source then reads back.
        controller.pause();
        assertEquals(List.of(b, c, a), new ArrayList<Integer>(new ShoppingListDataSource(activity).getShoppingLists().keySet()));
    }

    @Test
    public void recreateComesBackOnTheSameList() {
        ShoppingListActivity recreated = controller.recreate().get();
        // After recreation the list shown is the first in the map's order.
        assertEquals(activity.getAllLists().keySet().iterator().next().intValue(), recreated.currentFragment.getListId());

        activity = recreated;
        int a = activity.currentFragment.getListId();
        addList();
        addList();
        select(2);
        // With a shown at card 2, recreation comes back on a with card 2 checked.
        activity = controller.recreate().get();
        assertEquals(a, activity.currentFragment.getListId());
        assertEquals(2, cards().getCheckedItemPosition());
    }

    @Test
    public void recreateAfterEveryListIsDeletedStartsANewList() {
        // With every list deleted, recreation starts one new list with the default name and
        // budget.
        delete(0);
        activity = controller.recreate().get();
        assertEquals(1, activity.getAllLists().size());
        assertEquals("Shopping List", text(R.id.list_name));
        assertEquals("£ 50.00", text(R.id.budget_number));
    }
}
