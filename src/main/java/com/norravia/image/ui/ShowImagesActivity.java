/*
 * Full-screen pager that shows a list of images, one ScanImageFragment per image, with a row of
 * dots marking the current page. Callers start it through the launch methods. String addresses
 * travel in the Intent, while Uris are placed in a static list that the new activity reads back.
 * onCreate must find the views before processIntent and bindClick use them. processIntent picks
 * the source, clamps the start index, builds the fragments and adapter, and then places the dots.
 * A tap on the dot row, or on an image through the fragments, closes the screen.
 */
package com.norravia.image.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.image.tool.HackyViewPager;

import java.util.ArrayList;

public class ShowImagesActivity extends BaseActivity {

    private HackyViewPager mViewPager;
    private PagerAdapter mPagerAdapter;

    private LinearLayout pointLinear;
    /**
     * Starting page taken from the "index" extra; it is reset to 0 when it is past the last image.
     */
    private int index = 0;
    /**
     * Replaced by the Intent's list in processIntent; it stays empty in the Uri branch.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Built once per activity; the adapter hands back these same instances instead of creating new
     * ones.
     */
    private ArrayList<ScanImageFragment> fragments = new ArrayList<>();

    /**
     * The extras are added only for a non-empty list; with no "images" extra, processIntent takes
     * the Uri branch instead.
     */
    public static void launch(Context mContext, ArrayList<String> images, int index) {
        Intent intent = new Intent(mContext, ShowImagesActivity.class);
        if (images != null && images.size() > 0) {
            intent.putStringArrayListExtra("images", images);
            intent.putExtra("index", index);
        }
        mContext.startActivity(intent);
    }

    /**
     * Shared by every instance and kept after the activity closes; launchForUri replaces it, and
     * processIntent reads it whenever the Intent has no "images" extra.
     */
    private static ArrayList<Uri> uri_images = new ArrayList<>();

    // 这是一个比较取巧的实现，直接用静态成员变量跳过传递过程
    public static void launchForUri(Context mContext, ArrayList<Uri> uri_images, int index) {
        // With a null or empty list the static list keeps its previous contents and no index is
        // sent, so the earlier Uris are shown from page 0.
        Intent intent = new Intent(mContext, ShowImagesActivity.class);
        if (uri_images != null && uri_images.size() > 0) {
            ShowImagesActivity.uri_images = uri_images;
            intent.putExtra("index", index);
        }
        mContext.startActivity(intent);
    }

    /**
     * A null or empty string starts nothing; otherwise this opens a one-image viewer at page 0.
     */
    public static void launch(Context mContext, String image) {
        if (!TextUtils.isEmpty(image)) {
            ArrayList<String> images = new ArrayList<>();
            images.add(image);
            ShowImagesActivity.launch(mContext, images, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_images);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Order matters: processIntent and bindClick both use the pager and the dot row that
        // initViews looks up.
        initViews();
        processIntent();
        bindClick();
    }

    private void bindData() {

        // viewpager最大预存图片页数
        mViewPager.setOffscreenPageLimit(images.size());

        // One fragment per address, in list order, so page i shows images.get(i).
        for (int i = 0; i < images.size(); i++) {
            ScanImageFragment fragment = ScanImageFragment.newInstance(images.get(i));
            fragments.add(fragment);
        }

        // getItem returns the prebuilt fragment rather than a new one; with the offscreen limit
        // equal to the page count, every page stays loaded once created.
        mPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setPointPosition builds the dots on its first call, then moves the filled dot.
                setPointPosition(position, images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The direct setPointPosition call draws the dots for the start page, because for index 0
        // that page is already current and setCurrentItem reports no page change.
        mViewPager.setCurrentItem(index);
        setPointPosition(index, images.size());
    }

    private void bindClick() {
        // Tapping the dot row closes the screen and plays only a fade-out.
        pointLinear.setOnClickListener(v -> {
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        });
        mViewPager.setOnClickListener(v -> overridePendingTransition(0, android.R.anim.fade_out));
    }

    private void processIntent() {

        // An "images" extra selects the string branch; otherwise the static uri_images list is
        // used.
        if (getIntent().hasExtra("images")) {
            images = getIntent().getStringArrayListExtra("images");
            index = getIntent().getIntExtra("index", 0);
            if (images == null || images.size() == 0) {
                finish();
            }
            // An index past the end falls back to the first page: index 5 with 3 images becomes 0.
            if (index > images.size() - 1) {
                index = 0;
            }

            // With one image the bottom dot bar is hidden; initPoint also adds no dots for fewer
            // than two images.
            if (images.size() == 1) {
                findViewById(R.id.imageview_bottom_linear).setVisibility(View.GONE);
            } else {
                findViewById(R.id.imageview_bottom_linear).setVisibility(View.VISIBLE);
            }

            bindData();

        } else {
            index = getIntent().getIntExtra("index", 0);
            if (uri_images == null || uri_images.size() == 0) {
                finish();
            }
            if (index > uri_images.size() - 1) {
                index = 0;
            }

            if (uri_images.size() == 1) {
                findViewById(R.id.imageview_bottom_linear).setVisibility(View.GONE);
            } else {
                findViewById(R.id.imageview_bottom_linear).setVisibility(View.VISIBLE);
            }

            // viewpager最大预存图片页数
            mViewPager.setOffscreenPageLimit(uri_images.size());

            // This branch repeats bindData's setup with uri_images in place of images, and its
            // page listener passes the Uri count to setPointPosition.
            for (int i = 0; i < uri_images.size(); i++) {
                ScanImageFragment fragment = ScanImageFragment.newInstance(uri_images.get(i));
                fragments.add(fragment);
            }

            mPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }
            };
            mViewPager.setAdapter(mPagerAdapter);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setPointPosition(position, uri_images.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mViewPager.setCurrentItem(index);
            setPointPosition(index, uri_images.size());

        }
    }

    private void initViews() {
        pointLinear = findView(this, R.id.point_linear);
        mViewPager = findView(ShowImagesActivity.this, R.id.image_detail_viewpager);
    }

    /**
     * Once the row exists, each dot's background is rewritten: only the child at position gets the
     * filled drawable and the rest get the empty one, while missing children are skipped. For
     * length 3 and position 2 the dots read empty, empty, filled.
     */
    private void setPointPosition(int position, int length) {
        if (pointLinear.getChildCount() != 0) {
            for (int i = 0; i < length; i++) {
                if (i == position) {
                    View view1 = pointLinear.getChildAt(position);
                    if (view1 == null) {
                        continue;
                    }
                    view1.setBackgroundResource(R.drawable.banner_point_fill);
                } else {
                    View view = pointLinear.getChildAt(i);
                    if (view == null) {
                        continue;
                    }
                    view.setBackgroundResource(R.drawable.banner_point_empty);
                }
            }
        } else {
            // An empty row means the dots are not built yet, so initPoint creates them with the
            // current one filled; with one image it adds none, and this branch runs again on each
            // call.
            initPoint(length, position);
        }
    }

    private void initPoint(int length, int position) {
        // Fewer than two images get no dots, which leaves the row empty.
        if (length > 1) {
            for (int i = 0; i < length; i++) {
                ImageView point = new ImageView(this);
                if (i == position) {
                    point.setBackgroundResource(R.drawable.banner_point_fill);
                } else {
                    point.setBackgroundResource(R.drawable.banner_point_empty);
                }
                pointLinear.addView(point);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen here, and the key event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShowImagesActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
