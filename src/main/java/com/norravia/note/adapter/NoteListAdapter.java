/*
 * Feeds a RecyclerView with notes, each showing its time, its text and an optional strip of
 * images. Tapping an image opens ShowImagesActivity at that index over the clicked list. setNotes
 * swaps the whole backing list and triggers a full redraw.
 */
package com.norravia.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravia.haopifu.R;
import com.norravia.image.ui.ShowImagesActivity;
import com.norravia.note.bean.NoteList;
import com.norravia.order.view.ImageUploadView;

import java.util.ArrayList;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<NoteList.Note> notes;

    public NoteListAdapter(Context mContext, ArrayList<NoteList.Note> notes) {
        this.mContext = mContext;
        this.notes = notes;
    }

    /**
     * Replaces the reference instead of merging, so a caller adding a page must pass the combined
     * list; notes must not be null because getItemCount calls size on it.
     */
    public void setNotes(ArrayList<NoteList.Note> notes) {
        this.notes = notes;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the adding of the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NoteList.Note note = notes.get(position);
        // A null or empty image list hides the image view; this else branch is needed because a
        // recycled holder could otherwise still show a previous note's images.
        if (note.content_image != null && note.content_image.size() > 0) {
            holder.mIUV.setVisibility(View.VISIBLE);
            holder.mIUV.showImages(note.content_image);
            // A fresh listener is set on each bind, so a recycled holder cannot open another
            // note's images.
            holder.mIUV.setOnItemClickListener(new ImageUploadView.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, ArrayList<String> list) {
                    ShowImagesActivity.launch(mContext, list, pos);
                }
            });
        } else {
            holder.mIUV.setVisibility(View.GONE);
        }
        holder.mTextViewTime.setText(note.create_time);
        holder.mTextViewContent.setText(note.content);
        // The ll_inl layout is hidden on the first item only: position 0 hides it, while positions
        // 1, 2 and 3 show it.
        holder.mLayoutInl.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Looks up the four child views once per inflated row so onBindViewHolder can reuse them
     * without searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextViewTime;
        TextView mTextViewContent;
        ImageUploadView mIUV;
        LinearLayout mLayoutInl;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextViewTime = itemView.findViewById(R.id.tv_inl_time);
            mTextViewContent = itemView.findViewById(R.id.tv_inl_content);
            mIUV = itemView.findViewById(R.id.iuv_inl);
            mLayoutInl = itemView.findViewById(R.id.ll_inl);
        }
    }
}
