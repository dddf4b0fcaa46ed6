/*
 * RecyclerView adapter for search results that binds each Doctor's avatar, name with title, score,
 * consultation count and follower count. Clicking a row opens the doctor's home page, appends the
 * name to the cached history and records an analytics event. setDoctors swaps the whole list and
 * triggers a full rebind. When the adapter is placed in a SpecialRecyclerView, that rebind resets
 * the load-more state.
 */
package com.norravia.search.adapter;

import android.content.Context;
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
import com.norravia.search.SearchCacheProxy;
import com.norravia.view.DoubleCirclePhotoView;
import com.norravia.zixun.bean.Doctor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Doctor> doctors;
    private SearchCacheProxy searchCacheProxy;

    public SearchResultAdapter(Context mContext, ArrayList<Doctor> doctors, SearchCacheProxy proxy) {
        this.mContext = mContext;
        this.doctors = doctors;
        searchCacheProxy = proxy;
    }

    /**
     * Keeps the caller's list reference rather than a copy; tmp must not be null, because
     * getItemCount calls size on it.
     */
    public void setDoctors(ArrayList<Doctor> tmp) {
        doctors = tmp;
        notifyDataSetChanged();
    }

    @Override
    public SearchResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchResultAdapter.ViewHolder holder, int position) {

        Doctor doctor = doctors.get(position);

        // A non-empty thumbnail URL shows the default head while loading and on failure; a null or
        // empty one loads the default drawable directly.
        if (!TextUtils.isEmpty(doctor.nic_thumb)) {
            Picasso.with(AppProxy.getAppProxy().getContext()).load(doctor.nic_thumb).placeholder(R.drawable.head_default_doctor)
                    .error(R.drawable.head_default_doctor).into(holder.mPhotoView);
        } else {
            Picasso.with(AppProxy.getAppProxy().getContext()).load(R.drawable.head_default_doctor).into(holder.mPhotoView);
        }
        //姓名和职位
        holder.mTextViewName.setText(doctor.name + " " + doctor.zhiwu);
        holder.mTextViewScore.setText("服务评分:" + doctor.score);
        holder.mTextViewNum.setText("接诊量:" + doctor.response_times + "次");
        holder.mTextViewFollow.setText("关注:" + doctor.follow_numbers);
        // The listener is reassigned on each bind, so a recycled holder always acts on the doctor
        // now bound to it.
        holder.itemView.setOnClickListener(view -> {
            DoctorHomePageActivity.launch(mContext, doctor);
            cacheDoctor(doctor.name);  //缓存
            MobclickAgent.onEvent(mContext, "EnterDocDetailFromSearch"); //友盟数据统计
        });

    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }

    /**
     * Looks up the child views once when the holder is created, so binding only sets their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        DoubleCirclePhotoView mPhotoView;
        TextView mTextViewName;
        TextView mTextViewScore;
        TextView mTextViewNum;
        TextView mTextViewFollow;

        public ViewHolder(View itemView) {
            super(itemView);
            mPhotoView = itemView.findViewById(R.id.dcpv_item_search);
            mTextViewName = itemView.findViewById(R.id.tv_item_search_name);
            mTextViewScore = itemView.findViewById(R.id.tv_item_search_score);
            mTextViewNum = itemView.findViewById(R.id.tv_item_search_num);
            mTextViewFollow = itemView.findViewById(R.id.tv_item_search_follow);
        }
    }

    /**
     * Same read-append-write as the hint adapter: a null load starts an empty list, and repeated
     * clicks append duplicate names.
     */
    private void cacheDoctor(String doctorName) {
        ArrayList<String> doctors = searchCacheProxy.loadCachedHistory();
        if (doctors == null) {
            doctors = new ArrayList<>();
        }
        doctors.add(doctorName);
        searchCacheProxy.cacheDoctor(doctors);
    }
}
