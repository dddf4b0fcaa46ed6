/*
 * Runs the first step of a doctor application, where the user enters name, sex, birthday, home
 * province and city, hospital, keshi and zhiwu. onCreate inflates the layout and then calls
 * initViews, bindData and bindClick in that order. bindData reads the account's sh_status to pick
 * the step indicator and notice, and for every known state except StateUnApply it prefills the
 * form through loadCachedData. The bundle, provinceName and cityName fields are shared by the
 * prefill, the picker callbacks and next(). next() checks the inputs, writes them into the bundle
 * and passes the bundle and the state on to JoinDoctorStep2Activity.
 */
package com.norravia.join.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.join.DoctorState;
import com.norravia.join.JoinCacheProxy;
import com.norravia.join.bean.DoctorBundle;
import com.norravia.join.bean.HomeCityBean;
import com.norravia.join.bean.HomeProvinceBean;
import com.norravia.join.view.JoinStepView;
import com.norravia.login.AccountManager;
import com.norravia.picker.address.AddressPickerDialog;
import com.norravia.picker.birthday.BirthdayPickerDialog;
import com.norravia.picker.zhiwu.ZhiwuPickerDialog;
import com.norravia.util.KeyboardUtil;

public class JoinDoctorStep1Activity extends BaseActivity {

    private JoinStepView joinStepView;
    private EditText mEditTextName;
    private RadioButton mRbMale, mRbFemale;
    private TextView mTextViewBirthday;
    private TextView mTextViewPosition;
    private EditText mEditTextHospital;
    private EditText mEditTextKeshi;
    private TextView mTextViewZhiwu;
    private TextView mBtnNext;

    /**
     * Holds the sh_status read in bindData; next() passes it to step 2 unchanged.
     */
    private String currentState;

    /**
     * Set either by loadCachedData or by the address picker; next() rejects the form if either one
     * is empty.
     */
    private String provinceName;
    private String cityName;
    /**
     * Stays null until loadCachedData or next() creates it; next() overwrites only this screen's
     * keys, so prefilled keys such as introduce, price, shanchang and paper reach step 2
     * untouched.
     */
    private Bundle bundle;


