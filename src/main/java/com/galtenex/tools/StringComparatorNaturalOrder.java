/*
 * Orders strings so that runs of digits compare by numeric value, and letters compare ignoring
 * case first, with uppercase before lowercase on a tie. Both strings are scanned in step at the
 * same index, and the first differing position decides the result. When one string is a prefix of
 * the other, the shorter one sorts first. A shared static instance backs the static helper.
 */
package com.galtenex.tools;

import java.util.Comparator;

/**
 * Comparator that compares strings according to human observations.
 * i.e. H < h, h2 < h12.
 */
public class StringComparatorNaturalOrder implements Comparator<String> {
	
    /**
     * Shared comparator used by compareStrings; compare keeps all its working state in locals, so
     * one instance serves every call.
     */
    private static StringComparatorNaturalOrder INSTANCE = new StringComparatorNaturalOrder();

    public static int compareStrings(String s1, String s2) {
        return INSTANCE.compare(s1, s2);
    }

    @Override public int compare(String s1, String s2) {
        char[] arrs1 = s1.toCharArray();
        char[] arrs2 = s2.toCharArray();
        // digitRunStartIn* holds the start index of the digit run both strings share so far, and
        // firstNonZeroDigitIn* the index of its first non-zero digit; both are -1 when there is none.
        int firstNonZeroDigitInS1 = -1, digitRunStartInS1 = -1;
        int firstNonZeroDigitInS2 = -1, digitRunStartInS2 = -1;
        char char1, char2;
        // i1 and i2 always advance together, so the scan stops at the end of the shorter string.
        for (int i1 = 0, i2 = 0; i1 < arrs1.length && i2 < arrs2.length; i1++, i2++) {
            char1 = arrs1[i1];
            char2 = arrs2[i2];
            if (char1 == char2) {
                if (Character.isDigit(char1)) {
                    if (digitRunStartInS1 < 0)
                        digitRunStartInS1 = i1;
                    if (firstNonZeroDigitInS1 < 0 && char1 != '0')
                        firstNonZeroDigitInS1 = i1;
                    if (digitRunStartInS2 < 0)
                        digitRunStartInS2 = i2;
                    if (firstNonZeroDigitInS2 < 0 && char2 != '0')
                        firstNonZeroDigitInS2 = i2;
                } else {
                    digitRunStartInS1 = digitRunStartInS2 = firstNonZeroDigitInS1 = firstNonZeroDigitInS2 = -1;
                }
                continue;
            }

            if (Character.isDigit(char1) && Character.isDigit(char2)) {
                // compare the numeric runs by significant length, then digit by digit
                int digitRunEnd1 = i1, digitRunEnd2 = i2;
                int firstNonZeroDigit1 = firstNonZeroDigitInS1, firstNonZeroDigit2 = firstNonZeroDigitInS2;

                // If no non-zero digit was shared before the mismatch, the differing digit itself
                // may be the first significant one.
                if (firstNonZeroDigit1 < 0 && char1 != '0')
                    firstNonZeroDigit1 = i1;
                if (firstNonZeroDigit2 < 0 && char2 != '0')
                    firstNonZeroDigit2 = i2;

                // Extend each run to its first non-digit, recording where its significant digits
                // begin.
                for (digitRunEnd1++; digitRunEnd1 < arrs1.length; digitRunEnd1++)
                    if (Character.isDigit(arrs1[digitRunEnd1])) {
                        if (firstNonZeroDigit1 < 0 && arrs1[digitRunEnd1] != '0')
                            firstNonZeroDigit1 = digitRunEnd1;
                    } else
                        break;
                for (digitRunEnd2++; digitRunEnd2 < arrs2.length; digitRunEnd2++)
                    if (Character.isDigit(arrs2[digitRunEnd2])) {
                        if (firstNonZeroDigit2 < 0 && arrs2[digitRunEnd2] != '0')
                            firstNonZeroDigit2 = digitRunEnd2;
                    } else
                        break;

                // An all-zero run in the first string returns -1 at once. Otherwise the longer
                // significant length wins: for h2 vs h12 the runs 2 and 12 give lengths 1 and 2,
                // so the result is -1.
                if (firstNonZeroDigit1 < 0)
                    return -1;
                else if (firstNonZeroDigit2 < 0)
                    return 1;
                else if (digitRunEnd1-firstNonZeroDigit1 > digitRunEnd2-firstNonZeroDigit2)
                    return 1;
                else if (digitRunEnd1-firstNonZeroDigit1 < digitRunEnd2-firstNonZeroDigit2)
                    return -1;
                else {
                    do {
                        char1 = arrs1[firstNonZeroDigit1++];
                        char2 = arrs2[firstNonZeroDigit2++];
                        if (char1 < char2)
                            return -1;
                        else if (char1 > char2)
                            return 1;
                    } while (firstNonZeroDigit1 < digitRunEnd1);
                    // Equal significant digits mean the runs differ only in leading zeros; the run
                    // ending later has more of them and sorts after, so 007 vs 07 returns 1.
                    return digitRunEnd1 > digitRunEnd2 ? 1 : -1;
                }
            } else {
                // Inside a shared digit run, the string whose run continues holds the larger
                // number, so a12b sorts after a1b.
                if (digitRunStartInS1 >= 0) { // check if we need to treat a number
                    if (Character.isDigit(char1))
                        return 1;
                    else if (Character.isDigit(char2))
                        return -1;
                }
                 
                // Letters are compared case-insensitively first; only on a tie does the raw char
                // value decide, which puts H before h.
                char up1 = Character.toUpperCase(char1);
                char up2 = Character.toUpperCase(char2);
                if (up1 < up2)
                    return -1;
                else if (up1 > up2)
                    return 1;
                else if (char1 < char2)
                    return -1;
                else if (char1 > char2)
                    return 1;
                else
                    return 0;
            }
        }

        // Reached only when one string is a prefix of the other, or both are equal.
        if (arrs1.length < arrs2.length)
            return -1;
        else if (arrs1.length > arrs2.length)
            return 1;
        else
            return 0;
    }
}
