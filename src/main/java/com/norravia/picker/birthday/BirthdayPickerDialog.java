/*
 * Shows a BirthdayPicker as the dialog's whole content. Its yes button passes the picker's last
 * computed date text, constellation, digit string and timestamp in seconds to the listener, then
 * dismisses; the no button only dismisses.
 */
package com.norravia.picker.birthday;

import android.app.AlertDialog;
import android.content.Context;

import com.norravia.haopifu.R;

/**
 * 生日选择对话框
 */
public class BirthdayPickerDialog extends AlertDialog {
    private OnBirthdaySetListener onBirthdaySetListener;
    private BirthdayPicker picker;

    public interface OnBirthdaySetListener {
        void onBirthdaySet(AlertDialog dialog, String date, String constellation, String number, long currentTime);
    }

    public BirthdayPickerDialog(Context context) {
        super(context);
        picker = new BirthdayPicker(context);
        setView(picker, 0, 0, 0, 0);

        getWindow().setBackgroundDrawable(null);

        // With no listener set, the click only closes the dialog.
        picker.findViewById(R.id.yes).setOnClickListener(v -> {
            if (onBirthdaySetListener != null) {
                onBirthdaySetListener.onBirthdaySet(this, picker.getDate(), picker.getConstellation(), picker.getNumber(), picker.getCurrentTime());
            }

            dismiss();
        });

        picker.findViewById(R.id.no).setOnClickListener(view -> {
            dismiss();

        });

    }

    /**
     * Replaces any earlier listener; it is read at click time, so it can be set after
     * construction.
     */
    public void setOnBirthdaySetListener(OnBirthdaySetListener onBirthdaySetListener) {
        this.onBirthdaySetListener = onBirthdaySetListener;
    }


}
