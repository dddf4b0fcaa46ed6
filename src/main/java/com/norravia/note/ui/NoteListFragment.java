/*
 * Pages through diary entries, ten per page, and shows them in a recycler list. The arguments set
 * by newInstance choose the source: the owner's entries by book id, or anyone else's entries by
 * order number. loadData is the single loader used on first show, on retry, on refresh and on
 * load-more. Each reply is appended to notes, advances page and sets isHasMore, and refreshAdapter
 * then pushes the list to the adapter.
 */
package com.norravia.note.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norravia.haopifu.BaseListFragment;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.note.NoteHttpProxy;
import com.norravia.note.adapter.NoteListAdapter;
import com.norravia.note.bean.NoteList;
import com.norravia.recyclerview.SpecialRecyclerAdapter;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoteListFragment extends BaseListFragment{
    private NoteListAdapter noteListAdapter;
    /**
     * Starts true so the first load-more is allowed; it is cleared when a page holds fewer than
     * ten entries or the status is not "1".
     */
    private boolean isHasMore = true;
    private NoteHttpProxy noteHttpProxy;
    /**
     * One-based page number sent with the next request.
     */
    private int page = 1;
    /**
     * All entries loaded so far across pages; the adapter is given this same list.
     */
    private ArrayList<NoteList.Note> notes = new ArrayList<>();

    public static NoteListFragment newInstance(String uid, String bookid, String orderNum) {

        NoteListFragment fragment = new NoteListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("bookid", bookid);
        bundle.putString("orderNum", orderNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDividerDecoration(20);
        refreshAdapter();
        loadData();
    }

    @Override
    protected void retry() {
        loadData();
    }

    @Override
    public void onActionRefresh() {
        // Goes back to page one with an empty list, so the next reply replaces what was shown
        // instead of adding to it.
        page = 1;
        notes.clear();
        loadData();
    }

    @Override
    public void onActionLoadMore() {
        if (isHasMore){
            showLoadingView();
            loadData();
        }else {
            showNoMore();
        }
    }

    private void loadData() {
        String uid = getArguments().getString("uid");
        String bookid = getArguments().getString("bookid");
        String orderNum = getArguments().getString("orderNum");
        asyncRequest(() -> getNoteListObservable(uid, bookid, orderNum)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(r -> {
                // Each delivered reply moves page on by one, whatever its status.
                page++;
                if ("1".equals(r.status)){
                    if (r.data != null) {
                        notes.addAll(r.data);
                    }
                    // A page of exactly ten entries is taken to mean more may follow. With 10
                    // entries load-more stays on; with 7 entries or none it is turned off and the
                    // footer is hidden.
                    if (r.data != null && r.data.size() == 10){
                        isHasMore = true;
                    }else {
                        isHasMore = false;
                        hideFooterView();
                    }
                    refreshAdapter();
                }else {
                    isHasMore = false;
                    showToast(r.msg);
                }
            }, e -> handleError(e)));
    }

    private Observable<NoteList> getNoteListObservable(String uid, String bookid, String orderNum) {
        //我的日记
        if (isMineNote(uid)){
           return getNoteHttpProxy().loadNotes(uid, bookid, "" + page);
        }else {
           return getNoteHttpProxy().loadDoctorNotes(uid, orderNum, "" + page);
        }
    }

    private void refreshAdapter() {
        // The first call wraps a new adapter around notes; later calls hand the list over again
        // and notify the view of the change.
        if (noteListAdapter == null) {
            noteListAdapter = new NoteListAdapter(getActivity(), notes);
            setRecyclerAdapter(new SpecialRecyclerAdapter<>(noteListAdapter));
        } else {
            noteListAdapter.setNotes(notes);
            notifyDataSetChanged();
        }
    }

    public NoteHttpProxy getNoteHttpProxy() {
        if (noteHttpProxy == null){
            noteHttpProxy = createHttpProxy(NoteHttpProxy.class);
        }
        return noteHttpProxy;
    }
    /**
     * Owner check: someone is logged in and the uid argument equals that account's id. The result
     * picks which request getNoteListObservable makes.
     */
    private boolean isMineNote(String uid) {
        return AccountManager.getAccountManager().isAccountLogin()
                && uid.equals(AccountManager.getAccountManager().getUser().u_id);
    }
}
