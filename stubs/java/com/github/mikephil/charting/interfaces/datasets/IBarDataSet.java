// Stand-in for MPAndroidChart's IBarDataSet (com.github.mikephil.charting.interfaces.datasets),
// written from this app's callers: what a bar chart reads from one data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    String getLabel();

    int getColor();

    /** The entry at xIndex, or null when the set has none there. */
    BarEntry getEntryForXIndex(int xIndex);
}
