/*
 * Shows the detail screen of one consultation order and runs the actions its state allows. The
 * order arrives as a serialized Order, a push OrderMessage, or an order number plus check type.
 * Each path ends with the shared order field filled and the views bound from it. Requests go
 * through one cached OrderHttpProxy: each runs on a new thread and delivers its result on the main
 * thread. The check type "1" decides both whose photo and name are shown and which buttons appear
 * for each numeric order status. Confirming an order reloads the detail so that the status and
 * buttons refresh.
 */
package com.norravia.order.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.image.ui.ShowImagesActivity;
import com.norravia.note.ui.NoteEditActivity;
import com.norravia.order.OrderHttpProxy;
import com.norravia.order.OrderState;
import com.norravia.order.bean.OrderDetailResult;
import com.norravia.order.bean.OrderTimeResult;
import com.norravia.order.view.ImageUploadView;
import com.norravia.picker.makecall.MakeCallAlertDialog;
import com.norravia.push.message.OrderMessage;
import com.norravia.util.DateUtil;
import com.norravia.util.FormatUtil;
import com.norravia.view.DoubleCirclePhotoView;
import com.norravia.zixun.bean.Doctor;
import com.norravia.zixun.bean.Order;
import com.norravia.zixun.bean.OrderRole;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderDetailActivity extends BaseActivity {

    private LinearLayout mLayoutAction;
    private LinearLayout   mLayoutMemo;
    private LinearLayout   mLayoutImage;
    private ImageUploadView mImageUploadView;

    private TextView mTextViewContent;
    private TextView mTextViewMemo;
    private TextView mTextViewImage;

    private View mLineImage;
    private View mLineMemo;

    private TextView mTextViewOrderNum;
    private TextView mTextViewPrice;
    private TextView mTextViewName;
    private TextView mTextViewTime;
    private TextView mTextViewTips;
    private TextView mTextViewZhiWu;

    private TextView mTextViewAction1;
    private TextView mTextViewAction2;

    private DoubleCirclePhotoView mPhotoView;


    /**
     * Created lazily by getOrderHttpProxy on first use and then reused by every request on this
     * screen.
     */
    private OrderHttpProxy orderHttpProxy;

    /**
     * The order being shown. Every launch path fills it before the views are bound. The button
     * lambdas read this field when clicked, not when they were set, so a reload that swaps the
     * object is picked up.
     */
    private Order order;

    /**
     * dispatchIntent checks the "order" extra first, so this launch shows the passed object at
     * once, before any request returns.
     */
    public static void launch(Context mContext, Order order) {
        Intent intent = new Intent(mContext, OrderDetailActivity.class);
        intent.putExtra("order", order);
        mContext.startActivity(intent);
    }

    /**
     * No Order object is passed here, so dispatchIntent builds one from the detail response using
     * this check type.
     */
    public static void launch(Context mContext, String orderNum, String checkType) {
        Intent intent = new Intent(mContext, OrderDetailActivity.class);
        intent.putExtra("orderNum", orderNum);
        intent.putExtra("checkType", checkType);
        mContext.startActivity(intent);
    }

    /**
     * Returns the Intent instead of starting it, so the caller can wrap it, for example in a
     * notification.
     */
    public static Intent launchFromPush(Context mContext, OrderMessage message) {
        Intent intent = new Intent(mContext, OrderDetailActivity.class);
        intent.putExtra("message", message);
        // 因为直接从通知启动的，所以要设置一下标志位
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricts the Intent to this app's own package.
        intent.setPackage(mContext.getPackageName());
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        addBackHeaderView(this, R.id.bhv_nav, "订单详情");
        initViews();

        // Must run after initViews, because every binding path writes into the view fields that
        // initViews fills.
        dispatchIntent();
    }

    /**
     * Checks extras in a fixed order: "order", then "message", then "orderNum". An intent with
     * none of them leaves the screen empty with no request.
     */
    private void dispatchIntent() {
        if (getIntent().hasExtra("order")) {
            loadData();
            // bindData here uses the object from the intent right away. loadData's request later
            // patches status, status_name and tips, then binds again.
            bindData();
        } else if (getIntent().hasExtra("message")) {
            // 如果是从推送消息过来的
            OrderMessage orderMessage = (OrderMessage) getIntent().getSerializableExtra("message");
            // Uses the number and check type carried by the push message. On any status other than
            // "1", only the server message is shown as a toast.
            asyncRequest(() -> getOrderHttpProxy()
                    .orderDetail(orderMessage.orderNum, orderMessage.checkType)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(r -> {
                        if ("1".equals(r.status)) {
                            // Must precede bindDetailData, which reads order.check_type and would
                            // otherwise find order still null.
                            produceOrderFromDetail(orderMessage.checkType, r.data);
                            bindDetailData(r.data);
                        } else {
                            showToast(r.msg);
                        }
                    }, e -> handleError(e)));
        } else if (getIntent().hasExtra("orderNum")){
            // 根据订单号打开
            String orderNum = getIntent().getStringExtra("orderNum");
            // Declared final so the request lambda below can capture it.
            final String checkType = getIntent().getStringExtra("checkType");
            asyncRequest(() -> getOrderHttpProxy()
                    .orderDetail(orderNum, checkType)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(r -> {
                                if ("1".equals(r.status)) {
                                    produceOrderFromDetail(checkType, r.data);
                                    bindDetailData(r.data);
                                } else {
                                    showToast(r.msg);
                                }
                            },
                            e -> handleError(e)));
        }
    }

    /**
     * Rebuilds an Order from a detail response so bindData can treat push and order-number
     * launches like a passed Order. The check type comes from the caller, since the response does
     * not supply it.
     */
    private void produceOrderFromDetail(String checkType, OrderDetailResult.OrderDetail data) {
        Order tmpOrder = new Order();
        tmpOrder.check_type = checkType;
        tmpOrder.create_time = data.create_time;
        tmpOrder.order_num = data.order_num;
        tmpOrder.if_call = data.if_call;
        tmpOrder.status = data.status;
        tmpOrder.status_name = data.status_name;
        tmpOrder.tips = data.tips;

        OrderRole user_info = new OrderRole();
        user_info.name = data.user_nic_name;
        user_info.nic_thumb = data.nic_thumb;
        user_info.tel = data.user_tel;
        tmpOrder.user_info = user_info;

        OrderRole doctor = new OrderRole();
        doctor.tel = data.doctor_tel;
        // Both the user and the doctor role get the same data.nic_thumb value from the detail
        // response.
        doctor.nic_thumb = data.nic_thumb;
        doctor.name = data.name;
        doctor.price = data.price;
        doctor.zhiwu = data.zhiwu;
        tmpOrder.doctor_info = doctor;
        order = tmpOrder;
        // Binds immediately, so callers need only add bindDetailData for the description and
        // photos.
        bindData();
    }

    /**
     * Fills the header, summary text, photo, name, price and action buttons from the order field.
     * It does nothing while order is null.
     */
    private void bindData() {
        if (order != null) {
            // 状态
            addBackHeaderView(this, R.id.bhv_nav, order.status_name);
            mTextViewOrderNum.setText("订单编号:" + order.order_num);
            mTextViewTime.setText("发起时间:" + DateUtil.makeYMD(order.create_time));
            // An empty or null tips value hides the tips view instead of showing blank text.
            if (!TextUtils.isEmpty(order.tips)) {
                mTextViewTips.setText(order.tips);
            } else {
                mTextViewTips.setVisibility(View.GONE);
            }

            // 图片
            if ("1".equals(order.check_type)) {
                // 患者可以看到医生的信息
                if (!TextUtils.isEmpty(order.doctor_info.nic_thumb)) {
                    // With check type "1" the doctor's photo, name and title are shown. Any other
                    // check type shows the user's photo and name.
                    Picasso.with(AppProxy.getAppProxy().getContext())
                            .load(order.doctor_info.nic_thumb)
                            .placeholder(R.drawable.head_default_doctor)
                            .error(R.drawable.head_default_doctor)
                            .into(mPhotoView);
                } else {
                    Picasso.with(AppProxy.getAppProxy().getContext())
                            .load(R.drawable.head_default_doctor).into(mPhotoView);
                }
                // Joins name and title with one space, so "Li" and "Chief" give "Li Chief".
                mTextViewName.setText(order.doctor_info.name + " " + order.doctor_info.zhiwu);
            } else {
                // The user side uses a different default head drawable from the doctor side, both
                // as placeholder and on load error.
                if (!TextUtils.isEmpty(order.user_info.nic_thumb)) {
                    Picasso.with(AppProxy.getAppProxy().getContext()).load(order.user_info.nic_thumb)
                            .placeholder(R.drawable.head_default)
                            .error(R.drawable.head_default)
                            .into(mPhotoView);
                } else {
                    Picasso.with(AppProxy.getAppProxy().getContext())
                            .load(R.drawable.head_default).into(mPhotoView);
                }
                mTextViewName.setText(order.user_info.name);
            }
            // The price is stored as a string. It must parse as a double, or Double.parseDouble
            // throws before the buttons are set.
            mTextViewPrice.setText("￥" + FormatUtil.formatMoney(Double.parseDouble(
                    order.doctor_info.price)) + "元/分钟");

            // 按钮或页面
            switch (Integer.parseInt(order.status)) {
                // order.status must be a numeric string for Integer.parseInt. Any status that
                // matches no case leaves the buttons as the layout or an earlier bind left them.
                default:
                    break;

                // Hides both buttons and their container.
                case OrderState.Order_Cancel:
                    // 咨询成功
                    mTextViewAction1.setVisibility(View.GONE);
                    mTextViewAction2.setVisibility(View.GONE);
                    mLayoutAction.setVisibility(View.GONE);
                    // 此处不管是患者还是医生，暂无功能，只有查看就好了
                    break;

                // buttons
                case OrderState.Order_Need_Confirm:
                    // Check type "1" gets two buttons, one to start the call and one to finish.
                    // Other check types get a single button that calls through the other side's
                    // route.
                    if ("1".equals(order.check_type)) {
                        // 咨询中
                        mTextViewAction1.setVisibility(View.VISIBLE);
                        mTextViewAction2.setVisibility(View.VISIBLE);
                        mTextViewAction1.setText("立即咨询");
                        mTextViewAction2.setText("完成咨询");
                        // The lambdas read the order field when tapped, so they act on whatever
                        // order a later reload has put there.
                        mTextViewAction1.setOnClickListener(v -> onActionNeedZiXun(order));
                        mTextViewAction2.setOnClickListener(v -> onActionConfirm(order));
                    } else {
                        // 咨询中，即将开始
                        mTextViewAction1.setVisibility(View.VISIBLE);
                        mTextViewAction2.setVisibility(View.GONE);
                        mTextViewAction1.setText("提供咨询");
                        mTextViewAction1.setOnClickListener(v -> onActionSupportZiXun(order));
                    }
                    break;

                // Only check type "1" gets a comment button. Otherwise the whole action bar is
                // hidden.
                case OrderState.Order_Need_Comment:
                    if ("1".equals(order.check_type)) {
                        // 待点评
                        mTextViewAction1.setVisibility(View.VISIBLE);
                        mTextViewAction2.setVisibility(View.GONE);
                        mTextViewAction1.setText("立即评价");
                        mTextViewAction1.setOnClickListener(v -> onActionComment(order));
                    } else {
                        // 仅显示状态
                        mTextViewAction1.setVisibility(View.GONE);
                        mTextViewAction2.setVisibility(View.GONE);
                        mLayoutAction.setVisibility(View.GONE);
                    }
                    break;

                // Only check type "1" gets the note button. Otherwise the whole action bar is
                // hidden.
                case OrderState.Order_Finished:
                    if ("1".equals(order.check_type)) {
                        // 待日记
                        mTextViewAction1.setVisibility(View.VISIBLE);
                        mTextViewAction2.setVisibility(View.GONE);
                        mTextViewAction1.setText("写日记");
                        mTextViewAction1.setOnClickListener(v -> onActionNote(order));
                    } else {
                        // 仅显示状态
                        mTextViewAction1.setVisibility(View.GONE);
                        mTextViewAction2.setVisibility(View.GONE);
                        mLayoutAction.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Creates the proxy once through the base activity's createHttpProxy and caches it in the
     * field.
     */
    public OrderHttpProxy getOrderHttpProxy() {
        if (orderHttpProxy == null) {
            orderHttpProxy = createHttpProxy(OrderHttpProxy.class);
        }
        return orderHttpProxy;
    }

    // 写日记
    public void onActionNote(Order order) {
        // Passes only the order number to the note editor.
        NoteEditActivity.launch(this, order.order_num);
    }

    // 评论
    public void onActionComment(Order order) {
        showCommentDialog(order);
    }

    /**
     * Builds a custom comment dialog with a text box, a rating bar and a score label, then sends
     * them to uploadComment when submitted.
     */
    private void showCommentDialog(Order order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //使用自定义样式弹出对话框
        Dialog dialog = builder.create();
        // show() comes before setContentView on the window, so the inflated layout replaces the
        // content the AlertDialog sets up when shown.
        dialog.show();
        View view = View.inflate(this, R.layout.dialog_order_comment, null);
        dialog.getWindow().setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Sets the width to 80 percent of the screen, so a 1080 px wide display gives (int) 864.0,
        // that is 864 px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8); // 宽度
        dialogWindow.setAttributes(lp);

        //加上下面这句，弹出软键盘
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        EditText edit = view.findViewById(R.id.etv_oc_common);
        RatingBar ratingBar = view.findViewById(R.id.rb_oc);
        TextView mTextViewScore = view.findViewById(R.id.tv_oc_score);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The score shown is twice the star rating, so 3.5 stars writes "7.0". Submit
                // sends this label's text as the score.
                mTextViewScore.setText("" + (2 * rating));
            }
        });

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(edit.getWindowToken(), 0);

        view.findViewById(R.id.btn_oc_cancel).setOnClickListener(v -> dialog.dismiss());
        // The dialog is dismissed before the request is sent, so the result appears only as a
        // toast.
        view.findViewById(R.id.btn_oc_submit).setOnClickListener(v -> {
            dialog.dismiss();
            String content = edit.getText().toString();
            String score = mTextViewScore.getText().toString();
            uploadComment(order.order_num, content, score);
        });

    }

    /**
     * Shows the server message whatever the status is. The screen is not reloaded after a comment.
     */
    private void uploadComment(String ordernum, String content, String score) {
        asyncRequest(() -> getOrderHttpProxy()
                .comment(ordernum, content, score)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    showToast(r.msg);
                }, e -> {
                    handleError(e);
                }));
    }

    // 医生提供咨询
    public void onActionSupportZiXun(Order order) {
        // The doctor's number is passed before the user's, the reverse of onActionNeedZiXun. The
        // type codes map to toasts, and an unlisted type shows nothing.
        asyncRequest(() -> getOrderHttpProxy()
                .makeCall(order.order_num, order.doctor_info.tel, order.user_info.tel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    if ("1".equals(r.status)) {
                        // 进展 3:进行中 2:失败 1:余额不足
                        if ("3".equals(r.data.type)) {
                            showToast("呼叫中");
                        } else if ("2".equals(r.data.type)) {
                            showToast("呼叫失败");
                        } else if ("1".equals(r.data.type)) {
                            showToast("余额不足");
                        }
                    } else {
                        showToast(r.msg);
                    }
                }, e -> handleError(e)));
    }

    // 患者完成咨询
    public void onActionConfirm(Order order) {
        // 先查询咨询时长，不足1分钟时确认将视为放弃咨询
        asyncRequest(() -> getOrderHttpProxy()
                .orderTime(order.order_num)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    // Both dialogs reached from here end in confirmOrder. The one-minute flag
                    // decides only which warning text the user sees first.
                    if ("1".equals(r.status)) {
                        if ("1".equals(r.data.if_over_one_minute)) {
                            // 时间>=1分钟
                            showConfirmAlertDialog(order, r.data);
                        } else {
                            // 时间<1分钟
                            showWillCancelDialog(order);
                        }
                    } else {
                        showToast(r.msg);
                    }
                }, e -> handleError(e)));

    }

    /**
     * Names the doctor in the message. Cancel only closes the dialog and sends nothing.
     */
    private void showWillCancelDialog(Order order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    /**
     * price_used and price_back arrive as strings and must parse as doubles, or building the
     * message throws before the dialog is shown.
     */
    private void showConfirmAlertDialog(Order order, OrderTimeResult.OrderTime orderTime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String message = "此次咨询花费"
                + FormatUtil.formatMoney(Double.parseDouble(orderTime.price_used)) + "元，剩余"
                + FormatUtil.formatMoney(Double.parseDouble(orderTime.price_back)) + "元。"
                + "如果已完成咨询，点击“确认”余额将立即返回到您的钱包中。";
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
     * Sends the confirmation. On status "1" it reloads the detail through loadData, so the status
     * title and buttons move on to the next state.
     */
    private void confirmOrder(Order order) {
        asyncRequest(() -> getOrderHttpProxy()
                .orderConfirm(order.order_num)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    if ("1".equals(r.status)) {
                        // A toast appears only when the response carries a non-empty data.msg. A
                        // success with no message still reloads silently.
                        if (r.data != null && r.data.msg != null && !TextUtils.isEmpty(r.data.msg)) {
                            showToast(r.data.msg);
                        }
                        // 成功后，刷新当前页面
                        loadData();
                    } else {
                        showToast(r.msg);
                    }
                }, e -> handleError(e)));
    }

    // 患者立即咨询
    private void onActionNeedZiXun(Order order) {
        // The user's number is passed first here. Type "3" shows a timed calling dialog, and type
        // "1" offers to buy more time.
        asyncRequest(() -> getOrderHttpProxy()
                .makeCall(order.order_num, order.user_info.tel, order.doctor_info.tel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    if ("1".equals(r.status)) {
                        // 进展 3:进行中 2:失败 1:时间不足
                        if ("3".equals(r.data.type)) {
                            // 弹出一个进度
                            showMakeCallAlertDialog();
                        } else if ("2".equals(r.data.type)) {
                            showToast("呼叫失败");
                        } else if ("1".equals(r.data.type)) {
                            showNoTimeAlert(order, r.data.call_time);
                        }
                    } else {
                        showToast(r.msg);
                    }
                }, e -> handleError(e)));
    }

    /**
     * 弹出一个呼叫医生电话的信息
     */
    private void showMakeCallAlertDialog() {
        // Shows the calling dialog for a fixed time, then closes it with a success toast. Any
        // exception while setting it up is swallowed.
        try {
            MakeCallAlertDialog makeCallAlertDialog = new MakeCallAlertDialog(this);
            makeCallAlertDialog.show();
            // Counts down 5000 ms with 1000 ms ticks that do nothing. onFinish fires once, about 5
            // seconds after start().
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

    /**
     * call_time_str must be an integer string. For example "5" gives a message asking for at least
     * 5 minutes, and 5 is also passed to the purchase screen.
     */
    private void showNoTimeAlert(Order order, String call_time_str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        int call_time = Integer.parseInt(call_time_str);
        builder.setMessage("为了保证咨询质量，您还需要购买至少" + call_time + "分钟的咨询时长");
        builder.setNegativeButton("我再想想", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton("立即购买", (dialog, which) -> {
            dialog.dismiss();
            // Copies the doctor fields from the order into a Doctor for the purchase screen. The
            // hospital comes from the role's hosptial_name field.
            Doctor doctor = new Doctor();
            doctor.name = order.doctor_info.name;
            doctor.nic_thumb = order.doctor_info.nic_thumb;
            doctor.zhiwu = order.doctor_info.zhiwu;
            doctor.price = order.doctor_info.price;
            doctor.doctor_tel = order.doctor_info.tel;
            doctor.hospital_name = order.doctor_info.hosptial_name;
            // 购买咨询时长
            OrderBuyTimeActivity.launchNoTime(this, doctor, call_time, order.order_num);
        });
        builder.create().show();
    }

    /**
     * Reloads the detail for the current order and patches the status fields in place. Both
     * dispatchIntent and confirmOrder call it.
     */
    private void loadData() {
        // When launched with an "order" extra, this resets the field to the intent's object each
        // time, so a reload patches that copy.
        if (getIntent().hasExtra("order")) order = (Order) getIntent().getSerializableExtra("order");
        if (order != null) {
            asyncRequest(() -> getOrderHttpProxy()
                    .orderDetail(order.order_num, order.check_type)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(r -> {
                                // Only status, status_name and tips are copied from the response.
                                // The other order fields keep their earlier values before bindData
                                // runs.
                                if ("1".equals(r.status)) {
                                    // 刷新状态和按钮，如完成咨询之后
                                    order.status = r.data.status;
                                    order.status_name = r.data.status_name;
                                    order.tips = r.data.tips;
                                    bindData();
                                    bindDetailData(r.data);
                                } else {
                                    showToast(r.msg);
                                }
                            },
                            e -> handleError(e)));
        }
    }

    /**
     * Shows or hides the description and photo sections from the detail response. It reads
     * order.check_type, so order must already be set.
     */
    private void bindDetailData(OrderDetailResult.OrderDetail detailResult) {

        // 详细信息
        if (TextUtils.isEmpty(detailResult.describe)) {
            mLayoutMemo.setVisibility(View.GONE);
            mLineMemo.setVisibility(View.GONE);
        } else {
            mLayoutMemo.setVisibility(View.VISIBLE);
            mTextViewContent.setText(detailResult.describe);
            // Check type "1" uses second-person labels ("your") and any other type uses
            // third-person labels, for both sections.
            if ("1".equals(order.check_type)){
                mTextViewMemo.setText("您的情况简述");
            } else {
                mTextViewMemo.setText("他的情况简述");
            }
            mLineMemo.setVisibility(View.VISIBLE);
        }

        // 照片
        if (detailResult.describe_imgs != null && detailResult.describe_imgs.size() > 0) {
            mLayoutImage.setVisibility(View.VISIBLE);
            mLineImage.setVisibility(View.VISIBLE);
            if ("1".equals(order.check_type)) {
                mTextViewImage.setText("您提交的照片");
            } else {
                mTextViewImage.setText("他提交的照片");
            }

            // A null or empty image list never reaches here, because the else branch hides the
            // section instead.
            mImageUploadView.showImages(detailResult.describe_imgs);
            // Opens the full image viewer at the tapped position, passing the list the view
            // supplies to the listener.
            mImageUploadView.setOnItemClickListener((position, list) -> {
                // 查看照片
                ShowImagesActivity.launch(OrderDetailActivity.this, list, position);
            });
        } else {
            mLayoutImage.setVisibility(View.GONE);
            mLineImage.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field from the inflated layout. It must run after setContentView, or each
     * lookup finds nothing.
     */
    private void initViews() {
        mTextViewOrderNum = findView(this, R.id.tv_od_num);
        mTextViewTime = findView(this, R.id.tv_od_time);
        mPhotoView = findView(this, R.id.dcpv_od);
        mTextViewName = findView(this, R.id.tv_od_name);
        mTextViewZhiWu = findView(this, R.id.tv_od_zhiwu);
        mTextViewTips = findView(this, R.id.tv_od_tips);
        mTextViewPrice = findView(this, R.id.tv_od_price);
        mTextViewMemo = findView(this, R.id.tv_od_memo);
        mTextViewContent = findView(this, R.id.tv_od_content);
        mTextViewImage = findView(this, R.id.tv_od_image);
        mImageUploadView = findView(this, R.id.iuv_od_image);
        mLayoutMemo = findView(this, R.id.ll_od_memo);
        mLayoutImage = findView(this, R.id.ll_od_image);
        mLayoutAction = findView(this, R.id.ll_od_act);
        mTextViewAction1 = findView(this, R.id.tv_act_1);
        mTextViewAction2 = findView(this, R.id.tv_act_2);
        mLineMemo = findView(this, R.id.vline_od_memo);
        mLineImage = findView(this, R.id.vline_od_image);
    }
}
