// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts), written from this
// app's callers: draws one group of bars per x label (one bar of each data set, in the set's
// colour) on a value axis with labels and grid lines, the values over the bars, slanted x labels,
// the legend and the description; a tap selects the bar under it, tells the listener and shows
// the marker view there. It neither zooms nor scrolls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends View {
    private static final int Y_STEPS = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("#,##0.##");
    private BarData data;
    private String description = "";
    private String noDataTextDescription;
    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;
    private boolean drawGridBackground = true;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private MarkerView markerView;
    private OnChartValueSelectedListener listener;
    private Highlight highlight;
    private float phaseX = 1f;
    private float phaseY = 1f;
    // Geometry of the last drawing, which touches are matched against.
    private final RectF plot = new RectF();
    private float groupWidth;
    private float barWidth;
    private float groupGap;
    private float minY;
    private float maxY;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    /** A second line under the text shown while the chart has no data. */
    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Zoom settings: this chart does not zoom, so there is nothing for them to change. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView v) {
        markerView = v;
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    /** At most this many groups share the width; the rest are not shown. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        // The value is stored and applied at every draw, so it may be set before or after setData.
        // The library applies it to data already set, and the hidden groups can be scrolled to
        // there.
        visibleXRangeMaximum = maxXRange;
    }

    /** Lets the groups appear from the left over durationX ms and the bars grow over durationY ms. */
    public void animateXY(final int durationX, final int durationY) {
        final int duration = Math.max(durationX, durationY);
        ValueAnimator animator = ValueAnimator.ofInt(0, duration);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int t = (Integer) animation.getAnimatedValue();
                phaseX = durationX <= 0 ? 1f : Math.min(1f, t / (float) durationX);
                phaseY = durationY <= 0 ? 1f : Math.min(1f, t / (float) durationY);
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float yPos(float value) {
        value = Math.max(minY, Math.min(maxY, value));
        return plot.bottom - (value - minY) / (maxY - minY) * plot.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float pad = dp(8);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        if (data == null || data.getXVals().isEmpty()) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text is fixed here; the library shows a no-data text that can be set, and by
            // default it is an English sentence.
            canvas.drawText("暂无数据", w / 2, h / 2, paint);
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, w / 2, h / 2 + dp(14), paint);
            }
            return;
        }
        List<String> xVals = data.getXVals();
        List<IBarDataSet> sets = data.getDataSets();
        int n = xVals.size();

        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        for (IBarDataSet set : sets) {
            for (int x = 0; x < n; x++) {
                BarEntry e = set.getEntryForXIndex(x);
                if (e != null) {
                    minY = Math.min(minY, e.getVal());
                    maxY = Math.max(maxY, e.getVal());
                }
            }
        }
        if (minY > maxY) {
            minY = 0;
            maxY = 0;
        }
        if (axisLeft.isStartAtZero()) {
            minY = Math.min(minY, 0);
            maxY = Math.max(maxY, 0);
        }
        if (!Float.isNaN(axisLeft.getAxisMinValue())) {
            minY = axisLeft.getAxisMinValue();
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        maxY += (maxY - minY) * axisLeft.getSpaceTop() / 100f;

        // Room for the value labels, the slanted x labels and the legend.
        float labelWidth = Math.max(paint.measureText(valueFormat.format(minY)), paint.measureText(valueFormat.format(maxY))) + dp(4);
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        float xLabelHeight = 0;
        for (String label : xVals) {
            xLabelHeight = Math.max(xLabelHeight, (float) (Math.abs(Math.sin(angle)) * paint.measureText(label) + Math.abs(Math.cos(angle)) * paint.getTextSize()));
        }
        float legendHeight = legend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER ? drawLegend(null, 0, w) : 0;
        plot.set(pad + (axisLeft.isEnabled() ? labelWidth : 0), pad, w - pad - (axisRight.isEnabled() ? labelWidth : 0),
                h - pad - xLabelHeight - dp(4) - legendHeight);

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        // Here there are always five equal, unrounded steps from minY to maxY; the library picks
        // rounded step values and by default aims at six labels.
        for (int i = 0; i <= Y_STEPS; i++) {
            float value = minY + (maxY - minY) * i / Y_STEPS;
            float y = yPos(value);
            paint.setColor(Color.LTGRAY);
            if (axisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            paint.setColor(Color.DKGRAY);
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(valueFormat.format(value), plot.left - dp(2), y + paint.getTextSize() / 3, paint);
            }
            // The right axis repeats the left axis's values here; in the library each axis works
            // out its own range from its own settings.
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(valueFormat.format(value), plot.right + dp(2), y + paint.getTextSize() / 3, paint);
            }
        }

        int visible = (int) Math.max(1, Math.min(n, visibleXRangeMaximum));
        groupWidth = plot.width() / visible;
        barWidth = groupWidth / (sets.size() + data.getGroupSpace() / 100f);
        groupGap = barWidth * data.getGroupSpace() / 100f;
        float base = yPos(0);
        int shown = (int) Math.ceil(Math.min(n, visible) * phaseX);
        for (int x = 0; x < shown; x++) {
            for (int s = 0; s < sets.size(); s++) {
                BarEntry e = sets.get(s).getEntryForXIndex(x);
                if (e == null) {
                    continue;
                }
                float left = plot.left + x * groupWidth + groupGap / 2 + s * barWidth;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, plot.top, left + barWidth, plot.bottom, paint);
                }
                float top = yPos(e.getVal() * phaseY);
                paint.setColor(sets.get(s).getColor());
                canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), paint);
                if (highlight != null && highlight.xIndex == x && highlight.dataSetIndex == s) {
                    paint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), paint);
                }
                if (data.isDrawValues()) {
                    paint.setColor(data.getValueTextColor());
                    paint.setTextSize(dp(data.getValueTextSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    boolean up = e.getVal() >= 0;
                    float ty = drawValueAboveBar == up ? (up ? top - dp(3) : top + paint.getTextSize()) : (up ? top + paint.getTextSize() : top - dp(3));
                    canvas.drawText(valueFormat.format(e.getVal()), left + barWidth / 2, ty, paint);
                    paint.setTextSize(dp(10));
                }
            }
        }

        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(xAxis.getLabelRotationAngle() < 0 ? Paint.Align.RIGHT : xAxis.getLabelRotationAngle() > 0 ? Paint.Align.LEFT : Paint.Align.CENTER);
        // Every visible label is drawn below the plot here. The library places x labels at the top
        // by default, skips labels that would overlap, and also draws vertical grid lines.
        for (int x = 0; x < visible; x++) {
            canvas.save();
            canvas.translate(plot.left + (x + 0.5f) * groupWidth, plot.bottom + dp(4));
            canvas.rotate(xAxis.getLabelRotationAngle());
            canvas.drawText(xVals.get(x), 0, paint.getTextSize(), paint);
            canvas.restore();
        }

        // Every position other than below-centre is drawn inside the plot at its top right; the
        // library places positions such as RIGHT_OF_CHART beside the chart.
        drawLegend(canvas, legend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER ? h - pad - legendHeight : plot.top, w);

        paint.setColor(Color.GRAY);
        paint.setTextSize(dp(9));
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, w - pad, h - dp(2), paint);

        if (highlight != null && markerView != null && highlight.xIndex < shown) {
            BarEntry e = sets.get(highlight.dataSetIndex).getEntryForXIndex(highlight.xIndex);
            float px = plot.left + highlight.xIndex * groupWidth + groupGap / 2 + (highlight.dataSetIndex + 0.5f) * barWidth;
            float py = yPos(e.getVal() * phaseY);
            markerView.refreshContent(e, highlight);
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            canvas.save();
            canvas.translate(px + markerView.getXOffset(px), py + markerView.getYOffset(py));
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws the legend entries (a circle and the set's label each) from top, or with a null canvas
     * only measures them, and returns their height. Below the chart they are centred, running on
     * to further lines when word wrap is on; inside the chart they are stacked at its right.
     */
    private float drawLegend(Canvas canvas, float top, float width) {
        List<IBarDataSet> sets = data.getDataSets();
        float form = dp(legend.getFormSize());
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = Math.max(form, paint.getTextSize()) + dp(4);
        boolean below = legend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER;
        float lines = 1;
        float lineWidth = 0;
        int lineStart = 0;
        for (int i = 0; i <= sets.size(); i++) {
            float entryWidth = i < sets.size() ? form + dp(4) + paint.measureText(sets.get(i).getLabel()) + dp(12) : 0;
            boolean wrap = below && legend.isWordWrapEnabled() && lineWidth > 0 && lineWidth + entryWidth > width;
            if (canvas != null && below && (i == sets.size() || wrap)) {
                float x = (width - lineWidth) / 2;
                for (int j = lineStart; j < i; j++) {
                    x = drawLegendEntry(canvas, sets.get(j), x, top + (lines - 1) * lineHeight, form, lineHeight);
                }
            }
            if (wrap) {
                lines++;
                lineWidth = 0;
                lineStart = i;
            }
            lineWidth += entryWidth;
            if (canvas != null && !below && i < sets.size()) {
                drawLegendEntry(canvas, sets.get(i), plot.right - entryWidth, top + i * lineHeight, form, lineHeight);
            }
        }
        paint.setTextSize(dp(10));
        return below ? lines * lineHeight : sets.size() * lineHeight;
    }

    private float drawLegendEntry(Canvas canvas, IBarDataSet set, float x, float top, float form, float lineHeight) {
        float cy = top + lineHeight / 2;
        paint.setColor(set.getColor());
        // Each legend form is a circle here; the library's default legend form is a square.
        canvas.drawCircle(x + form / 2, cy, form / 2, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(set.getLabel(), x + form + dp(4), cy + paint.getTextSize() / 3, paint);
        return x + form + dp(4) + paint.measureText(set.getLabel()) + dp(12);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return false;
        }
        // Any lifted finger selects here, even after a drag; the library highlights only on a
        // single tap.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            select(event.getX(), event.getY());
        }
        return true;
    }

    private void select(float x, float y) {
        Highlight selected = null;
        BarEntry entry = null;
        if (plot.contains(x, y) && barWidth > 0) {
            int xIndex = (int) ((x - plot.left) / groupWidth);
            int set = (int) Math.floor((x - plot.left - xIndex * groupWidth - groupGap / 2) / barWidth);
            if (set >= 0 && set < data.getDataSets().size() && xIndex < data.getXVals().size()) {
                entry = data.getDataSets().get(set).getEntryForXIndex(xIndex);
                if (entry != null) {
                    selected = new Highlight(xIndex, set);
                }
            }
        }
        // Tapping the bar that is already selected selects it again here; in the library that tap
        // clears the highlight and calls onNothingSelected.
        highlight = selected;
        if (listener != null) {
            if (selected != null) {
                listener.onValueSelected(entry, selected.dataSetIndex, selected);
            } else {
                listener.onNothingSelected();
            }
        }
        invalidate();
    }
}
