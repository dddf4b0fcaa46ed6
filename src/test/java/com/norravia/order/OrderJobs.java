package com.norravia.order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.image.ui.ImageCropActivity;
import com.norravia.image.ui.ImagePreviewActivity;
import com.norravia.login.AccountManager;
import com.norravia.mine.MineHttpProxy;
import com.norravia.order.ui.OrderCreateActivity;
import com.norravia.order.ui.OrderExtraEditActivity;
import com.norravia.order.view.OrderItemView;
import com.norravia.zixun.ui.DoctorListActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Steps the order jobs share: reaching their screens, the gallery's part, the 问诊 lists. */
public abstract class OrderJobs extends AppTest {

    /** 小林's open order with 李雪梅 (2 yuan a minute, 20 minutes bought, 5 used). */
    protected static final String ORDER5 = "202506120830000005";

    /** The app's own HTTP interface, for setting the stage (calls already made, calls switched off). */
    protected static OrderHttpProxy orders() {
        return AppProxy.getAppProxy().getRetrofit().create(OrderHttpProxy.class);
    }

    /** The doctor switches phone consultation off on the server (as the 我的 tab's toggle does), logged in meanwhile. */
    protected static void switchCallsOff(String phone, String dId) {
        UiHost.login(phone, "123456");
        AppProxy.getAppProxy().getRetrofit().create(MineHttpProxy.class)
                .changeCons(dId, AccountManager.getAccountManager().getUser().session_id).toBlocking().first();
    }

    /** Waits while the clock runs on: Picasso and the order lists hold their replies back a while. */
    protected void until(BooleanSupplier condition) {
        host.waitFor(() -> {
            host.advance(250);
            return condition.getAsBoolean();
        });
    }

    /** The doctor list, 张明远's page, then its 电话咨询. */
    protected OrderCreateActivity openOrderCreate() {
        host.start(DoctorListActivity.class);
        host.waitForText("张明远");
        host.clickText("张明远");
        host.click(R.id.tv_dh_act);
        return host.waitForActivity(OrderCreateActivity.class);
    }

    /** Taps an add slot, picks a picture in the gallery (played here) and keeps the crop. */
    protected void addPhoto(int slot) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.copy(new File("stubs/backend/files/user1.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        host.click(slot);
        host.waitForActivity(ImagePreviewActivity.class);
        host.click(R.id.select_photo);
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView image = host.waitForActivity(ImageCropActivity.class).findViewById(R.id.iv_crop_img);
        until(() -> image.getDrawable() != null);
        host.click(R.id.tv_crop_sure);
        host.waitForActivity(OrderExtraEditActivity.class);
    }

    /** The main screen's 问诊 tab, once each of its four lists shows rows or its empty view. */
    protected void openZiXun() {
        host.start(MainActivity.class);
        ((ViewGroup) host.find(R.id.jng_nav)).getChildAt(1).performClick();
        until(() -> IntStream.range(0, 4).allMatch(tab -> texts(list(tab)).stream()
                .anyMatch(t -> t.startsWith("问诊时间") || t.equals("暂无咨询记录"))));
    }

    /** One page of the 问诊 tab: 0 全部, 1 待办, 2 已完成, 3 已取消. */
    protected View list(int tab) {
        ViewPager pager = host.find(R.id.vp_zixun);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** The row of a list that shows this text (a name). */
    protected static View row(View list, String text) {
        View view = find(list, text);
        while (!(view instanceof OrderItemView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown text views inside view, in layout order. */
    private static List<TextView> shown(View view, List<TextView> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add((TextView) view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    protected static List<String> texts(View view) {
        return shown(view, new ArrayList<>()).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    private static View find(View root, String text) {
        return shown(root, new ArrayList<>()).stream().filter(t -> text.equals(t.getText().toString())).findFirst()
                .orElseThrow(() -> new AssertionError("no text " + text + " in " + texts(root)));
    }

    /** Taps the first shown view with this text inside root (its clickable parent, as a finger would). */
    protected void clickIn(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.settle();
    }
}
