/*
 * Tests the picture viewer opened from a diary on a doctor page. The test first uploads a
 * three-picture diary, then opens the viewer on the first and the third picture. It checks the
 * pager item against the filled dot, swipes to the next picture and closes the viewer with a tap.
 * `touch` synthesizes swipes and taps, and `HomeJobTest.scrollEnds` finishes the pager's settling
 * animation.
 */
package com.norravia.image.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norravia.AppTest;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.R;
import com.norravia.home.HomeJobTest;
import com.norravia.home.MainActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ShowImagesJobTest extends AppTest {

    /** Which page dot is filled. */
    private int filledDot() {
        // Scans every dot and returns the index of the last one with the filled drawable, or -1 if
        // none is filled.
        ViewGroup dots = host.find(R.id.point_linear);
        int filled = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.banner_point_fill) {
                filled = i;
            }
        }
        return filled;
    }

    /**
     * Sends a down, ten evenly spaced moves 10 ms apart and an up at 110 ms, all at y 200. From
     * 300 to 10 the moves land at 271, 242 and so on down to 10. When `fromX` equals `toX` the
     * moves are skipped and the gesture is a tap.
     */
    private static void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 10 && fromX != toX; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void viewerShowsTheTappedPictureSwipesAndClosesOnATap() throws Exception {
        // 小林 keeps a diary with three pictures on her consultation with 李雪梅.
        MultipartBody.Builder note = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("u_id", "201").addFormDataPart("order_num", "202506120830000005")
                .addFormDataPart("note_content", "三张照片").addFormDataPart("image_num", "3");
        // The upload order sets the diary's picture order, so `iv_upload1` is the first file and
        // `iv_upload3` the third.
        String[] files = {"note1.png", "banner1.png", "topic1.png"};
        for (int i = 0; i < 3; i++) {
            note.addFormDataPart("note_image" + (i + 1), files[i], RequestBody.create(MediaType.parse("image/png"),
                    Files.readAllBytes(new File("stubs/backend/files/" + files[i]).toPath())));
        }
        // The diary is posted directly to the backend before the app starts, so the doctor page
        // loads it with its three pictures.
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "/order_note").post(note.build()).build()).execute().close();

        host.start(MainActivity.class);
        host.waitForText("李雪梅");
        ((ViewGroup) host.find(R.id.hdv_home)).getChildAt(1).performClick();
        DoctorHomePageActivity page = host.waitForActivity(DoctorHomePageActivity.class);
        host.click(R.id.tv_dh_note);
        host.waitForText("三张照片");

        // Opened on the first picture: three dots, the first filled.
        host.click(R.id.iv_upload1);
        ShowImagesActivity viewer = host.waitForActivity(ShowImagesActivity.class);
        ViewPager pager = host.find(R.id.image_detail_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, ((ViewGroup) host.find(R.id.point_linear)).getChildCount());
        assertEquals(0, filledDot());

        // A 290 px swipe from right to left moves to item 1; the pager is settled before the item
        // and dot are checked.
        touch(pager, 300, 10);
        HomeJobTest.scrollEnds(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, filledDot());

        // A tap closes the viewer.
        host.linger(300);
        touch(pager, 160, 160);
        // The clock is advanced before the check so the tap's posted handling has run and finished
        // the viewer.
        host.advance(500);
        assertTrue(viewer.isFinishing());
        assertEquals(page, host.current());

        // Opened on the third picture.
        host.click(R.id.iv_upload3);
        host.waitForActivity(ShowImagesActivity.class);
        assertEquals(2, ((ViewPager) host.find(R.id.image_detail_viewpager)).getCurrentItem());
        assertEquals(2, filledDot());
    }
}
