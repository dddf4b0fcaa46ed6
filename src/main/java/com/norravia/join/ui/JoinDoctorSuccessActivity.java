/*
 * Confirmation screen shown after the join data is submitted: it refreshes account data, shows a
 * message with the support phone number and offers two buttons. One button reopens
 * JoinDoctorStep1Activity, the other opens MainActivity with the argument 2. onCreate runs
 * initViews before bindData and bindClick because both use the views it finds.
 */
package com.norravia.join.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.login.AccountManager;

/**
 * 成功界面
 */

public class JoinDoctorSuccessActivity extends BaseActivity {

	
	private TextView mTextViewMessage;
	private TextView mTextViewNow;
	private TextView mTextViewLater;

	/**
	 * 跳转
	 * @param mContext
	 */
	public static void launch(Context mContext) {
		mContext.startActivity(new Intent(mContext,JoinDoctorSuccessActivity.class));
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_doctor_success);
		addBackHeaderView(this, R.id.bhv_nav, "提交成功");
		initViews();
		bindData();
		bindClick();
	}

	private void bindClick() {
		mTextViewNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JoinDoctorStep1Activity.launch(JoinDoctorSuccessActivity.this);
			}
		});
		mTextViewLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes 2 to MainActivity.launch; what it selects is decided there.
				MainActivity.launch(JoinDoctorSuccessActivity.this,2);
			}
		});

	}

	private void bindData() {
		// update() is called on the account manager each time this screen is created, before the
		// message is set.
		AccountManager.getAccountManager().update();
		mTextViewMessage.setText("您的信息已提交审核，我们会尽快处理，若有疑问，请致电："+getString(R.string.phone_number));
	}

	private void initViews() {
		mTextViewMessage = findView(this,R.id.tv_jds_msg);
		mTextViewNow = findView(this,R.id.tv_jds_now);
		mTextViewLater = findView(this,R.id.tv_jds_later);
	}


}
