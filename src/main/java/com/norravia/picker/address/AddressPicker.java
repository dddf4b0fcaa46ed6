/*
 * Presents a two-wheel province and city chooser filled from the hometown list that
 * AddressCache.loadHomeTown() returns. The constructor inflates the layout and calls init() to
 * fill both wheels from the first province. Only after that does it attach one shared listener to
 * both wheels. On each scroll the listener records the picked province or city and its index, then
 * update() rebuilds both wheels' ranges and formatters from those indices, so the city wheel
 * follows the chosen province. getCurrentProvince() and getCurrentCity() return the last pair
 * picked.
 */
package com.norravia.picker.address;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.norravia.haopifu.R;
import com.norravia.join.AddressCache;
import com.norravia.join.bean.HomeCityBean;
import com.norravia.join.bean.HomeProvinceBean;
import com.norravia.picker.NumberPicker;

import java.util.List;

public class AddressPicker extends FrameLayout {
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private List<HomeProvinceBean> provinceBeans;
    private HomeProvinceBean currentProvince;
    private HomeCityBean currentCity;

    /**
     * Index of the chosen province; update() moves the province wheel back to it after rebuilding
     * the range.
     */
    private int provincePosition = 0;
    /**
     * Index of the chosen city within currentProvince; it is reset to 0 whenever the province
     * changes.
     */
    private int cityPosition = 0;

    public AddressPicker(Context context) {
        super(context);
        View contain = View.inflate(context, R.layout.address_picker, this);
        provincePicker = contain.findViewById(R.id.home_province);
        cityPicker = contain.findViewById(R.id.home_city);
        provinceBeans = AddressCache.loadHomeTown().homeProvinces;

        // Any lookup failure, such as a province with no cities, returns before update(), so the
        // wheels keep their previous ranges and the picked pair stays as it was.
        NumberPicker.OnValueChangeListener valueChangeListener = (picker, oldVal, newVal) -> {
            try {
                if (picker == provincePicker) {
                    // The first city is read before any field is assigned, so a province with no
                    // cities throws here and leaves all four fields unchanged.
                    currentCity = provinceBeans.get(newVal).cities.get(0);
                    currentProvince = provinceBeans.get(newVal);
                    provincePosition = newVal;
                    // A province switch, e.g. from index 2 to 5, always starts the city wheel at
                    // the new province's first city.
                    cityPosition = 0;
                } else if (picker == cityPicker) {
                    currentCity = currentProvince.cities.get(newVal);
                    cityPosition = newVal;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            update();
        };

        init();

        provincePicker.setOnValueChangedListener(valueChangeListener);
        cityPicker.setOnValueChangedListener(valueChangeListener);
    }

    private void init() {
        try {
            currentProvince = provinceBeans.get(0);
            currentCity = currentProvince.cities.get(0);

            provincePicker.setMinValue(0);
            provincePicker.setMaxValue(getSize(provinceBeans.size() - 1));
            provincePicker.setFormatter(value -> provinceBeans.get(value).name);
            provincePicker.setValue(0);
            provincePicker.setWrapSelectorWheel(false);

            cityPicker.setMinValue(0);
            cityPicker.setMaxValue(currentProvince.cities.size() - 1);
            cityPicker.setFormatter(value -> {
                // This formatter looks up the city through the province wheel's current value;
                // update() later replaces it with one bound to currentProvince.
                return provinceBeans.get(provincePicker.getValue()).cities.get(value).name;
            });
            cityPicker.setValue(0);
            cityPicker.setWrapSelectorWheel(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void update() {
        // Clear the old formatter before resetting each picker's range
        try {
            provincePicker.setFormatter(null);

            provincePicker.setMinValue(0);
            provincePicker.setMaxValue(getSize(provinceBeans.size() - 1));
            provincePicker.setFormatter(value -> provinceBeans.get(value).name);
            provincePicker.setWrapSelectorWheel(false);
            // The stored index is set only after the new maximum, so it falls inside the rebuilt
            // range.
            provincePicker.setValue(provincePosition);

            cityPicker.setFormatter(null);
            cityPicker.setMinValue(0);
            // The maximum follows the new province's city count; e.g. 12 cities give a range of
            // 0..11.
            cityPicker.setMaxValue(getSize(currentProvince.cities.size() - 1));
            cityPicker.setFormatter(value -> currentProvince.cities.get(value).name);
            cityPicker.setValue(cityPosition);
            cityPicker.setWrapSelectorWheel(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a last index from going below 0, so an empty list gives a range of 0..0 instead of a
     * maximum under the minimum; e.g. size 0 passes -1, which becomes 0.
     */
    private int getSize(int size) {
        return size >= 0 ? size : 0;
    }

    public HomeCityBean getCurrentCity() {
        return currentCity;
    }

    public HomeProvinceBean getCurrentProvince() {
        return currentProvince;
    }
}
