/*
 * Checks the default-list preferences through the real settings screen, opened from the activity's
 * menu. Each summary follows its stored value while the screen is open. The budget summary also
 * takes the stored currency's symbol, and a new list picks up the stored defaults. The budget
 * dialog stores a typed number but leaves the stored budget alone when the field is cleared.
 */
package com.torverex.shoppinglist;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

public class SettingsTest extends AppTest {

    /**
     * Picks the settings menu item, takes the intent the activity started from that, builds
     * SettingsActivity with it, and returns the fragment held in android.R.id.content.
     */
    private PreferenceFragment openSettings() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private String summary(PreferenceFragment screen, String key) {
        return screen.findPreference(key).getSummary().toString();
    }

    @Test
    public void summariesShowAndFollowEachPreference() {
        PreferenceFragment screen = openSettings();
        assertEquals("The default list title is Shopping List", summary(screen, SettingsFragment.TITLE_KEY));
        assertEquals("The default budget is £ 50.00", summary(screen, SettingsFragment.BUDGET_KEY));
        assertEquals("The default currency is GBP", summary(screen, SettingsFragment.CURRENCY_KEY));
        assertEquals("The default colour is green", summary(screen, SettingsFragment.COLOR_KEY));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit().putString(SettingsFragment.TITLE_KEY, "Weekly shop").commit();
        preferences.edit().putString(SettingsFragment.BUDGET_KEY, "1500").commit();
        assertEquals("The default list title is Weekly shop", summary(screen, SettingsFragment.TITLE_KEY));
        // A budget of 1500 is shown shortened as "£ 1.5k".
        assertEquals("The default budget is £ 1.5k", summary(screen, SettingsFragment.BUDGET_KEY));
        preferences.edit().putString(SettingsFragment.CURRENCY_KEY, "USD").commit();
        preferences.edit().putString(SettingsFragment.COLOR_KEY, "purple").commit();
        assertEquals("The default currency is USD", summary(screen, SettingsFragment.CURRENCY_KEY));
        // Changing only the currency to USD also turns the budget summary to "$ 1.5k".
        assertEquals("The default budget is $ 1.5k", summary(screen, SettingsFragment.BUDGET_KEY));
        assertEquals("The default colour is purple", summary(screen, SettingsFragment.COLOR_KEY));
    }

    @Test
    public void aNewListTakesTheChangedDefaults() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(SettingsFragment.TITLE_KEY, "Weekly shop")
                .putString(SettingsFragment.BUDGET_KEY, "20.5")
                .putString(SettingsFragment.CURRENCY_KEY, "EUR")
                .putString(SettingsFragment.COLOR_KEY, "pink")
                .commit();
        ShoppingList list = activity.getList(activity.newList(false));
        assertEquals("Weekly shop", list.getListName());
        assertEquals("20.5", list.getFunds().toPlainString());
        assertEquals("EUR", list.getCurrencyCode());
        assertEquals("pink", list.getColour());
        assertEquals(ShoppingListActivity.getColorFromName(activity, "pink"), actionBarColour());
    }

    private void enterBudget(PreferenceFragment screen, String text) {
        EditTextPreference budget = (EditTextPreference) screen.findPreference(SettingsFragment.BUDGET_KEY);
        // Position 1 of the preference screen's list is clicked to open the budget's dialog. The
        // text is then typed and confirmed with the positive button.
        screen.getPreferenceScreen().onItemClick(null, null, 1, 0);
        budget.getEditText().setText(text);
        ((AlertDialog) budget.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theBudgetDialogStoresANumberAndNotAClearedField() {
        PreferenceFragment screen = openSettings();
        enterBudget(screen, "20.5");
        assertEquals("The default budget is £ 20.50", summary(screen, SettingsFragment.BUDGET_KEY));
        enterBudget(screen, "");
        assertEquals("20.5", SettingsActivity.getBudgetPref(activity));
        assertEquals("The default budget is £ 20.50", summary(openSettings(), SettingsFragment.BUDGET_KEY));
        assertEquals("20.5", activity.getList(activity.newList(false)).getFunds().toPlainString());
    }
}
