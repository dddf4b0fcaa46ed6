/*
 * Robolectric tests for the search screen opened from the main screen. They cover the hot-doctor
 * grid, typed searches whose results open a doctor's page, the search history kept in the cache,
 * and the 取消 button, which first empties the box and then closes the screen. openSearch stores the
 * SearchActivity so that opensDoctor can check the return lands on that same instance after each
 * doctor page finishes. The second test checks that a reply for text no longer in the box is
 * dropped.
 */
package com.norravia.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norravia.AppTest;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.search.ui.SearchActivity;

import org.junit.Test;

import java.util.Arrays;

public class SearchJobTest extends AppTest {

    private SearchActivity search;

    private void openSearch() {
        host.start(MainActivity.class);
        host.click(R.id.rl_search);
        search = host.waitForActivity(SearchActivity.class);
        // Once loaded, the hot grid holds four doctors; waiting for that count keeps later taps
        // off an empty grid.
        host.waitFor(() -> ((GridView) host.find(R.id.gv_search)).getCount() == 4);
    }

    /** Opens the doctor page by the given tap, checks its name, and comes back. */
    private void opensDoctor(Runnable tap, String name) {
        tap.run();
        DoctorHomePageActivity page = host.waitForActivity(DoctorHomePageActivity.class);
        assertEquals(name, ((TextView) page.findViewById(R.id.tv_dh_name)).getText().toString());
        page.finish();
        // Comparing with the stored instance shows the doctor page returned to the same search
        // screen and not a new one.
        host.waitFor(() -> host.current() == search);
    }

    private void tapHistory(int row) {
        ListView history = host.find(R.id.lv_search);
        // The row index serves as both the position and the id.
        history.performItemClick(history.getChildAt(row), row, row);
        host.settle();
    }

    @Test
    public void searchOpensDoctorsAndKeepsAHistory() {
        openSearch();
        assertTrue(host.texts().containsAll(Arrays.asList("热门医生", "张明远", "李雪梅", "王建国", "陈静")));

        host.type(R.id.etv_home_search, "荨麻疹");
        host.waitForText("李雪梅 副主任医师");
        // While results show, the hot section is GONE.
        assertEquals(View.GONE, host.find(R.id.ll_search_hot).getVisibility());
        opensDoctor(() -> ((android.support.v7.widget.RecyclerView) host.find(R.id.rv_search))
                .findViewHolderForAdapterPosition(0).itemView.performClick(), "李雪梅");

        // 取消 first empties the box, which shows the hot doctors and the history again.
        host.click(R.id.tv_search_cancel);
        assertEquals("", ((TextView) host.find(R.id.etv_home_search)).getText().toString());
        ListView history = host.find(R.id.lv_search);
        assertEquals(View.VISIBLE, history.getVisibility());
        // The doctor just opened becomes the first history row.
        assertEquals("李雪梅", ((TextView) history.getChildAt(0).findViewById(R.id.tv_item_history)).getText().toString());

        // A history row searches its name again.
        tapHistory(0);
        assertEquals("李雪梅", ((TextView) host.find(R.id.etv_home_search)).getText().toString());
        host.waitFor(() -> host.find(R.id.sl_result).getVisibility() == View.VISIBLE);
        host.click(R.id.tv_search_cancel);

        // A hot doctor opens its page and joins the history.
        GridView hot = host.find(R.id.gv_search);
        opensDoctor(() -> hot.getChildAt(2).findViewById(R.id.tv_item_hint).performClick(), "王建国");
        host.type(R.id.etv_home_search, "王");
        host.waitForText("王建国 主治医师");
        host.click(R.id.tv_search_cancel);
        assertEquals(3, history.getCount()); // two rows and the footer
        // New entries follow older ones, so the second doctor opened sits at index 1.
        assertEquals("王建国", ((TextView) history.getChildAt(1).findViewById(R.id.tv_item_history)).getText().toString());

        host.clickText("清除历史记录");
        assertEquals(View.GONE, history.getVisibility());
        // Clearing also removes the cached history, which then loads as null.
        assertEquals(null, com.norravia.cache.EasyCacheManager.getInstance().create(SearchCacheProxy.class).loadCachedHistory());

        // A doctor opened from a new search brings the history back.
        host.type(R.id.etv_home_search, "王");
        host.waitForText("王建国 主治医师");
        opensDoctor(() -> ((android.support.v7.widget.RecyclerView) host.find(R.id.rv_search))
                .findViewHolderForAdapterPosition(0).itemView.performClick(), "王建国");
        host.click(R.id.tv_search_cancel);
        assertEquals(View.VISIBLE, history.getVisibility());
        // This count is one doctor row plus the footer.
        assertEquals(2, history.getCount());

        // With an empty box 取消 closes the page.
        host.click(R.id.tv_search_cancel);
        assertTrue(search.isFinishing());
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void aReplyForTextNoLongerInTheBoxShowsNothing() {
        openSearch();
        // 取消 empties the box before the reply for 王 lands.
        ((TextView) host.find(R.id.etv_home_search)).setText("王");
        host.find(R.id.tv_search_cancel).performClick();
        // Lingering 1000 ms gives the pending reply time to arrive before the checks run.
        host.linger(1000);
        assertEquals(View.GONE, host.find(R.id.sl_result).getVisibility());
        assertEquals(View.VISIBLE, host.find(R.id.ll_search_hot).getVisibility());
    }
}
