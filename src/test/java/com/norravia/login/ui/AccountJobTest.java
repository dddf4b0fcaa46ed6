/*
 * Robolectric UI tests that walk the account screens as a user would: registering, logging in and
 * out, resetting a forgotten password, and restoring a cached user on a fresh start. Each test
 * drives widgets by id or visible text through the inherited host, and reaches the login screen
 * through openLogin unless it logs in directly. SMS codes come from the inherited backend after
 * the step that requests them, so no test hardcodes a valid code. Login state is checked through
 * the AccountManager singleton and, after logout, with a Retrofit call to the server.
 */
package com.norravia.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.cache.EasyCacheManager;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.login.AccountManager;
import com.norravia.login.LoginCacheProxy;
import com.norravia.login.LoginHttpProxy;
import com.norravia.login.bean.User;
import com.norravia.mine.ui.SettingActivity;
import com.norravia.mine.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountJobTest extends AppTest {

    /** Main screen, 我的 tab, avatar: the login screen a logged-out user reaches. */
    private void openLogin() {
        host.start(MainActivity.class);
        host.clickText("我的");
        host.click(R.id.dcpv_mine);
        host.waitForActivity(LoginActivity.class);
    }

    /**
     * Taps id and waits for exactly this toast; resetting ShadowToast first matters because
     * consecutive checks often raise the same message (请填写手机号 from both the code and register
     * buttons), and a leftover toast would let the wait pass even if the second tap did nothing.
     */
    private void toast(int id, String text) {
        ShadowToast.reset();
        host.click(id);
        host.waitForToast(text);
    }

    /**
     * Reads the current text of the EditText with this id; the cast throws ClassCastException if
     * id names any other kind of view.
     */
    private String text(int id) {
        return ((EditText) host.find(id)).getText().toString();
    }

    @Test
    public void registerLogsTheNewUserIn() {
        openLogin();
        // The register notice opens a web page; going back must land on LoginActivity with the
        // register form usable, since its fields are filled next.
        host.click(R.id.tv_notice_register);
        host.waitForActivity(WebViewActivity.class);
        host.click(R.id.iv_header_back);
        host.waitForActivity(LoginActivity.class);
        host.type(R.id.etv_register_phone, "13700000009");
        toast(R.id.tv_register_getcode, "获取成功");
        // Read after 获取成功, so it is the code just issued for this number; the test relies on
        // lastSmsCode returning that valid code.
        host.type(R.id.etv_register_code, backend.lastSmsCode("13700000009"));
        host.type(R.id.etv_register_pwd, "abc123");
        host.type(R.id.etv_register_name, "小新");
        host.click(R.id.tv_act_register);
        host.waitForActivity(MainActivity.class);
        host.clickText("我的");
        // The nickname typed at registration appearing on the 我的 tab shows the new account is the
        // one logged in.
        host.waitForText("小新");
    }

    @Test
    public void registerChecksEachFieldAndTheSmsCode() {
        openLogin();
        // The checks run in the order the app validates: an empty phone is reported before a short
        // one, and each later field is only reached once every earlier one passes.
        toast(R.id.tv_register_getcode, "请填写手机号");
        toast(R.id.tv_act_register, "请填写手机号");
        host.type(R.id.etv_register_phone, "1370000");
        toast(R.id.tv_register_getcode, "请填写完整的手机号");
        toast(R.id.tv_act_register, "请填写完整的手机号");
        host.type(R.id.etv_register_phone, "13900000001");
        // 13900000001 is an already registered account (it logs in elsewhere with 123456), so the
        // code request must refuse it.
        toast(R.id.tv_register_getcode, "该手机号已注册");
        host.type(R.id.etv_register_phone, "13700000009");
        toast(R.id.tv_act_register, "请填写验证码");
        host.type(R.id.etv_register_code, "000000");
        toast(R.id.tv_act_register, "请填写密码");
        // 5 and 17 characters sit just outside the 6-16 range on each side, and both must give the
        // same message.
        host.type(R.id.etv_register_pwd, "12345");
        toast(R.id.tv_act_register, "请填写6-16位密码");
        host.type(R.id.etv_register_pwd, "12345678901234567");
        toast(R.id.tv_act_register, "请填写6-16位密码");
        host.type(R.id.etv_register_pwd, "123456");
        toast(R.id.tv_act_register, "请填写昵称");
        host.type(R.id.etv_register_name, "小新");
        toast(R.id.tv_register_getcode, "获取成功");
        String code = backend.lastSmsCode("13700000009");
        // Picks a six-digit code certain to differ from the issued one: if the real code is
        // 000000, 111111 is typed instead.
        host.type(R.id.etv_register_code, code.equals("000000") ? "111111" : "000000");
        toast(R.id.tv_act_register, "验证码错误或已过期");
        // A rejected code must leave nobody logged in.
        assertFalse(AccountManager.getAccountManager().isAccountLogin());
    }

    @Test
    public void logInThenOutFromTheSettings() {
        openLogin();
        // The welcome line is built from the app_name resource, so the expected text is built the
        // same way instead of fixing the name.
        String app = host.current().getString(R.string.app_name);
        assertTrue(host.texts().contains("欢迎加入" + app));
        host.click(R.id.tv_nav_login);
        // The clear icon is hidden while the phone field is empty, shown once it has text, and
        // hidden again after its tap empties the field.
        View clear = host.find(R.id.iv_login_phone);
        assertEquals(View.GONE, clear.getVisibility());
        host.type(R.id.etv_login_phone, "13900000001");
        assertEquals(View.VISIBLE, clear.getVisibility());
        host.click(R.id.iv_login_phone);
        assertEquals("", text(R.id.etv_login_phone));
        assertEquals(View.GONE, clear.getVisibility());
        host.type(R.id.etv_login_phone, "13900000001");
        host.type(R.id.etv_login_pwd, "123456");
        EditText pwd = host.find(R.id.etv_login_pwd);
        // Each tap on the eye icon switches the password between masked and plain, so two taps
        // must bring the mask back.
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        host.click(R.id.iv_login_pwd);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        host.click(R.id.iv_login_pwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        host.click(R.id.tv_act_login);
        host.waitForActivity(MainActivity.class);
        host.clickText("我的");
        host.waitForText("小林");
        // Saved before logout so its id and old token can be sent to the server afterwards.
        User user = AccountManager.getAccountManager().getUser();

        host.click(R.id.iv_mine_setting);
        host.waitForActivity(SettingActivity.class);
        host.clickText("退出登录");
        assertTrue(host.texts().contains("确定要退出登录吗？"));
        host.clickText("确定");
        host.waitForActivity(MainActivity.class);
        host.clickText("我的");
        // Once logged out, the 我的 tab shows the app name where the nickname was.
        host.waitForText(app);
        // The server let the old token go.
        LoginHttpProxy proxy = AppProxy.getAppProxy().getRetrofit().create(LoginHttpProxy.class);
        // waitFor retries because the logout request may finish after the screen has changed; the
        // test takes status "0" from updateUser with the saved id and token as the outcome it
        // expects.
        host.waitFor(() -> "0".equals(proxy.updateUser(user.u_id, user.user_token).toBlocking().first().status));
    }

    @Test
    public void logInChecksEachField() {
        openLogin();
        host.click(R.id.tv_nav_login);
        toast(R.id.tv_act_login, "请填写手机号");
        host.type(R.id.etv_login_phone, "1390000");
        toast(R.id.tv_act_login, "请填写完整的手机号");
        host.type(R.id.etv_login_phone, "13900000001");
        toast(R.id.tv_act_login, "请填写密码");
        host.type(R.id.etv_login_pwd, "654321");
        // A wrong password for an existing number gives the combined username-or-password message
        // and leaves the user on LoginActivity.
        toast(R.id.tv_act_login, "用户名或密码错误");
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void aForgottenPasswordIsReplacedBySmsCode() {
        openLogin();
        host.click(R.id.tv_nav_login);
        host.type(R.id.etv_login_phone, "13900000002");
        host.click(R.id.tv_forget_pwd);
        host.waitForActivity(FindPwdActivity.class);
        // The phone typed on the login screen is carried into the find-password form.
        assertEquals("13900000002", text(R.id.etv_findpwd_phone));
        host.click(R.id.tv_act_findpwd);
        host.waitForActivity(CodePwdActivity.class);
        // The test relies on the find-password step having sent a code to this number.
        host.type(R.id.etv_codepwd, backend.lastSmsCode("13900000002"));
        host.click(R.id.tv_act_codepwd);
        host.waitForActivity(UpdatePwdActivity.class);
        host.type(R.id.etv_updatepwd, "newpass1");
        host.click(R.id.tv_act_updatepwd);
        host.waitForToast("密码重置成功，请登录");
        host.waitForActivity(LoginActivity.class);
        // After the reset the login form comes back filled with the phone and the new password.
        assertEquals("13900000002", text(R.id.etv_login_phone));
        assertEquals("newpass1", text(R.id.etv_login_pwd));

        // The old password 123456 must now fail and only the new one log in.
        host.type(R.id.etv_login_pwd, "123456");
        toast(R.id.tv_act_login, "用户名或密码错误");
        host.type(R.id.etv_login_pwd, "newpass1");
        host.click(R.id.tv_act_login);
        host.waitForActivity(MainActivity.class);
        host.clickText("我的");
        host.waitForText("阿青");
    }

    @Test
    public void theNextStartRestoresTheCachedUserUnlessItHasNoToken() {
        // First half: a normal restore, with a new AccountManager created between login and start
        // so the nickname can only appear if the cached user is read back.
        UiHost.login("13900000001", "123456");
        UiHost.newAccountManager();
        host.start(MainActivity.class);
        host.clickText("我的");
        host.waitForText("小林");

        User user = AccountManager.getAccountManager().getUser();
        // Blanking the token and writing the user back through LoginCacheProxy leaves a cached
        // user with an empty token, which the next start must treat as logged out.
        user.user_token = "";
        EasyCacheManager.getInstance().create(LoginCacheProxy.class).cacheUser(user);
        UiHost.newAccountManager();
        UiHost later = new UiHost();
        later.start(MainActivity.class);
        later.clickText("我的");
        // Logged out, the tab shows the app name and the avatar opens LoginActivity instead of the
        // profile.
        assertTrue(later.texts().contains(later.current().getString(R.string.app_name)));
        later.click(R.id.dcpv_mine);
        later.waitForActivity(LoginActivity.class);
    }
}
