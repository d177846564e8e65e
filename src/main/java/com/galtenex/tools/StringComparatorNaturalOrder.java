package com.galtenex.tools;

import java.util.Comparator;

/**
 * Comparator that compares strings according to human observations.
 * i.e. H < h, h2 < h12.
 */
public class StringComparatorNaturalOrder implements Comparator<String> {
	
    private static StringComparatorNaturalOrder INSTANCE = new StringComparatorNaturalOrder();

    public static int compareStrings(String s1, String s2) {
        return INSTANCE.compare(s1, s2);
    }

    @Override public int compare(String s1, String s2) {
        char[] arrs1 = s1.toCharArray();
        char[] arrs2 = s2.toCharArray();
        // lastDigitIn* holds the start index of the digit run both strings share so far, and
        // firstDiff* holds its first non-zero digit; both are -1 when there is none.
        int firstDiffNoWhiteCharInS1 = -1, lastDigitInS1 = -1;
        int firstDiffNoWhiteCharInS2 = -1, lastDigitInS2 = -1;
        char char1, char2;
        for (int i1 = 0, i2 = 0; i1 < arrs1.length && i2 < arrs2.length; i1++, i2++) {
            char1 = arrs1[i1];
            char2 = arrs2[i2];
            if (char1 == char2) {
                if (Character.isDigit(char1)) {
                    if (lastDigitInS1 < 0)
                        lastDigitInS1 = i1;
                    if (firstDiffNoWhiteCharInS1 < 0 && char1 != '0')
                        firstDiffNoWhiteCharInS1 = i1;
                    if (lastDigitInS2 < 0)
                        lastDigitInS2 = i2;
                    if (firstDiffNoWhiteCharInS2 < 0 && char2 != '0')
                        firstDiffNoWhiteCharInS2 = i2;
                } else {
                    // A shared non-digit ends the digit run, so the run trackers are cleared.
                    lastDigitInS1 = lastDigitInS2 = firstDiffNoWhiteCharInS1 = firstDiffNoWhiteCharInS2 = -1;
                }
                continue;
            }

            if (Character.isDigit(char1) && Character.isDigit(char2)) {
                // compare the numeric runs by significant length, then digit by digit
                int lastDigitI1 = i1, lastDigitI2 = i2;
                // The shared prefix of the run counts toward the significant digits.
                int firstDiffNoWhiteCharS1 = firstDiffNoWhiteCharInS1, firstDiffNoWhiteCharS2 = firstDiffNoWhiteCharInS2;

                if (firstDiffNoWhiteCharS1 < 0 && char1 != '0')
                    firstDiffNoWhiteCharS1 = i1;
                if (firstDiffNoWhiteCharS2 < 0 && char2 != '0')
                    firstDiffNoWhiteCharS2 = i2;

                for (lastDigitI1++; lastDigitI1 < arrs1.length; lastDigitI1++)
                    if (Character.isDigit(arrs1[lastDigitI1])) {
                        if (firstDiffNoWhiteCharS1 < 0 && arrs1[lastDigitI1] != '0')
                            firstDiffNoWhiteCharS1 = lastDigitI1;
                    } else
                        break;
                for (lastDigitI2++; lastDigitI2 < arrs2.length; lastDigitI2++)
                    if (Character.isDigit(arrs2[lastDigitI2])) {
                        if (firstDiffNoWhiteCharS2 < 0 && arrs2[lastDigitI2] != '0')
                            firstDiffNoWhiteCharS2 = lastDigitI2;
                    } else
                        break;

                // A run of only zeros ranks below any other run.
                if (firstDiffNoWhiteCharS1 < 0)
                    return -1;
                else if (firstDiffNoWhiteCharS2 < 0)
                    return 1;
                else if (lastDigitI1-firstDiffNoWhiteCharS1 > lastDigitI2-firstDiffNoWhiteCharS2)
                    return 1;
                else if (lastDigitI1-firstDiffNoWhiteCharS1 < lastDigitI2-firstDiffNoWhiteCharS2)
                    return -1;
                else {
                    do {
                        char1 = arrs1[firstDiffNoWhiteCharS1++];
                        char2 = arrs2[firstDiffNoWhiteCharS2++];
                        if (char1 < char2)
                            return -1;
                        else if (char1 > char2)
                            return 1;
                    } while (firstDiffNoWhiteCharS1 < lastDigitI1);
                    // Same value here, so the run that ends later, having more leading zeros,
                    // sorts last: "01" > "1". This never returns 0 because the runs differ at i1.
                    return lastDigitI1 > lastDigitI2 ? 1 : -1;
                }
            } else {
                // Inside a shared digit run, the side that still has a digit holds the longer
                // number, so "a12" > "a1b".
                if (lastDigitInS1 >= 0) { // check if we need to treat a number
                    if (Character.isDigit(char1))
                        return 1;
                    else if (Character.isDigit(char2))
                        return -1;
                }
                 
                // Letters compare case-insensitively first, and a case-only difference puts upper
                // case first, so "H" < "h".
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

        // When one string is a prefix of the other, the shorter one comes first: "h" < "h2".
        if (arrs1.length < arrs2.length)
            return -1;
        else if (arrs1.length > arrs2.length)
            return 1;
        else
            return 0;
    }
}
