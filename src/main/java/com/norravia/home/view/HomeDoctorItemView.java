/*
 * Shows one doctor's summary as a row whose layout is inflated into this LinearLayout. Every
 * constructor calls initViews, which inflates the layout and caches its child views in fields.
 * bindDoctor then fills those cached views from a Doctor and can be called again to rebind the
 * same row.
 */
package com.norravia.home.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.R;
import com.norravia.view.DoubleCirclePhotoView;
import com.norravia.zixun.bean.Doctor;

public class HomeDoctorItemView extends LinearLayout {

    DoubleCirclePhotoView mPhotoView;
    TextView mTextViewName;
    TextView mTextViewContent;
    TextView mTextViewScore;
    TextView mTextViewNum;
    TextView mTextViewZhiWu;
    TextView mTextViewPosition;
    TextView mTextViewKeShi;

    public HomeDoctorItemView(Context context) {
        super(context);
        initViews();
    }

    public HomeDoctorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeDoctorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the layout's views as children, so findViewById on the
        // returned view searches this view's own children.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_home_suggest_doctor, this);
        mPhotoView = itemView.findViewById(R.id.dcpv_item_doctor);
        mTextViewName = itemView.findViewById(R.id.tv_item_doctor_name);
        mTextViewContent = itemView.findViewById(R.id.tv_item_doctor_content);
        mTextViewScore = itemView.findViewById(R.id.tv_item_doctor_score);
        mTextViewNum = itemView.findViewById(R.id.tv_item_doctor_num);
        mTextViewZhiWu = itemView.findViewById(R.id.tv_item_doctor_zhiwu);
        mTextViewPosition = itemView.findViewById(R.id.tv_item_doctor_position);
        mTextViewKeShi = itemView.findViewById(R.id.tv_item_doctor_keshi);
    }

    /**
     * doctor must not be null because its fields are read directly; a null field that is joined to
     * a label with + shows up as the text "null".
     */
    public void bindDoctor(Doctor doctor) {
        // A non-empty URL shows the default head drawable while loading and on error; an empty or
        // null URL loads that drawable directly, so a rebound row never keeps an earlier photo.
        if (!TextUtils.isEmpty(doctor.nic_thumb)) {
            Picasso.with(AppProxy.getAppProxy().getContext()).load(doctor.nic_thumb).placeholder(R.drawable.head_default_doctor).error(R.drawable.head_default_doctor).into(mPhotoView);
        } else {
            Picasso.with(AppProxy.getAppProxy().getContext()).load(R.drawable.head_default_doctor).into(mPhotoView);
        }
        mTextViewName.setText(doctor.name);
        // The label is a fixed prefix placed before the raw field value.
        mTextViewContent.setText("擅长：" + doctor.shan_chang);
        mTextViewScore.setText(doctor.score);
        mTextViewNum.setText("接诊量:" + doctor.response_times + "次");
        mTextViewPosition.setText(doctor.hospital_name);
        mTextViewZhiWu.setText(doctor.zhiwu);
        mTextViewKeShi.setText(doctor.keshi);
    }
}
