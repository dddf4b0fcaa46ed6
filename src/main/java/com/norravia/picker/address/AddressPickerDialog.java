/*
 * Wraps an AddressPicker in an AlertDialog whose view supplies its own yes and no buttons.
 * Pressing yes dismisses the dialog, then passes the picker's current province and city to the
 * listener if one is set. Pressing no only dismisses.
 */
package com.norravia.picker.address;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.norravia.haopifu.R;
import com.norravia.join.bean.HomeCityBean;
import com.norravia.join.bean.HomeProvinceBean;

public class AddressPickerDialog extends AlertDialog {
    private AddressPicker addressPicker;
    private AddressSetListener addressSetListener;

    public AddressPickerDialog(Context context) {
        super(context);
        addressPicker = new AddressPicker(context);
        setView(addressPicker, 0, 0, 0, 0);
        // Removes the dialog window's default background, so only the picker layout is drawn.
        getWindow().setBackgroundDrawable(null);

        addressPicker.findViewById(R.id.yes).setOnClickListener(view -> {
            dismiss();
            if (addressSetListener != null) {
                addressSetListener.onAddressSet(addressPicker.getCurrentProvince(), addressPicker.getCurrentCity());
            }
        });
        addressPicker.findViewById(R.id.no).setOnClickListener(view -> dismiss());
    }

    /**
     * The yes handler reads this field at click time, so whichever listener was set last is the
     * one notified.
     */
    public void setAddressSetListener(AddressSetListener addressSetListener) {
        this.addressSetListener = addressSetListener;
    }

    public interface AddressSetListener {
        void onAddressSet(HomeProvinceBean province, HomeCityBean city);
    }
}
