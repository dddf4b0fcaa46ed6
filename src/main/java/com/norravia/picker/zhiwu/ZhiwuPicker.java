/*
 * Wraps a NumberPicker over four fixed title strings; the picker's value is an index into data, so
 * getZhiwu returns exactly the label on screen.
 */
package com.norravia.picker.zhiwu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.norravia.haopifu.R;
import com.norravia.picker.NumberPicker;

public class ZhiwuPicker extends FrameLayout {
    private String[] data = new String[]{"住院医师", "主治医师", "副主任医师", "主任医师"};
    private NumberPicker zhiwuPicker;

    public ZhiwuPicker(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.zhiwu_picker, this);
        zhiwuPicker = view.findViewById(R.id.picker_zhiwu);
        zhiwuPicker.setDisplayedValues(data); // 具体显示的数据
        zhiwuPicker.setWrapSelectorWheel(false); // 不循环显示
        zhiwuPicker.setMinValue(0);
        // Derived from data.length (four titles give 0 to 3), so editing the array keeps the range
        // and the indexes in step.
        zhiwuPicker.setMaxValue(data.length - 1);
    }

    public String getZhiwu() {
        return data[zhiwuPicker.getValue()];
    }
}
