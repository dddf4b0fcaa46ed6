package com.norravia.haopifu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.norravia.home.adapter.DividerItemDecoration;
import com.norravia.recyclerview.SpecialRecyclerAdapter;
import com.norravia.recyclerview.SpecialRecyclerView;

/**
 * Base of the paged lists. The layout must hold a SpecialRecyclerView with the id srv_list.
 * Subclasses set the adapter themselves, after any setRefreshAble call, and drive the footer.
 */
public abstract class BaseListFragment extends BaseFragment implements SpecialRecyclerView.OnActionListener {

    private SpecialRecyclerView mSpecialRecyclerView;
    private SpecialRecyclerAdapter mAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSpecialRecyclerView = findView(view, R.id.srv_list);
        mSpecialRecyclerView.setOnActionListener(this);
    }

    public SpecialRecyclerView getSpecialRecyclerView() {
        return mSpecialRecyclerView;
    }

    /**
     * Adds a colorLine bar of size px under each row; 0 adds nothing.
     */
    public void setDividerDecoration(int size) {
        if (size > 0) {
            DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            decoration.setItemSize(size);
            decoration.setColor(getResources().getColor(R.color.colorLine));
            mSpecialRecyclerView.addItemDecoration(decoration);
        }
    }

    /**
     * Call once: each SpecialRecyclerView.setAdapter adds another scroll listener.
     */
    public void setRecyclerAdapter(SpecialRecyclerAdapter adapter) {
        mAdapter = adapter;
        mSpecialRecyclerView.setAdapter(adapter);
    }

    /**
     * Notifies the wrapper. The inner adapter is not attached, so its own notify redraws nothing.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    // The footer calls below do nothing before the adapter is set (ZiXunListFragment sets it only
    // when logged in).

    public void showLoadingView() {
        if (mAdapter != null) {
            mAdapter.showLoading();
        }
    }

    public void showNoMore() {
        if (mAdapter != null) {
            mAdapter.showNoMore();
        }
    }

    public void hideFooterView() {
        if (mAdapter != null) {
            mAdapter.hideFooter();
        }
    }

    /**
     * Toasts like BaseFragment, then turns the footer into a retry button.
     */
    @Override
    public void handleError(Throwable e) {
        super.handleError(e);
        if (mAdapter != null) {
            mAdapter.showError(v -> {
                showLoadingView();
                retry();
            });
        }
    }

    /**
     * Loads the page that failed again; called when the error footer is tapped.
     */
    protected abstract void retry();
}
