/*
 * Shows a scrollable list of doctors: onCreateViewHolder inflates one row layout, ViewHolder looks
 * up its subviews once, and onBindViewHolder fills them from the Doctor at each position. The
 * avatar is loaded with Picasso and falls back to a default drawable. Tapping a row opens the
 * doctor's home page and logs an analytics event chosen by the from value fixed at construction.
 * setDoctors swaps in a new list and redraws every row.
 */
package com.norravia.zixun.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.R;
import com.norravia.view.DoubleCirclePhotoView;
import com.norravia.zixun.bean.Doctor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DoctorListAdapter extends RecyclerView.Adapter<DoctorListAdapter.ViewHolder> {

    /**
     * Values for from; each selects which analytics event a row tap logs, and any other value logs
     * nothing.
     */
    public static final int FROM_LIST=1;
    public static final int FROM_FOLLOW=2;

    private Activity mContext;
    private ArrayList<Doctor> list;
    private int from;

    public DoctorListAdapter(Activity context, ArrayList<Doctor> list,int from) {
        mContext = context;
        this.list = list;
        this.from=from;
    }

    /**
     * Keeps the caller's list object itself, so the caller's later changes to it show up on the
     * next bind; a null list makes getItemCount throw.
     */
    public void setDoctors(ArrayList<Doctor> tmp) {
        list = tmp;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Doctor doctor = list.get(position);
        // A null or empty thumb URL skips the network load; for a URL, the placeholder shows while
        // loading and the error image shows if the load fails.
        if (!TextUtils.isEmpty(doctor.nic_thumb)) {
            Picasso.with(AppProxy.getAppProxy()
                    .getContext()).load(doctor.nic_thumb)
                    .placeholder(R.drawable.head_default_doctor)
                    .error(R.drawable.head_default_doctor)
                    .into(holder.mPhotoView);
        } else {
            // Loading the default image, rather than leaving the view alone, stops a recycled row
            // from keeping the previous doctor's photo.
            Picasso.with(AppProxy.getAppProxy().getContext()).load(R.drawable.head_default_doctor).into(holder.mPhotoView);
        }

        holder.mTextViewName.setText(doctor.name);
        holder.mTextViewContent.setText("擅长：" + doctor.shan_chang);
        holder.mTextViewScore.setText(doctor.score);
        holder.mTextViewNum.setText("接诊量:" + doctor.response_times + "次");
        holder.mTextViewPosition.setText(doctor.hospital_name);
        holder.mTextViewZhiWu.setText(doctor.zhiwu);
        holder.mTextViewKeShi.setText(doctor.keshi);
        // The lambda captures this bind's doctor, and the listener is replaced on every bind, so a
        // recycled row always opens the doctor it currently shows.
        holder.itemView.setOnClickListener(view -> {
            DoctorHomePageActivity.launch(mContext, doctor);
            // The home page opens whatever from is; only the logged event depends on it.
            switch (from){
                case FROM_LIST:
                    MobclickAgent.onEvent(mContext, "EnterDocDetailFromDocList");
                    break;
                case FROM_FOLLOW:
                    MobclickAgent.onEvent(mContext,"EnterDocDetailFromAttention");
                    break;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list held now, which setDoctors may have replaced.
        return list.size();
    }

    /**
     * Holds the row's subviews so binding does not search the layout again each time the row is
     * reused.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        DoubleCirclePhotoView mPhotoView;
        TextView mTextViewName;
        TextView mTextViewContent;
        TextView mTextViewScore;
        TextView mTextViewNum;
        TextView mTextViewZhiWu;
        TextView mTextViewPosition;
        TextView mTextViewKeShi;

        public ViewHolder(View itemView) {
            super(itemView);
            mPhotoView=itemView.findViewById(R.id.dcpv_item_doctor);
            mTextViewName=itemView.findViewById(R.id.tv_item_doctor_name);
            mTextViewContent=itemView.findViewById(R.id.tv_item_doctor_content);
            mTextViewScore=itemView.findViewById(R.id.tv_item_doctor_score);
            mTextViewNum=itemView.findViewById(R.id.tv_item_doctor_num);
            mTextViewZhiWu=itemView.findViewById(R.id.tv_item_doctor_zhiwu);
            mTextViewPosition=itemView.findViewById(R.id.tv_item_doctor_position);
            mTextViewKeShi=itemView.findViewById(R.id.tv_item_doctor_keshi);
        }
    }
}
