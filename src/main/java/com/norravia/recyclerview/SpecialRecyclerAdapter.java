package com.norravia.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norravia.haopifu.R;

/**
 * Wraps an adapter and adds one footer row after its items: hidden (0 height), loading, no more,
 * or a load error that retries when tapped.
 * The footer states are written straight into the footer's views with no notify, because any
 * notify reopens SpecialRecyclerView's load-more latch and would start a second load.
 */
public class SpecialRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = -1;

    private static final int STATE_HIDDEN = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_ERROR = 3;

    private RecyclerView.Adapter<VH> adapter;
    private RecyclerView recyclerView;
    private int footerState = STATE_HIDDEN;
    private View.OnClickListener onRetryListener;
    /**
     * The footer holder bound last, or null before the footer is first shown.
     */
    private FooterViewHolder footerHolder;

    public SpecialRecyclerAdapter(RecyclerView.Adapter<VH> adapter) {
        this.adapter = adapter;
    }

    public void showLoading() {
        setFooterState(STATE_LOADING);
    }

    public void showNoMore() {
        setFooterState(STATE_NO_MORE);
    }

    public void hideFooter() {
        setFooterState(STATE_HIDDEN);
    }

    /**
     * Shows the error text; a tap on the footer calls onRetry.
     */
    public void showError(View.OnClickListener onRetry) {
        onRetryListener = onRetry;
        setFooterState(STATE_ERROR);
    }

    private void setFooterState(int state) {
        boolean wasHidden = footerState == STATE_HIDDEN;
        footerState = state;
        if (footerHolder != null) {
            bindFooter(footerHolder);
            // A 0-high footer on the bottom edge that grows would be laid out below the screen,
            // which reopens the latch, and the next scroll would load the same page again.
            if (wasHidden && state != STATE_HIDDEN && footerHolder.itemView.getParent() == recyclerView) {
                scrollFooterIntoView(footerHolder.itemView);
            }
        }
    }

    /**
     * Lays the list out again with the footer's bottom on the list's bottom edge. The footer is
     * measured here because its old height is still 0.
     */
    private void scrollFooterIntoView(View footer) {
        int width = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        footer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int offset = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom() - footer.getMeasuredHeight();
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(getItemCount() - 1, offset);
    }

    private void bindFooter(FooterViewHolder holder) {
        holder.progressBar.setVisibility(footerState == STATE_LOADING ? View.VISIBLE : View.GONE);
        holder.textView.setVisibility(footerState == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        if (footerState == STATE_LOADING) {
            holder.textView.setText("加载中...");
        } else if (footerState == STATE_NO_MORE) {
            holder.textView.setText("没有更多了");
        } else if (footerState == STATE_ERROR) {
            holder.textView.setText("加载失败，点击重试");
        }
        holder.itemView.setOnClickListener(footerState == STATE_ERROR ? onRetryListener : null);
        holder.itemView.setClickable(footerState == STATE_ERROR);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == adapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_footer, parent, false);
            return new FooterViewHolder(view);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            footerHolder = (FooterViewHolder) holder;
            bindFooter(footerHolder);
        } else {
            adapter.onBindViewHolder((VH) holder, position);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView textView;

        FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pb_footer);
            textView = itemView.findViewById(R.id.tv_footer);
        }
    }
}
