/*
 * Shows a ZhiwuPicker as the dialog's whole view and reports the chosen title through an optional
 * listener. The yes button dismisses first and then, if a listener is set, passes getZhiwu(); the
 * no button only dismisses. The listener is read at click time, so it may be set after
 * construction.
 */
package com.norravia.picker.zhiwu;

import android.app.AlertDialog;
import android.content.Context;

import com.norravia.haopifu.R;

public class ZhiwuPickerDialog extends AlertDialog {
    private ZhiwuPicker zhiwuPicker;

    public ZhiwuPickerDialog(Context context) {
        super(context);
        zhiwuPicker = new ZhiwuPicker(context);

        setView(zhiwuPicker, 0, 0, 0, 0);
        getWindow().setBackgroundDrawable(null);

        zhiwuPicker.findViewById(R.id.yes).setOnClickListener(v -> {
            dismiss();
            if (onZhiwuSelectedListener != null)
                onZhiwuSelectedListener.onZhiwuSelected(zhiwuPicker.getZhiwu());
        });
        zhiwuPicker.findViewById(R.id.no).setOnClickListener(v -> dismiss());
    }

    private OnZhiwuSelectedListener onZhiwuSelectedListener;

    public void setOnZhiwuSelectedListener(OnZhiwuSelectedListener onZhiwuSelectedListener) {
        this.onZhiwuSelectedListener = onZhiwuSelectedListener;
    }

    public interface OnZhiwuSelectedListener {
        void onZhiwuSelected(String zhiwu);
    }
}
