/*
 * Shows the app's home screen: a looping banner pager with dot indicators, a row of topic images,
 * recommended doctors, entry tiles and a notice button with a count badge. When the view is
 * created, the fields are bound, the views are filled from cached home data if any exists, and
 * fresh data is then requested on a new thread; on status "1" the same views are refilled and the
 * result is cached. Because the banner, topic and doctor setup can run twice (cache first, then
 * network), each step replaces what it drew before. Scrolling past 105 dp switches the top bar
 * from transparent to white. Resume starts banner auto-scroll and refreshes the notice count;
 * pause stops auto-scroll.
 */
package com.norravia.home.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.R;
import com.norravia.home.HomeCacheProxy;
import com.norravia.home.HomeHttpProxy;
import com.norravia.home.adapter.RecyclingPagerAdapter;
import com.norravia.home.bean.Banner;
import com.norravia.home.bean.HomeData;
import com.norravia.home.navgation.AbsNavigationFragment;
import com.norravia.home.view.HomeDoctorView;
import com.norravia.home.view.HomeTopicView;
import com.norravia.join.ui.JoinDoctorStep1Activity;
import com.norravia.login.AccountManager;
import com.norravia.login.ui.LoginActivity;
import com.norravia.mine.ui.WebViewActivity;
import com.norravia.note.ui.NoteBookActivity;
import com.norravia.push.ui.PushNoticeActivity;
import com.norravia.search.ui.SearchActivity;
import com.norravia.util.DppxUtil;
import com.norravia.view.AutoScrollViewPager;
import com.norravia.view.SpecialScrollView;
import com.norravia.zixun.bean.Doctor;
import com.norravia.zixun.ui.DoctorListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页。
 */
public class HomeFragment extends AbsNavigationFragment implements SpecialScrollView.OnScrollListener {

