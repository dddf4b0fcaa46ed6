/*
 * Builds a vertical list of doctor rows and forwards row clicks to a single listener. updateDoctor
 * replaces all children with one HomeDoctorItemView per Doctor. Each row's click handler reads the
 * listener field only when clicked, so setOnItemClickListener works whether it is called before or
 * after updateDoctor.
 */
package com.norravia.home.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norravia.zixun.bean.Doctor;

import java.util.ArrayList;

public class HomeDoctorView extends LinearLayout{

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener{
        public void onItemClicked(Doctor doctor);
    }

    public HomeDoctorView(Context context) {
        super(context);
    }

    public HomeDoctorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeDoctorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateDoctor(ArrayList<Doctor> doctors){
        // A null or empty list leaves the current rows in place rather than clearing them.
        if(doctors != null && doctors.size()>0){
            this.setOrientation(LinearLayout.VERTICAL);
            removeAllViews();
            for(final Doctor doctor:doctors){
                HomeDoctorItemView item = new HomeDoctorItemView(getContext());
                item.bindDoctor(doctor);
                addView(item);
                // The lambda captures the loop's doctor, so each row reports its own entry; clicks
                // are dropped while no listener is set.
                item.setOnClickListener(view -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClicked(doctor);
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
