// Stand-in for MPAndroidChart's Utils (com.github.mikephil.charting.utils), written from this
// app's callers: number formatting for chart labels.
package com.github.mikephil.charting.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class Utils {
    /** number with digitCount decimals, grouped in thousands when separateThousands is set. */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setMinimumFractionDigits(digitCount);
        format.setMaximumFractionDigits(digitCount);
        format.setGroupingUsed(separateThousands);
        return format.format(number);
    }
}