    /**
     * With CLEAR_TOP, if this activity is already in the back stack, the activities above it are
     * closed and that instance is reused.
     */
    public static void launch(Context mContext) {
        Intent intent = new Intent(mContext, JoinDoctorStep1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * Returns the intent rather than starting it; NEW_TASK is required to start an activity from a
     * non-activity context, and setPackage limits resolution to this app.
     */
    public static Intent launchFromPush(Context mContext) {
        Intent intent = new Intent(mContext, JoinDoctorStep1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(mContext.getPackageName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before bindData, because bindData and loadCachedData write into the
        // views it looks up.
        setContentView(R.layout.activity_join_step1);
        addBackHeaderView(this, R.id.bhv_nav, "基本信息");
        initViews();
        bindData();
        bindClick();
    }

    private void bindData() {
        currentState = AccountManager.getAccountManager().getUser().sh_status;
        // A state that matches no case leaves the form empty, with step 1 as set in initViews and
        // no notice.
        switch (currentState) {
            case DoctorState.StateUnApply:
                joinStepView.setStep(1);
                joinStepView.setNotice(null);
                break;
            case DoctorState.StateCheckFailed:
                joinStepView.setStep(1);
                joinStepView.setNotice(AccountManager.getAccountManager().getUser().fail_reason);
                loadCachedData();
                break;
            case DoctorState.StateApplyChecking:
                joinStepView.setStep(3);
                joinStepView.setNotice("医生资格审核中，若有疑问请咨询" + getString(R.string.phone_number));
                loadCachedData();
                break;
            case DoctorState.StateCheckSuccess:
                joinStepView.setStep(3);
                joinStepView.setNotice("医生资格已经审核通过，准备好发友的来电咨询吧");
                loadCachedData();
                break;
        }
    }

    private void loadCachedData() {
        // The cached draft comes first; if it is absent or converts to null, the account's user
        // fields are used below.
        DoctorBundle doctorBundle = getJoinCacheProxy().loadDoctorJoin();
        if (doctorBundle != null) {
            bundle = DoctorBundle.doctorToBundle(doctorBundle);
        }
        // Copies user fields that this screen does not show too (introduce, price, shanchang,
        // paper), so step 2 can be prefilled from the same bundle.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putString("name", AccountManager.getAccountManager().getUser().name);
            bundle.putString("sex", AccountManager.getAccountManager().getUser().sex);
            bundle.putString("birthday", AccountManager.getAccountManager().getUser().birthday);
            bundle.putString("province", AccountManager.getAccountManager().getUser().province);
            bundle.putString("city", AccountManager.getAccountManager().getUser().city);
            bundle.putString("hospital", AccountManager.getAccountManager().getUser().hospital_name);
            bundle.putString("introduce", AccountManager.getAccountManager().getUser().introduce);
            bundle.putString("price", AccountManager.getAccountManager().getUser().price);
            bundle.putString("shanchang", AccountManager.getAccountManager().getUser().shan_chang);
            bundle.putString("keshi", AccountManager.getAccountManager().getUser().keshi);
            bundle.putString("zhiwu", AccountManager.getAccountManager().getUser().zhiwu);
            bundle.putString("paper", AccountManager.getAccountManager().getUser().live_pic);
        }

        mEditTextName.setText(bundle.getString("name"));
        String sex = bundle.getString("sex");
        // "2" checks female and "1" checks male; any other value leaves both unchecked, and next()
        // then sends "1".
        mRbFemale.setChecked("2".equals(sex));
        mRbMale.setChecked("1".equals(sex));
        mTextViewBirthday.setText(bundle.getString("birthday"));
        provinceName = bundle.getString("province");
        cityName = bundle.getString("city");
        mTextViewPosition.setText(provinceName + "-" + cityName);
        mEditTextHospital.setText(bundle.getString("hospital"));
        mEditTextKeshi.setText(bundle.getString("keshi"));
        mTextViewZhiwu.setText(bundle.getString("zhiwu"));
    }

    private void bindClick() {
        // A RadioButton click only checks it, so on a normal click the else branch runs and
        // unchecks the other button, which keeps the two exclusive.
        mRbMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRbMale.isChecked()) {
                    mRbMale.setChecked(false);
                    mRbFemale.setChecked(true);
                } else {
                    mRbFemale.setChecked(false);
                    mRbMale.setChecked(true);
                }
            }
        });

