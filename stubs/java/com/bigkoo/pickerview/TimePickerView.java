// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview), written from this
// app's callers: a dialog with one wheel for each chosen field (year, month, day, hour, minute,
// second), each followed by its label, starting at the date set; 确定 hands the chosen date
// (fields without a wheel keep the set date's values) to the OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;
    private final Calendar date = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    /**
     * The time is read only when show() builds the wheels, so a call while the dialog is open does
     * not move them; the library's setDate updates the shown wheels at once.
     */
    public void setDate(Calendar date) {
        this.date.setTimeInMillis(date.getTimeInMillis());
    }

    public void show() {
        final Calendar chosen = (Calendar) date.clone();
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        LinearLayout wheels = new LinearLayout(builder.context);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (builder.type[i]) {
                final int field = FIELDS[i];
                NumberPicker picker = new NumberPicker(builder.context);
                pickers[i] = picker;
                picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                        // The day is kept inside the chosen month.
                        int day = field == Calendar.DAY_OF_MONTH ? newVal : chosen.get(Calendar.DAY_OF_MONTH);
                        chosen.set(Calendar.DAY_OF_MONTH, 1);
                        if (field != Calendar.DAY_OF_MONTH) {
                            chosen.set(field, field == Calendar.MONTH ? newVal - 1 : newVal);
                        }
                        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        updateRanges(pickers, chosen);
                    }
                });
                wheels.addView(picker);
                TextView label = new TextView(builder.context);
                label.setText(builder.labels[i]);
                wheels.addView(label);
            }
        }
        updateRanges(pickers, chosen);
        // A plain alert dialog of NumberPickers is used here; the library draws its own wheel
        // views and by default shows them in a panel at the bottom of the screen.
        new AlertDialog.Builder(builder.context)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.listener.onTimeSelect(chosen.getTime(), null);
                    }
                })
                .show();
    }

    private static void updateRanges(NumberPicker[] pickers, Calendar chosen) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] != null) {
                int offset = FIELDS[i] == Calendar.MONTH ? 1 : 0;
                pickers[i].setMinValue(FIELDS[i] == Calendar.YEAR ? 1900 : chosen.getActualMinimum(FIELDS[i]) + offset);
                pickers[i].setMaxValue(FIELDS[i] == Calendar.YEAR ? 2100 : chosen.getActualMaximum(FIELDS[i]) + offset);
                pickers[i].setValue(chosen.get(FIELDS[i]) + offset);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute and second get a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
