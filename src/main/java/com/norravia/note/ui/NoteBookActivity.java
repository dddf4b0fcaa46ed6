/*
 * Shows the signed-in user's note books. On create it lays out the screen, finds the views, then
 * requests the book list through a NoteHttpProxy that is created lazily. A status of "1" with data
 * fills the ListView through NoteBookAdapter. An empty list, or any other status after a toast of
 * the server message, switches to an empty view whose button opens DoctorListActivity, and request
 * errors go to handleError.
 */
package com.norravia.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.note.NoteHttpProxy;
import com.norravia.note.adapter.NoteBookAdapter;
import com.norravia.zixun.ui.DoctorListActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoteBookActivity extends BaseActivity {
    private ListView mListView;
    private LinearLayout mLayoutEmpty;
    private TextView mBtnZiXun;

    private NoteHttpProxy noteHttpProxy;

    public static void launch(@NonNull Context mContext){
        mContext.startActivity(new Intent(mContext, NoteBookActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_book);

        addBackHeaderView(this, R.id.bhv_nav, "生发日记");
        // The views must be found before loadData runs, because its callbacks use mListView and
        // the empty-view fields.
        initViews();
        loadData();
    }

    private void initViews(){
        mListView = findView(this, R.id.lv_note_book);
        mLayoutEmpty = findView(this, R.id.ll_empty);
        mBtnZiXun = findView(this, R.id.btn_act_zixun);
    }

    private void loadData(){
        // The request is subscribed on a new thread and its results are observed on the main
        // thread, so both callbacks can change views directly.
        asyncRequest(() -> getNoteHttpProxy().loadBooks(AccountManager.getAccountManager().getUser().u_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    // Success means exactly the string "1"; calling equals on the literal means a
                    // null status fails the check without throwing.
                    if ("1".equals(r.status)) {
                        if (r.data != null && r.data.size() > 0) {
                            // NoteBookAdapter keeps r.data itself, so the list is not copied.
                            mListView.setAdapter(new NoteBookAdapter(this, r.data));
                        } else {
                            showEmptyView();
                        }
                    } else {
                        showToast(r.msg);
                        showEmptyView();
                    }
                },e -> handleError(e)));
    }

    private void showEmptyView(){
        mListView.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
        // The listener is set each time the empty view is shown, and setting it again replaces the
        // earlier one.
        mBtnZiXun.setOnClickListener(view -> DoctorListActivity.launch(NoteBookActivity.this));
    }

    /**
     * Created on first use and then reused, so repeated loads on this screen share one proxy.
     */
    public NoteHttpProxy getNoteHttpProxy() {
        if (noteHttpProxy == null) {
            noteHttpProxy = createHttpProxy(NoteHttpProxy.class);
        }
        return noteHttpProxy;
    }
}
