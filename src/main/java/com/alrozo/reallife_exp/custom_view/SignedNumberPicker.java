package com.alrozo.reallife_exp.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A NumberPicker for ranges that may include negative numbers, e.g. -5 to 5.
 * NumberPicker only takes values >= 0, so the wheel runs from 0 to (max - min) and shows the
 * signed numbers as its displayed values. setMinValue, setMaxValue and setValue take signed
 * values; getRealValue returns the signed value shown. The values passed to an
 * OnValueChangeListener are wheel positions, not signed values.
 */
public class SignedNumberPicker extends NumberPicker {

    private int realMinValue;
    private int realMaxValue;

    public SignedNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to a single value 0, before the bounds of the next prompt are set. */
    public void reset() {
        realMinValue = 0;
        realMaxValue = 0;
        applyRange();
        super.setValue(0);
    }

    @Override
    public void setMinValue(int minValue) {
        realMinValue = minValue;
        applyRange();
    }

    @Override
    public void setMaxValue(int maxValue) {
        realMaxValue = maxValue;
        applyRange();
    }

    /** Selects a signed value; a value outside the range selects the nearest bound. */
    @Override
    public void setValue(int value) {
        int upper = Math.max(realMinValue, realMaxValue);
        int clamped = Math.max(realMinValue, Math.min(value, upper));
        super.setValue(clamped - realMinValue);
    }

    /** The signed value shown by the wheel. */
    public int getRealValue() {
        return realMinValue + getValue();
    }

    /**
     * Sets the wheel to 0..(max - min) with the signed numbers as displayed values. While only
     * the minimum is set (the maximum still below it) the wheel holds the minimum alone.
     */
    private void applyRange() {
        int count = Math.max(0, realMaxValue - realMinValue) + 1;
        String[] displayed = new String[count];
        for (int i = 0; i < count; i++) {
            displayed[i] = String.valueOf(realMinValue + i);
        }
        // The displayed values are cleared first: NumberPicker rejects a maximum whose range is
        // longer than the current displayed values.
        super.setDisplayedValues(null);
        super.setMinValue(0);
        super.setMaxValue(count - 1);
        super.setDisplayedValues(displayed);
    }
}