        // Mirrors the male handler with the roles swapped.
        mRbFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRbFemale.isChecked()) {
                    mRbFemale.setChecked(false);
                    mRbMale.setChecked(true);
                } else {
                    mRbMale.setChecked(false);
                    mRbFemale.setChecked(true);
                }
            }
        });

        mTextViewBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayAlertDialog();
            }
        });

        mTextViewPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressAlertDialog();
            }
        });

        mTextViewZhiwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZhiwuAlertDialog();
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNext();
            }
        });
    }

    /**
     * Only delegates to next(); the button listener calls this method.
     */
    private void checkNext() {
        next();
    }

    private void showZhiwuAlertDialog() {
        ZhiwuPickerDialog dialog = new ZhiwuPickerDialog(this);
        dialog.setOnZhiwuSelectedListener(new ZhiwuPickerDialog.OnZhiwuSelectedListener() {
            @Override
            public void onZhiwuSelected(String zhiwu) {
                // The choice is kept only as label text, and next() reads it back from the label.
                mTextViewZhiwu.setText(zhiwu);
            }
        });
        dialog.show();
    }

    /**
     * Each check shows one toast and returns at its first failure, so the user sees only the first
     * problem in the order name, birthday, location, hospital, keshi, zhiwu.
     */
    private void next() {
        String name = mEditTextName.getText().toString().trim();
        // The length is counted after trimming, so " A " becomes "A" with length 1 and is
        // rejected.
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            showToast("请填写真实姓名");
            return;
        }

        String birthday = mTextViewBirthday.getText().toString().trim();
        if (TextUtils.isEmpty(birthday)) {
            showToast("请选择生日");
            return;
        }

        if (TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityName)) {
            showToast("请选择常住地");
            return;
        }

        String hospital = mEditTextHospital.getText().toString().trim();
        if (TextUtils.isEmpty(hospital)) {
            showToast("请选择医院");
            return;
        }

        String keshi = mEditTextKeshi.getText().toString().trim();
        if (TextUtils.isEmpty(keshi)) {
            showToast("请选择科室");
            return;
        }

        String zhiwu = mTextViewZhiwu.getText().toString().trim();
        if (TextUtils.isEmpty(zhiwu)) {
            showToast("请选择职务");
            return;
        }

        // The bundle is still null here when the state was StateUnApply, because loadCachedData
        // did not run.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("name", name);
        // A female check gives "2" and anything else gives "1", so an unselected sex is sent as
        // male.
        bundle.putString("sex", mRbFemale.isChecked() ? "2" : "1");
        bundle.putString("birthday", birthday);
        bundle.putString("province", provinceName);
        bundle.putString("city", cityName);
        bundle.putString("hospital", hospital);
        bundle.putString("keshi", keshi);
        bundle.putString("zhiwu", zhiwu);

        // The bundle is passed by reference; the keys written above are in it when step 2 starts.
        JoinDoctorStep2Activity.launch(this, bundle, currentState);
    }

    private void showAddressAlertDialog() {
        final AddressPickerDialog dialog = new AddressPickerDialog(this);
        dialog.setAddressSetListener(new AddressPickerDialog.AddressSetListener() {
            @Override
            public void onAddressSet(HomeProvinceBean province, HomeCityBean city) {
                // The picker closes before the fields and the label are updated.
                dialog.dismiss();
                // The names are stored separately from the label, because validation reads
                // provinceName and cityName.
                provinceName = province.name;
                cityName = city.name;
                mTextViewPosition.setText(province.name + "-" + city.name);
            }
        });
        dialog.show();
    }

    private void showBirthdayAlertDialog() {
        BirthdayPickerDialog dialog = new BirthdayPickerDialog(this);
        dialog.setOnBirthdaySetListener(new BirthdayPickerDialog.OnBirthdaySetListener() {
            @Override
            public void onBirthdaySet(AlertDialog dialog, String date, String constellation, String number, long time) {
                dialog.dismiss();
                // replaceAll takes a regex, so the dot must be escaped, and a date shaped like
                // yyyy.MM.dd is shown as yyyy-MM-dd.
                mTextViewBirthday.setText(date.replaceAll("\\.", "-"));
            }
        });
        dialog.show();
    }

    private void initViews() {
        mEditTextName = findView(this, R.id.etv_js1_name);
        mRbMale = findView(this, R.id.rb_js1_male);
        mRbFemale = findView(this, R.id.rb_js1_female);
        mTextViewBirthday = findView(this, R.id.tv_js1_birthday);
        mTextViewPosition = findView(this, R.id.tv_js1_position);
        mEditTextHospital = findView(this, R.id.etv_js1_hospital);
        mEditTextKeshi = findView(this, R.id.etv_js1_keshi);
        mTextViewZhiwu = findView(this, R.id.etv_js1_zhiwu);
        mBtnNext = findView(this, R.id.tv_js1_next);
        joinStepView = findView(this, R.id.jsv_step1);
        // A default only; bindData may change it to step 3 depending on the account state.
        joinStepView.setStep(1);
    }

    /**
     * A new proxy is requested from createCacheProxy on each call instead of being stored in a
     * field.
     */
    public JoinCacheProxy getJoinCacheProxy() {
        return createCacheProxy(JoinCacheProxy.class);
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard as the screen closes, so it does not stay open over the previous
        // screen.
        KeyboardUtil.hideKeyboard(this);
    }
}
