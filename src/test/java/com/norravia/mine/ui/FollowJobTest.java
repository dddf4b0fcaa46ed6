/*
 * Robolectric tests of the 我的 follow list. One follows and unfollows a doctor from the doctor's
 * home page and checks the list after a manual refresh each time; the other checks that recreating
 * MineFollowActivity leaves a single list in its container. openFollowList logs in and walks from
 * the main screen to the list, and rows counts exact text matches so a duplicated row would count
 * above one.
 */
package com.norravia.mine.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.recyclerview.SpecialRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class FollowJobTest extends AppTest {

    private void openFollowList(String phone) {
        UiHost.login(phone, "123456");
        host.start(MainActivity.class);
        host.clickText("我的");
        host.click(R.id.ll_mine_follow);
        host.waitForActivity(MineFollowActivity.class);
    }

    /**
     * Counts visible texts exactly equal to name; a doctor listed twice gives 2, so asserting 1
     * also catches duplicates.
     */
    private long rows(String name) {
        return host.texts().stream().filter(name::equals).count();
    }

    @Test
    public void followingAndUnfollowingOnTheDoctorPageChangesTheList() {
        openFollowList("13900000001");
        // Nothing followed yet: the empty page lands with no rows and no error.
        host.linger(1500);
        assertEquals(Arrays.asList("我的关注"), host.texts());

        // doctor() is inherited; the doctor page is opened directly with it as the "doctor" extra
        // instead of by navigating.
        host.start(new Intent(host.current(), DoctorHomePageActivity.class).putExtra("doctor", doctor()));
        host.click(R.id.tv_dh_follow);
        host.waitForToast("关注成功");
        host.current().onBackPressed();
        host.waitForActivity(MineFollowActivity.class);
        ((SpecialRecyclerView) host.find(R.id.srv_list)).onRefresh();
        host.waitForText("没有更多了");
        assertEquals(1, rows("张明远"));

        host.clickText("张明远");
        host.waitForActivity(DoctorHomePageActivity.class);
        // The same follow button toggles: tapping it on a followed doctor unfollows.
        host.click(R.id.tv_dh_follow);
        host.waitForToast("已取消关注");
        host.current().onBackPressed();
        host.waitForActivity(MineFollowActivity.class);
        ((SpecialRecyclerView) host.find(R.id.srv_list)).onRefresh();
        // waitFor rather than an assert, since the row only leaves once the refreshed data
        // arrives.
        host.waitFor(() -> rows("张明远") == 0);
    }

    @Test
    public void aRecreatedFollowScreenHoldsOneList() {
        UiHost.login("13900000001", "123456");
        // setup runs create through resume, then recreate rebuilds the activity; a child count of
        // 1 shows the list is added once, not once per creation.
        ActivityController<MineFollowActivity> screen = Robolectric.buildActivity(MineFollowActivity.class).setup().recreate();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.follow_container)).getChildCount());
        // Ends the activity's lifecycle within the test.
        screen.pause().stop().destroy();
    }
}
