package com.torverex.shoppinglist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Keeps each preference's summary in step with its stored value. The listener is registered only
 * between onResume and onPause, so changes made while the screen is hidden are picked up by the
 * full refresh in onResume.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TITLE_KEY = "title_pref";
    public static final String BUDGET_KEY = "budget_pref";
    public static final String CURRENCY_KEY = "currency_pref";
    public static final String COLOR_KEY = "color_pref";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);
        // The budget entry in R.xml.settings must be an EditTextPreference, or this cast fails.
        EditTextPreference budget = (EditTextPreference)findPreference(BUDGET_KEY);
        EditText editText = budget.getEditText();

        // limit the budget to two decimal places
        editText.addTextChangedListener(new DecimalPlaceListener(2));
        // An entry that is no number, such as a cleared field or ".", is not stored.
        budget.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    new BigDecimal((String) newValue);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });
    }

    /**
     * Returns one entry per distinct currency of any available locale, sorted by ISO code, e.g.
     * "EUR" before "GBP" before "USD".
     */
    public static List<Currency> getAvailableCurrencies() {
        List<Currency> toret = new ArrayList<Currency>(); // List of currencies we return

        Locale[] locs = Locale.getAvailableLocales(); // Get all the available locales

        for (Locale loc : locs) {
            try {
                // Throws for locales with no country, such as language-only ones, which are
                // skipped below, and gives null for a country with no currency, which is skipped
                // too. Many locales share one currency, hence the contains check.
                Currency currency = Currency.getInstance(loc);
                if (currency != null && !toret.contains(currency))
                    toret.add(currency);
            } catch (Exception exc) {
                // Locale has no currency
            }
        }

        Collections.sort(toret, new Comparator<Currency>() {
            @Override
            public int compare(Currency lhs, Currency rhs) {
                return lhs.getCurrencyCode().compareTo(rhs.getCurrencyCode());
            }
        });

        return toret;
    }

    @Override
    public void onResume() {
        super.onResume();

        // List of all currencies.
        List<Currency> currencies = getAvailableCurrencies();
        // These are parallel arrays: vals[i] is the stored code and entries[i] its label, so both
        // keep the same length and order.
        String[] vals = new String[currencies.size()];
        String[] entries = new String[currencies.size()];
        int i = 0;
        for (Currency currency : currencies) {
            // Avoids labels like "CHF - CHF" where the symbol is just the code; otherwise the
            // label reads e.g. "€ - EUR".
            if (currency.getSymbol().equals(currency.getCurrencyCode()))
                entries[i] = currency.getSymbol();
            else
                entries[i] = currency.getSymbol() + " - " + currency.getCurrencyCode();
            vals[i] = currency.getCurrencyCode();
            i++;
        }

        // Set up a listener whenever a preferences changes
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Set up the update the title setting
        Preference titlePref = findPreference(TITLE_KEY);
        titlePref.setSummary("The default list title is " +  sharedPreferences.getString(TITLE_KEY, ""));

        // Set up the update the currency setting
        ListPreference currencyPref = (ListPreference)findPreference(CURRENCY_KEY);
        currencyPref.setEntryValues(vals);
        currencyPref.setEntries(entries);
        currencyPref.setSummary("The default currency is " +  sharedPreferences.getString(CURRENCY_KEY, ""));


        // The stored currency must be a valid ISO 4217 code and the stored budget a decimal
        // string, since Currency.getInstance and new BigDecimal throw on anything else.
        Currency currency = Currency.getInstance(sharedPreferences.getString(CURRENCY_KEY, ""));
        String symbol = currency.getSymbol();

        // Set up the update the budget setting
        Preference budgetPref = findPreference(BUDGET_KEY);
        BigDecimal bigBudget = new BigDecimal(sharedPreferences.getString(BUDGET_KEY, ""));
        String budgetFormatted = CostFormatter.format(symbol, bigBudget);
        budgetPref.setSummary("The default budget is " + budgetFormatted);

        // Set up the update the color setting
        Preference colorPref = findPreference(COLOR_KEY);
        String colorName = sharedPreferences.getString(COLOR_KEY, "green");
        colorPref.setSummary("The default colour is " + colorName);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // Undoes the registration made in onResume.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // There was a change to the title
        if (key.equals(TITLE_KEY)) {
            Preference titlePref = findPreference(key);
            // Set summary to be the user-description for the selected value
            titlePref.setSummary("The default list title is " + sharedPreferences.getString(key, ""));
        }
        // Reads the current currency so the budget is shown with its symbol.
        if (key.equals(BUDGET_KEY)) {
            Currency currency = Currency.getInstance(sharedPreferences.getString(CURRENCY_KEY, ""));
            String symbol = currency.getSymbol();
            Preference budgetPref = findPreference(BUDGET_KEY);
            BigDecimal bigBudget = new BigDecimal(sharedPreferences.getString(BUDGET_KEY, ""));
            String budgetFormatted = CostFormatter.format(symbol, bigBudget);
            budgetPref.setSummary("The default budget is " + budgetFormatted);
        }
        // The budget summary carries the currency symbol, so a currency change redraws it too.
        if (key.equals(CURRENCY_KEY)) {
            Preference currencyPref = findPreference(key);
            // Set summary to be the user-description for the selected value
            currencyPref.setSummary("The default currency is " + sharedPreferences.getString(key, ""));

            Currency currency = Currency.getInstance(sharedPreferences.getString(CURRENCY_KEY, ""));
            String symbol = currency.getSymbol();
            Preference budgetPref = findPreference(BUDGET_KEY);
            BigDecimal bigBudget = new BigDecimal(sharedPreferences.getString(BUDGET_KEY, ""));
            String budgetFormatted = CostFormatter.format(symbol, bigBudget);
            budgetPref.setSummary("The default budget is " + budgetFormatted);
        }
        if (key.equals(COLOR_KEY)) {
            Preference colorPref = findPreference(key);
            // Set summary to be the user-description for the selected value
            String colorName = sharedPreferences.getString(COLOR_KEY, "green");
            colorPref.setSummary("The default colour is " + colorName);
        }
    }
}
