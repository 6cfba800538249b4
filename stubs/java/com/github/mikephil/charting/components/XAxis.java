// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components), written from this
// app's callers: where the x labels go and how far they are turned.
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition {
        BOTTOM
    }

    private float labelRotationAngle;

    /** The labels are always drawn below the chart, the one position there is. */
    public void setPosition(XAxisPosition position) {
    }

    /** angle in degrees, clockwise. */
    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }
}
