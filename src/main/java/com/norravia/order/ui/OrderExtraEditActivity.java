/*
 * Edits an illness description and a set of image Uris. It is launched for a result with earlier
 * content and images, and the field list holds the working set of images. list is seeded from the
 * Intent, grows on picker results and shrinks on delete, and ImageUploadView is refreshed after
 * each change. Saving needs at least 20 trimmed characters and one image. If the Intent carries a
 * "book" extra, the data is uploaded as multipart to the note proxy; otherwise it is returned to
 * the caller via setResult.
 */
package com.norravia.order.ui;

import android.app.Activity;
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
import com.norravia.note.bean.NoteBook;
import com.norravia.order.view.ImageUploadView;
import com.norravia.util.PicPathUtil;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderExtraEditActivity extends BaseActivity implements ImageUploadView.OnAddImageListener {
    private EditText mEditTextNote;
    private TextView mTextViewNote;
    private ImageUploadView mImageUploadView;
    private NoteHttpProxy noteHttpProxy;
    /**
     * The single source of images for display, saving and upload. It starts empty.
     */
    private ArrayList<Uri> list = new ArrayList<>();

    /**
     * launch always puts a "content" key, so activities started this way take the first branch of
     * bindData.
     */
    public static void launch(@NonNull Activity mContext, int requestCode, String content, ArrayList<Uri> list) {
        Intent intent = new Intent(mContext, OrderExtraEditActivity.class);
        intent.putExtra("content", content);
        intent.putParcelableArrayListExtra("images", list);
        mContext.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_extra_edit);
        addBackHeaderView(this, R.id.bhv_nav, "病情描述", "保存");
        initViews();
        bindData();
        bindClick();
    }

    private void bindData() {
        if (getIntent().hasExtra("content")) {
            String content = getIntent().getStringExtra("content");
            ArrayList<Uri> images = getIntent().getParcelableArrayListExtra("images");
            mImageUploadView.update(images);
            // list starts empty, so after this it holds exactly the Uris just shown in the view.
            if (images.size() > 0) list.addAll(images);
            if (!TextUtils.isEmpty(content)) {
                mEditTextNote.setText(content);
                // Puts the cursor after the restored text.
                mEditTextNote.setSelection(content.length());
            }
        } else {
            mImageUploadView.update(list);
        }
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
                // If the text exceeds 400 characters, it is cut to the first 400 and set again.
                // That setText fires this watcher once more with length 400, which takes the else
                // branch. For example, pasting into a 380-character note to reach 450 leaves 400
                // characters and shows "400/400".
                if (s.length() > 400) {
                    String str = mEditTextNote.getText().toString().substring(0, 400);
                    mEditTextNote.setText(str);
                    mEditTextNote.setSelection(str.length());
                    showToast("字数不能超过400");
                    mTextViewNote.setText("400/400");

                } else {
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
        if (resultCode == RESULT_OK) {
            // Every RESULT_OK is treated as a picked image, whatever the requestCode. The only
            // request started here uses code 1 in onAddImageClicked.
            list.add(data.getData());
            mImageUploadView.update(list);
        }
    }

    @Override
    public void onAddImageClicked(int position) {
        // The clicked position is ignored; a newly picked image is always appended to the end of
        // list.
        ImagePreviewActivity.launch(this, 1);
    }

    @Override
    public void onItemNeedDelete(int position) {
        // Removes by index, so position must be a valid index into list.
        list.remove(position);
        mImageUploadView.update(list);
    }

    @Override
    public void onExtraClicked() {
        super.onExtraClicked();
        // The length is checked after trimming, so surrounding spaces do not count toward the
        // 20-character minimum.
        String content = mEditTextNote.getText().toString().trim();
        if (!TextUtils.isEmpty(content) && content.length() >= 20) {
            if (list.size() < 1) {
                showToast("至少1张照片");
            } else {
                if (getIntent().hasExtra("book")) {
                    NoteBook.Book book = (NoteBook.Book) getIntent().getSerializableExtra("book");
                    // Builds one part per image, with 1-based field names. Three images give
                    // describe_imgs1 to describe_imgs3, and image_num is sent as "3".
                    MultipartBody.Part[] bodys = new MultipartBody.Part[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        // PicPathUtil turns each content Uri into a file path so the file can be
                        // streamed as the part body.
                        File file = new File(PicPathUtil.getPath(AppProxy.getAppProxy().getContext(), list.get(i)));
                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
                        MultipartBody.Part body = MultipartBody.Part.createFormData("describe_imgs" + (i + 1), file.getName(), requestBody);
                        bodys[i] = body;
                    }
                    // The plain fields go out as separate multipart/form-data text parts alongside
                    // the image parts.
                    RequestBody uid = RequestBody.create(MediaType.parse("multipart/form-data"), AccountManager.getAccountManager().getUser().u_id);
                    RequestBody order_num = RequestBody.create(MediaType.parse("multipart/form-data"), book.order_num);
                    RequestBody note_content = RequestBody.create(MediaType.parse("multipart/form-data"), content);
                    RequestBody image_num = RequestBody.create(MediaType.parse("multipart/form-data"), "" + list.size());
                    getNoteHttpProxy().writeNote(uid, order_num, note_content, image_num, bodys)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(result -> {
                                // Only status "1" closes the screen, but the server's msg is
                                // toasted either way.
                                if ("1".equals(result.status)) {
                                    finish();
                                }
                                showToast(result.msg);
                            }, (throwable -> {
                                handleError(throwable);
                            }));
                } else {
                    // Without a book, the text and images are returned under the same keys launch
                    // uses, so the caller can pass them back on the next edit.
                    Intent intent = new Intent();
                    intent.putExtra("content", content);
                    intent.putParcelableArrayListExtra("images", list);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            showToast("请填写不少于20字病情描述");
        }

    }

    /**
     * The proxy is created on first save and reused afterwards.
     */
    public NoteHttpProxy getNoteHttpProxy() {
        if (noteHttpProxy == null) {
            noteHttpProxy = createHttpProxy(NoteHttpProxy.class);
        }
        return noteHttpProxy;
    }

}
