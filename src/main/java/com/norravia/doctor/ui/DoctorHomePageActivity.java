/*
 * Shows a doctor's profile page built from a Doctor object passed in the launching Intent.
 * onCreate finds the views, fills the header, avatar, follow icon and consult button from that
 * object, then attaches click handlers. Three tabs share one fragment container: each tab method
 * recolors the tab labels and underlines, then replaces the fragment. Following runs a network
 * request on a new thread and updates the icon on the main thread from the server's reply.
 * Consulting and following both send logged-out users to login and refuse the user's own doctor
 * profile.
 */
package com.norravia.doctor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.doctor.DoctorHttpProxy;
import com.norravia.doctor.bean.FollowResult;
import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.login.ui.LoginActivity;
import com.norravia.order.ui.OrderCreateActivity;
import com.norravia.share.ShareManager;
import com.norravia.view.DoubleCirclePhotoView;
import com.norravia.zixun.bean.Doctor;
import com.umeng.analytics.MobclickAgent;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DoctorHomePageActivity extends BaseActivity {

    private ImageView mImageViewBack;
    private TextView mTextViewInfo;
    private TextView mTextViewComment;
    private TextView mTextViewNote;
    private TextView mTextViewFollow;
    private TextView mTextViewShare;

    private DoubleCirclePhotoView mDCPView;
    private TextView mTextViewName;
    private TextView mTextViewTitle;
    private TextView mTextViewFollowNum;
    private TextView mTextViewScore;
    private TextView mTextViewNum;
    private TextView mTextViewAct;

    private View mLineInfo;
    private View mLineComment;
    private View mLineNote;

    /**
     * Set from the Intent extra in bindData and read afterwards by every click handler and
     * fragment factory, so nothing that uses it may run before bindData.
     */
    private Doctor doctor;

    /**
     * Stays null until the first getDoctorHttpProxy call creates it, so code should go through
     * that getter rather than read the field.
     */
    private DoctorHttpProxy doctorHttpProxy;
    /**
     * Stores the Doctor under the "doctor" key that bindData reads back. With
     * FLAG_ACTIVITY_SINGLE_TOP, an instance already at the top of the task receives the intent
     * instead of a new one being created.
     */
    public static void launch(Context mContext, Doctor doctor){
        Intent intent = new Intent(mContext, DoctorHomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("doctor", doctor);
        mContext.startActivity(intent);
    }
    /**
     * The order matters: initViews fills the view fields that bindData writes to, and bindData
     * sets the doctor field that the handlers from bindClick read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_home);
        initViews();
        bindData();
        bindClick();
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null or empty nic_thumb shows the default head.
     * A URL that fails to load falls back to that same drawable through error().
     */
    private void bindData(){
        doctor = (Doctor)getIntent().getSerializableExtra("doctor");
        if (!TextUtils.isEmpty(doctor.nic_thumb)){
            Picasso.with(this).load(doctor.nic_thumb).placeholder(R.drawable.head_default_doctor).error(R.drawable.head_default_doctor).into(mDCPView);
        } else {
            Picasso.with(this).load(R.drawable.head_default_doctor).into(mDCPView);
        }
        mTextViewName.setText(doctor.name);
        mTextViewTitle.setText(doctor.zhiwu);
        mTextViewComment.setText("发友点评(" + doctor.ping_num + ")");
        mTextViewNote.setText("生发日记(" + doctor.note_num + ")");
        mTextViewNum.setText(doctor.response_times);
        // Concatenating with "" turns score into a String whatever its type, so setText takes the
        // CharSequence overload.
        mTextViewScore.setText("" + doctor.score);
        mTextViewFollowNum.setText(doctor.follow_numbers);
        // Only the exact string "1" counts as followed. setCompoundDrawables draws nothing useful
        // unless bounds are set, which is why setBounds runs first. The icon goes in the top slot.
        if ("1".equals(doctor.is_follow)){
            Drawable drawable = getResources().getDrawable(R.drawable.doctor_notice_gz);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTextViewFollow.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.doctor_notice);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTextViewFollow.setCompoundDrawables(null, drawable, null, null);
        }
        // Any other value, including null, disables the consult button and changes its text, grey
        // background and 12sp size. Touches on a disabled view do not fire the click listener
        // attached in bindClick.
        if (!"1".equals(doctor.is_consult)){
            mTextViewAct.setEnabled(false);
            mTextViewAct.setText("医生繁忙，暂不提供咨询");
            mTextViewAct.setBackgroundColor(getResources().getColor(R.color.colorText9));
            mTextViewAct.setTextSize(12);
        }
        // Opens the first tab, index 0, every time the data is bound.
        selectInfo();
    }

    private void bindClick(){
        mImageViewBack.setOnClickListener(v->{ finish();});
        mTextViewInfo.setOnClickListener(v->{ selectInfo(); MobclickAgent.onEvent(this,"ClickBaseInfoTabInDocDetailPage");});
        mTextViewComment.setOnClickListener(v->{ selectComment(); MobclickAgent.onEvent(this,"ClickCommentTabInDocDetailPage");});
        mTextViewNote.setOnClickListener(v->{ selectNote(); MobclickAgent.onEvent(this,"ClickDiaryTabInDocDetailPage");});
        mTextViewShare.setOnClickListener(v->{shareDoctor();});
        mTextViewFollow.setOnClickListener(v->{follow(); MobclickAgent.onEvent(this,"ClickAttentDocInDocDetailPage");});
        // Logged-in users go to order creation unless the doctor is themselves. Logged-out users
        // go to login. The analytics event fires on both of these paths but not on the early
        // return.
        mTextViewAct.setOnClickListener(v->{
            if(AccountManager.getAccountManager().isAccountLogin()){
                // The null check on doctor.u_id comes first so that equals is never called on
                // null.
                if(doctor.u_id != null && doctor.u_id.equals(AccountManager.getAccountManager().getUser().u_id)) {
                    showToast("不能咨询自己");
                    return;
                }
                OrderCreateActivity.launch(this, doctor);
            } else {
                LoginActivity.launch(this);
            }
            MobclickAgent.onEvent(this,"ClickPhoneCosultInDocDetailPage");
        });
    }

    public DoctorHttpProxy getDoctorHttpProxy(){
        if (doctorHttpProxy == null)doctorHttpProxy = createHttpProxy(DoctorHttpProxy.class);
        return doctorHttpProxy;
    }

    /**
     * The client does not decide between follow and unfollow. The server's data.type sets the
     * icon, so a reply of "1" shows the followed state and any other value shows the unfollowed
     * state.
     */
    private void follow(){
        if(AccountManager.getAccountManager().isAccountLogin()){
            if(doctor.u_id != null && doctor.u_id.equals(AccountManager.getAccountManager().getUser().u_id)) {
                showToast("不能关注自己");
            } else {
                // The request is subscribed on a new thread and observed on the main thread, so
                // showFollow and showToast touch views on the UI thread. Errors are passed to
                // handleError.
                asyncRequest(() -> getDoctorHttpProxy().followDoctor(doctor.d_id, AccountManager.getAccountManager().getUser().u_id).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(result -> {
                            // Success needs both status "1" and non-null data. Otherwise the
                            // top-level msg is shown instead of data.msg.
                            if ("1".equals(result.status) && result.data != null) {

                                if ("1".equals(result.data.type)) {
                                    showFollow(true);
                                } else {
                                    showFollow(false);
                                }
                                showToast(result.data.msg);
                            } else {
                                showToast(result.msg);
                            }
                        }, throwable -> handleError(throwable)));
            }
        } else {
            LoginActivity.launch(this);
        }
    }

    /**
     * Uses the same icon choice and bounds as bindData, so an icon changed here must also be
     * changed there.
     */
    private void showFollow(boolean follow){
        if (follow){
            Drawable drawable = getResources().getDrawable(R.drawable.doctor_notice_gz);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTextViewFollow.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.doctor_notice);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTextViewFollow.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * The dialog's which argument is the index into menu, so reordering the entries also means
     * reordering the switch cases below.
     */
    private void shareDoctor(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("分享");
        final CharSequence[] menu = new CharSequence[]{"QQ好友", "微信好友", "微信朋友圈"};
        builder.setItems(menu, (dialog, which) -> {
            switch (which){
                case 0:
                    ShareManager.getInstance().shareToQQ(this, doctor);
                    MobclickAgent.onEvent(this,"ClickShareToQQFriend");
                    break;
                case 1:
                    // 0: WeChat chat session
                    ShareManager.getInstance().shareToWx(doctor, 0);
                    MobclickAgent.onEvent(this,"ClickShareToWechatFriend");
                    break;
                case 2:
                    // 1: WeChat moments timeline
                    ShareManager.getInstance().shareToWx(doctor, 1);
                    MobclickAgent.onEvent(this,"ClickShareToFriendSter");
                    break;
            }
        });
        builder.create().show();
    }

    /**
     * Each tab method highlights exactly one label and one underline with colorPrimary and resets
     * the other two to colorText6 and colorWhite. The index passed to bindFragment must match the
     * tab, here 2.
     */
    private void selectNote(){
        mTextViewInfo.setTextColor(getResources().getColor(R.color.colorText6));
        mTextViewComment.setTextColor(getResources().getColor(R.color.colorText6));
        mTextViewNote.setTextColor(getResources().getColor(R.color.colorPrimary));

        mLineInfo.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mLineComment.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mLineNote.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        bindFragment(2);
    }

    /**
     * Each call builds a new fragment from the doctor and replaces whatever is in dh_container,
     * discarding the previous tab's fragment and its state. A position outside 0–2 commits an
     * empty transaction and leaves the current fragment in place. commitAllowingStateLoss avoids
     * the exception a plain commit throws after state has been saved.
     */
    private void bindFragment(int position){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (position){
            case 0:
                ft.replace(R.id.dh_container, DoctorIntroduceFragment.newInstance(doctor));
                break;
            case 1:
                ft.replace(R.id.dh_container, DoctorCommentFragment.newInstance(doctor));
                break;
            case 2:
                ft.replace(R.id.dh_container, DoctorNoteFragment.newInstance(doctor));
                break;
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Index 1, the comment tab; the color pattern matches selectNote.
     */
    private void selectComment(){
        mTextViewInfo.setTextColor(getResources().getColor(R.color.colorText6));
        mTextViewComment.setTextColor(getResources().getColor(R.color.colorPrimary));
        mTextViewNote.setTextColor(getResources().getColor(R.color.colorText6));

        mLineInfo.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mLineComment.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        mLineNote.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        bindFragment(1);
    }

    /**
     * Index 0, the introduction tab. bindData also calls this for the initial selection.
     */
    private void selectInfo(){
        mTextViewInfo.setTextColor(getResources().getColor(R.color.colorPrimary));
        mTextViewComment.setTextColor(getResources().getColor(R.color.colorText6));
        mTextViewNote.setTextColor(getResources().getColor(R.color.colorText6));

        mLineInfo.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        mLineComment.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mLineNote.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        bindFragment(0);
    }

    /**
     * findView comes from BaseActivity. Every field must be assigned here before bindData or
     * bindClick dereference it.
     */
    private void initViews(){
        mImageViewBack = findView(this, R.id.iv_dh_back);
        mTextViewFollow = findView(this, R.id.tv_dh_follow);
        mTextViewShare = findView(this, R.id.tv_dh_share);

        mDCPView = findView(this, R.id.dcpv_doctor_home);
        mTextViewName = findView(this, R.id.tv_dh_name);
        mTextViewTitle = findView(this, R.id.tv_dh_title);

        mTextViewInfo = findView(this, R.id.tv_dh_info);
        mTextViewComment = findView(this, R.id.tv_dh_comment);
        mTextViewNote = findView(this, R.id.tv_dh_note);

        mTextViewFollowNum = findView(this, R.id.tv_dh_follow_num);
        mTextViewNum = findView(this, R.id.tv_dh_num);
        mTextViewScore = findView(this, R.id.tv_dh_score);

        mTextViewAct = findView(this, R.id.tv_dh_act);

        mLineInfo = findView(this, R.id.v_dh_info);
        mLineComment = findView(this, R.id.v_dh_comment);
        mLineNote = findView(this, R.id.v_dh_note);
    }
}
