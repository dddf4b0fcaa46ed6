/*
 * Exercises the patient's diary screens: the book list of consultations, a diary's entries,
 * writing an entry with a photo, and paging. Tests reach the screens through the UI. writeNote
 * posts entries directly over the app's Retrofit client to set up data. pickPhoto plays the
 * gallery's reply and runs the looper clock past Picasso's batching before confirming the crop.
 * writeButtonOf finds a row's write button among the list rows already laid out.
 */
package com.norravia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.image.ui.ImageCropActivity;
import com.norravia.image.ui.ImagePreviewActivity;
import com.norravia.image.ui.ShowImagesActivity;
import com.norravia.note.bean.NoteWriteResult;
import com.norravia.note.ui.NoteBookActivity;
import com.norravia.note.ui.NoteEditActivity;
import com.norravia.note.ui.NoteListActivity;
import com.norravia.order.ui.OrderDetailActivity;
import com.norravia.recyclerview.SpecialRecyclerView;
import com.norravia.zixun.ui.DoctorListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class NoteJobTest extends AppTest {

    private static final String FIRST = "开始按医生说的用药，早晚洗脸后涂一次，记录一下变化。";
    private static final String SECOND = "一周过去了，新长的痘痘少了很多，红肿也消了。";

    @Test
    public void myDiariesListOneRowAConsultationAndOpenTheDiaryWithItsOrder() {
        UiHost.login("13900000001", "123456");
        host.start(MainActivity.class);
        host.clickText("记笔记");
        host.waitForActivity(NoteBookActivity.class);
        host.waitForText("张明远");
        List<String> rows = host.texts();
        // Rows are ordered by creation time, newer first, and each row shows its time above the
        // doctor's name; the message carries the full text list if the order check fails.
        assertTrue(rows.toString(), rows.indexOf("创建时间：2025-04-05") < rows.indexOf("王建国")
                && rows.indexOf("王建国") < rows.indexOf("创建时间：2025-03-12") && rows.indexOf("创建时间：2025-03-12") < rows.indexOf("张明远"));

        host.clickText("张明远");
        host.waitForActivity(NoteListActivity.class);
        host.waitForText(FIRST);
        List<String> diary = host.texts();
        assertTrue(diary.containsAll(List.of("订单编号：202503100930000001", "张明远")));
        // Newer entries sit above older ones.
        assertTrue(diary.indexOf(SECOND) < diary.indexOf(FIRST));

        // The edit icon writes an entry for this order.
        host.click(R.id.iv_header_extra);
        // The edit screen gets the diary's order number in its orderNum extra; finishing it
        // returns to the diary.
        assertEquals("202503100930000001", host.waitForActivity(NoteEditActivity.class).getIntent().getStringExtra("orderNum"));
        host.current().finish();
        host.waitForActivity(NoteListActivity.class);

        // The order banner opens the order's detail, which writes the number after a plain colon
        // rather than the diary's full-width one.
        host.click(R.id.ll_nl_notice);
        host.waitForActivity(OrderDetailActivity.class);
        host.waitForText("订单编号:202503100930000001");
    }

    @Test
    public void anotherPatientsDiaryOpensFromTheDoctorPageAndShowsItsPictures() {
        UiHost.login("13900000002", "123456");
        host.start(MainActivity.class);
        host.waitForText("张明远");
        host.clickText("张明远");
        host.waitForActivity(DoctorHomePageActivity.class);
        // The tab label carries the diary count.
        host.clickText("生发日记(1)");
        host.waitForText("查看日记");
        host.clickText("查看日记");

        host.waitForActivity(NoteListActivity.class);
        host.waitForText(FIRST);
        List<String> diary = host.texts();
        assertTrue(diary.indexOf(SECOND) < diary.indexOf(FIRST));
        // A diary reached from another patient's side hides the order banner.
        assertEquals(View.GONE, host.find(R.id.ll_nl_notice).getVisibility());

        // Tapping an entry's picture opens the image viewer, which must stay open.
        host.click(R.id.iv_upload1);
        assertTrue(host.current() instanceof ShowImagesActivity);
        assertFalse(host.current().isFinishing());
    }

    @Test
    public void writeAnEntryWithAPictureAndSeeItOnTopOfThatOrdersDiary() throws Exception {
        UiHost.login("13900000001", "123456");
        host.start(MainActivity.class);
        host.clickText("记笔记");
        host.waitForText("张明远");
        // performClick bypasses the host's own click, so settle runs the posted work before the
        // wait.
        writeButtonOf("张明远").performClick();
        host.settle();
        host.waitForActivity(NoteEditActivity.class);

        String entry = "用药第三周，额头和下巴的痘痘基本消退，只剩一点印子。";
        host.type(R.id.etv_note, entry);
        // The counter shows the typed length out of 400.
        assertTrue(host.texts().contains(entry.length() + "/400"));
        pickPhoto(R.id.iv_upload1);
        // A picked photo shows its delete badge.
        assertEquals(View.VISIBLE, host.find(R.id.iv_upload1_delete).getVisibility());
        host.clickText("发送");

        host.waitForActivity(NoteListActivity.class);
        host.waitForText(entry);
        host.waitForToast("发布成功");
        List<String> diary = host.texts();
        assertTrue(diary.contains("订单编号：202503100930000001"));
        // The new entry lands at the top, above the older one.
        assertTrue(diary.toString(), diary.indexOf(entry) < diary.indexOf(SECOND));
    }

    @Test
    public void sendingNeedsTwentyCharactersBesidesSpacesAndAPhoto() throws Exception {
        UiHost.login("13900000001", "123456");
        host.start(MainActivity.class);
        host.clickText("记笔记");
        host.waitForText("张明远");
        writeButtonOf("张明远").performClick();
        host.settle();
        Activity edit = host.waitForActivity(NoteEditActivity.class);

        // There are 19 characters padded by two spaces on each side. The counter shows 19 + 4 =
        // 23, yet the length check ignores spaces and refuses the text.
        host.type(R.id.etv_note, "  十九个字十九个字十九个字十九个字十九个  ");
        assertTrue(host.texts().contains("23/400"));
        host.clickText("发送");
        host.waitForToast("请描述一下您的生发情况，不少于20字");

        // Exactly 20 characters pass the length check; the photo is added then deleted, so the
        // photo check is the one that refuses.
        host.type(R.id.etv_note, "二十个字二十个字二十个字二十个字二十个字");
        pickPhoto(R.id.iv_upload1);
        host.click(R.id.iv_upload1_delete);
        host.clickText("发送");
        host.waitForToast("至少1张照片");
        // Real time passes so that a late navigation or finish would show before the screen is
        // checked.
        host.linger(300);
        assertTrue(host.current() == edit && !edit.isFinishing());
    }

    @Test
    public void anEmptyBookListLeadsToTheDoctors() {
        // This account has no consultation diaries, so the book list shows its empty text and a
        // link to the doctor list.
        UiHost.login("13900000002", "123456");
        host.start(MainActivity.class);
        host.clickText("记笔记");
        host.waitForActivity(NoteBookActivity.class);
        host.waitForText("您还没有生发日记，咨询医生后就可以记录了");
        host.clickText("去咨询");
        host.waitForActivity(DoctorListActivity.class);
    }

    @Test
    public void aDiaryPagesByTenUntilItsLastPageAndRefreshesFromTheTop() {
        UiHost.login("13900000001", "123456");
        // Ten entries join the two the diary already has, making twelve: a first page of ten and a
        // second of two.
        for (int i = 1; i <= 10; i++) {
            writeNote("第" + i + "篇");
        }
        host.start(NoteBookActivity.class);
        host.waitForText("张明远");
        host.clickText("张明远");
        host.waitForActivity(NoteListActivity.class);
        host.waitForText("第10篇");
        RecyclerView list = host.find(R.id.common_list);
        // The list adapter counts its footer too.
        assertEquals(11, list.getAdapter().getItemCount());

        // Bringing the footer at position 10 into view loads the next page: 12 entries plus the
        // footer give 13.
        list.scrollToPosition(10);
        host.waitFor(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        host.waitForText(FIRST);
        // Going back to the top and down again reaches the last page's end. The footer then says
        // there is no more, and after real time passes the count stays 13, so no further page is
        // asked for.
        list.scrollToPosition(0);
        host.settle();
        list.scrollToPosition(12);
        host.waitForText("没有更多了");
        host.linger(300);
        assertEquals(13, list.getAdapter().getItemCount());

        // A thirteenth entry is written, then a refresh reloads from page one: ten entries plus
        // the footer, with the newest at the top.
        writeNote("第11篇");
        ((SpecialRecyclerView) host.find(R.id.srv_list)).onRefresh();
        host.waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(0);
        host.waitForText("第11篇");
    }

    /** The 写日记 button on the book row of this doctor. */
    private View writeButtonOf(String doctorName) {
        // Only rows the ListView has laid out are searched, so a book scrolled out of view ends in
        // the AssertionError.
        ListView books = host.find(R.id.lv_note_book);
        for (int i = 0; i < books.getChildCount(); i++) {
            View row = books.getChildAt(i);
            if (doctorName.contentEquals(((TextView) row.findViewById(R.id.tv_inb_name)).getText())) {
                return row.findViewById(R.id.tv_inb_write);
            }
        }
        throw new AssertionError("no book of " + doctorName);
    }

    /**
     * Taps the add slot and picks from the gallery; the test plays the gallery and answers with a
     * picture file it wrote, then takes the crop as shown.
     */
    private void pickPhoto(int addSlot) throws Exception {
        host.click(addSlot);
        host.waitForActivity(ImagePreviewActivity.class);
        host.click(R.id.select_photo);
        // The image is copied into the app's cache directory so the returned URI points at a file
        // the app can read; replacing lets repeated picks reuse the name.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        Files.copy(new File("stubs/backend/files/note1.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Answers the gallery request started by select_photo with that file's URI.
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView clip = host.waitForActivity(ImageCropActivity.class).findViewById(R.id.iv_crop_img);
        // Picasso hands its loads on in batches after 200 ms of the looper's clock.
        host.waitFor(() -> {
            // Each poll moves the clock 250 ms, past Picasso's 200 ms batch delay.
            host.advance(250);
            return clip.getDrawable() != null;
        });
        // Confirming the crop returns to the edit screen.
        host.click(R.id.tv_crop_sure);
        host.waitForActivity(NoteEditActivity.class);
    }

    /** A one-picture entry in 小林's diary with 张明远, written through the app's own call. */
    private void writeNote(String content) {
        // Every form field is sent as a text part, and toBlocking().first() waits for the reply
        // before going on.
        MediaType text = MediaType.parse("multipart/form-data");
        NoteWriteResult r = AppProxy.getAppProxy().getRetrofit().create(NoteHttpProxy.class)
                .writeNote(RequestBody.create(text, "201"), RequestBody.create(text, "202503100930000001"),
                        RequestBody.create(text, content), RequestBody.create(text, "1"),
                        MultipartBody.Part.createFormData("note_image1", "a.jpg", RequestBody.create(MediaType.parse("image/jpg"), new byte[1])))
                .toBlocking().first();
        // Fails the set-up unless the server reports status "1".
        assertEquals("1", r.status);
    }
}
