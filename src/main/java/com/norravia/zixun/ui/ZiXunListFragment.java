package com.norravia.zixun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norravia.haopifu.BaseListFragment;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.note.ui.NoteEditActivity;
import com.norravia.order.OrderCacheProxy;
import com.norravia.order.OrderHttpProxy;
import com.norravia.order.OrderPlusTimer;
import com.norravia.order.bean.OrderTimeResult;
import com.norravia.order.ui.OrderBuyTimeActivity;
import com.norravia.order.view.OrderItemView;
import com.norravia.picker.makecall.MakeCallAlertDialog;
import com.norravia.recyclerview.SpecialRecyclerAdapter;
import com.norravia.recyclerview.SpecialRecyclerView;
import com.norravia.util.FormatUtil;
import com.norravia.zixun.adapter.OrderListAdapter;
import com.norravia.zixun.bean.Doctor;
import com.norravia.zixun.bean.Order;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as both the list's refresh and load-more listener and the listener for each order item's
 * buttons, so every callback below runs against the shared orders, page and type state.
 */
public class ZiXunListFragment extends BaseListFragment implements SpecialRecyclerView.OnActionListener, OrderItemView.IOrderActionListener {

    private String type = "all";
    /**
     * Set from the size of the last page received and read by onActionLoadMore to choose between
     * loading and showing the no-more footer.
     */
    private boolean isHasMore = true;
    /**
     * The next page to request: refresh sets it to 1, and loadData moves it on only after a full
     * page comes back.
     */
    private int page = 1;

    private OrderListAdapter orderListAdapter;
    private ArrayList<Order> orders = new ArrayList<>();

    private OrderHttpProxy orderHttpProxy;
    private OrderCacheProxy orderCacheProxy;
    private OrderPlusTimer orderPlusTimer;

    /**
     * Time of the last list push to the adapter, used by refreshAdapter to space pushes at least
     * 2000 ms apart.
     */
    private long lastUpdateTime = 0;

    private LinearLayout mLayoutEmpty;
    private TextView mBtnZiXun;

