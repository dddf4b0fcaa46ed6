/*
 * Fills the doctor-introduction layout from the Doctor that newInstance stores in the fragment
 * arguments, showing hospital and department, specialty, introduction and, when present, a
 * formatted per-minute price.
 */
package com.norravia.doctor.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravia.haopifu.BaseFragment;
import com.norravia.haopifu.R;
import com.norravia.util.FormatUtil;
import com.norravia.zixun.bean.Doctor;

/**
 * doctor basic info fragment
 */
public class DoctorIntroduceFragment extends BaseFragment {

    public static DoctorIntroduceFragment newInstance(Doctor doctor) {
        DoctorIntroduceFragment fragment = new DoctorIntroduceFragment();
        Bundle args = new Bundle();
        // The key "doctor" must match the lookup in onViewCreated.
        args.putSerializable("doctor", doctor);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doctor_introduce, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are set only by newInstance, so the fragment must be created through it.
        Doctor doctor = (Doctor) getArguments().getSerializable("doctor");
        TextView mTextViewHospital = findView(view, R.id.tv_di_hospital);
        TextView mTextViewShanChang = findView(view, R.id.tv_di_shanchang);
        TextView mTextViewIntroduce = findView(view, R.id.tv_di_introduce);
        TextView mTextViewPrice = findView(view, R.id.tv_di_price);

        // The hospital name and the department are shown on one line, separated by a space.
        mTextViewHospital.setText(doctor.hospital_name + " " + doctor.keshi);
        mTextViewShanChang.setText(doctor.shan_chang);
        mTextViewIntroduce.setText(doctor.introduce);
        // price is in fen per minute.
        if (!TextUtils.isEmpty(doctor.price)) {
            // The price string is parsed as a double and formatted with FormatUtil; an empty or
            // null price leaves the view's layout text as it was.
            mTextViewPrice.setText("￥" + FormatUtil.formatMoney(Double.parseDouble(doctor.price)) + "元/分钟");
        }
    }
}
