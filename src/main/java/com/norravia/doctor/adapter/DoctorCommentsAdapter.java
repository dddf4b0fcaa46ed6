/*
 * Shows doctor comments in a RecyclerView. Each row is inflated from item_doctor_comment_list, its
 * views are found once in ViewHolder, and onBindViewHolder fills them from the Comment at that
 * position. The adapter keeps the caller's list reference, not a copy. setComments replaces that
 * list and redraws every row.
 */
package com.norravia.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.doctor.bean.DoctorComment;
import com.norravia.haopifu.R;
import com.norravia.view.DoubleCirclePhotoView;

import java.util.ArrayList;

public class DoctorCommentsAdapter extends RecyclerView.Adapter<DoctorCommentsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<DoctorComment.Comment> comments;

    public DoctorCommentsAdapter(Context mContext, ArrayList<DoctorComment.Comment> comments) {
        this.mContext = mContext;
        this.comments = comments;
    }

    /**
     * The whole list reference changes here, so without notifyDataSetChanged the RecyclerView
     * would keep the old rows and count.
     */
    public void setComments(ArrayList<DoctorComment.Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. Passing parent lets
        // the XML layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_comment_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DoctorComment.Comment comment = comments.get(position);
        // Without a thumbnail URL, the default head drawable is loaded directly. With one, it
        // shows while loading and on error, so a recycled row never keeps the previous row's
        // avatar.
        if (!TextUtils.isEmpty(comment.nic_thumb))
            Picasso.with(mContext).load(comment.nic_thumb).placeholder(R.drawable.head_default)
                    .error(R.drawable.head_default).into(holder.mPhotoView);
        else Picasso.with(mContext).load(R.drawable.head_default).into(holder.mPhotoView);
        // The score string is parsed and halved for the stars, while the text shows the raw value:
        // "9" gives 4.5 stars and "9分".
        holder.mRatingBar.setRating(Float.parseFloat(comment.score)/2);
        holder.mTextViewScore.setText(comment.score + "分");
        holder.mTextViewContent.setText(comment.content);
        holder.mTextViewName.setText(comment.nic_name);
        holder.mTextViewTime.setText(comment.create_time);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Caches the row's child views, so findViewById runs once per inflated row and not on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        DoubleCirclePhotoView mPhotoView;
        TextView mTextViewName;
        TextView mTextViewTime;
        RatingBar mRatingBar;
        TextView mTextViewScore;
        TextView mTextViewContent;
        TextView mTextViewZiXun;

        public ViewHolder(View itemView) {
            super(itemView);
            mPhotoView = itemView.findViewById(R.id.dcpv_idc);
            mRatingBar = itemView.findViewById(R.id.rb_idc);
            mTextViewScore = itemView.findViewById(R.id.tv_idc_score);
            mTextViewContent = itemView.findViewById(R.id.tv_idc_content);
            mTextViewName = itemView.findViewById(R.id.tv_idc_name);
            mTextViewTime = itemView.findViewById(R.id.tv_idc_time);
            mTextViewZiXun = itemView.findViewById(R.id.tv_idc_zixun);
        }
    }
}