    /**
     * Stores the type under the same "type" key that onViewCreated reads back, so instances are
     * meant to be made here rather than with the bare constructor.
     */
    public static ZiXunListFragment newInstance(String type) {
        ZiXunListFragment fragment = new ZiXunListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Created on first use and then reused by every request in this fragment.
     */
    public OrderHttpProxy getOrderHttpProxy() {
        if (orderHttpProxy == null) {
            orderHttpProxy = createHttpProxy(OrderHttpProxy.class);
        }

        return orderHttpProxy;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zixunlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // Reads the arguments that newInstance set; the type must be in place before onResume runs
        // its first load.
        type = getArguments().getString("type");

        // The list is only set up for a logged-in user; onResume loads its data. The click binding
        // is made either way.
        if (AccountManager.getAccountManager().isAccountLogin()) {
            setDividerDecoration(20);
            // The first call builds the adapter around the current, still empty, orders list;
            // later calls only update it.
            refreshAdapter();
        }

        bindClick();
    }

    private void loadCachedData() {
        ArrayList<Order> cacheOrders = getOrderCacheProxy().loadCachedOrderList();
        if (cacheOrders != null && cacheOrders.size() > 0) {
            orders = cacheOrders;
            refreshAdapter();
        }
    }

    private void bindClick() {
        mBtnZiXun.setOnClickListener(v -> DoctorListActivity.launch(getActivity()));
    }

    private void initViews(View view) {
        mLayoutEmpty = findView(view, R.id.ll_empty);
        mBtnZiXun = findView(view, R.id.btn_act_zixun);
    }


    /**
     * The page is sent as a string. Example: on page 1 a reply of 10 orders replaces the list and
     * moves page to 2; a following reply of 4 is appended, clears isHasMore and leaves page at 2.
     */
    private void loadData() {
        if (AccountManager.getAccountManager().isAccountLogin()) {
            String uid = AccountManager.getAccountManager().getUser().u_id;
            asyncRequest(() -> getOrderHttpProxy().getOrderList(uid, type, "" + page)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(r -> {
                        if ("1".equals(r.status)) {
                            // An empty or missing data list on page 1 means the user has no orders
                            // of this type, so the empty layout replaces the list. On later pages
                            // only the footer is hidden.
                            if (r.data != null && r.data.size() > 0) {
                                getSpecialRecyclerView().setVisibility(View.VISIBLE);
                                mLayoutEmpty.setVisibility(View.GONE);
                                if (page == 1) {
                                    orders = r.data;
                                } else {
                                    orders.addAll(r.data);
                                }
                                // A full page is taken to be exactly 10 items, so a shorter page
                                // ends paging.
                                if (r.data.size() == 10) {
                                    isHasMore = true;
                                    page++;
                                } else {
                                    isHasMore = false;
                                }
                                refreshAdapter();
                            } else {
                                isHasMore = false;
                                if (page == 1) {
                                    mLayoutEmpty.setVisibility(View.VISIBLE);
                                    getSpecialRecyclerView().setVisibility(View.GONE);
                                }
                                hideFooterView();
                            }
                        } else {
                            // A status other than "1" keeps the list and paging state as they were
                            // and only shows the server message.
                            showToast(r.msg);
                        }
                        // Runs after every response that reaches this handler, whatever its
                        // status, so the notice follows the list's contents.
                        showNotice();
                    }, e -> handleError(e)));
        }
    }

    private void showNotice() {
        if (noticeCallBack != null) {
            if (hasNotice()) {
                noticeCallBack.onNoticeShow();
            } else {
                noticeCallBack.onNoticeHide();
            }
        }
    }

    /**
     * Repeats the request for the current page, so a retry after a failed load-more asks for the
     * same page again.
     */
    @Override
    protected void retry() {
        loadData();
    }

    @Override
    public void onActionRefresh() {
        refresh();
    }

    /**
     * Resetting page to 1 makes the next response replace orders instead of appending to it.
     */
    private void refresh() {
        page = 1;
        orders.clear();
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

    /**
     * The first call creates the adapter and records the time. Later calls push at once when 2000
     * ms have passed since the last push. Otherwise they cancel any pending timer and schedule a
     * push 2000 ms later. Example: push at t=0 and calls at t=500 and t=1500; the second call
     * cancels the timer set at t=500 and schedules one for t=3500, so only one push happens, at
     * t=3500.
     */
    public synchronized void refreshAdapter() {
        if (orderListAdapter == null) {
            orderListAdapter = new OrderListAdapter(getActivity(), orders, this);
            setRecyclerAdapter(new SpecialRecyclerAdapter(orderListAdapter));
            lastUpdateTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastUpdateTime < 2000) {
                if (orderPlusTimer != null) {
                    orderPlusTimer.cancel();
                }
                orderPlusTimer = new OrderPlusTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        lastUpdateTime = System.currentTimeMillis();
                        // Reads orders when the timer fires, so the delayed push carries the
                        // latest list, including pages appended while it was waiting.
                        orderListAdapter.setOrders(orders);
                        notifyDataSetChanged();
                    }
                };
                orderPlusTimer.start();
            } else {
                lastUpdateTime = System.currentTimeMillis();
                orderListAdapter.setOrders(orders);
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onActionConfirm(Order order) {
        //订单时长
        asyncRequest(() ->
                getOrderHttpProxy().orderTime(order.order_num)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(r -> {
                            if ("1".equals(r.status)) {
                                if ("1".equals(r.data.if_over_one_minute)) {
                                    showConfirmAlertDialog(order, r.data);
                                } else {
                                    showWillCancelDialog(order);
                                }
                            } else {
                                showToast(r.msg);
                            }
                        }, e -> handleError(e)));
    }

    private void showWillCancelDialog(Order order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("由于没有与" + order.doctor_info.name + "进行有效的沟通，点击确定将视为放弃此次咨询。");
        builder.setPositiveButton("确认", (dialog, which) -> {
            dialog.dismiss();
            confirmOrder(order);
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void showConfirmAlertDialog(Order order, OrderTimeResult.OrderTime orderTime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // price_used and price_back must be numeric strings for parseDouble; both are formatted as
        // money for the message.
        String message = "此次咨询花费" + FormatUtil.formatMoney(Double.parseDouble(orderTime.price_used)) +
                "元，剩余" + FormatUtil.formatMoney(Double.parseDouble(orderTime.price_back)) +
                "元。如果已完成咨询，点击“确认”余额将立即返回到您的钱包中。";
        builder.setMessage(message);
        builder.setPositiveButton("确认", (dialog, which) -> {
            dialog.dismiss();
            confirmOrder(order);
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * On success, shows the server's extra message when there is one, then reloads from page 1 so
     * the confirmed order's new state shows.
     */
    private void confirmOrder(Order order) {
        asyncRequest(() ->
                getOrderHttpProxy().orderConfirm(order.order_num)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(r -> {
                            if ("1".equals(r.status)) {
                                if (r.data != null && !TextUtils.isEmpty(r.data.msg)) {
                                    showToast(r.data.msg);
                                }
                                refresh();
                            } else {
                                showToast(r.msg);
                            }
                        }, e -> handleError(e)));
    }


    @Override
    public void onActionComment(Order order) {
        showCommentDialog(order);
    }

    /**
     * 弹出评论
     */
    private void showCommentDialog(Order order) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Dialog dialog = builder.create();
        dialog.show();
        View view = View.inflate(getActivity(), R.layout.dialog_order_comment, null);
        // The layout goes onto the window after show(), so it replaces the content the dialog
        // installed when it was created.
        dialog.getWindow().setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Sets the dialog to 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
        // Clearing this flag lets the EditText inside the dialog bring up the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final EditText edit = view.findViewById(R.id.etv_oc_common);
        final RatingBar ratingBar = view.findViewById(R.id.rb_oc);
        final TextView mTextViewScore = view.findViewById(R.id.tv_oc_score);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The score is twice the star rating, e.g. 3.5 stars shows "7.0". This text is
                // what gets submitted as the score.
                mTextViewScore.setText("" + (rating *2));
            }
        });

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(edit.getWindowToken(), 0);

        view.findViewById(R.id.btn_oc_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.btn_oc_submit).setOnClickListener(v -> {
            dialog.dismiss();
            String content = edit.getText().toString();
            String score = mTextViewScore.getText().toString();
            // The dialog is dismissed before the upload. The text is sent as typed, even when
            // empty.
            uploadComment(order.order_num, content, score);
        });
    }

    /**
     * 上传评论
     */
    private void uploadComment(String orderNum, String content, String score) {
        // Shows the server message for both success and failure statuses; only thrown errors go to
        // handleError.
        asyncRequest(() -> getOrderHttpProxy().comment(orderNum, content, score)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> showToast(r.msg), e -> handleError(e)));
    }

    @Override
    public void onActionNeedZiXun(Order order) {
        asyncRequest(() ->
                getOrderHttpProxy().makeCall(order.order_num, order.user_info.tel, order.doctor_info.tel)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(r -> {
                            if ("1".equals(r.status)) {
                                if ("3".equals(r.data.type)) {
                                    showMakeCallAlertDialog();
                                } else if ("2".equals(r.data.type)) {
                                    showToast("呼叫失败");
                                } else if ("1".equals(r.data.type)) {
                                    showNoTimeAlert(order, r.data.call_time);
                                }
                            } else {
                                showToast(r.msg);
                            }

                        }, e -> handleError(e))
        );
    }

    /**
     * Shows the calling dialog for 5 seconds, then dismisses it with a success toast. Any
     * exception while building or showing it is swallowed, so no dialog and no toast appear.
     */
    private void showMakeCallAlertDialog() {
        try {
            final MakeCallAlertDialog makeCallAlertDialog = new MakeCallAlertDialog(getActivity());
            makeCallAlertDialog.show();
            CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    showToast("呼叫成功，准备接听来电吧。");
                    makeCallAlertDialog.dismiss();
                }
            };
            countDownTimer.start();
        } catch (Exception e) {

        }
    }

    private void showNoTimeAlert(Order order, String call_time) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        // call_time must be an integer string; it is the minimum number of minutes offered for
        // purchase.
        int time = Integer.parseInt(call_time);
        builder.setMessage("为了保证咨询质量，您还需要购买至少" + time + "分钟的咨询时长");
        builder.setNegativeButton("我再想想", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton("立即购买", (dialog, which) -> {
            dialog.dismiss();
            // Builds a Doctor from the order's doctor_info so the purchase screen can show the
            // doctor without another request. The order number is passed along with it.
            Doctor doctor = new Doctor();
            doctor.name = order.doctor_info.name;
            doctor.nic_thumb = order.doctor_info.nic_thumb;
            doctor.zhiwu = order.doctor_info.zhiwu;
            doctor.price = order.doctor_info.price;
            doctor.doctor_tel = order.doctor_info.tel;
            doctor.hospital_name = order.doctor_info.hosptial_name;
            OrderBuyTimeActivity.launchNoTime(getActivity(), doctor, time, order.order_num);
        });
        builder.create().show();
    }

    @Override
    public void onActionSupportZiXun(Order order) {
        asyncRequest(() ->
                getOrderHttpProxy().makeCall(order.order_num, order.doctor_info.tel, order.user_info.tel)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(r -> {
                            if (!"1".equals(r.status)) {
                                showToast(r.msg);
                            }

                        }, e -> handleError(e))
        );
    }

    @Override
    public void onActionNote(Order order) {
        NoteEditActivity.launch(getActivity(), order.order_num);
    }

    public OrderCacheProxy getOrderCacheProxy() {
        if (orderCacheProxy == null) {
            orderCacheProxy = createCacheProxy(OrderCacheProxy.class);
        }
        return orderCacheProxy;
    }

    public boolean hasNotice() {
        return "todo".equals(type) && orders != null && orders.size() > 0;
    }

    /**
     * Optional; when unset, showNotice does nothing.
     */
    private NoticeCallBack noticeCallBack;

    public void setNoticeCallBack(NoticeCallBack noticeCallBack) {
        this.noticeCallBack = noticeCallBack;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, which also makes the first load.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 离开时取消待发的列表刷新
        if (orderPlusTimer != null) {
            orderPlusTimer.cancel();
        }
    }

    /**
     * Receives show or hide after each list response, as decided by hasNotice.
     */
    public interface NoticeCallBack {
        void onNoticeShow();

        void onNoticeHide();
    }

}
