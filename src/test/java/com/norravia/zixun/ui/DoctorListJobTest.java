/*
 * Robolectric tests for the doctor list screen covering sorting from the header's popup menu,
 * pull-to-refresh, opening a doctor, and recreating the screen. The tall-screen qualifier keeps
 * all four doctors and the footer laid out, so rows() sees every row among the RecyclerView's
 * children. After a sort or a refresh the adapter drops to a single item, the footer, and the
 * reloaded page then fills it to five.
 */
package com.norravia.zixun.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norravia.AppTest;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.recyclerview.SpecialRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen shows the whole list. */
@Config(qualifiers = "h1000dp")
public class DoctorListJobTest extends AppTest {

    /** The doctors' names down the list, and the footer's text last. */
    private List<String> rows() {
        // Each child is either a doctor row, read through its name view, or the footer, read
        // through tv_footer.
        RecyclerView list = host.find(R.id.common_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_item_doctor_name);
            TextView footer = list.getChildAt(i).findViewById(R.id.tv_footer);
            rows.add(name != null ? name.getText().toString() : footer.getText().toString());
        }
        return rows;
    }

    /** Picks a sort in the header's menu and waits for the reloaded list. */
    private void sortBy(String choice, String... doctors) {
        host.click(R.id.tv_header_extra);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu has five rows, and the row whose label equals choice is clicked.
        for (int id : new int[]{R.id.tv_zonghe, R.id.tv_score, R.id.tv_max, R.id.tv_down, R.id.tv_up}) {
            TextView row = menu.getContentView().findViewById(id);
            if (row.getText().toString().equals(choice)) row.performClick();
        }
        RecyclerView list = host.find(R.id.common_list);
        // Right after the click only the footer remains, which shows the old rows are cleared
        // before the reload.
        assertEquals(1, list.getAdapter().getItemCount());
        List<String> expected = new ArrayList<>(Arrays.asList(doctors));
        expected.add("没有更多了");
        // Four doctors plus the footer make five items, and their order must match exactly.
        host.waitFor(() -> list.getAdapter().getItemCount() == 5 && rows().equals(expected));
    }

    @Test
    public void aRecreatedScreenKeepsOneList() {
        // recreate() tears the activity down and builds it again; the container must then hold one
        // child, not one per creation.
        ActivityController<DoctorListActivity> screen = Robolectric.buildActivity(DoctorListActivity.class).setup().recreate();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.doctor_container)).getChildCount());
        // The controller is taken through pause, stop and destroy to end the activity's lifecycle.
        screen.pause().stop().destroy();
    }

    @Test
    public void listSortsRefreshesAndOpensDoctors() {
        host.start(MainActivity.class);
        host.click(R.id.ll_home_find);
        host.waitForActivity(DoctorListActivity.class);
        // Four doctors fit one page: the list ends on its first page.
        host.waitFor(() -> rows().equals(Arrays.asList("张明远", "李雪梅", "王建国", "陈静", "没有更多了")));
        assertEquals("综合", ((TextView) host.find(R.id.tv_header_extra)).getText().toString());

        // Descending and ascending price give the same four doctors in exactly reversed order.
        sortBy("价格↓", "张明远", "李雪梅", "王建国", "陈静");
        sortBy("价格↑", "陈静", "王建国", "李雪梅", "张明远");
        assertEquals("价格↑", ((TextView) host.find(R.id.tv_header_extra)).getText().toString());

        // Pulling down reloads the first page in the chosen order, in place of the old rows.
        RecyclerView list = host.find(R.id.common_list);
        ((SpecialRecyclerView) host.find(R.id.srv_list)).onRefresh();
        assertEquals(1, list.getAdapter().getItemCount());
        host.waitFor(() -> list.getAdapter().getItemCount() == 5
                && rows().equals(Arrays.asList("陈静", "王建国", "李雪梅", "张明远", "没有更多了")));

        // Child 1 is the second row in ascending order, so its page shows that doctor's name.
        list.getChildAt(1).performClick();
        DoctorHomePageActivity page = host.waitForActivity(DoctorHomePageActivity.class);
        assertEquals("王建国", ((TextView) page.findViewById(R.id.tv_dh_name)).getText().toString());
    }
}
