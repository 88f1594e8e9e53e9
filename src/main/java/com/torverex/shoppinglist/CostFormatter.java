/*
 * Turns an amount into a display string that starts with a currency label. Amounts below a
 * thousand show two decimals. Larger amounts are divided down and shown with one decimal and a k,
 * m or b suffix.
 */
package com.torverex.shoppinglist;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CostFormatter {

    private static final BigDecimal ONE_THOUSAND = new BigDecimal(1000);
    private static final BigDecimal ONE_MILLION = new BigDecimal(1000000);
    private static final BigDecimal ONE_BILLION = new BigDecimal(1000000000);


    public static String format(String currency, BigDecimal number) {
        String formatted;

        // Negative amounts also fall here, since they compare below 1000; e.g. "$" and 12.5 give
        // "$ 12.50".
        if (number.compareTo(ONE_THOUSAND) < 0) {
            // The currency is wrapped in single quotes so DecimalFormat prints it literally
            // instead of reading it as pattern symbols.
            DecimalFormat dfLessThanThousand = new DecimalFormat("'" + currency + "' #0.00");
            formatted = dfLessThanThousand.format(number);
        } else if (number.compareTo(ONE_MILLION) < 0) {
            // Dividing by a power of ten always terminates, so divide without a MathContext cannot
            // throw here; e.g. 2500 becomes 2.5 and prints "$ 2.5k", and 1234 prints "$ 1.2k".
            BigDecimal newNumber = number.divide(ONE_THOUSAND);
            DecimalFormat dfLessThanMillion = new DecimalFormat("'" + currency + "' #0.0k");
            formatted = dfLessThanMillion.format(newNumber);
        } else if (number.compareTo(ONE_BILLION) < 0) {
            DecimalFormat dfLessThanBillion = new DecimalFormat("'" + currency + "' #0.0m");
			BigDecimal newNumber = number.divide(ONE_MILLION);
            formatted = dfLessThanBillion.format(newNumber);
        } else {
            // Anything from a billion up stays in billions, e.g. 2500000000000 prints "$ 2500.0b".
            DecimalFormat dfBiggerThanBillion = new DecimalFormat("'" + currency + "' #0.0b");
            BigDecimal newNumber = number.divide(ONE_BILLION);
            formatted = dfBiggerThanBillion.format(newNumber);
        }

        return formatted;
    }
}
