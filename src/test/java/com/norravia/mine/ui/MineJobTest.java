/*
 * Robolectric tests of the 我的 area: changing the avatar from the gallery and the camera, editing
 * nickname, phone and password, checking for updates, and sending feedback. Apps outside this one
 * are played by the test: pickAvatar answers the gallery or camera intent with a PNG it writes,
 * MediaStoreStandIn answers calls to the media store, and UpdateService is built and started by
 * hand. Pictures are judged by the centre pixel of an ImageView within a colour tolerance,
 * advancing the clock so image loading can deliver. backendField reaches the backend's private
 * data by reflection and sets store as it does so, so it must run before store is read.
 */
package com.norravia.mine.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.backend.StubBackend;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.image.ui.ImageCropActivity;
import com.norravia.image.ui.ImagePreviewActivity;
import com.norravia.login.AccountManager;
import com.norravia.mine.update.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MineJobTest extends AppTest {

    /**
     * Resetting ShadowToast before the tap lets the wait match only the toast this tap raised, not
     * one from the previous step.
     */
    private void toast(int id, String text) {
        ShadowToast.reset();
        host.click(id);
        host.waitForToast(text);
    }

    /** The 我的 tab's avatar, tapped by a logged-in user, opens the profile. */
    private void openProfile() {
        host.start(MainActivity.class);
        host.clickText("我的");
        host.click(R.id.dcpv_mine);
        host.waitForActivity(MineInfoActivity.class);
    }

    /** The middle pixel of the picture an image view shows, or 0 while it shows none. */
    private int pixel(int id) {
        // Anything but a BitmapDrawable, including null before a picture loads, yields 0, which
        // never passes shows because its alpha is 0, not 255.
        Drawable d = ((ImageView) host.find(id)).getDrawable();
        if (!(d instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Waits for the image view to show a picture of about this colour, letting the clock run:
     * Picasso hands its results on in timed batches.
     */
    private void shows(int id, int colour) {
        // Each poll moves the clock 250 ms, then requires red, green and blue each within 39 of
        // the target and full opacity; for a target of rgb(149,117,205), red 180 passes
        // (difference 31) but red 189 fails (difference 40).
        host.waitFor(() -> {
            host.advance(250);
            int a = pixel(id);
            return Math.abs(Color.red(a) - Color.red(colour)) < 40 && Math.abs(Color.green(a) - Color.green(colour)) < 40
                    && Math.abs(Color.blue(a) - Color.blue(colour)) < 40 && Color.alpha(a) == 255;
        });
    }

    /**
     * Plays the gallery or the camera the preview sheet asks for (a tap on id): writes a picture of
     * one colour where that app would and answers with it; then crops it and waits for the refresh.
     */
    private void pickAvatar(int id, int colour) throws Exception {
        // The thumbnail before the change, kept so the wait after cropping can tell the account
        // now holds a different one.
        String before = AccountManager.getAccountManager().getUser().nic_thumb;
        host.click(R.id.ll_mi_photo);
        Activity sheet = host.waitForActivity(ImagePreviewActivity.class);
        sheet.findViewById(id).performClick();
        // The intent the sheet started for a result is read back from the application shadow; its
        // action tells which app to imitate.
        IntentForResult asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        File file;
        Intent answer = null;
        // Gallery: the test chooses the file and returns its file Uri as the result data.
        if (Intent.ACTION_GET_CONTENT.equals(asked.intent.getAction())) {
            file = new File(sheet.getCacheDir(), "picked.png");
            answer = new Intent().setData(Uri.fromFile(file));
        } else {
            // Camera: the picture goes to the path the app passed in EXTRA_OUTPUT, and the result
            // carries no data.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            file = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        }
        // A 400x300 picture filled with one colour and saved as PNG at quality 100, so wherever
        // the crop cuts, the centre pixel keeps that colour.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK to the sheet as the other app's answer; settle runs the work it
        // triggers before the crop screen is awaited.
        shadowOf(sheet).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        host.settle();
        host.waitForActivity(ImageCropActivity.class);
        shows(R.id.iv_crop_img, colour);
        // The picture fades in; a user taps 确定 once it shows fully.
        host.advance(300);
        host.click(R.id.tv_crop_sure);
        host.waitForActivity(MineInfoActivity.class);
        // Waiting on nic_thumb makes sure the account was updated, not only that the screen
        // changed.
        host.waitFor(() -> !before.equals(AccountManager.getAccountManager().getUser().nic_thumb));
        shows(R.id.iv_mi_photo, colour);
        // Back on the 我的 tab the new avatar shows.
        host.click(R.id.iv_header_back);
        host.waitForActivity(MainActivity.class);
        shows(R.id.dcpv_mine, colour);
    }

    /**
     * The device's media store: the framework has it scan the file a camera is to write (targetSdk
     * under 30); this one hands the file's own Uri back.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Wraps the path given as arg in a file Uri under EXTRA_STREAM; method and extras are
         * ignored, so every call gets that same kind of answer.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * onCreate reports success so the provider can be registered; every query and write
         * returns null or zero rows.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Native graphics give Bitmap real pixel data, which the PNG writing, decoding and getPixel
     * checks depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeTheAvatarFromTheGalleryAndTheCamera() throws Exception {
        // Registered under MediaStore.AUTHORITY so the framework's calls to the media store reach
        // MediaStoreStandIn before the camera round runs.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        UiHost.login("13900000001", "123456");
        host.start(MainActivity.class);
        host.clickText("我的");
        // The seeded avatar (user1.png) on the 我的 tab and on the profile.
        int seeded = Color.rgb(149, 117, 205);
        shows(R.id.dcpv_mine, seeded);
        host.click(R.id.dcpv_mine);
        host.waitForActivity(MineInfoActivity.class);
        assertTrue(host.texts().containsAll(Arrays.asList("小林", "13900000001")));
        shows(R.id.iv_mi_photo, seeded);
        pickAvatar(R.id.select_photo, Color.RED);
        // pickAvatar ends on MainActivity, so the profile is opened again for the camera round.
        host.click(R.id.dcpv_mine);
        host.waitForActivity(MineInfoActivity.class);
        pickAvatar(R.id.take_photo, Color.BLUE);

        // Logged out, the tab shows the default head again.
        host.click(R.id.iv_mine_setting);
        host.clickText("退出登录");
        host.clickText("确定");
        host.waitForActivity(MainActivity.class);
        // The default head is checked as light grey 0xCCCCCC within the same tolerance.
        shows(R.id.dcpv_mine, Color.rgb(0xCC, 0xCC, 0xCC));
    }

    @Test
    public void changeTheNicknamePhoneAndPassword() {
        UiHost.login("13900000001", "123456");
        openProfile();
        host.click(R.id.ll_mi_nickname);
        host.waitForActivity(MineNickNameActivity.class);
        // The field still holds the current nickname, so the same-name rule fires first; a single
        // space then counts as empty.
        toast(R.id.tv_act_sure, "新旧昵称不能一样");
        host.type(R.id.etv_mn_nickname, " ");
        toast(R.id.tv_act_sure, "请填写新的昵称");
        host.type(R.id.etv_mn_nickname, "林林");
        toast(R.id.tv_act_sure, "昵称修改成功");
        host.waitForActivity(MineInfoActivity.class);
        host.waitForText("林林");

        host.click(R.id.ll_mi_phone);
        host.waitForActivity(MinePhoneCodeActivity.class);
        host.type(R.id.etv_mp_phone, "13900000001");
        toast(R.id.tv_act_next, "新旧手机号不能一样");
        host.type(R.id.etv_mp_phone, "13900000002");
        // 13900000002 belongs to another existing account, so it is refused as already in use.
        toast(R.id.tv_act_next, "该手机号已被使用");
        host.type(R.id.etv_mp_phone, "13700000008");
        toast(R.id.tv_act_next, "验证码已发送");
        host.waitForActivity(MinePhoneUpdateActivity.class);
        String code = backend.lastSmsCode("13700000008");
        // Picks a code certain to differ from the issued one, as in registration.
        host.type(R.id.etv_mp_code, code.equals("000000") ? "111111" : "000000");
        toast(R.id.tv_act_sure, "验证码错误或已过期");
        host.type(R.id.etv_mp_code, code);
        toast(R.id.tv_act_sure, "手机号修改成功");
        host.waitForActivity(MineInfoActivity.class);
        host.waitForText("13700000008");

        host.click(R.id.ll_mi_pwd);
        host.waitForActivity(MinePhonePwdActivity.class);
        toast(R.id.tv_act_sure, "请填写原密码");
        host.type(R.id.etv_mpu_old, "123456");
        host.type(R.id.etv_mpu_new, "12345");
        toast(R.id.tv_act_sure, "请填写6-16位新密码");
        // 1234567 has a valid length but is the wrong old password, so the server's check is
        // reached; fixing only the old field then succeeds with 654321 still typed as the new one.
        host.type(R.id.etv_mpu_old, "1234567");
        host.type(R.id.etv_mpu_new, "654321");
        toast(R.id.tv_act_sure, "原密码错误");
        host.type(R.id.etv_mpu_old, "123456");
        toast(R.id.tv_act_sure, "密码修改成功");
        host.waitForActivity(MineInfoActivity.class);

        // The refreshed profile shows the new name and phone, and the new password logs in.
        host.waitFor(() -> "13700000008".equals(AccountManager.getAccountManager().getUser().username));
        host.click(R.id.iv_header_back);
        host.click(R.id.dcpv_mine);
        host.waitForActivity(MineInfoActivity.class);
        assertTrue(host.texts().containsAll(Arrays.asList("林林", "13700000008")));
        // Logging in with the new phone and password shows both changes reached the backend.
        UiHost.login("13700000008", "654321");
    }

    /**
     * Set by backendField as it runs: the backend's private data object that the returned Field
     * reads from and writes to.
     */
    private Object store;

    /** A field of the stand-in backend's data, to read what the app sent or change what it serves. */
    private Field backendField(String name) throws Exception {
        // Looks up StubBackend's private store, then a field of that object by name; setAccessible
        // opens both private fields, and an unknown name throws NoSuchFieldException.
        Field field = StubBackend.class.getDeclaredField("store");
        field.setAccessible(true);
        store = field.get(backend);
        Field f = store.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void checkForUpdatesDownloadsTheNewerVersion() throws Exception {
        host.start(MainActivity.class);
        host.clickText("我的");
        host.click(R.id.iv_mine_setting);
        Activity setting = host.waitForActivity(SettingActivity.class);
        String app = setting.getString(R.string.app_name);
        // Settings shows the version both after the app name and on its own line.
        assertTrue(host.texts().containsAll(Arrays.asList(app + "V1.0", "V1.0")));
        host.click(R.id.ll_setting_update);
        host.waitForText("下载最新版" + app + "?");
        host.clickText("确定");
        // Confirming only records the service start; the test reads that intent and builds
        // UpdateService with it, then runs startCommand with no flags and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // The service hands the downloaded file to the installer.
        IntentForResult install = null;
        // Polls every 20 ms for up to 10 seconds of wall-clock time until the install intent
        // appears; still null after that, the assert below fails.
        for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        }
        assertNotNull("no installer offered", install);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        // The downloaded file must match the backend's APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/app-latest.apk").toPath()),
                Files.readAllBytes(new File(install.intent.getData().getPath()).toPath()));

        // With the backend's versionCode set to 1 there is no newer version, so a second check
        // must report the app as current.
        backendField("versionCode").setInt(store, 1);
        ShadowToast.reset();
        host.click(R.id.ll_setting_update);
        host.waitForToast("当前已是最新版本");
    }

    @Test
    public void feedbackIsSentAfterItsChecks() throws Exception {
        host.start(MainActivity.class);
        host.clickText("我的");
        host.click(R.id.iv_mine_setting);
        host.clickText("意见反馈");
        host.waitForActivity(MineSuggestionActivity.class);
        // The header's send button checks the content before the contact field.
        toast(R.id.tv_header_extra, "请填写您的意见或建议");
        host.type(R.id.etv_suggestion, "希望增加夜间问诊");
        toast(R.id.tv_header_extra, "请填写您的手机号码或者邮箱");
        host.type(R.id.etv_suggestion_phone, "13900000001");
        toast(R.id.tv_header_extra, "感谢您的支持,我们会尽快处理您的反馈");
        host.waitForActivity(SettingActivity.class);
        // The backend's recorded feedback list, read by reflection; waitFor because the request
        // may still be in flight after the screen closes.
        List<?> feedback = (List<?>) backendField("feedback").get(store);
        host.waitFor(() -> feedback.size() == 1);
        // Each entry is a map holding the sent content and phone.
        assertEquals("希望增加夜间问诊", ((Map<?, ?>) feedback.get(0)).get("content"));
        assertEquals("13900000001", ((Map<?, ?>) feedback.get(0)).get("phone"));
    }
}
