/*
 * List adapter that shows each Doctor's name as a hint. Tapping a name opens that doctor's home
 * page and appends the name to the cached search history through SearchCacheProxy. The tap also
 * records an analytics event.
 */
package com.norravia.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravia.base.AppBaseAdapter;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.R;
import com.norravia.search.SearchCacheProxy;
import com.norravia.zixun.bean.Doctor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchHintAdapter extends AppBaseAdapter {


    private Context mContext;
    private ArrayList<Doctor> list;
    private SearchCacheProxy searchCacheProxy;

    public SearchHintAdapter(Context context, ArrayList<Doctor> list, SearchCacheProxy proxy) {
        this.mContext = context;
        this.list = list;

        searchCacheProxy = proxy;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is, and a new row is inflated only when none is
        // given.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_search_hint, null);
        }
        TextView textView = findView(convertView, R.id.tv_item_hint);
        Doctor doctor = list.get(position);
        textView.setText(doctor.name);
        // The listener is replaced on every call, so a reused row always opens the doctor at its
        // current position.
        textView.setOnClickListener(view -> {
            DoctorHomePageActivity.launch(mContext, doctor);
            cacheDoctor(doctor.name);  //缓存
            MobclickAgent.onEvent(mContext, "ClickHotSearchInSearchPage"); //友盟数据统计
        });
        return convertView;
    }

    /**
     * Read-append-write on the history list: a null load means no history yet, and a name already
     * present is appended again, so repeats are kept.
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
