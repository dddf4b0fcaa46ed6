/*
 * Backs a list of push notices held in the caller's ArrayList, kept by reference. deleteItem and
 * updateItem change that list or its beans and then redraw. getView reuses rows, loads each avatar
 * with Picasso using a default head as fallback, and colors the text by read state.
 */
package com.norravia.push.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.base.AppBaseAdapter;
import com.norravia.haopifu.R;
import com.norravia.push.bean.NoticeBean;
import com.norravia.view.DoubleCirclePhotoView;

import java.util.ArrayList;

public class PushNoticeAdapter extends AppBaseAdapter {
    private Context mContext;
    private ArrayList<NoticeBean> noticeBeans;

    public PushNoticeAdapter(Context context, ArrayList<NoticeBean> beans) {
        mContext = context;
        noticeBeans = beans;
    }

    /**
     * Takes the notice itself, not its row: rows shift when an earlier reply removes one.
     */
    public void deleteItem(NoticeBean bean) {
        noticeBeans.remove(bean);
        notifyDataSetChanged();
    }

    public void updateItem(NoticeBean bean) {
        // Marks the notice read only in memory; the next redraw shows it in the read color.
        bean.is_read = "1";
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return noticeBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a deletion and do not identify a notice.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取一个布局
        if (convertView == null)
            convertView = View.inflate(mContext, R.layout.layout_item_push, null);
        // 获取textView 设置数据
        DoubleCirclePhotoView mPhotoView = findView(convertView, R.id.dcpv_lip);
        TextView mTextViewContent = findView(convertView, R.id.tv_lip_content);
        TextView mTextViewTime = findView(convertView, R.id.tv_lip_time);

        NoticeBean bean = noticeBeans.get(position);
        // Both branches load into the view, so a reused row never keeps the previous row's avatar.
        if (!TextUtils.isEmpty(bean.image))
            Picasso.with(mContext).load(bean.image).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(mPhotoView);
        else
            Picasso.with(mContext).load(R.drawable.head_default).into(mPhotoView);

        mTextViewContent.setText(bean.notice);
        mTextViewTime.setText(bean.create_time);

        // 1 代表已读
        if ("1".equals(bean.is_read)) // 已读
            mTextViewContent.setTextColor(mContext.getResources().getColor(R.color.colorText6));
        else // 未读
            mTextViewContent.setTextColor(mContext.getResources().getColor(R.color.colorText3));

        // 返回对应的视图
        return convertView;
    }
}
