/*
 * Lets the user write a diary entry for one order and sends it as a multipart upload, with the
 * text capped at 400 characters and at least one picture required. launch passes the order number
 * as an extra, and onCreate wires the header, the views, the picture strip and the text watcher.
 * Picked images arrive through onActivityResult and go into the list that ImageUploadView renders.
 * Tapping the header's extra button checks the entry and builds one file part per picture plus
 * four text parts. On a "1" status it opens NoteListActivity for the returned book and closes this
 * screen.
 */
package com.norravia.note.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.image.ui.ImagePreviewActivity;
import com.norravia.login.AccountManager;
import com.norravia.note.NoteHttpProxy;
import com.norravia.note.bean.NoteWriteResult;
import com.norravia.order.view.ImageUploadView;
import com.norravia.util.PicPathUtil;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoteEditActivity extends BaseActivity implements ImageUploadView.OnAddImageListener {
    private EditText mEditTextNote;
    private TextView mTextViewNote;
    private ImageUploadView mImageUploadView;
    /**
     * Uris of the chosen pictures in upload order; the picture at index i is sent as form field
     * "note_image" + (i + 1), and list.size() is sent as the image count.
     */
    private ArrayList<Uri> list = new ArrayList<>();
    private NoteHttpProxy noteHttpProxy;




    /**
     * Starts the editor for one order; the number is read back from the "orderNum" extra only when
     * the entry is sent.
     */
    public static void launch(@NonNull Context mContext, String orderNum) {
        Intent intent = new Intent(mContext, NoteEditActivity.class);
        intent.putExtra("orderNum", orderNum);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_edit);

        // Adds a title and a right-hand action button to the header; taps on that button arrive in
        // onExtraClicked.
        addBackHeaderView(this, R.id.bhv_nav, "写日记", "发送");
        initViews();
        bindData();
        bindClick();
    }

    private void bindData() {
        mImageUploadView.update(list);
    }

    private void bindClick() {
        mImageUploadView.setOnAddImageListener(this);
        mEditTextNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cuts the text back to 400 characters and puts the cursor at the end, so pasting
                // 450 characters keeps the first 400. The setText call fires this watcher again
                // with a length of 400, which takes the else branch and writes the same counter.
                if (s.length() > 400){
                    String str = mEditTextNote.getText().toString().substring(0,400);
                    mEditTextNote.setText(str);
                    mEditTextNote.setSelection(str.length());
                    showToast("字数不能超过400");
                    mTextViewNote.setText("400/400");
                }else {
                    mTextViewNote.setText(s.length() + "/400");
                }
            }
        });
    }

    private void initViews() {
        mEditTextNote = findView(this, R.id.etv_note);
        mTextViewNote = findView(this, R.id.tv_note);
        mImageUploadView = findView(this, R.id.iuv_note);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts, so a cancelled pick leaves the list alone. Any request code is
        // accepted, and each picture picked is appended to the ones already chosen.
        if(resultCode==RESULT_OK){
            list.add(data.getData());
            mImageUploadView.update(list);
        }

    }

    @Override
    public void onAddImageClicked(int position) {
        // Opens the picker with request code 1; the chosen Uri comes back through
        // onActivityResult.
        ImagePreviewActivity.launch(this, 1);
    }

    @Override
    public void onItemNeedDelete(int position) {
        // position indexes list directly, so the view's item positions must follow list order.
        list.remove(position);
        mImageUploadView.update(list);
    }

    @Override
    public void onExtraClicked() {
        super.onExtraClicked();
        String content = mEditTextNote.getText().toString().trim();
        // The text is trimmed before the length check, so padding spaces do not count; for
        // example, 19 letters followed by spaces are rejected.
        if (TextUtils.isEmpty(content) || content.length() < 20){
            showToast("请描述一下您的生发情况，不少于20字");
            return;
        }

        if (list.size() < 1){
            showToast("至少1张照片");
            return;
        }
        String orderNum = getIntent().getStringExtra("orderNum");
        MultipartBody.Part[] bodys = new MultipartBody.Part[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each Uri is resolved to a file path so its bytes can be streamed as a part, and
            // every part is labelled image/jpg whatever the picture's real format.
            File file = new File(PicPathUtil.getPath(AppProxy.getAppProxy().getContext(), list.get(i)));
            RequestBody requestBody =  RequestBody.create(MediaType.parse("image/jpg"),file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("note_image" + (i + 1), file.getName(),requestBody );
            bodys[i] = body;
        }

        // The other fields go as plain text parts, and the user id comes from the logged-in
        // account.
        RequestBody uid = RequestBody.create(MediaType.parse("multipart/form-data"), AccountManager.getAccountManager().getUser().u_id);
        RequestBody order_num = RequestBody.create(MediaType.parse("multipart/form-data"), orderNum);
        RequestBody note_content = RequestBody.create(MediaType.parse("multipart/form-data"), content);
        RequestBody image_num = RequestBody.create(MediaType.parse("multipart/form-data"), "" + list.size());
        // The request runs on a new thread and the reply is handled on the main thread, where
        // views and toasts are touched.
        getNoteHttpProxy().writeNote(uid, order_num, note_content, image_num, bodys)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(r -> {
                // On success the diary list for the returned book replaces this screen; the server
                // message is toasted in either case.
                if ("1".equals(r.status)){
                    NoteListActivity.launch(this, AccountManager.getAccountManager().getUser().u_id, r.data.book_id, r.data.order_num, r.data.doctor_name);
                    finish();
                }
                showToast(r.msg);
            }, e -> handleError(e));
    }

    /**
     * Created on the first send and reused for any later send.
     */
    public NoteHttpProxy getNoteHttpProxy() {
        if (noteHttpProxy == null){
            noteHttpProxy = createHttpProxy(NoteHttpProxy.class);
        }
        return noteHttpProxy;
    }
}
