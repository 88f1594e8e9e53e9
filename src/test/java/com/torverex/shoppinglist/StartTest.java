package com.torverex.shoppinglist;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsOneNewList() {
        ShoppingListActivity activity = Robolectric.setupActivity(ShoppingListActivity.class);
        assertEquals(1, activity.getAllLists().size());
        assertEquals("Shopping List", ((TextView) activity.findViewById(R.id.list_name)).getText().toString());
        System.out.println(((TextView) activity.findViewById(R.id.budget_number)).getText());
    }
}
