/*
 * Hosts the register and login fragments in a ViewPager, page 0 for register and page 1 for login,
 * with two nav tabs whose colours and backgrounds mirror the current page. Tapping a tab and
 * swiping both end in changeLoginStyle, so the tab style follows the pager either way. A "tel"
 * extra makes onResume switch to the login page. Every finish also opens MainActivity.
 */
package com.norravia.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {
  private TextView mTextViewNavRegister;
  private TextView mTextViewNavLogin;
  private ViewPager mViewPager;
  private ArrayList<Fragment> fragments = new ArrayList<>();

  public static void launch(@NonNull Context mContext) {
    Intent intent = new Intent(mContext, LoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mContext.startActivity(intent);
  }

  /**
   * Both launch variants set FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing
   * instance in the task.
   */
  public static void launch(@NonNull Context mContext, String tel, String pwd) {
    Intent intent = new Intent(mContext, LoginActivity.class);
    intent.putExtra("tel", tel);
    intent.putExtra("pwd", pwd);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    mContext.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    addBackHeaderView(this, R.id.bhv_nav, "欢迎加入" + getString(com.norravia.base.R.string.app_name));
    initViews();
    bindFragment();
    bindClick();
  }

  private void bindClick() {
    mTextViewNavRegister.setOnClickListener(view -> chooseLogin(false));
    mTextViewNavLogin.setOnClickListener(view -> chooseLogin(true));
  }

  /**
   * 切换登录注册
   * @param isLogin
   */
  private void chooseLogin(boolean isLogin) {
    // The index mapping must match bindFragment's add order: true selects 1 (login) and false
    // selects 0 (register).
    mViewPager.setCurrentItem(isLogin ? 1 : 0);
    changeLoginStyle(isLogin);
  }

  /**
   * 切换登录样式
   * @param isLogin
   */
  private void changeLoginStyle(boolean isLogin) {
    mTextViewNavLogin.setTextColor(isLogin ? getResources().getColor(R.color.colorWhite)
        : getResources().getColor(R.color.colorPrimary));
    mTextViewNavRegister.setTextColor(!isLogin ? getResources().getColor(R.color.colorWhite)
        : getResources().getColor(R.color.colorPrimary));

    mTextViewNavLogin.setBackgroundResource(
        isLogin ? R.drawable.login_selected : R.drawable.login_unselected);
    mTextViewNavRegister.setBackgroundResource(
        !isLogin ? R.drawable.register_selected : R.drawable.register_unselected);
  }

  /**
   * 绑定Fragmant
   */
  private void bindFragment() {
    // The add order fixes the page indices that chooseLogin and onPageSelected rely on; swapping
    // these lines swaps what each tab shows.
    fragments.add(RegisterFragment.newInstance());
    fragments.add(LoginFragment.newInstance());

    mViewPager.setAdapter(new LoginAdapter(getSupportFragmentManager()));
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        // Swipes do not go through chooseLogin, so the tab style is updated here; position 1 means
        // login.
        changeLoginStyle(position == 1);
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
    // Starts on the register page and applies its tab style directly, since onPageSelected does
    // not fire for the page that is already current.
    chooseLogin(false);
  }

  class LoginAdapter extends FragmentPagerAdapter {

    public LoginAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override public Fragment getItem(int position) {
      // Returns the pre-built instances from the fragments list rather than creating new ones.
      return fragments.get(position);
    }

    @Override public int getCount() {
      return fragments.size();
    }
  }

  private void initViews() {
    mTextViewNavRegister = findView(this,R.id.tv_nav_register);
    mTextViewNavLogin = findView(this,R.id.tv_nav_login);
    mViewPager = findView(this,R.id.vp_login);
  }

  /**
   * Every finish, including the default back press, also launches MainActivity with argument 0 and
   * plays a slide animation.
   */
  @Override public void finish() {
    super.finish();
    MainActivity.launch(this,0);
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent so that the getIntent check in onResume sees the newest extras.
    setIntent(intent);
  }

  @Override protected void onResume() {
    super.onResume();
    // Only the presence of "tel" is checked; the "pwd" extra is never read in this class.
    if (mViewPager!=null && getIntent().hasExtra("tel")) {
      chooseLogin(true);
    }
  }
}
