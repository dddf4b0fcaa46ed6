/*
 * Shows a doctor's note entries in a RecyclerView. Rows come from item_doctor_note_list, lookups
 * are cached in ViewHolder, and onBindViewHolder fills the avatar, name, time, content and an
 * optional image strip from the Note at that position. Tapping an image opens ShowImagesActivity,
 * and the look text opens NoteListActivity for that note's book. setNotes swaps the whole list and
 * redraws.
 */
package com.norravia.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.doctor.bean.DoctorNote;
import com.norravia.haopifu.R;
import com.norravia.image.ui.ShowImagesActivity;
import com.norravia.note.ui.NoteListActivity;
import com.norravia.order.view.ImageUploadView;
import com.norravia.view.DoubleCirclePhotoView;

import java.util.ArrayList;

public class DoctorNoteBookAdapter extends RecyclerView.Adapter<DoctorNoteBookAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<DoctorNote.Note> notes;

    public DoctorNoteBookAdapter(Context mContext, ArrayList<DoctorNote.Note> notes) {
        this.mContext = mContext;
        this.notes = notes;
    }

    public void setNotes(ArrayList<DoctorNote.Note> tmp) {
        notes = tmp;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_note_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DoctorNote.Note note = notes.get(position);
        // Rows are recycled, so both branches must set visibility. Without GONE, a note with no
        // images would show the strip filled by an earlier note.
        if (note.content_image != null && note.content_image.size() > 0) {
            holder.mIUV.setVisibility(View.VISIBLE);
            holder.mIUV.showImages(note.content_image);
            // The view reports the tapped position and its image list, which are passed on so the
            // viewer opens at that image.
            holder.mIUV.setOnItemClickListener((pos, list) -> {
                ShowImagesActivity.launch(mContext, list, pos);
            });
        } else {
            holder.mIUV.setVisibility(View.GONE);
        }
        // Same avatar fallback as the comment list, but with the doctor default drawable as
        // placeholder and error image.
        if (!TextUtils.isEmpty(note.nic_thumb))
            Picasso.with(mContext).load(note.nic_thumb).placeholder(R.drawable.head_default_doctor)
                    .error(R.drawable.head_default_doctor).into(holder.mPhotoView);
        else Picasso.with(mContext).load(R.drawable.head_default_doctor).into(holder.mPhotoView);
        holder.mTextViewName.setText(note.user_name);
        holder.mTextViewTime.setText(note.create_time);
        holder.mTextViewContent.setText(note.content);
        // The lambda captures this row's note and is replaced on every bind, so a recycled row
        // opens the book shown now. The book is identified by user id, book id, order number and
        // doctor name.
        holder.mTextViewLook.setOnClickListener(v -> {
            NoteListActivity.launch(mContext, note.u_id, note.book_id, note.order_num, note.doctor_name);
        });
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Caches the row's views so lookups run once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        DoubleCirclePhotoView mPhotoView;
        TextView mTextViewName;
        TextView mTextViewTime;
        TextView mTextViewContent;
        TextView mTextViewZiXun;
        TextView mTextViewLook;
        ImageUploadView mIUV;
        public ViewHolder(View itemView) {
            super(itemView);
            mPhotoView = itemView.findViewById(R.id.dcpv_idn);
            mTextViewName = itemView.findViewById(R.id.tv_idn_name);
            mTextViewTime = itemView.findViewById(R.id.tv_idn_time);
            mTextViewContent = itemView.findViewById(R.id.tv_idn_content);
            mTextViewZiXun = itemView.findViewById(R.id.tv_idn_zixun);
            mTextViewLook = itemView.findViewById(R.id.tv_idn_look);
            mIUV = itemView.findViewById(R.id.iuv_idn);
        }
    }
}
