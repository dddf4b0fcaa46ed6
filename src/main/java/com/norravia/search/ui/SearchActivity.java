/*
 * Drives the search screen. On creation it requests hint doctors for a grid and shows cached
 * search history in a list. Typing in the box then sends one search per edit and swaps the
 * hot/history area for a result list. Replies reach the main thread, and status "1" marks success.
 * The HTTP and cache proxies are created lazily on first use and shared by the adapters and the
 * history list. initViews must run before the other setup calls, since they all read the view
 * fields.
 */
package com.norravia.search.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.home.adapter.DividerItemDecoration;
import com.norravia.recyclerview.SpecialLayoutManager;
import com.norravia.search.SearchCacheProxy;
import com.norravia.search.SearchHttpProxy;
import com.norravia.search.adapter.SearchHintAdapter;
import com.norravia.search.adapter.SearchHistoryAdapter;
import com.norravia.search.adapter.SearchResultAdapter;
import com.norravia.util.DppxUtil;
import com.norravia.util.KeyboardUtil;
import com.norravia.zixun.bean.Doctor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchActivity extends BaseActivity {

    private EditText mEditTextSearch;
    private ImageView mImageViewSearch;
    private TextView mTextViewSearch;
    private TextView mTextViewCancel;
    private GridView mGridView;
    private ScrollView mScrollView;
    private RecyclerView mRecyclerView;
    private LinearLayout mLayoutHot;
    private ListView mListView;
    private TextView mTextViewFooter;

    private SearchHttpProxy searchHttpProxy;
    private SearchCacheProxy searchCacheProxy;
    private SearchResultAdapter searchResultAdapter;

    /**
     * Starts the screen from any Context and passes no extras.
     */
    public static void launch(Context mContext) {
        mContext.startActivity(new Intent(mContext, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Must come first: addTextWatcher, loadData and bindClick dereference the view fields it
        // assigns, which are null until then.
        initViews();
        addTextWatcher();

        loadData();
        bindClick();
    }

    private void loadData(){
        // The hint request runs on a new thread and its reply is handled on the main thread. A
        // non-"1" status shows the reply's message as a toast, and errors go to handleError.
        asyncRequest(() ->
                getSearchHttpProxy()
                    .hint()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(r -> {
                        if("1".equals(r.status)){
                            // A null or empty doctor list changes nothing, so the grid and history
                            // stay unfilled until some later call of showListView.
                            if(r.data != null && r.data.doctor_list != null && r.data.doctor_list.size() > 0){
                                // False makes the hot layout visible and hides the result scroll
                                // view.
                                showRecyclerView(false);
                                mGridView.setAdapter(new SearchHintAdapter(this, r.data.doctor_list, getSearchCacheProxy()));
                                showListView();
                            }
                        }else {
                            showToast(r.msg);
                        }
                    },e -> handleError(e))
        );
    }

    /**
     * Reloads history from the cache on each call, so every time the box becomes empty the list is
     * rebuilt from current data. With no history nothing changes, and the list keeps its earlier
     * adapter and visibility.
     */
    private void showListView(){
        ArrayList<String> history = getSearchCacheProxy().loadCachedHistory();
        if(history != null && history.size() > 0) {
            mListView.setAdapter(new SearchHistoryAdapter(this, history));
            // Clearing the history hid the list; new history shows it again.
            mListView.setVisibility(View.VISIBLE);

            // The footer is built and attached only once; without this check every refresh would
            // add another "clear" footer. Clicking it hides the list and clears the cached
            // history.
            if(mTextViewFooter == null) {
                mTextViewFooter = new TextView(this);
                mTextViewFooter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DppxUtil.dp2px(this, 40)));
                mTextViewFooter.setGravity(Gravity.CENTER);
                mTextViewFooter.setText("清除历史记录");
                mTextViewFooter.setTextColor(getResources().getColor(R.color.colorPrimary));
                mTextViewFooter.setTextSize(14);
                mTextViewFooter.setOnClickListener(l -> {mListView.setVisibility(View.GONE);getSearchCacheProxy().clearHistory();});
                mListView.addFooterView(mTextViewFooter);
            }
            // A new listener is set on every call so it captures this call's history list, and
            // positions match the adapter just set.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Setting the text fires afterTextChanged, which runs a search for the chosen
                    // entry.
                    mEditTextSearch.setText(history.get(position));
                }
            });
        }
    }

    private void bindClick(){
        // With an empty box the button closes the screen. Otherwise it clears the box, which
        // through the watcher shows the header and history. It then hides the header again and
        // shows the hot area instead of results.
        mTextViewCancel.setOnClickListener(l-> {
            if(TextUtils.isEmpty(mEditTextSearch.getText().toString())) {
                KeyboardUtil.hideKeyboard(this);
                finish();
            }else{
                mEditTextSearch.setText("");
                showHeaderNotice(false);
                showRecyclerView(false);
            }
        });
    }

    private void initViews(){
        mEditTextSearch = findView(this, R.id.etv_home_search);
        mImageViewSearch = findView(this, R.id.iv_home_search);
        mTextViewSearch = findView(this, R.id.tv_home_search);
        mTextViewCancel = findView(this, R.id.tv_search_cancel);
        mGridView = findView(this, R.id.gv_search);
        mScrollView = findView(this, R.id.sl_result);
        mRecyclerView = findView(this, R.id.rv_search);
        mLayoutHot = findView(this, R.id.ll_search_hot);
        mListView = findView(this, R.id.lv_search);
    }

    private void addTextWatcher(){
        // Gives the keyboard a search key, whose press reaches onEditorAction below.
        mEditTextSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search icon and hint text show only while the box is empty.
                showHeaderNotice(s.length() == 0);
                if(s.length() > 0){
                    // Every edit sends a request. Whitespace-only text has length above zero but
                    // trims to empty, so goSearch sends nothing. Typing "ab" sends "a" and then
                    // "ab".
                    goSearch(s.toString().trim());
                }else {
                    showListView();
                }
            }
        });
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {//根据动作值
                    // Repeats the search for the current trimmed text even if the watcher already
                    // sent it, and logs an analytics event for the key press.
                    goSearch(mEditTextSearch.getText().toString().trim());
                    MobclickAgent.onEvent(SearchActivity.this, "ClickSearchInSearchPage");
                    return true;
                }
                return false;
            }
        });
    }

    private void showHeaderNotice(boolean show){
        mImageViewSearch.setVisibility(show ? View.VISIBLE : View.GONE);
        mTextViewSearch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showRecyclerView(boolean show){
        // Exactly one of the hot layout and the result scroll view is visible after each call.
        mLayoutHot.setVisibility(show ? View.GONE : View.VISIBLE);
        mScrollView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void goSearch(String content){
        // Empty content, a failure status or an empty list leaves the previous results on screen.
        // Unlike the hint request, a failure status shows no message here. A reply for text that
        // is no longer in the box is dropped, as a later request answers for the text shown.
        if(!TextUtils.isEmpty(content)){
            asyncRequest(() ->
                    getSearchHttpProxy()
                        .search(content)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(r -> {
                            // Compares against the box's trimmed text, the same trim applied to
                            // the request. If "a" answers after "ab" was typed, "a" differs from
                            // "ab" and that reply is ignored.
                            if("1".equals(r.status) && content.equals(mEditTextSearch.getText().toString().trim())) {
                                if(r.data != null && r.data.doctor_list != null && r.data.doctor_list.size() > 0){
                                    refreshAdapter(r.data.doctor_list);
                                }
                            }

                        },e -> handleError(e))
            );
        }
    }

    /**
     * The first call builds the adapter, a vertical layout manager and a 1-unit grey divider.
     * Later calls only swap the data, so the divider is added once; adding it again would stack
     * dividers. Either way the result area is then shown in place of the hot layout.
     */
    private void refreshAdapter(ArrayList<Doctor> doctors){

        if(searchResultAdapter == null) {
            searchResultAdapter = new SearchResultAdapter(this, doctors, getSearchCacheProxy());
            SpecialLayoutManager layoutManager = new SpecialLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setHasFixedSize(true);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            itemDecoration.setColor(Color.parseColor("#E3E3E3"));
            itemDecoration.setItemSize(1);
            mRecyclerView.addItemDecoration(itemDecoration);
            mRecyclerView.setAdapter(searchResultAdapter);
        }else {
            searchResultAdapter.setDoctors(doctors);
        }

        showRecyclerView(true);
    }

    /**
     * Created on first use and kept for the activity's lifetime, so every request shares one
     * proxy.
     */
    public SearchHttpProxy getSearchHttpProxy(){
        if(searchHttpProxy == null){
            searchHttpProxy = this.createHttpProxy(SearchHttpProxy.class);
        }
        return searchHttpProxy;
    }

    /**
     * Created lazily and shared by the hint adapter, the result adapter, the history list and the
     * footer's clear action, so all of them see the same cache.
     */
    public SearchCacheProxy getSearchCacheProxy(){
        if(searchCacheProxy == null){
            searchCacheProxy = this.createCacheProxy(SearchCacheProxy.class);
        }
        return searchCacheProxy;
    }

}
