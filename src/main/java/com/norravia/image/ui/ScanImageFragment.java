/*
 * Shows one image full screen inside a pager page, loaded with Picasso from either a string
 * address or a Uri. Each factory method records in the arguments bundle which kind of source it
 * was given, under "type". onCreateView inflates the layout, wires the close gestures and then
 * starts the load. The photo view stays non-zoomable until Picasso reports a successful load, and
 * onDetach cancels a load still pending for that view.
 */
package com.norravia.image.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.norravia.haopifu.BaseFragment;
import com.norravia.haopifu.R;
import com.norravia.image.tool.PhotoView;

public class ScanImageFragment extends BaseFragment {

    private static final int LONG_IMAGE_MAX_QUALITY = 4000;
    /**
     * Upper bound in pixels for both the width and the height of the decoded bitmap, used by the
     * resize in loadImage.
     */
    private static final int NORMAL_IMAGE_MAX_QUALITY = 1200;
    private View mContentView;
    private PhotoView mImageView;

    /**
     * Type 0 marks a string source, so loadImage reads the "url" key; keeping it in the arguments
     * bundle lets the framework recreate the fragment with the same source.
     */
    public static ScanImageFragment newInstance(String url) {
        ScanImageFragment fragment = new ScanImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("type", 0);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Type 1 marks a Uri source, stored as a Parcelable under "uri" rather than "url".
     */
    public static ScanImageFragment newInstance(Uri url) {
        ScanImageFragment fragment = new ScanImageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri", url);
        bundle.putInt("type", 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_detail_imgs, null);
        mImageView = mContentView.findViewById(R.id.img_detail);
        initListener();
        // loadImage must run after mImageView is assigned, because it switches zoom off on that
        // view before loading.
        loadImage();
        return mContentView;
    }

    private void initListener() {
        mContentView.setOnClickListener(view -> finishActivity());
        // The tap listener on the photo view closes the host only when the host is the image
        // viewer; the plain click on the content view closes whatever activity hosts the fragment.
        if (getActivity() instanceof ShowImagesActivity)
            mImageView.setOnViewTapListener((view, x, y) -> finishActivity());
    }

    private void finishActivity() {
        getActivity().finish();
    }

    public void loadImage() {
        // Loading is skipped when the fragment has no host, because Picasso takes the activity as
        // its context.
        if (getActivity() != null) {

            // 图片宽高
            int width = NORMAL_IMAGE_MAX_QUALITY, height = NORMAL_IMAGE_MAX_QUALITY;

            // Only types 0 and 1 load anything; any other value leaves the view empty.
            int type = getArguments().getInt("type");

            if (type == 0) {
                String url = getArguments().getString("url");

                // Zoom stays off while loading and is turned on only in onSuccess, so a failed
                // load leaves the view unzoomable.
                mImageView.setZoomable(false);

                // resize with centerInside scales the decoded image to fit within 1200 by 1200 and
                // keeps its aspect ratio, so a 3000 by 1500 image becomes 1200 by 600.
                Picasso.with(getActivity()).load(url)
                        .resize(width, height).centerInside()
                        .into(mImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                mImageView.setZoomable(true);
                            }

                            @Override
                            public void onError() {
                            }
                        });

            }

            // Same flow as type 0, but the source is the Uri stored under the "uri" key.
            if (type == 1) {
                Uri url = getArguments().getParcelable("uri");

                mImageView.setZoomable(false);

                Picasso.with(getActivity()).load(url)
                        .resize(width, height).centerInside()
                        .into(mImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                mImageView.setZoomable(true);
                            }

                            @Override
                            public void onError() {
                            }
                        });


            }

        }
    }

    @Override
    public void onDetach() {
        // Cancelling stops a pending load into mImageView, so its callback does not touch the view
        // after the fragment leaves its activity.
        Picasso.with(getActivity()).cancelRequest(mImageView);
        super.onDetach();
    }
}
