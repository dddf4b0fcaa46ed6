/*
 * Binds note books to ListView rows, showing the doctor's avatar, the creation date, the doctor's
 * name and a fixed consultation-type label. Tapping the row's write button opens NoteEditActivity
 * for the book's order number. Tapping anywhere else on the row opens NoteListActivity with the
 * book's user id, book id, order number and doctor name.
 */
package com.norravia.note.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.base.AppBaseAdapter;
import com.norravia.haopifu.R;
import com.norravia.note.bean.NoteBook;
import com.norravia.note.ui.NoteEditActivity;
import com.norravia.note.ui.NoteListActivity;
import com.norravia.util.DateUtil;
import com.norravia.view.DoubleCirclePhotoView;

import java.util.ArrayList;

public class NoteBookAdapter extends AppBaseAdapter {
    private Context mContext;
    /**
     * Stored as passed in, with no copy, and read directly by getCount and getView, so it must not
     * be null.
     */
    private ArrayList<NoteBook.Book> books;

    public NoteBookAdapter(Context mContext, ArrayList<NoteBook.Book> books) {
        this.mContext = mContext;
        this.books = books;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row index and not a particular
        // book.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so an inflated view may come back for another position, and every
        // lookup, text and listener below is set again for the new book.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_note_book, null);
        }
        DoubleCirclePhotoView mPhotoView = findView(convertView, R.id.dcpv_inb);
        TextView mTextViewTime = findView(convertView, R.id.tv_inb_time);
        TextView mTextViewName = findView(convertView, R.id.tv_inb_name);
        TextView mTextViewType = findView(convertView, R.id.tv_inb_type);
        TextView mTextViewWrite = findView(convertView, R.id.tv_inb_write);

        final NoteBook.Book book = books.get(position);
        // A null or empty avatar URL loads the default doctor head directly; with a URL, that same
        // drawable shows while loading and if the load fails.
        if (!TextUtils.isEmpty(book.doctor_nic_thumb)){
            Picasso.with(mContext).load(book.doctor_nic_thumb)
                    .placeholder(R.drawable.head_default_doctor)
                    .error(R.drawable.head_default_doctor)
                    .into(mPhotoView);
        } else {
            Picasso.with(mContext).load(R.drawable.head_default_doctor).into(mPhotoView);
        }
        mTextViewTime.setText("创建时间：" + DateUtil.makeYMD(book.create_time));
        mTextViewName.setText(book.doctor_name);
        mTextViewType.setText("电话咨询");
        // Listeners are reassigned on every bind so a recycled row never keeps the previous book's
        // handlers; book is final so the lambdas can capture it.
        mTextViewWrite.setOnClickListener(view -> NoteEditActivity.launch(mContext, book.order_num));
        convertView.setOnClickListener(view -> NoteListActivity.launch(mContext, book.u_id, book.book_id, book.order_num, book.doctor_name));

        return convertView;
    }
}
