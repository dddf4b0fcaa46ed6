/*
 * Shows a doctor's notes as a paged list. newInstance puts the Doctor in the arguments, and
 * loadData reads it back on each call. onViewCreated attaches the adapter and then fetches page 1.
 * Load-more and retry call the same loadData, which fetches off the main thread, appends each page
 * to the shared notes list on the main thread and advances page. Refresh resets page and the list
 * before loading.
 */
package com.norravia.doctor.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norravia.doctor.DoctorHttpProxy;
import com.norravia.doctor.adapter.DoctorNoteBookAdapter;
import com.norravia.doctor.bean.DoctorNote;
import com.norravia.haopifu.BaseListFragment;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.recyclerview.SpecialRecyclerAdapter;
import com.norravia.zixun.bean.Doctor;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * doctor note fragment
 */
public class DoctorNoteFragment extends BaseListFragment {

    private DoctorNoteBookAdapter notesAdapter;
    /**
     * Gates onActionLoadMore. It is set from whether the last page was full and cleared by any
     * status other than "1".
     */
    private boolean isHasMore = true;
    /**
     * The 1-based page sent next. Any reply advances it, but a network error does not, so retry
     * asks for the same page.
     */
    private int page = 1;
    private DoctorHttpProxy doctorHttpProxy;
    /**
     * Holds every page loaded so far, in order. The adapter reads this same list.
     */
    private ArrayList<DoctorNote.Note> notes = new ArrayList<>();

    public static DoctorNoteFragment newInstance(Doctor doctor) {
        DoctorNoteFragment doctorNoteFragment = new DoctorNoteFragment();

        Bundle args = new Bundle();
        args.putSerializable("doctor", doctor);
        doctorNoteFragment.setArguments(args);

        return doctorNoteFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_note_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This comes before refreshAdapter because BaseListFragment wants setRefreshAble called
        // before its adapter is set.
        getSpecialRecyclerView().setRefreshAble(false);
        setDividerDecoration(1);

        // The adapter is attached before the first load, so the footer calls in the reply callback
        // have an adapter to act on.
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
        notes.clear();
        loadData();
    }

    @Override
    public void onActionLoadMore() {

        if (isHasMore) {
            // The footer shows loading while loadData fetches the page held in page.
            showLoadingView();
            loadData();
        } else {
            showNoMore();
        }

    }

    private void loadData() {

        Doctor doctor = (Doctor) getArguments().getSerializable("doctor");

        asyncRequest(() -> getDoctorNoteObservable(doctor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe((r) -> {
                    // Runs before the status check, so a failed status also moves on. For example,
                    // after the first reply page goes from 1 to 2.
                    page++;
                    if ("1".equals(r.status)) {
                        if (r.data != null) {
                            notes.addAll(r.data);
                        }

                        // A full page of 10 means more may follow; fewer rows, or no data at all,
                        // ends paging and hides the footer.
                        if (r.data != null && r.data.size() == 10) {
                            isHasMore = true;
                        } else {
                            isHasMore = false;
                            hideFooterView();
                        }

                        refreshAdapter();
                    } else {
                        // A reply that is not "1" ends paging and toasts the server's msg. The
                        // footer is left as it was.
                        isHasMore = false;
                        showToast(r.msg);
                    }
                }, e -> handleError(e)));
    }

    private Observable<DoctorNote> getDoctorNoteObservable(Doctor doctor) {
        // When logged out, the notes are loaded without a user id. When logged in, the user's u_id
        // is sent too.
        if (!AccountManager.getAccountManager().isAccountLogin()) {
            return getDoctorHttpProxy().loadNoteBook(doctor.d_id, String.valueOf(page));
        } else {
            return getDoctorHttpProxy().loadNoteBook(doctor.d_id, AccountManager.getAccountManager().getUser().u_id, String.valueOf(page));
        }
    }

    private void refreshAdapter() {
        // The adapter holds this same notes list, so later refreshes only pass it again and
        // notify.
        if (notesAdapter == null) {
            notesAdapter = new DoctorNoteBookAdapter(getActivity(), notes);
            setRecyclerAdapter(new SpecialRecyclerAdapter(notesAdapter));
        } else {
            notesAdapter.setNotes(notes);
            notifyDataSetChanged();
        }
    }

    public DoctorHttpProxy getDoctorHttpProxy() {
        if (doctorHttpProxy == null) {
            // The proxy is created on first use and reused afterwards.
            doctorHttpProxy = createHttpProxy(DoctorHttpProxy.class);
        }
        return doctorHttpProxy;
    }
}
