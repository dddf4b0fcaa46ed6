/*
 * Shows the current user's followed doctors as a paged list. loadData fetches the page numbered by
 * page and appends the results to the shared doctors list. refreshAdapter then pushes that list
 * into a single DoctorListAdapter, which is wrapped once in SpecialRecyclerAdapter.
 * Pull-to-refresh resets page and clears the list before fetching, and load-more fetches the next
 * page only while isHasMore is set.
 */
package com.norravia.mine.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norravia.haopifu.BaseListFragment;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.mine.MineHttpProxy;
import com.norravia.recyclerview.SpecialRecyclerAdapter;
import com.norravia.zixun.adapter.DoctorListAdapter;
import com.norravia.zixun.bean.Doctor;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineFollowFragment extends BaseListFragment {

    private MineHttpProxy mineHttpProxy;

    /**
     * Starts true so the first load-more is allowed; after that, each successful response sets it
     * from the size of the returned page.
     */
    private boolean isHasMore = true;
    private int page = 1;

    private DoctorListAdapter doctorListAdapter;
    private ArrayList<Doctor> doctors = new ArrayList<>();

    public static MineFollowFragment newInstance() {
        MineFollowFragment fragment = new MineFollowFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doctor_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setDividerDecoration(0);
        // Runs before any data arrives so the list already has an adapter, built around the
        // still-empty doctors list.
        refreshAdapter();
        loadData();
    }

    @Override
    protected void retry() {
        loadData();
    }

    @Override
    public void onActionRefresh() {
        page = 1;
        // Clearing before the fetch keeps page 1 from being appended after the previously loaded
        // pages.
        doctors.clear();

        loadData();
    }

    @Override
    public void onActionLoadMore() {
        if (isHasMore) {
            showLoadingView();
            loadData();
        } else {
            showNoMore();
        }
    }

    private void loadData() {
        asyncRequest(() -> getMineHttpProxy()
                .getFollowList(AccountManager.getAccountManager().getUser().u_id, String.valueOf(page))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    // page advances on every delivered response, including ones whose status is
                    // not "1".
                    page += 1;
                    if ("1".equals(r.status)) {
                        if (r.data != null) {
                            doctors.addAll(r.data);
                        }
                        // Exactly 10 items means another page may exist. With 25 followed doctors,
                        // the pages return 10, 10 and 5, and after the third isHasMore becomes
                        // false. A null list also ends paging.
                        if (null != (r.data) && r.data.size() == 10)
                            isHasMore = true;
                        else
                            isHasMore = false;
                        refreshAdapter();
                    } else {
                        isHasMore = false;
                        showToast(r.msg);
                    }
                }, e -> handleError(e)));
    }

    private void refreshAdapter() {
        if (doctorListAdapter == null) {
            doctorListAdapter = new DoctorListAdapter(getActivity(), doctors, DoctorListAdapter.FROM_FOLLOW);
            setRecyclerAdapter(new SpecialRecyclerAdapter<>(doctorListAdapter));
        } else {
            // The same doctors list is passed each time, so the adapter sees the items appended in
            // loadData.
            doctorListAdapter.setDoctors(doctors);
            notifyDataSetChanged();
        }
    }

    public MineHttpProxy getMineHttpProxy() {
        if (mineHttpProxy == null) {
            mineHttpProxy = createHttpProxy(MineHttpProxy.class);
        }
        return mineHttpProxy;
    }
}
