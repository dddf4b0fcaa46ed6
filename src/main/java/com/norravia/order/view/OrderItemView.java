/*
 * A list row that shows one consultation order and offers buttons for acting on it. The
 * constructors inflate the row layout into this view, and onFinishInflate looks up its child views
 * into the fields. bindData then fills those fields from an Order: the time, the status, the
 * avatar (loaded with Picasso), the name and the price. check_type picks the doctor's or the
 * user's details, and the account's isDoctor flag shows or hides a type badge. The status decides
 * which action buttons appear, and their clicks go to the listener given to
 * setOrderActionListener.
 */
package com.norravia.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.order.OrderState;
import com.norravia.util.DateUtil;
import com.norravia.util.FormatUtil;
import com.norravia.view.DoubleCirclePhotoView;
import com.norravia.zixun.bean.Order;

public class OrderItemView extends RelativeLayout {

    private ImageView mImageViewType;
    private TextView mTextViewAction2;
    private TextView mTextViewAction1;
    private TextView mTextViewPrice;
    private TextView mTextViewWay;
    private TextView mTextViewName;
    private DoubleCirclePhotoView mPhotoView;
    private TextView mTextViewState;
    private TextView mTextViewTime;
    private View mViewPlaceHolder;

    public OrderItemView(Context context) {
        super(context);
        initViews();
    }

