package com.torverex.shoppinglist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Shows SettingsFragment, and gives the defaults that new lists take. Each getter reads the
 * default SharedPreferences and falls back to res/xml/settings.xml, whose defaults are written
 * first if they are not there yet (ShoppingListActivity.onCreate reads the colour before its own
 * setDefaultValues call).
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getTitlePref(Context context) {
        return getPreferences(context).getString(SettingsFragment.TITLE_KEY, null);
    }

    public static String getColorPref(Context context) {
        return getPreferences(context).getString(SettingsFragment.COLOR_KEY, null);
    }

    public static String getCurrencyPref(Context context) {
        return getPreferences(context).getString(SettingsFragment.CURRENCY_KEY, null);
    }

    public static String getBudgetPref(Context context) {
        return getPreferences(context).getString(SettingsFragment.BUDGET_KEY, null);
    }
}