    // 顶部新闻消息
    private ImageView mImageViewNews;
    /**
     * Unread-notice badge filled by refreshNotice: hidden when the count is zero or the user is
     * logged out, and "..." when the count is above 99.
     */
    private TextView mTextViewNews;
    // 搜索框
    private RelativeLayout mLayoutSearch;
    // 轮播
    private AutoScrollViewPager mViewPagerBanner;
    // 轮播点
    private LinearLayout mLayoutPoint;
    // 找专家
    private LinearLayout mLayoutFind;
    // 记笔记
    private LinearLayout mLayoutNote;
    // 我要加入
    private LinearLayout mLayoutJoin;
    // 专题
    private LinearLayout mLayoutTopic;
    // 推荐医生
    private HomeDoctorView homeDoctorView;
    // 404提示
    private TextView mTextViewHome404;
    // 新闻按钮
    private RelativeLayout mLayoutNews;
    /**
     * This view's scroll offset drives onScroll; initViews registers this fragment as its
     * listener.
     */
    private SpecialScrollView mScrollView;
    /**
     * The backgrounds of this bar and of mTextViewTop are the two things showTopTransparent swaps.
     */
    private LinearLayout mLayoutTop;
    private TextView mTextViewTop;
    // 首页顶部是否透明
    private boolean isTransparent = true;
    /**
     * Both proxy fields are created lazily by their getters, so read them through
     * getHomeCacheProxy and getHomeHttpProxy, not directly.
     */
    private HomeCacheProxy homeCacheProxy;
    private HomeHttpProxy homeHttpProxy;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Reports position 0 to the navigation base class.
     */
    @Override
    public int indexInNavigation() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must run first, since every later call uses the bound fields. The cache is
        // shown before the request starts, so content appears at once and the network result
        // overwrites it when it arrives.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadCachedData();
        loadData();
        bindClick();
    }

    /**
     * load cached home data to init views at first
     */
    private void loadCachedData() {
        // Null when nothing has been cached yet, for example on first launch; the views then stay
        // empty until loadData succeeds.
        HomeData.Home cachedHome = getHomeCacheProxy().loadCachedHome();
        if (cachedHome == null) {
            return;
        }

        configBanner(cachedHome.banner);
        configTopic(cachedHome.banner_middle);
        initList(cachedHome.doctor_recommend);
    }

    private void loadData() {
        // The request is subscribed on a new thread, and results are observed on the main thread
        // so the view updates inside run on the UI thread.
        asyncRequest(() -> getHomeHttpProxy().home()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(result -> {
                    // Only status "1" counts as success. Any other status shows the server's msg
                    // as a toast. A success with null data changes nothing and caches nothing.
                    if ("1".equals(result.status)) {
                        if (result.data != null) {
                            configBanner(result.data.banner);
                            configTopic(result.data.banner_middle);
                            initList(result.data.doctor_recommend);
                            // 缓存首页数据
                            getHomeCacheProxy().cacheHome(result.data);
                        }
                    } else {
                        showToast(result.msg);
                    }
                }, e -> {
                    // On failure the views keep whatever the cache put in them.
                    handleError(e);
                }));
    }

    /**
     * A null or empty list leaves the existing topic views in place. Otherwise the old children
     * are removed first, so the network call that follows the cache call does not add a second
     * copy.
     */
    private void configTopic(ArrayList<Banner> list) {
        if (list != null && list.size() > 0) {
            if (mLayoutTopic.getChildCount() > 0) {
                mLayoutTopic.removeAllViews();
            }
            for (int i = 0; i < list.size(); i++) {
                HomeTopicView itemView = new HomeTopicView(getActivity());
                itemView.setImageUrl(list.get(i).picUrl);
                // Read into a local per item so each click lambda keeps its own banner's link.
                String url = list.get(i).ldUrl;
                itemView.setOnClickListener(v -> {
                    WebViewActivity.launch(getActivity(), url);
                    MobclickAgent.onEvent(getActivity(), "ClickTopicsInHomePage");
                });
                mLayoutTopic.addView(itemView);
            }
        }
    }

    /**
     * The list is passed to the doctor view as is, null included, and the click listener is set
     * again on every call.
     */
    private void initList(ArrayList<Doctor> list) {
        homeDoctorView.updateDoctor(list);
        homeDoctorView.setOnItemClickListener(doctor -> {
            DoctorHomePageActivity.launch(getActivity(), doctor);
            MobclickAgent.onEvent(getActivity(), "EnterDocDetailFromHomepage");
        });
    }

    private void bindClick() {
        // 找专家
        mLayoutFind.setOnClickListener(v -> {
            DoctorListActivity.launch(getActivity());
            MobclickAgent.onEvent(getActivity(), "ClickFindDocInHomePage");
        });
        // 记笔记
        mLayoutNote.setOnClickListener(v -> {
            // The notebook opens only when isLogined() returns true.
            if (isLogined()) {
                NoteBookActivity.launch(getActivity());
            }
        });
        // 我要加入
        mLayoutJoin.setOnClickListener(v -> {
            if (isLogined()) {
                JoinDoctorStep1Activity.launch(getActivity());
            }
            // This event is logged on every tap, whether or not the login check passed.
            MobclickAgent.onEvent(getActivity(), "ClickDocJoinInHomePage");
        });
        // 搜索
        mLayoutSearch.setOnClickListener(v -> {
            SearchActivity.launch(getActivity());
            MobclickAgent.onEvent(getActivity(), "ClickSearchBarInHomePage");
        });
        // 404 找专家
        mTextViewHome404.setOnClickListener(v -> {
            // Same doctor list as the find tile, but logged under a different event name.
            DoctorListActivity.launch(getActivity());
            MobclickAgent.onEvent(getActivity(), "ClickSeeOtherExpertInHomePage");
        });
    }

    /**
     * A null or empty list returns at once and keeps the current banners and dots.
     */
    private void configBanner(final ArrayList<Banner> list) {
        if (list == null || list.size() == 0) return;
        mViewPagerBanner.setAdapter(new BannerAdapter(list));
        mViewPagerBanner.setInterval(5000);
        // Starting deep inside the huge virtual count lets the user swipe backward as well.
        // Because the start is a multiple of the size, it maps to banner 0: with 4 banners, item
        // 400 % 4 = 0. With one banner the count is 1, so ViewPager clamps the item to 0.
        mViewPagerBanner.setCurrentItem(list.size() * 100);
        if (list.size() > 1) {
            // When the dot row is empty or holds another count, this builds one dot per banner
            // with dot 0 filled. If the row fits, it just refills dot 0.
            changePoint(0, 0, list.size());
            mViewPagerBanner.startAutoScroll();
        } else {
            // With a single banner there are no dots, no auto-scroll and no cycling.
            mLayoutPoint.removeAllViews();
            mViewPagerBanner.stopAutoScroll();
            mViewPagerBanner.setCycle(false);
        }
        // The listener of an earlier list would light dots by that list's size.
        mViewPagerBanner.clearOnPageChangeListeners();
        mViewPagerBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the virtual page to a dot index: with 4 banners, page 401 lights dot 1.
                setPointPosition(position % list.size(), list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Fills dot i and empties every other dot up to size. It returns early when the row is empty,
     * as in the single-banner case. The null checks skip indexes beyond the row's actual children.
     */
    private void setPointPosition(int i, int size) {
        if (mLayoutPoint.getChildCount() == 0) return;
        for (int x = 0; x < size; x++) {
            if (x == i) {
                View view = mLayoutPoint.getChildAt(i);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.banner_point_fill);
                }
            } else {
                View view = mLayoutPoint.getChildAt(x);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.banner_point_empty);
                }
            }
        }
    }

    private void changePoint(int pre, int target, int size) {
        // If a row of size dots exists, the fill moves from pre to target. Otherwise a fresh row of
        // size dots is built.
        if (mLayoutPoint.getChildCount() == size) {
            // When called from configBanner with pre and target both 0, the same dot is emptied
            // and then filled, so it ends up filled.
            View curView = mLayoutPoint.getChildAt(pre);
            View view = mLayoutPoint.getChildAt(target);
            if (view != null && curView != null) {
                curView.setBackgroundResource(R.drawable.banner_point_empty);
                view.setBackgroundResource(R.drawable.banner_point_fill);
            }
        } else {
            initPoint(size);
        }
    }

    /**
     * Clears old dots first so the row holds exactly size views, with dot 0 filled to match the
     * banner 0 start. The ImageViews are added without layout params, so the LinearLayout gives
     * them its default wrap-content params.
     */
    private void initPoint(int size) {
        mLayoutPoint.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getActivity());
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.banner_point_fill);
            } else {
                imageView.setBackgroundResource(R.drawable.banner_point_empty);
            }
            mLayoutPoint.addView(imageView);
        }
        mLayoutPoint.invalidate();
    }

    private void initViews(View view) {
        mImageViewNews = findView(view, R.id.iv_home_news);
        mTextViewNews = findView(view, R.id.tv_home_news);
        mLayoutSearch = findView(view, R.id.rl_search);
        mViewPagerBanner = findView(view, R.id.vp_banner);
        mLayoutPoint = findView(view, R.id.ll_point);
        mLayoutFind = findView(view, R.id.ll_home_find);
        mLayoutNote = findView(view, R.id.ll_home_note);
        mLayoutJoin = findView(view, R.id.ll_home_join);
        mLayoutTopic = findView(view, R.id.ll_home_topic);
        homeDoctorView = findView(view, R.id.hdv_home);
        mTextViewHome404 = findView(view, R.id.tv_home_404);
        mLayoutNews = findView(view, R.id.rl_home_news);
        mScrollView = findView(view, R.id.sv_home);
        mLayoutTop = findView(view, R.id.ll_home_top);
        // This is the search bar's text view; its background changes with the top bar's
        // transparency.
        mTextViewTop = findView(view, R.id.etv_home_search);
        // 滚动事件
        mScrollView.setOnScrollListener(this);
    }

    /**
     * Records the state so that onScroll calls this only when the state actually changes.
     */
    private void showTopTransparent(boolean transparent) {
        isTransparent = transparent;
        mLayoutTop.setBackgroundColor(transparent ? getResources().getColor(R.color.transparent) : getResources().getColor(R.color.colorWhite));
        mTextViewTop.setBackgroundResource(transparent ? R.drawable.index_search_banner_bg : R.drawable.home_search_bg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while the fragment is not in the foreground; onResume starts it again.
        mViewPagerBanner.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        mViewPagerBanner.startAutoScroll();
        // 刷新通知消息数量
        refreshNotice();
    }

    public HomeCacheProxy getHomeCacheProxy() {
        if (homeCacheProxy == null) {
            // Created on first use through the base class, then reused for later calls.
            homeCacheProxy = createCacheProxy(HomeCacheProxy.class);
        }
        return homeCacheProxy;
    }

    public HomeHttpProxy getHomeHttpProxy() {
        if (homeHttpProxy == null) {
            homeHttpProxy = createHttpProxy(HomeHttpProxy.class);
        }
        return homeHttpProxy;
    }

    private void refreshNotice() {
        if (isLogined(false)) {
            asyncRequest(() -> getHomeHttpProxy()
                    .notice(AccountManager.getAccountManager().getUser().u_id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(notice -> {
                        // Only status "1" updates the views; other statuses are ignored silently,
                        // with no toast as loadData shows.
                        boolean success = "1".equals(notice.status);
                        try {
                            if (success) {
                                // notice.data is a numeric string. If it is not numeric, or is
                                // null, parseInt throws NumberFormatException, which is caught
                                // below and leaves the views unchanged.
                                int count = Integer.parseInt(notice.data);
                                if (count > 0) {
                                    if (count > 99) {
                                        mTextViewNews.setText("...");
                                    } else {
                                        // Counts from 1 to 99 show the server's string unchanged;
                                        // for example, "7" shows 7.
                                        mTextViewNews.setText(notice.data);
                                    }
                                    mTextViewNews.setVisibility(View.VISIBLE);
                                    mLayoutNews.setVisibility(View.VISIBLE);
                                    mLayoutNews.setOnClickListener(v -> {
                                        PushNoticeActivity.launch(getActivity());
                                    });
                                } else {
                                    // A zero or negative count hides the badge, but the button
                                    // stays and still opens the notice list.
                                    mTextViewNews.setVisibility(View.GONE);
                                    mLayoutNews.setVisibility(View.VISIBLE);
                                    mLayoutNews.setOnClickListener(v -> PushNoticeActivity.launch(getActivity()));
                                }
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }, e -> handleError(e)));
        } else {
            // When logged out, the button is shown without a badge, and a tap opens the login
            // screen.
            mLayoutNews.setVisibility(View.VISIBLE);
            mTextViewNews.setVisibility(View.GONE);
            mLayoutNews.setOnClickListener(v -> LoginActivity.launch(getActivity()));
        }
    }

    @Override
    public void onScroll(int y) {
        // The 105 dp threshold is converted to pixels for the current screen. The isTransparent
        // checks make the backgrounds change only when the threshold is crossed, not on every
        // scroll event.
        if (y > DppxUtil.dp2px(getActivity(), 105)) {
            // 顶部非透明
            if (isTransparent) {
                showTopTransparent(false);
            }
        } else {
            if (!isTransparent) {
                showTopTransparent(true);
            }
        }
    }

    /**
     * Pages banners endlessly by reporting a huge count and folding each virtual position back
     * onto the list with a modulo.
     */
    class BannerAdapter extends RecyclingPagerAdapter {

        private ArrayList<Banner> imageUrls;

        public BannerAdapter(ArrayList<Banner> list) {
            imageUrls = list;
        }

        @Override
        public int getCount() {
            // More than one banner gives Integer.MAX_VALUE virtual pages for endless swiping; a
            // single banner gives exactly one page and no wrapping.
            return imageUrls.size() > 1 ? Integer.MAX_VALUE : 1;
        }

        private int getPosition(int position) {
            // With 3 banners, virtual position 7 gives 7 % 3 = 1, the second banner.
            return position % imageUrls.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            // A recycled view keeps its holder in its tag, so only a new view builds an ImageView
            // that fills the page.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = holder.imageView = new ImageView(getActivity());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                holder.imageView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (!TextUtils.isEmpty(imageUrls.get(getPosition(position)).picUrl)) {
                Picasso.with(AppProxy.getAppProxy().getContext()).load(imageUrls.get(getPosition(position)).picUrl).fit().into(holder.imageView);
            } else {
                // A recycled view would keep the last banner's picture.
                Picasso.with(AppProxy.getAppProxy().getContext()).cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }

            // The listener is set again on every bind so that a recycled view opens the link of
            // the banner it now shows, not an earlier one.
            holder.imageView.setOnClickListener(v -> {
                WebViewActivity.launch(getActivity(), imageUrls.get(getPosition(position)).ldUrl);
                MobclickAgent.onEvent(getActivity(), "ClickBannerInHomePage");
            });

            return convertView;
        }
    }

    /**
     * Static so that it holds no reference to the fragment.
     */
    private static class ViewHolder {
        ImageView imageView;
    }
}
