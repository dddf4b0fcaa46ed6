/*
 * Lets the user crop the image named by the launching intent's data URI and returns the result as
 * a new JPEG file. onCreate finds the views, restores the URI from saved state or the intent,
 * sizes and loads the image, then wires the buttons. Done clips the view, writes the clip under
 * the app image cache path and returns its file URI with RESULT_OK. Cancel finishes without
 * setting a result.
 */
package com.norravia.image.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.haopifu.AppConfig;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.util.ImageStoreUtil;
import com.norravia.util.PicPathUtil;
import com.norravia.view.ClipImageView;
import com.norravia.view.ClipView;

import java.io.File;
import java.util.UUID;

public class ImageCropActivity extends BaseActivity implements View.OnClickListener{

	private ClipImageView mImageViewClip;
	private ClipView mClipView;
	private TextView mBtnDone;
	private TextView mBtnCancel;
	private Uri uri;

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop);
		addBackHeaderView(this, R.id.bhv_nav,"图片裁剪");
		initViews();
		// processIntent must run before bindData, which reads uri.
		processIntent(savedInstanceState);
		bindData();
		bindClick();
	}

	private void bindData() {
		// If the URI cannot be resolved to a file path, nothing is loaded and the crop view stays
		// empty.
		String img=PicPathUtil.getPath(this, uri);
		if(img != null){
			BitmapFactory.Options opts=new BitmapFactory.Options();
			// With inJustDecodeBounds only the size is read and decodeFile returns null, so bitmap
			// stays null here.
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(img, opts);

			int imageWidth = opts.outWidth;
			int imageHeight = opts.outHeight;

			// Scales the image so its shorter side equals the clip border, keeping the aspect
			// ratio: with a border of 600, a 4000x3000 image becomes 800x600, and a 3000x4000 one
			// takes the else branch and becomes 600x800.
			if(imageHeight>0 && imageHeight<imageWidth){
				imageWidth = mClipView.getBorderLength() * imageWidth / imageHeight;
				imageHeight = mClipView.getBorderLength();
			}else if(imageWidth>0){
				imageHeight = mClipView.getBorderLength() * imageHeight / imageWidth;
				imageWidth = mClipView.getBorderLength();
			}

			// An unreadable size leaves -1 in both dimensions, which fails this check, so no load
			// is attempted.
			if(imageHeight>0 && imageWidth>0) {
				Picasso.with(this).load(uri).resize(imageWidth, imageHeight).into(mImageViewClip);
			}
		}
	} 

	private void bindClick(){
		mBtnDone.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	private void processIntent(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			uri = savedInstanceState.getParcelable("saveUri");
		} else {
			uri = getIntent().getData();
		}
	}

	private void initViews() {
		mImageViewClip = findView(this, R.id.iv_crop_img);
		mClipView = findView(this, R.id.iv_crop_cover);
		mBtnDone = findView(this, R.id.tv_crop_sure);
		mBtnCancel = findView(this, R.id.tv_crop_cancel);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-null URI is saved, so a restore can still yield null.
		if (uri != null) {
			outState.putParcelable("saveUri", uri);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_crop_cancel:
			finish();
			break;
		case R.id.tv_crop_sure:
			try {
				if (mImageViewClip != null) {
					// A random UUID name makes each crop write a new file instead of overwriting
					// an earlier one.
					String name = AppConfig.getAppImageCachePath() + UUID.randomUUID().toString()+".jpg";
					ImageStoreUtil.storeBitmap(AppProxy.getAppProxy().getContext(), mImageViewClip.clip(), name, false, false);
					Intent intent = new Intent();
					intent.setData(Uri.fromFile(new File(name)));
					this.setResult(RESULT_OK, intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("图片保存失败");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null and recycled checks let this run safely whether or not a bitmap was ever kept.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
