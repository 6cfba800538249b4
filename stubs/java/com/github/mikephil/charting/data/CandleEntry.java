// Stand-in for MPAndroidChart's CandleEntry (com.github.mikephil.charting.data), written from this
// app's callers (ue.ykx.view.MyMarkerView shows its high value): an entry with a high value.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float high;

    public CandleEntry(int xIndex, float high) {
        super(high, xIndex);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
