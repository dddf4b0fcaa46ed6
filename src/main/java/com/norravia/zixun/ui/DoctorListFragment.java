/*
 * Shows a paged list of doctors for one doctor type in a recycler view. Each load asks the doctor
 * proxy for the current page on a new thread and handles the reply on the main thread. Results are
 * appended to one list, and the adapter is then refreshed. Refresh and reload reset paging and
 * clear the list before loading. Load-more fetches only while the last page came back full.
 */
package com.norravia.zixun.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norravia.doctor.DoctorHttpProxy;
import com.norravia.haopifu.BaseListFragment;
import com.norravia.haopifu.R;
import com.norravia.recyclerview.SpecialRecyclerAdapter;
import com.norravia.zixun.adapter.DoctorListAdapter;
import com.norravia.zixun.bean.Doctor;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 医生列表页面
 */
public class DoctorListFragment extends BaseListFragment {
    private DoctorHttpProxy doctorHttpProxy;
    private DoctorListAdapter doctorListAdapter;
    /**
     * Set true only when a reply with status "1" holds exactly 10 doctors; a shorter page or any
     * other status stops load-more.
     */
    private boolean isHasMore = true;
    private int page = 1;

    private String type = "zonghe";
    /**
     * Accumulates every page loaded since the last reset and is handed to the adapter on each
     * refresh.
     */
    private ArrayList<Doctor> doctors = new ArrayList<>();

    public static DoctorListFragment newInstance() {
        return new DoctorListFragment();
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
        refreshAdapter();
        loadData();
    }

    @Override
    protected void retry() {
        loadData();
    }

    @Override
    public void onActionRefresh() {
        // Paging restarts at 1 and the old rows are dropped, so the reply replaces the list rather
        // than adding to it.
        page = 1;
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

    public void reload(String type) {
        this.type = type;
        page = 1;
        doctors.clear();
        loadData();
    }

    private void loadData() {
        asyncRequest(() ->
                getDoctorHttpProxy().getDoctorList(type, String.valueOf(page))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(doctorList -> {
                                    // The page counter advances on any reply, even one whose
                                    // status is not "1"; an error leaves it unchanged. For
                                    // example, a first load of 10 doctors leaves page at 2, so
                                    // load-more asks for page 2.
                                    page++;
                                    if ("1".equals(doctorList.status)) {
                                        if (doctorList.data != null) {
                                            doctors.addAll(doctorList.data);
                                        }
                                        // Only a full page of 10 counts as a sign that more may
                                        // exist; a reply with 7 doctors ends paging.
                                        if (doctorList.data != null && doctorList.data.size() == 10) {
                                            isHasMore = true;
                                        } else {
                                            isHasMore = false;
                                        }
                                        refreshAdapter();
                                    } else {
                                        isHasMore = false;
                                        showToast(doctorList.msg);
                                    }
                                }
                                , e -> handleError(e)));
    }

    private void refreshAdapter() {
        // The first call builds the adapter wrapped in SpecialRecyclerAdapter; later calls pass
        // the list again and notify the change.
        if (doctorListAdapter == null) {
            doctorListAdapter = new DoctorListAdapter(getActivity(), doctors, DoctorListAdapter.FROM_LIST);
            setRecyclerAdapter(new SpecialRecyclerAdapter<>(doctorListAdapter));
        } else {
            doctorListAdapter.setDoctors(doctors);
            notifyDataSetChanged();
        }
    }

    public DoctorHttpProxy getDoctorHttpProxy() {
        // Created on first use and reused for later requests.
        if (doctorHttpProxy == null) {
            doctorHttpProxy = createHttpProxy(DoctorHttpProxy.class);
        }
        return doctorHttpProxy;
    }
}