    public OrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OrderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The layout's children are attached directly under this RelativeLayout, so findViewById on
     * this view can reach them.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_item_order,this);
    }



    /**
     * The fields are only assigned in findViews, so this needs onFinishInflate to have run first.
     * doctor_info must be non-null for every order, because both branches read its price. The
     * current account's user must also be available.
     */
    public void bindData(final Order order){
        mTextViewTime.setText("问诊时间:"+ DateUtil.makeYMD(order.create_time));
        mTextViewState.setText("状态:"+order.status_name);
        // check_type "1" shows the doctor's avatar and name with zhiwu. Any other value, including
        // null, shows the user's avatar and name instead.
        if("1".equals(order.check_type)){
            // TextUtils.isEmpty treats both null and "" as empty. An empty thumbnail loads the
            // default drawable directly. A URL gets the same drawable as placeholder while loading
            // and as fallback if the load fails.
            if(!TextUtils.isEmpty(order.doctor_info.nic_thumb)){
                Picasso.with(AppProxy.getAppProxy().getContext())
                        .load(order.doctor_info.nic_thumb)
                        .placeholder(R.drawable.head_default_doctor)
                        .error(R.drawable.head_default_doctor)
                        .into(mPhotoView);
            }else {
                Picasso.with(AppProxy.getAppProxy().getContext())
                        .load(R.drawable.head_default_doctor)
                        .into(mPhotoView);
            }
            mTextViewName.setText(order.doctor_info.name+" "+order.doctor_info.zhiwu);
            mTextViewWay.setText("电话咨询");
            // Double.parseDouble throws on a null or non-numeric price. The formatted amount is
            // shown as a per-minute rate.
            mTextViewPrice.setText("￥"+ FormatUtil.formatMoney(Double.parseDouble(order.doctor_info.price)) +"元/分钟");
        }else {
            if(!TextUtils.isEmpty(order.user_info.nic_thumb)){
                Picasso.with(AppProxy.getAppProxy().getContext())
                        .load(order.user_info.nic_thumb)
                        .placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default)
                        .into(mPhotoView);
            }else {
                Picasso.with(AppProxy.getAppProxy().getContext())
                        .load(R.drawable.head_default)
                        .into(mPhotoView);
            }
            mTextViewName.setText(order.user_info.name);
            mTextViewWay.setText("电话咨询");
            // This branch still takes the price from doctor_info, not user_info.
            mTextViewPrice.setText("￥"+FormatUtil.formatMoney(Double.parseDouble(order.doctor_info.price)) +"元/分钟");
        }

        // doctors see whether the consultation was initiated or received
        if("1".equals(AccountManager.getAccountManager().getUser().isDoctor)){
            // The spacer and the badge are both shown for doctors and both hidden otherwise.
            // Setting both states on every bind keeps a reused row from keeping the previous
            // account's layout.
            mViewPlaceHolder.setVisibility(VISIBLE);
            mImageViewType.setVisibility(VISIBLE);
            // The badge follows check_type: "1" shows wenzhen_faqi, and any other value shows
            // wenzhen_jieshou.
            if("1".equals(order.check_type)){
                mImageViewType.setImageResource(R.drawable.wenzhen_faqi);
            }else {
                mImageViewType.setImageResource(R.drawable.wenzhen_jieshou);
            }
        }else {
            mViewPlaceHolder.setVisibility(GONE);
            mImageViewType.setVisibility(GONE);
        }


        // Throws NumberFormatException if status is not an integer. Statuses other than 6, 7 and 8
        // hide both action buttons, so a reused row shows none left from its previous order.
        switch (Integer.parseInt(order.status)){
            default:
            case OrderState.Order_Cancel: {
                mTextViewAction1.setVisibility(GONE);
                mTextViewAction2.setVisibility(GONE);
            }break;
            // For check_type "1", both buttons show, one to consult now and one to finish.
            // Otherwise only the first button shows, offering to provide the consultation.
            case OrderState.Order_Need_Confirm:{
                if("1".equals(order.check_type)){
                    mTextViewAction1.setVisibility(VISIBLE);
                    mTextViewAction2.setVisibility(VISIBLE);
                    mTextViewAction1.setText("立即咨询");
                    mTextViewAction2.setText("完成咨询");

                    // Each lambda captures this call's order, and setOnClickListener replaces the
                    // listener from any earlier bind. A recycled row therefore reports the order
                    // it now shows. orderActionListener is read at click time, so a listener set
                    // after bindData still receives clicks.
                    mTextViewAction1.setOnClickListener(view -> {
                        if(orderActionListener != null){
                            orderActionListener.onActionNeedZiXun(order);
                        }
                    });
                    mTextViewAction2.setOnClickListener(view -> {
                        if(orderActionListener != null){
                            orderActionListener.onActionConfirm(order);
                        }
                    });
                }else {
                    mTextViewAction1.setVisibility(VISIBLE);
                    mTextViewAction2.setVisibility(GONE);

                    mTextViewAction1.setText("提供咨询");
                    mTextViewAction1.setOnClickListener(view -> {
                        if(orderActionListener != null){
                            orderActionListener.onActionSupportZiXun(order);
                        }
                    });
                }
            }break;
            // Only check_type "1" gets a comment button, and every other type hides both buttons.
            case OrderState.Order_Need_Comment:{
                if("1".equals(order.check_type)){
                    mTextViewAction1.setVisibility(VISIBLE);
                    mTextViewAction2.setVisibility(GONE);

                    mTextViewAction1.setText("立即评价");
                    mTextViewAction1.setOnClickListener(view -> {
                        if(orderActionListener != null){
                            orderActionListener.onActionComment(order);
                        }
                    });
                }else {
                    mTextViewAction1.setVisibility(GONE);
                    mTextViewAction2.setVisibility(GONE);
                }
            }break;
            // Only check_type "1" gets the diary button, and every other type hides both buttons.
            case OrderState.Order_Finished:{
                if("1".equals(order.check_type)){
                    mTextViewAction1.setVisibility(VISIBLE);
                    mTextViewAction2.setVisibility(GONE);

                    mTextViewAction1.setText("写日记");
                    mTextViewAction1.setOnClickListener(view -> {
                        if(orderActionListener != null){
                            orderActionListener.onActionNote(order);
                        }
                    });
                }else {
                    mTextViewAction1.setVisibility(GONE);
                    mTextViewAction2.setVisibility(GONE);
                }
            }break;
        }
    }

    /**
     * This stays null until setOrderActionListener is called. Until then the button handlers do
     * nothing, because each one checks for null before calling it.
     */
    private IOrderActionListener orderActionListener;
    /**
     * 设置按钮监听器
     * @param orderActionListener
     */
    public void setOrderActionListener(IOrderActionListener orderActionListener) {
        this.orderActionListener = orderActionListener;
    }

    /**
     * 按钮监听器
     */
    public interface IOrderActionListener{
        /**
         * Each of the five callbacks is fired by exactly one button case in bindData and receives
         * the order bound at that time.
         */
        void onActionNeedZiXun(Order order);//立即问诊
        void onActionConfirm(Order order);//结束问诊
        void onActionComment(Order order);//评价
        void onActionNote(Order order);//写日记
        void onActionSupportZiXun(Order order);//提供咨询
    }

    /**
     * The child fields are looked up here, after inflation, rather than in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    /**
     * Each id must exist in layout_item_order, or the matching field stays null and bindData fails
     * when it uses it.
     */
    private void findViews() {
        mTextViewTime = findViewById(R.id.tv_item_order_time);
        mTextViewState = findViewById(R.id.tv_item_order_state);
        mPhotoView = findViewById(R.id.dcpv_item_order);
        mTextViewName = findViewById(R.id.tv_item_order_name);
        mTextViewWay = findViewById(R.id.tv_item_order_way);
        mTextViewPrice = findViewById(R.id.tv_item_order_price);
        mTextViewAction1 = findViewById(R.id.tv_item_order_action1);
        mTextViewAction2 = findViewById(R.id.tv_item_order_action2);
        mViewPlaceHolder = findViewById(R.id.v_item_order);
        mImageViewType = findViewById(R.id.iv_item_order);
    }
}
