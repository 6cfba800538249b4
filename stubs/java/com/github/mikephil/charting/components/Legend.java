// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components), written from
// this app's callers: where the data set labels are drawn and how.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition {
        RIGHT_OF_CHART_INSIDE, BELOW_CHART_CENTER
    }

    public enum LegendForm {
        CIRCLE
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
    private float textSize = 10f;
    private float formSize = 8f;
    private boolean wordWrapEnabled;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    /** The legend always draws circles, the one form there is. */
    public void setForm(LegendForm form) {
    }

    /** size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    /** size in dp. */
    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    /** Lets the entries below the chart run on to further lines. */
    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }
}
