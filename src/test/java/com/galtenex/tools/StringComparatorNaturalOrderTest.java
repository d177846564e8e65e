/*
 * Checks StringComparatorNaturalOrder.compareStrings through a small wrapper: digit runs compare
 * by value, upper case sorts before lower case, leading zeros keep the value but sort after, and a
 * prefix sorts first. Only the sign of the result is asserted, except for equal strings, which
 * must give 0.
 */
package com.galtenex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringComparatorNaturalOrderTest {

    private static int compare(String a, String b) {
        return StringComparatorNaturalOrder.compareStrings(a, b);
    }

    @Test
    public void numbersCompareByValue() {
        assertTrue(compare("h2", "h12") < 0);
        // Compared char by char, '1' < '9' would put "1.10" first, but 10 > 9 by value puts it
        // after.
        assertTrue(compare("1.10", "1.9") > 0);
        assertTrue(compare("1.9", "1.10") < 0);
        assertEquals(0, compare("2.1.3", "2.1.3"));
    }

    @Test
    public void upperCaseComesBeforeLowerCase() {
        assertTrue(compare("H", "h") < 0);
        assertTrue(compare("h", "H") > 0);
        assertTrue(compare("a", "B") < 0);
    }

    @Test
    public void leadingZerosKeepTheValueAndSortLast() {
        assertTrue(compare("1.01", "1.2") < 0);
        assertTrue(compare("01", "1") > 0);
        assertTrue(compare("1.00", "1.1") < 0);
    }

    @Test
    public void aPrefixComesFirst() {
        assertTrue(compare("1.0", "1.0.1") < 0);
        assertTrue(compare("a12", "a1b") > 0);
    }
}
