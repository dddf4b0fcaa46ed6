/*
 * Shows the signed-in user's profile tab: the avatar and name, and for doctors a
 * phone-consultation toggle and an entry to their own doctor home page. Views are looked up and
 * click listeners attached once in onViewCreated. bindData refreshes their content from
 * AccountManager's cached user on every onResume. The isOpen field mirrors the user's is_consult
 * flag: the toggle's click listener reads it to decide whether to confirm first, and changePhone
 * flips it, the cached user and the label after the server reports success. Every entry except
 * settings runs its action only when isLogined() returns true.
 */
package com.norravia.home.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.R;
import com.norravia.home.navgation.AbsNavigationFragment;
import com.norravia.login.AccountManager;
import com.norravia.login.bean.User;
import com.norravia.mine.MineHttpProxy;
import com.norravia.mine.ui.MineFollowActivity;
import com.norravia.mine.ui.MineInfoActivity;
import com.norravia.mine.ui.MineWalletActivity;
import com.norravia.mine.ui.SettingActivity;
import com.norravia.view.DoubleCirclePhotoView;
import com.norravia.zixun.bean.Doctor;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineFragment extends AbsNavigationFragment{


    private DoubleCirclePhotoView mDCPView;
    private TextView mTextViewName;
    private TextView mTextViewPhone;
    private ImageView mImageViewSetting;
    private LinearLayout mLayoutWallet;
    private LinearLayout mLayoutFollow;
    private LinearLayout mLayoutSuggestion;

    private MineHttpProxy mineHttpProxy;

    /**
     * True when the cached user's is_consult is "1". bindData sets it, changePhone flips it on
     * success, and the phone label's click listener reads it.
     */
    private boolean isOpen;

    /**
     * Creates the fragment with no arguments bundle; all displayed state comes from AccountManager
     * at resume time.
     */
    public static MineFragment newInstance(){
        return new MineFragment();
    }

    @Override
    public int indexInNavigation() {
        return 2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before bindClick, which attaches listeners to the fields initViews
        // assigns; in the other order the first setOnClickListener would throw a
        // NullPointerException.
        initViews(view);
        bindClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume, not only at creation, lets the tab pick up any change to the
        // cached user made while another screen was on top.
        bindData();
    }

    private void bindData() {
        if (AccountManager.getAccountManager().isAccountLogin()){
            // TextUtils.isEmpty covers both null and "", so a user without an avatar URL gets the
            // bundled default head directly. A non-empty URL uses the same default as placeholder
            // while loading and as the image on error.
            if (TextUtils.isEmpty(AccountManager.getAccountManager().getUser().nic_thumb)) {
                Picasso.with(AppProxy.getAppProxy().getContext()).load(R.drawable.head_default).into(mDCPView);
            }else{
                Picasso.with(AppProxy.getAppProxy().getContext()).load(AccountManager.getAccountManager().getUser().nic_thumb).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(mDCPView);
            }
            mTextViewName.setText(AccountManager.getAccountManager().getUser().nic_name);
            // Calling equals on the "1" literal treats a null isDoctor or is_consult as false
            // instead of throwing. For example, isDoctor "1" with is_consult "0" sets isOpen false
            // and shows the same label changePhone sets when isOpen becomes false. Non-doctors get
            // both the phone label and the suggestion entry hidden.
            if ("1".equals(AccountManager.getAccountManager().getUser().isDoctor)) {
                if ("1".equals(AccountManager.getAccountManager().getUser().is_consult))
                {
                    isOpen = true;
                    mTextViewPhone.setText("\u5173\u95ed\u7535\u8bdd\u54a8\u8be2");
                }else{
                    isOpen = false;
                    mTextViewPhone.setText("\u5f00\u542f\u7535\u8bdd\u54a8\u8be2");
                }
                mTextViewPhone.setVisibility(View.VISIBLE);
                mLayoutSuggestion.setVisibility(View.VISIBLE);
            }else{
                mTextViewPhone.setVisibility(View.GONE);
                mLayoutSuggestion.setVisibility(View.GONE);
            }
        }else{
            // Logged-out users never see the phone toggle or the doctor home page entry, and the
            // avatar and name fall back to the default head and the app name.
            Picasso.with(AppProxy.getAppProxy().getContext()).load(R.drawable.head_default).into(mDCPView);
            mTextViewPhone.setVisibility(View.GONE);
            mLayoutSuggestion.setVisibility(View.GONE);
            mTextViewName.setText(getString(com.norravia.base.R.string.app_name));
        }
    }

    private void bindClick() {
        mTextViewPhone.setOnClickListener(view -> {
            if(isLogined()){
                // While consultation is open, closing it needs confirmation through a dialog whose
                // positive button calls changePhone; opening it calls changePhone at once. The
                // negative button only dismisses, so isOpen stays as it was.
                if(isOpen) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("\u5173\u95ed\u7535\u8bdd\u54a8\u8be2\u540e\uff0c\u60a3\u8005\u5c06\u4e0d\u80fd\u5411\u4f60\u53d1\u8d77\u7535\u8bdd\u54a8\u8be2\u9080\u8bf7\uff0c\u60a8\u786e\u5b9a\u5173\u95ed\u5417\uff1f");
                    builder.setNegativeButton("\u53d6\u6d88", (dialog, which) -> dialog.dismiss());
                    builder.setPositiveButton("\u786e\u5b9a", (dialog, which) -> {
                        dialog.dismiss();
                        changePhone();
                    });
                    builder.create().show();
                }else{
                    changePhone();
                }
            }
        });
        // Settings is the only entry here not guarded by isLogined().
        mImageViewSetting.setOnClickListener(view -> SettingActivity.launch(getActivity()));
        mLayoutWallet.setOnClickListener(view -> {if(isLogined()){MineWalletActivity.launch(getActivity());}});
        mLayoutFollow.setOnClickListener(view -> {if(isLogined()){MineFollowActivity.launch(getActivity());}});
        mLayoutSuggestion.setOnClickListener(view -> {
            if(isLogined()) {
                // Builds a Doctor from the cached User field by field so DoctorHomePageActivity
                // shows the signed-in doctor's own page. Any Doctor field not copied here keeps
                // its default value.
                Doctor doctor = new Doctor();
                doctor.name = AccountManager.getAccountManager().getUser().name;
                doctor.nic_thumb = AccountManager.getAccountManager().getUser().nic_thumb;
                doctor.hospital_name = AccountManager.getAccountManager().getUser().hospital_name;
                doctor.shan_chang = AccountManager.getAccountManager().getUser().shan_chang;
                doctor.u_id = AccountManager.getAccountManager().getUser().u_id;
                doctor.introduce = AccountManager.getAccountManager().getUser().introduce;
                doctor.price = AccountManager.getAccountManager().getUser().price;
                doctor.zhiwu = AccountManager.getAccountManager().getUser().zhiwu;
                doctor.keshi = AccountManager.getAccountManager().getUser().keshi;
                doctor.score = AccountManager.getAccountManager().getUser().score;
                doctor.response_times = AccountManager.getAccountManager().getUser().response_times;
                doctor.follow_numbers = AccountManager.getAccountManager().getUser().follow_numbers;
                doctor.ping_num = AccountManager.getAccountManager().getUser().ping_num;
                doctor.note_num = AccountManager.getAccountManager().getUser().note_num;
                doctor.is_consult = AccountManager.getAccountManager().getUser().is_consult;
                doctor.d_id  = AccountManager.getAccountManager().getUser().d_id;
                DoctorHomePageActivity.launch(getActivity(), doctor);
            }
        });
        mDCPView.setOnClickListener(view -> {if (isLogined()){MineInfoActivity.launch(getActivity());}});
    }



    // Toggles whether patients can start phone consultations with this doctor
    private void changePhone() {
        // The request carries only d_id and session_id, not the wanted state, so a success reply
        // is taken as the server having toggled the flag. subscribeOn runs the call on a new
        // thread, and observeOn moves the result back to the main thread, where the views can be
        // touched. Failures of the call itself go to handleError.
        asyncRequest(() -> getMineHttpProxy().changeCons(AccountManager.getAccountManager().getUser().d_id,AccountManager.getAccountManager().getUser().session_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                        r -> {
                            if ("1".equals(r.status)){
                                // Only a status of "1" flips isOpen, the cached user's flag and
                                // the label, so all keep showing the last state the server
                                // confirmed. Any other status shows the server's msg as a toast
                                // and leaves them unchanged.
                                isOpen = !isOpen;
                                User user = AccountManager.getAccountManager().getUser();
                                user.is_consult = isOpen ? "1" : "0";
                                // Saving the updated user keeps AccountManager in step, so the
                                // next bindData on resume derives the same isOpen and label
                                // instead of reverting them.
                                AccountManager.getAccountManager().localUpdate(user);
                                mTextViewPhone.setText(isOpen?"\u5173\u95ed\u7535\u8bdd\u54a8\u8be2":"\u5f00\u542f\u7535\u8bdd\u54a8\u8be2");
                            }else{
                                showToast(r.msg);
                            }
                        },
                        e -> handleError(e)
                ));
    }

    /**
     * Created through createHttpProxy on the first call and reused for every later changeCons
     * request from this fragment instance.
     */
    public MineHttpProxy getMineHttpProxy() {
        if (mineHttpProxy == null) {
            mineHttpProxy = createHttpProxy(MineHttpProxy.class);
        }
        return mineHttpProxy;
    }

    private void initViews(View view) {
        // findView looks each ID up in the inflated fragment_mine view; each ID must exist in that
        // layout for bindClick and bindData to work.
        mDCPView = findView(view,R.id.dcpv_mine);
        mTextViewName = findView(view,R.id.tv_mine_name);
        mTextViewPhone = findView(view,R.id.tv_mine_phone);
        mImageViewSetting = findView(view,R.id.iv_mine_setting);
        mLayoutWallet = findView(view,R.id.ll_mine_wallet);
        mLayoutFollow = findView(view,R.id.ll_mine_follow);
        mLayoutSuggestion = findView(view,R.id.ll_mine_suggestion);
    }
}
