/*
 * Checks CostFormatter.format: below a thousand, two decimals after the symbol and a space; at a
 * thousand, million and billion, one decimal and k, m or b.
 */
package com.torverex.shoppinglist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

public class CostFormatterTest {

    @Test
    public void twoDecimalsBelowAThousandThenThousandsMillionsAndBillions() {
        assertEquals("$ 999.99", CostFormatter.format("$", new BigDecimal("999.99")));
        // The minus sign goes before the symbol, and 1500 below zero still keeps two decimals.
        assertEquals("-$ 1500.00", CostFormatter.format("$", new BigDecimal("-1500")));
        assertEquals("$ 1.0k", CostFormatter.format("$", new BigDecimal("1000")));
        assertEquals("$ 2.5m", CostFormatter.format("$", new BigDecimal("2500000")));
        assertEquals("$ 3.0b", CostFormatter.format("$", new BigDecimal("3000000000")));
    }
}
