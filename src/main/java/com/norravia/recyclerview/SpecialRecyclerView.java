/*
 * Wraps a RecyclerView inside a SwipeRefreshLayout and reports pull-to-refresh and reaching the
 * bottom of the list to an OnActionListener. setAdapter installs the layout manager and scroll
 * listener, so setRefreshAble must be called before it. The automaticLoadMoreEnabled flag is
 * shared by the scroll listener, the adapter observer and onRefresh. Load-more fires once when the
 * bottom is reached and sets the flag. Any data change, a refresh or scrolling away from the
 * bottom clears it so the next arrival fires again.
 */
package com.norravia.recyclerview;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.norravia.haopifu.R;

public class SpecialRecyclerView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerViewPositionHelper mRecyclerViewHelper;

    private int mTotalItemCount;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;

    private int previousTotal;
    private OnActionListener mOnActionListener;

    /**
     * Read only inside configWidgets, so a change made after setAdapter has no effect.
     */
    private boolean refreshAble = true;

    public SpecialRecyclerView(Context context) {
        super(context);
        initViews();
    }

    public SpecialRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SpecialRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout to this FrameLayout, so the returned
        // view is this and the lookups search its new children.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_special_recyclerview, this);
        this.mRecyclerView = view.findViewById(R.id.common_list);
        this.mSwipeLayout = view.findViewById(R.id.common_refresh);
    }

    /**
     * Runs on every setAdapter call; each call installs a fresh SpecialLayoutManager and adds
     * mScrollListener again.
     */
    private void configWidgets() {
        if (refreshAble) {
            this.mSwipeLayout.setOnRefreshListener(this);
        } else {
            // With refresh turned off the pull gesture is disabled and no refresh listener is set,
            // so onRefresh is not triggered by the user.
            this.mSwipeLayout.setEnabled(false);
        }
        this.mSwipeLayout.setRefreshing(false);

        SpecialLayoutManager layoutManager = new SpecialLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.mRecyclerView.setLayoutManager(layoutManager);

        this.mRecyclerView.addOnScrollListener(mScrollListener);
    }

    public void setRefreshAble(boolean refreshAble) {
        this.refreshAble = refreshAble;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        getRecyclerView().setHasFixedSize(hasFixedSize);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        getRecyclerView().addItemDecoration(decor);
    }

    public void setColorSchemeColors(int... colors) {
        getSwipeLayout().setColorSchemeColors(colors);
    }

    /**
     * 设置适配器
     */
    public void setAdapter(final RecyclerView.Adapter adapter) {
        // The layout manager must exist before the adapter attaches, and the scroll listener reads
        // it on every scroll.
        configWidgets();
        getRecyclerView().setAdapter(adapter);

        // Every kind of change notification goes to updateViewDisplays, so any data arrival
        // re-arms load-more and stops the refresh spinner.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateViewDisplays();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateViewDisplays();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                updateViewDisplays();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateViewDisplays();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateViewDisplays();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                updateViewDisplays();
            }
        });
    }

    /**
     * 数据变化后重置加载状态并停止刷新动画
     */
    private void updateViewDisplays() {
        this.automaticLoadMoreEnabled = false;
        if (this.mSwipeLayout != null) {
            this.mSwipeLayout.setRefreshing(false);
        }
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return mSwipeLayout;
    }

    /**
     * 下拉刷新回调
     */
    @Override
    public void onRefresh() {
        if (mOnActionListener != null) {
            mOnActionListener.onActionRefresh();
        }
        // The spinner is stopped after refreshDelayTime milliseconds whether or not data has
        // arrived; a data change can stop it earlier through updateViewDisplays.
        this.automaticLoadMoreEnabled = false;
        new CountDownTimer(refreshDelayTime, 1000) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                mSwipeLayout.setRefreshing(false);
            }
        }.start();
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // getChildCount is the number of attached child views, which can include children that
            // are only partly on screen.
            mTotalItemCount = layoutManager.getItemCount();
            mVisibleItemCount = layoutManager.getChildCount();

            // Created lazily on the first scroll, after configWidgets has set the layout manager
            // that the helper captures.
            if (mRecyclerViewHelper == null) {
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(mRecyclerView);
            }
            mFirstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

            // A pending load whose item count has grown has finished, so the flag is cleared and
            // the new total recorded.
            if (automaticLoadMoreEnabled && mTotalItemCount > previousTotal) {
                automaticLoadMoreEnabled = false;
                previousTotal = mTotalItemCount;
            }

            // Example: 20 items, 8 children and first visible position 12 give 20 - 8 = 12 <= 12,
            // so the bottom is reached; an empty list gives 0 <= -1, which is false.
            boolean reachedBottomEdge = mTotalItemCount - mVisibleItemCount <= mFirstVisibleItem;
            if (reachedBottomEdge) {
                // Fires only on arrival at the bottom; further scroll events at the bottom see the
                // flag set and skip the call.
                if (!automaticLoadMoreEnabled) { // 开始加载
                    if (mOnActionListener != null) {
                        mOnActionListener.onActionLoadMore();
                    }
                    automaticLoadMoreEnabled = true;
                }
                previousTotal = mTotalItemCount;
            } else {
                // Leaving the bottom re-arms load-more for the next arrival.
                automaticLoadMoreEnabled = false;
            }
        }
    };


    private boolean automaticLoadMoreEnabled = false;

    public void setOnActionListener(OnActionListener onActionListener) {
        this.mOnActionListener = onActionListener;
    }

    /**
     * 下拉刷新接口
     */
    public interface OnActionListener {

        /**
         * 刷新
         */
        void onActionRefresh();

        /**
         * 加载更多
         */
        void onActionLoadMore();
    }

    /**
     * Milliseconds passed to CountDownTimer in onRefresh.
     */
    private long refreshDelayTime = 3000;

    public void setRefreshDelayTime(long refreshDelayTime) {
        this.refreshDelayTime = refreshDelayTime;
    }
}
