/*
 * Shows a full-width chooser at the bottom of the screen that gets an image from a content picker
 * or a camera app and returns its URI to the caller. launch sets a "crop" extra that sends the
 * image through ImageCropActivity; launchNoCrop returns the picked or captured URI directly. The
 * camera target URI is made once in the public Pictures directory and kept across recreation so
 * the captured file can still be found. Request codes 0, 1 and 1000 mark camera, picker and crop
 * results in onActivityResult.
 */
package com.norravia.image.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;

import java.io.File;
import java.util.UUID;

public class ImagePreviewActivity extends BaseActivity{

	private Uri targetUri;
	private static final int MAX_QUALITY = 1200;

	public static void launch(Activity activity, int requestCode) {
		Intent intent = new Intent (activity, ImagePreviewActivity.class);
		// Only the presence of this extra is checked later, not its value.
		intent.putExtra("crop",true);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void launchNoCrop(Activity activity, int requestCode) {
		Intent intent = new Intent (activity, ImagePreviewActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		Window dialogWindow =getWindow();
		dialogWindow.setContentView (R.layout.activity_image_preview);
		// Bottom gravity and a width equal to the screen width make the window sit along the
		// bottom edge.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels;
		dialogWindow.setAttributes(lp);
		if (savedInstanceState == null) {
			// A fresh random name is made only on first creation; after recreation the saved URI
			// is reused, so it still points at the file the camera was told to write. It is null
			// if the directory cannot be created.
			targetUri = getOutputMediaFileUri(UUID.randomUUID().toString() + ".jpg");
		} else {
			targetUri = savedInstanceState.getParcelable("targetUri");
		}

		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("targetUri", targetUri);
	}

	private void setListener() {	
		findViewById(R.id.select_photo).setOnClickListener(view -> {
			Intent intent = new Intent (Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 1);

		});
		
		findViewById(R.id.take_photo).setOnClickListener(view -> {
			Intent intent = new Intent ("android.media.action.IMAGE_CAPTURE");
			// The camera writes the full image to targetUri, so the result intent's data is not
			// used for this request.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
			startActivityForResult(intent, 0);
		});
		
		findViewById(R.id.cancel).setOnClickListener(view -> finish());
	}

	public static Uri getOutputMediaFileUri(String fileName) {
		File path = getOutputMediaFile(fileName);
		// Returns null when the Pictures directory is missing and cannot be created.
		if (path == null) return null;
		return Uri.fromFile(path);
	}
	public static File getOutputMediaFile(String fileName) {
		File mediaStorageDir = Environment.
				getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()){
			if (!mediaStorageDir.mkdirs()){
				return null;
			}
		}

		return new File(mediaStorageDir.getPath() + File.separator + fileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0 && resultCode == RESULT_OK) {
			// The camera result uses the stored targetUri; the type value 0 marks a camera image
			// and 1 a picked one, and both are passed to the crop screen as the "type" extra.
			jumpToCropOrBack(targetUri, 0);
		}

		// The picker returns the chosen content URI in data, so a null intent is skipped.
		if (requestCode == 1 && resultCode == RESULT_OK && data!=null) {
			Uri uri = data.getData();
			jumpToCropOrBack(uri, 1);
		}

		// the crop screen returns no data when it is cancelled
		if (requestCode == 1000 && data != null) {
			// Any crop result that carries data is passed on with RESULT_OK, and this activity
			// finishes along with the crop screen.
			Intent intent = new Intent();
			intent.setData(data.getData());
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void jumpToCropOrBack(Uri data, int type){
		// With the "crop" extra the image goes to the crop screen and this activity waits for
		// request 1000; without it the URI is returned at once.
		if(this.getIntent().hasExtra("crop")){
			Intent intent = new Intent(this, ImageCropActivity.class);
			intent.setData(data);
			intent.putExtra("type", type);
			startActivityForResult(intent, 1000);
		}else{
			Intent intent = new Intent();
			intent.setData(data);
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}
}
