/*
 * Shows the signed-in user's notices in a list, fetched again each time the screen resumes. Each
 * request runs on a new thread and its result is handled on the main thread. Tapping a notice
 * opens a screen chosen by its type and, if it is unread, asks the server to mark it read before
 * updating the adapter. A long press asks the server to delete the notice and removes it from the
 * adapter on success. One HTTP proxy, created on first use, serves all three requests.
 */
package com.norravia.push.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.join.ui.JoinDoctorStep1Activity;
import com.norravia.login.AccountManager;
import com.norravia.order.ui.OrderDetailActivity;
import com.norravia.push.PushHttpProxy;
import com.norravia.push.adapter.PushNoticeAdapter;
import com.norravia.push.bean.NoticeBean;
import com.norravia.push.bean.NoticeResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PushNoticeActivity extends BaseActivity {

    private ListView mListView;

    private PushHttpProxy pushHttpProxy;
    public static void launch (Context mContext){
        mContext.startActivity(new Intent(mContext,PushNoticeActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notice);

        addBackHeaderView(this,R.id.bhv_nav,"通知");
        initViews();
    }

    private void initViews() {
        mListView = findView(this, R.id.lv_push_notice);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not just once, rebuilds the list after returning from a
        // screen opened by a tap.
        loadData();
    }

    private void loadData() {
        // The user id comes from the current account; results are observed on the main thread,
        // where the list and toasts may be touched.
        asyncRequest(() -> getPushHttpProxy().noticeList(AccountManager.getAccountManager().getUser().u_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    if ("1".equals(r.status)) {
                        // A successful but empty list leaves any earlier adapter in place and only
                        // shows the server message.
                        if(r.data!=null&&r.data.size()>0){
                            showListView(r);
                        }else {
                            showToast(r.msg);
                        }
                    } else {
                        showToast(r.msg);
                    }
                }, e -> handleError(e)));

    }

    private void showListView(final NoticeResult r) {
        final PushNoticeAdapter pushNoticeAdapter = new PushNoticeAdapter(this,r.data);
        mListView.setAdapter(pushNoticeAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both listeners look notices up by position in r.data, the list this adapter was
                // built from.
                NoticeBean noticeBean = r.data.get(position);
                // Type "1" opens the order detail with its order number and check type, "2" opens
                // the first join step, and "3" or any other value opens nothing.
                switch (noticeBean.type){
                    case "1":
                        //订单
                        OrderDetailActivity.launch(PushNoticeActivity.this,noticeBean.order_num,noticeBean.check_type);
                        break;
                    case "2":
                        //账号的审核状态
                        JoinDoctorStep1Activity.launch(PushNoticeActivity.this);
                        break;
                    case "3":
                        break;
                }

                //如果没有读过这条消息
                if("0".equals(noticeBean.is_read)) {
                    // Only a notice whose is_read is "0" triggers the update; the adapter marks it
                    // read only once status "1" comes back.
                    asyncRequest(() -> getPushHttpProxy().updateNotice(noticeBean.notice_id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(r -> {
                                if ("1".equals(r.status)) {
                                    pushNoticeAdapter.updateItem(noticeBean);
                                }
                            }, e -> handleError(e)));
                }
            }
        });


        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeBean noticeBean = r.data.get(position);
                // Deletion is sent without confirmation; the item leaves the adapter only on
                // status "1", so a failed call keeps it listed.
                asyncRequest(() -> getPushHttpProxy().deleteNotice(noticeBean.notice_id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(r -> {
                            if ("1".equals(r.status)) {
                                pushNoticeAdapter.deleteItem(noticeBean);
                            }
                        }, e -> handleError(e)));
                // Returning true consumes the long press so the item click does not also fire.
                return  true;
            }
        });
    }

    /**
     * Created lazily on the first request and then reused for every later call.
     */
    public PushHttpProxy getPushHttpProxy() {
        if (pushHttpProxy == null) {
            pushHttpProxy = createHttpProxy(PushHttpProxy.class);
        }
        return pushHttpProxy;
    }
}
