/*
 * Keeps formatter labels visible by turning the formatter into a displayed-values array that is
 * rebuilt whenever the formatter or the range changes.
 */
package com.norravia.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform wheel, whose text box keeps digits only, so a label given through setFormatter is
 * shown as a displayed value over the current range instead.
 */
public class NumberPicker extends android.widget.NumberPicker {
    private Formatter formatter;

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFormatter(Formatter formatter) {
        // Clears with the old formatter still set, so passing null removes the labels it produced
        // and adds none.
        clearLabels();
        this.formatter = formatter;
        super.setFormatter(formatter);
        showLabels();
    }

    @Override
    public void setMinValue(int minValue) {
        // Old labels are dropped before the range changes so an array sized for the old range is
        // never used with the new one.
        clearLabels();
        super.setMinValue(minValue);
        showLabels();
    }

    @Override
    public void setMaxValue(int maxValue) {
        clearLabels();
        super.setMaxValue(maxValue);
        showLabels();
    }

    private void clearLabels() {
        if (formatter != null) {
            setDisplayedValues(null);
        }
    }

    private void showLabels() {
        if (formatter == null) {
            return;
        }
        // One label per value: min 1 and max 12 give 12 labels, labels[0] being format(1).
        String[] labels = new String[getMaxValue() - getMinValue() + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = formatter.format(getMinValue() + i);
        }
        setDisplayedValues(labels);
    }
}
