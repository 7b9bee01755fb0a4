/*
 * Shows a shop's comments in four tabs (all, good, middle, bad), each with its own pull-to-refresh
 * list, data list, adapter, page counter and end-of-list footer. Tapping a tab, pulling a list's
 * header or scrolling to its last row calls that tab's load method. The load method checks
 * connectivity, then on a thread-pool worker requests one page of comments with a filter of 0 to
 * 3, and passes the response to a refresh method that merges it into the data list on the UI
 * thread. Every visible state change goes through showViewById, which posts to the UI thread,
 * hides all lists and hint views, then shows one list or sets one hint. initView must run before
 * any load, because its findView call inflates the layout, finds the lists and sets the model the
 * loads use; clearCommentsList resets data, counters and footers between shops.
 */
package com.mellenor.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellenor.bean.Comments;
import com.mellenor.bean.CommentsCon;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.rpc.CommentsReq;
import com.mellenor.model.ShopsModel_;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.ThreadPoolManager_;
import com.mellenor.ui.adapter.ShopCommentAdapter;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.view.SuperLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;

/**
 * The page counters, data lists, item and position are shared between threads: counters and item
 * are read on pool workers when a request is built, and counters and lists are written on the UI
 * thread by the refresh methods, or on the caller's thread by clearCommentsList and retry.
 */
public class ShopInfoCommentLayout extends SuperLayout implements View.OnClickListener {
    public static final String TAG = "ShopInfoCommentLayout";
    /**
     * Tab buttons. onClick switches on their ids and gives the chosen one the pressed background
     * with white text, and the other three the normal background with black text.
     */
    private TextView all;
    private TextView good;
    private TextView middle;
    private TextView bad;
    /**
     * One list per tab. showViewById hides all four before showing at most one, so no two are
     * visible at once.
     */
    private PullToRefreshListView allList;
    private PullToRefreshListView goodList;
    private PullToRefreshListView middleList;
    private PullToRefreshListView badList;
    /**
     * 全部评价的分页加载位置
     */
    private int allNext = 1;
    /**
     * 好评的分页加载位置
     */
    private int goodNext = 1;
    /**
     * 中评的分页加载位置
     */
    private int middleNext = 1;
    /**
     * 差评的分页加载位置
     */
    private int badNext = 1;

    /**
     * End-of-list footers. Each is inflated only when its tab's counter is 0 and the last row
     * comes into view. A null field means no footer is attached, and the last-item listener adds a
     * footer only while the field is null. This is why each load method and clearCommentsList
     * remove the footer and set the field back to null.
     */
    private LinearLayout allFooter;
    private LinearLayout goodFooter;
    private LinearLayout middleFooter;
    private LinearLayout badFooter;
    /**
     * Text views inside those footers, kept only to set the end-of-list text.
     */
    private TextView allFooterText;
    private TextView goodFooterText;
    private TextView middleFooterText;
    private TextView badFooterText;
    /**
     * Selected tab: 0 all, 1 good, 2 middle, 3 bad. retry reads it to choose which tab to reload;
     * onClick and clearCommentsList write it.
     */
    private int position = 0;

    /**
     * Rows for each tab's adapter. They are only cleared and appended, never reassigned, and each
     * change reaches the screen through notifyDataSetChanged on the matching adapter. onClick
     * takes an empty list to mean the tab still has to be requested.
     */
    private List<CommentsCon> allData = new ArrayList<CommentsCon>();
    private List<CommentsCon> goodData = new ArrayList<CommentsCon>();
    private List<CommentsCon> middleData = new ArrayList<CommentsCon>();
    private List<CommentsCon> badData = new ArrayList<CommentsCon>();
    /**
     * Inflated root, null until findView first runs. It guards the one-time inflation in findView
     * and the reset in clearCommentsList.
     */
    private View view;
    /**
     * Created in setScrollerListener, each built over the matching data list.
     */
    private ShopCommentAdapter allAdapter;
    private ShopCommentAdapter goodAdapter;
    private ShopCommentAdapter middleAdapter;
    private ShopCommentAdapter badAdapter;
    /**
     * Shop whose comments are requested; its id goes into each request. initView sets it and
     * clearCommentsList sets it to null.
     */
    private ShopItem item;
    /**
     * Which hint shows what: the head hint shows the first loading state and the
     * shop-has-no-comments text, the bad hint shows the no-bad-comments text, and the middle hint
     * shows every other loading, empty and error state.
     */
    private ErrorHintView mHeadErrorHintView;
    private ErrorHintView mMiddleErrorHintView;
    private ErrorHintView mBadErrorHintView;
    /**
     * Ids passed to showViewById. Its switch tests the literal values 1 to 12, so these numbers
     * must stay in step with those cases.
     */
    private int VIEW_ALL = 1;
    private int VIEW_GOOD = 2;
    private int VIEW_MIDDLE = 3;
    private int VIEW_BAD = 4;
    /**
     * 5 to 8 are the no-connection, load-failure, loading and timeout states. Of these, 5, 6 and 8
     * give the middle hint a retry action.
     */
    private int VIEW_WIFIFAILUER = 5;
    private int VIEW_LOADFAILURE = 6;
    private int VIEW_LOADING = 7;
    private int VIEW_OUTTIME = 8;
    private int VIEW_NOCOMMENTS = 9;
    private int VIEW_COMMENT_LOADING = 10;
    private int VIEW_NO_SHOPSCOMMENTS = 11;
    private int VIEW_NO_BADCOMMENTS = 12;


    public ShopInfoCommentLayout(Context context) {
        super(context);
    }

    public ShopInfoCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopInfoCommentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates layout_comment into this layout, binds the tab buttons, hints and lists, sets the
     * model and wires the list listeners. After the first call view is non-null, so later calls do
     * nothing and no adapter or listener is registered twice.
     */
    private void findView() {
        if (view == null) {
            // Passing this as the root attaches the inflated layout here, and inflate then returns
            // this layout, so the lookups below search the whole tree.
            view = View.inflate(getContext(), R.layout.layout_comment, this);
            all = (TextView) view.findViewById(R.id.comment_all);
            good = (TextView) view.findViewById(R.id.comment_good);
            middle = (TextView) view.findViewById(R.id.comment_middle);
            bad = (TextView) view.findViewById(R.id.comment_bad);

            mHeadErrorHintView = (ErrorHintView) view.findViewById(R.id.head_errorHintView);
            mMiddleErrorHintView = (ErrorHintView) view.findViewById(R.id.middle_errorHintView);
            mBadErrorHintView = (ErrorHintView) view.findViewById(R.id.bad_errorHintView);

            allList = (PullToRefreshListView) view.findViewById(R.id.comment_listview_all);
            goodList = (PullToRefreshListView) view.findViewById(R.id.comment_listview_good);
            middleList = (PullToRefreshListView) view.findViewById(R.id.comment_listview_middle);
            badList = (PullToRefreshListView) view.findViewById(R.id.comment_listview_bad);

            all.setOnClickListener(this);
            good.setOnClickListener(this);
            middle.setOnClickListener(this);
            bad.setOnClickListener(this);
            // Model used by every load method. It is set only here, so a load that runs before the
            // first findView has no model.
            mShopsModel = ShopsModel_.getInstance_(getContext());
            // Must come after the four lists are found, since it sets adapters and listeners on
            // them.
            setScrollerListener();
        }
    }

    /**
     * Prepares the layout for a shop. It makes sure the views exist, stores the shop, pushes each
     * data list's current contents to its adapter and scrolls each list to the top. Then it marks
     * the all tab as selected and shows the head loading hint. It sends no request itself.
     */
    public void initView(ShopItem shopItem) {
        findView();
        item = shopItem;

        // findView has just created all four adapters, so these checks pass on every call. Calling
        // this after clearCommentsList lets the lists redraw with their emptied data.
        if (allAdapter != null) {
            allAdapter.notifyDataSetChanged();
            allList.getRefreshableView().setSelection(0);
        }
        if (goodAdapter != null) {
            goodAdapter.notifyDataSetChanged();
            goodList.getRefreshableView().setSelection(0);
        }
        if (middleAdapter != null) {
            middleAdapter.notifyDataSetChanged();
            middleList.getRefreshableView().setSelection(0);
        }
        if (badAdapter != null) {
            badAdapter.notifyDataSetChanged();
            badList.getRefreshableView().setSelection(0);
        }
        all.setBackgroundResource(R.drawable.comments_pressed_bg);
        good.setBackgroundResource(R.drawable.comments_normal_bg);
        middle.setBackgroundResource(R.drawable.comments_normal_bg);
        bad.setBackgroundResource(R.drawable.comments_normal_bg);

        all.setTextColor(Color.WHITE);
        good.setTextColor(Color.BLACK);
        middle.setTextColor(Color.BLACK);
        bad.setTextColor(Color.BLACK);

        // VIEW_COMMENT_LOADING (10) hides every list and puts the head hint into its loading
        // state.
        showViewById(VIEW_COMMENT_LOADING);
    }


    /**
     * Gives each tab's list the same three listeners; only the counter, footer, data list and load
     * method differ. A header pull reloads page 1, reaching the last row loads the next page or
     * shows the end footer, and the pre-refresh animation sets the footer loading text.
     */
    private void setScrollerListener() {
        // The adapter is built over allData itself; refreshAllUI updates it by changing allData
        // and calling notifyDataSetChanged.
        allAdapter = new ShopCommentAdapter(getContext(), allData);
        allList.setAdapter(allAdapter);
        allList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a header pull resets paging. It sets the counter to 1 and loads with
                // isRefresh true, so refreshAllUI drops the old rows before adding page 1. A pull
                // from the other end does nothing here; loading more comes from the last-item
                // listener.
                if (refreshView.isHeaderShown()) {
                    allNext = 1;
                    loadAllCommentsData(true);
                }
            }
        });
        allList.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {

            @Override
            public void onPreRefreshingAnim() {
                allList.setFooterLoadingViewHeaderText("加载更多评论");
            }
        });
        // Fires when the last row is visible. A counter of 0, taken from the last response's page
        // value, means no further page is requested: the refresh state is ended and the end footer
        // is added, once. Otherwise the next page is requested with isRefresh false, so its rows
        // are appended.
        allList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (allNext == 0) {
                    allList.onRefreshComplete();
                    if (allFooter == null) {
                        allFooter = (LinearLayout) View.inflate(mContext, R.layout.item_pull_to_refresh_footer, null);
                        allFooterText = (TextView) allFooter.findViewById(R.id.footer);
                        allList.getRefreshableView().addFooterView(allFooter);
                        allFooterText.setText("到底了呢");
                    }
                } else {
                    loadAllCommentsData(false);
                }
            }
        });
        // The good, middle and bad lists get the same three listeners as the all list, each with
        // its own counter, footer, data list and load method.
        goodAdapter = new ShopCommentAdapter(getContext(), goodData);
        goodList.setAdapter(goodAdapter);
        goodList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    goodNext = 1;
                    loadGoodCommentsData(true);
                }
            }
        });
        goodList.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {

            @Override
            public void onPreRefreshingAnim() {
                goodList.setFooterLoadingViewHeaderText("加载更多评论");
            }
        });
        goodList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (goodNext == 0) {
                    goodList.onRefreshComplete();
                    if (goodFooter == null) {
                        goodFooter = (LinearLayout) View.inflate(mContext, R.layout.item_pull_to_refresh_footer, null);
                        goodFooterText = (TextView) goodFooter.findViewById(R.id.footer);
                        goodList.getRefreshableView().addFooterView(goodFooter);
                        goodFooterText.setText("到底了呢");
                    }
                } else {
                    loadGoodCommentsData(false);
                }
            }
        });
        middleAdapter = new ShopCommentAdapter(getContext(), middleData);
        middleList.setAdapter(middleAdapter);
        middleList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    middleNext = 1;
                    loadMiddleCommentsData(true);
                }
            }
        });
        middleList.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {

            @Override
            public void onPreRefreshingAnim() {
                middleList.setFooterLoadingViewHeaderText("加载更多评论");
            }
        });
        middleList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (middleNext == 0) {
                    middleList.onRefreshComplete();
                    if (middleFooter == null) {
                        middleFooter = (LinearLayout) View.inflate(mContext, R.layout.item_pull_to_refresh_footer, null);
                        middleFooterText = (TextView) middleFooter.findViewById(R.id.footer);
                        middleList.getRefreshableView().addFooterView(middleFooter);
                        middleFooterText.setText("到底了呢");
                    }
                } else {
                    loadMiddleCommentsData(false);
                }
            }
        });
        badAdapter = new ShopCommentAdapter(getContext(), badData);
        badList.setAdapter(badAdapter);
        badList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    badNext = 1;
                    loadBadCommentsData(true);
                }
            }
        });
        badList.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {

            @Override
            public void onPreRefreshingAnim() {
                badList.setFooterLoadingViewHeaderText("加载更多评论");
            }
        });
        badList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (badNext == 0) {
                    badList.onRefreshComplete();
                    if (badFooter == null) {
                        badFooter = (LinearLayout) View.inflate(mContext, R.layout.item_pull_to_refresh_footer, null);
                        badFooterText = (TextView) badFooter.findViewById(R.id.footer);
                        badList.getRefreshableView().addFooterView(badFooter);
                        badFooterText.setText("到底了呢");
                    }
                } else {
                    loadBadCommentsData(false);
                }
            }
        });
    }

    /**
     * Selects a tab. If its data list is empty, it shows the loading hint and requests that tab.
     * Otherwise it shows the stored rows scrolled to the top without a request, so a tab keeps its
     * rows until a header pull or retry. It then records position and recolours the four buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_all:
                // 全部评论
                if (allData.size() == 0) {

                    showViewById(VIEW_LOADING);
                    // The all tab passes false here while the other tabs pass true. Since the list
                    // is empty, the same rows end up added either way; for the all tab, true would
                    // only add a scroll to the top.
                    loadAllCommentsData(false);
                } else {
                    // Rows are already loaded: jump to the top and show the list with no request.
                    allList.getRefreshableView().setSelection(0);
                    showViewById(VIEW_ALL);
                }
                // Stored for retry, which reloads whichever tab was selected last.
                position = 0;
                // 更改背景和字体颜色
                all.setBackgroundResource(R.drawable.comments_pressed_bg);
                good.setBackgroundResource(R.drawable.comments_normal_bg);
                middle.setBackgroundResource(R.drawable.comments_normal_bg);
                bad.setBackgroundResource(R.drawable.comments_normal_bg);

                all.setTextColor(Color.WHITE);
                good.setTextColor(Color.BLACK);
                middle.setTextColor(Color.BLACK);
                bad.setTextColor(Color.BLACK);
                break;
            case R.id.comment_good:
                // 好评
                if (goodData.size() == 0) {

                    showViewById(VIEW_LOADING);
                    loadGoodCommentsData(true);
                } else {
                    showViewById(VIEW_GOOD);
                    goodList.getRefreshableView().setSelection(0);
                }
                position = 1;
                // 更改背景和字体颜色
                all.setBackgroundResource(R.drawable.comments_normal_bg);
                good.setBackgroundResource(R.drawable.comments_pressed_bg);
                middle.setBackgroundResource(R.drawable.comments_normal_bg);
                bad.setBackgroundResource(R.drawable.comments_normal_bg);

                all.setTextColor(Color.BLACK);
                good.setTextColor(Color.WHITE);
                middle.setTextColor(Color.BLACK);
                bad.setTextColor(Color.BLACK);
                break;
            case R.id.comment_middle:
                // 中评
                if (middleData != null && middleData.size() == 0) {

                    showViewById(VIEW_LOADING);
                    loadMiddleCommentsData(true);
                } else {
                    showViewById(VIEW_MIDDLE);
                    middleList.getRefreshableView().setSelection(0);
                }
                position = 2;
                // 更改背景和字体颜色
                all.setBackgroundResource(R.drawable.comments_normal_bg);
                good.setBackgroundResource(R.drawable.comments_normal_bg);
                middle.setBackgroundResource(R.drawable.comments_pressed_bg);
                bad.setBackgroundResource(R.drawable.comments_normal_bg);

                all.setTextColor(Color.BLACK);
                good.setTextColor(Color.BLACK);
                middle.setTextColor(Color.WHITE);
                bad.setTextColor(Color.BLACK);
                break;
            case R.id.comment_bad:
                // 差评
                if (badData.size() == 0) {

                    showViewById(VIEW_LOADING);
                    loadBadCommentsData(true);
                } else {
                    showViewById(VIEW_BAD);
                    badList.getRefreshableView().setSelection(0);
                }
                position = 3;
                // 更改背景和字体颜色
                all.setBackgroundResource(R.drawable.comments_normal_bg);
                good.setBackgroundResource(R.drawable.comments_normal_bg);
                middle.setBackgroundResource(R.drawable.comments_normal_bg);
                bad.setBackgroundResource(R.drawable.comments_pressed_bg);

                all.setTextColor(Color.BLACK);
                good.setTextColor(Color.BLACK);
                middle.setTextColor(Color.BLACK);
                bad.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }

    }

    /**
     * 获取全部评论
     *
     * @param isRefresh
     */
    public void loadAllCommentsData(final boolean isRefresh) {
        // With no connection, only the no-connection hint is shown and the counter is unchanged.
        // Otherwise the end footer is removed first. If the counter is still 0, the last-item
        // listener adds it again the next time the end is reached. isRefresh is only passed
        // through to refreshAllUI.
        if (!NetWorkCenter.isNetworkConnected(mContext)) {
            showViewById(VIEW_WIFIFAILUER);
        } else {
            // Footer changes are posted to the UI thread, because this method is also reached from
            // retry and from hint actions.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (allFooter != null) {
                        allList.getRefreshableView().removeFooterView(allFooter);
                        allFooter = null;
                    }
                }
            });

            // Counter 0 means there is no page left to fetch, so only the pull-to-refresh state is
            // ended.
            if (allNext == 0) {
                // 直接刷新
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        allList.onRefreshComplete();
                    }
                });
            } else {
                // 异步请求
                ThreadPoolManager_.getInstance_(getContext()).executeTask(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on a pool thread, where the model call below blocks until the
                        // response arrives. UI changes from here reach the UI thread through
                        // runOnUiThread, either directly or inside showViewById and refreshAllUI.
                        try {
                            CommentsReq commentsReq = new CommentsReq();
                            // With item null, the request goes out with no shop id set.
                            if (item != null) {
                                commentsReq.setsId(item.getsId());
                            }
                            // Filter 0 requests all comments; the good, middle and bad tabs send
                            // 1, 2 and 3.
                            commentsReq.setFilter(0);
                            // allNext is read here on the worker and written on the UI thread in
                            // refreshAllUI. For example, page 1 is sent first; if its response
                            // carries a page value of 2, the next scroll to the end sends page 2.
                            commentsReq.setPage(allNext);
                            Result<Comments> result = mShopsModel.v2_1queryComments(commentsReq);

                            // Code 1 is the only result treated as success; a null result or any
                            // other code shows the load-failure hint.
                            if (result != null && result.getCode() == 1) {
                                final Comments bean = result.getData();
                                // The all tab reports an empty shop on the head hint
                                // (VIEW_NO_SHOPSCOMMENTS). The good and middle tabs use the middle
                                // hint, and the bad tab uses its own hint.
                                if (bean == null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showViewById(VIEW_NO_SHOPSCOMMENTS);
                                        }
                                    });
                                } else if (bean.getAllNum() == 0 || bean.getList() == null || bean.getList().length == 0) {
                                    // Empty also covers a total count of 0, even when a list
                                    // arrives with entries.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showViewById(VIEW_NO_SHOPSCOMMENTS);
                                        }
                                    });
                                } else {
                                    // refreshAllUI posts its work to the UI thread, so it is
                                    // called directly from this worker.
                                    refreshAllUI(bean, isRefresh);
                                }
                            } else {
                                showViewById(VIEW_LOADFAILURE);
                            }
                        } catch (RetrofitError e) {
                            // NETWORK and HTTP errors show the timeout hint; CONVERSION and
                            // UNEXPECTED errors show the load-failure hint. Exceptions other than
                            // RetrofitError are not caught, but the finally block still ends the
                            // refresh state.
                            switch (e.getKind()) {
                                case NETWORK:
                                    showViewById(VIEW_OUTTIME);
                                    break;
                                case CONVERSION://json转换错误
                                    showViewById(VIEW_LOADFAILURE);
                                    break;
                                case HTTP:
                                    showViewById(VIEW_OUTTIME);
                                    break;
                                case UNEXPECTED:
                                    showViewById(VIEW_LOADFAILURE);
                                    break;
                            }
                        } finally {
                            // Runs after success, failure or a thrown exception, so the
                            // pull-to-refresh indicator is ended on each request path.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    allList.onRefreshComplete();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Merges one response page into allData on the UI thread. A refresh first drops the old rows,
     * and entries with empty comment text are skipped. For example, a page of 10 entries with 3
     * blank texts adds 7 rows.
     */
    private void refreshAllUI(final Comments bean, final boolean isRefresh) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isRefresh) {
                    allData.clear();
                }
                // The caller has already checked that bean.getList() is non-null and non-empty.
                List<CommentsCon> list = java.util.Arrays.asList(bean.getList());
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    CommentsCon con = list.get(i);
                    if (!TextUtils.isEmpty(con.getComments())) {
                        allData.add(con);
                    }
                }
                // If every entry was blank and no earlier rows remain, the no-comments hint is
                // shown and allNext is left as it was, so the next load asks for the same page
                // again.
                if (allData != null && allData.size() > 0) {
                    showViewById(VIEW_ALL);
                    // The response's page value becomes the next page to request; 0 makes the
                    // last-item listener show the footer instead of loading.
                    allNext = bean.getPage();
                    allAdapter.notifyDataSetChanged();
                    // Only a refresh jumps back to the top; appended pages keep the scroll
                    // position.
                    if (isRefresh) {
                        allList.getRefreshableView().setSelection(0);
                    }
                } else {
                    showViewById(VIEW_NO_SHOPSCOMMENTS);
                }
            }
        });
    }

    /**
     * 好评的刷新和更多的加载
     *
     * @param isRefresh
     */
    public void loadGoodCommentsData(final boolean isRefresh) {
        // Same flow as loadAllCommentsData with filter 1. Differences: item must be set, because
        // its id is read without a null check; empty responses show VIEW_NOCOMMENTS; and the total
        // count is not checked.
        if (!NetWorkCenter.isNetworkConnected(mContext)) {
            showViewById(VIEW_WIFIFAILUER);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (goodFooter != null) {
                        goodList.getRefreshableView().removeFooterView(goodFooter);
                        goodFooter = null;
                    }
                }
            });

            if (goodNext == 0) {
                // 直接刷新
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        goodList.onRefreshComplete();
                    }
                });
            } else {
                // 异步请求
                ThreadPoolManager_.getInstance_(getContext()).executeTask(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            CommentsReq commentsReq = new CommentsReq();
                            commentsReq.setsId(item.getsId());
                            commentsReq.setFilter(1);
                            commentsReq.setPage(goodNext);
                            Result<Comments> result = mShopsModel.v2_1queryComments(commentsReq);

                            if (result != null && result.getCode() == 1) {
                                final Comments bean = result.getData();
                                if (bean == null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showViewById(VIEW_NOCOMMENTS);
                                        }
                                    });
                                } else if (bean.getList() == null || bean.getList().length == 0) {
                                    // Only a missing or empty list counts as empty here; unlike
                                    // the all tab, the total count is ignored.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showViewById(VIEW_NOCOMMENTS);
                                        }
                                    });
                                } else {
                                    refreshGoodUI(bean, isRefresh);
                                }
                            } else {
                                // Posted through showViewById, so the failure hint replaces the
                                // list even when earlier pages were on screen.
                                showViewById(VIEW_LOADFAILURE);
                            }
                        } catch (RetrofitError e) {
                            switch (e.getKind()) {
                                case NETWORK:
                                    showViewById(VIEW_OUTTIME);
                                    break;
                                case CONVERSION://json转换错误
                                    showViewById(VIEW_LOADFAILURE);
                                    break;
                                case HTTP:
                                    showViewById(VIEW_OUTTIME);
                                    break;
                                case UNEXPECTED:
                                    showViewById(VIEW_LOADFAILURE);
                                    break;
                            }
                        } finally {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    goodList.onRefreshComplete();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 刷新好评
     *
     * @param isRefresh
     */
    private void refreshGoodUI(final Comments bean, final boolean isRefresh) {
        // Same merge as refreshAllUI, into goodData, except that it never scrolls to the top, even
        // on a refresh.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isRefresh) {
                    goodData.clear();
                }
                List<CommentsCon> list = java.util.Arrays.asList(bean.getList());
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    CommentsCon con = list.get(i);
                    if (!TextUtils.isEmpty(con.getComments())) {
                        goodData.add(con);
                    }
                }
                if (goodData != null && goodData.size() > 0) {
                    showViewById(VIEW_GOOD);
                    // As with allNext, 0 here makes the next scroll to the end show the footer
                    // instead of sending a request.
                    goodNext = bean.getPage();
                    goodAdapter.notifyDataSetChanged();
                } else {
                    showViewById(VIEW_NOCOMMENTS);
                }
            }
        });
    }

    /**
     * Same flow as the good tab, with filter 2; item must be set before it runs.
     */
    public void loadMiddleCommentsData(final boolean isRefresh) {
        if (!NetWorkCenter.isNetworkConnected(mContext)) {
            showViewById(VIEW_WIFIFAILUER);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (middleFooter != null) {
                        middleList.getRefreshableView().removeFooterView(middleFooter);
                        middleFooter = null;
                    }
                }
            });

            if (middleNext == 0) {
                // 直接刷新
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        middleList.onRefreshComplete();
                    }
                });
            } else {
                // 异步请求
                ThreadPoolManager_.getInstance_(getContext()).executeTask(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            CommentsReq commentsReq = new CommentsReq();
                            commentsReq.setsId(item.getsId());
                            // Filter 2 selects middle comments.
                            commentsReq.setFilter(2);
                            commentsReq.setPage(middleNext);
                            Result<Comments> result = mShopsModel.v2_1queryComments(commentsReq);

                            if (result != null && result.getCode() == 1) {
                                final Comments bean = result.getData();
                                if (bean == null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showViewById(VIEW_NOCOMMENTS);
                                        }
                                    });
                                } else {
                                    if (bean.getList() == null || bean.getList().length == 0) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showViewById(VIEW_NOCOMMENTS);
                                            }
                                        });
                                    } else {
                                        // Only reached with a non-empty list, which
                                        // refreshMiddleUI reads without checking.
                                        refreshMiddleUI(bean, isRefresh);
                                    }
                                }
                            } else {
                                showViewById(VIEW_LOADFAILURE);
                            }
                        } catch (RetrofitError e) {
                            switch (e.getKind()) {
                                case NETWORK:
                                    showViewById(VIEW_OUTTIME);
                                    break;
                                case CONVERSION://json转换错误
                                    showViewById(VIEW_LOADFAILURE);
                                    break;
                                case HTTP:
                                    showViewById(VIEW_OUTTIME);
                                    break;
                                case UNEXPECTED:
                                    showViewById(VIEW_LOADFAILURE);
                                    break;
                            }
                        } finally {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    middleList.onRefreshComplete();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 刷新中评
     *
     * @param isRefresh
     */
    private void refreshMiddleUI(final Comments bean, final boolean isRefresh) {
        // Merges the page into middleData on the UI thread, as refreshGoodUI does. The inner
        // runOnUiThread calls are made from the UI thread, where Activity.runOnUiThread runs the
        // action at once, so they run in order right away.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
        if (isRefresh) {
            middleData.clear();
        }
        List<CommentsCon> list = java.util.Arrays.asList(bean.getList());
        int size = list.size();
        for (int i = 0; i < size; i++) {
            CommentsCon con = list.get(i);
            if (!TextUtils.isEmpty(con.getComments())) {
                middleData.add(con);
            }
        }
        if (middleData != null && middleData.size() > 0) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showViewById(VIEW_MIDDLE);
                    // Counter update and adapter notify stay together, only when rows were kept.
                    middleNext = bean.getPage();
                    middleAdapter.notifyDataSetChanged();
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showViewById(VIEW_NOCOMMENTS);
                }
            });
        }
            }
        });
    }

    /**
     * Same flow with filter 3. Empty results show VIEW_NO_BADCOMMENTS on the bad hint and are
     * passed to showViewById straight from the worker, which posts the change to the UI thread
     * itself.
     */
    public void loadBadCommentsData(final boolean isRefresh) {
        if (!NetWorkCenter.isNetworkConnected(mContext)) {
            showViewById(VIEW_WIFIFAILUER);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (badFooter != null) {
                        badList.getRefreshableView().removeFooterView(badFooter);
                        badFooter = null;
                    }
                }
            });

            if (badNext == 0) {
                // 直接刷新
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        badList.onRefreshComplete();
                    }
                });

            } else {
                // 异步请求
                ThreadPoolManager_.getInstance_(getContext()).executeTask(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            CommentsReq commentsReq = new CommentsReq();
                            commentsReq.setsId(item.getsId());
                            // Filter 3 selects bad comments.
                            commentsReq.setFilter(3);
                            commentsReq.setPage(badNext);
                            Result<Comments> result = mShopsModel.v2_1queryComments(commentsReq);

                            if (result != null && result.getCode() == 1) {
                                final Comments bean = result.getData();
                                if (bean == null) {

                                    showViewById(VIEW_NO_BADCOMMENTS);
                                } else {
                                    if (bean.getList() == null || bean.getList().length == 0) {
                                        showViewById(VIEW_NO_BADCOMMENTS);
                                    } else {
                                        refreshBadUI(bean, isRefresh);
                                    }
                                }
                            } else {
                                showViewById(VIEW_LOADFAILURE);
                            }
                        } catch (RetrofitError e) {
                            switch (e.getKind()) {
                                case NETWORK:
                                    showViewById(VIEW_OUTTIME);
                                    break;
                                case CONVERSION://json转换错误
                                    showViewById(VIEW_LOADFAILURE);
                                    break;
                                case HTTP:
                                    showViewById(VIEW_OUTTIME);
                                    break;
                                case UNEXPECTED:
                                    showViewById(VIEW_LOADFAILURE);
                                    break;
                            }
                        } finally {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    badList.onRefreshComplete();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 刷新差评
     *
     * @param isRefresh
     */
    private void refreshBadUI(final Comments bean, final boolean isRefresh) {
        // Same merge into badData as the other refresh methods. The empty case calls showViewById
        // directly, which posts one more UI-thread task.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
        if (isRefresh) {
            badData.clear();
        }
        List<CommentsCon> list = java.util.Arrays.asList(bean.getList());
        int size = list.size();
        for (int i = 0; i < size; i++) {
            CommentsCon con = list.get(i);
            if (!TextUtils.isEmpty(con.getComments())) {
                badData.add(con);
            }
        }
        if (badData != null && badData.size() > 0) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showViewById(VIEW_BAD);
                    // 0 here stops paging for the bad tab until a header pull or retry sets it
                    // back to 1.
                    badNext = bean.getPage();
                    badAdapter.notifyDataSetChanged();
                }
            });
        } else {
            showViewById(VIEW_NO_BADCOMMENTS);
        }
            }
        });
    }

    /**
     * 清空商店评论列表数据
     */
    public void clearCommentsList() {
        // Does nothing before the layout is inflated. The data lists and counters are reset at
        // once on the calling thread, while footer removal is posted to the UI thread. Adapters
        // are not notified here, so the screen catches up only at the next notifyDataSetChanged,
        // such as the ones in initView.
        if (view != null) {
            allData.clear();
            goodData.clear();
            middleData.clear();
            badData.clear();
            // Back to page 1 for each tab, so the next load of any tab starts from the first page.
            allNext = 1;
            goodNext = 1;
            middleNext = 1;
            badNext = 1;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (allFooter != null) {
                        allList.getRefreshableView().removeFooterView(allFooter);
                        allFooter = null;
                    }
                }
            });

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (goodFooter != null) {
                        goodList.getRefreshableView().removeFooterView(goodFooter);
                        goodFooter = null;
                    }
                }
            });
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (middleFooter != null) {
                        middleList.getRefreshableView().removeFooterView(middleFooter);
                        middleFooter = null;
                    }
                }
            });
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (badFooter != null) {
                        badList.getRefreshableView().removeFooterView(badFooter);
                        badFooter = null;
                    }
                }
            });
            // Selects the all tab for retry and drops the shop until initView sets one.
            position = 0;
            item = null;
        }
    }

    /**
     * Posts to the UI thread, so worker threads can call it. It first hides every list and all
     * three hint views. For ids 1 to 4 it clears loading on all hints and shows one list; for 5 to
     * 12 it sets a state on one hint view. Ids outside 1 to 12 leave everything hidden.
     */
    private void showViewById(final int viewId) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mHeadErrorHintView.setVisibility(GONE);
                mMiddleErrorHintView.setVisibility(GONE);
                mBadErrorHintView.setVisibility(GONE);
                allList.setVisibility(GONE);
                goodList.setVisibility(GONE);
                middleList.setVisibility(GONE);
                badList.setVisibility(GONE);

                switch (viewId) {
                    // 1 to 4 match VIEW_ALL, VIEW_GOOD, VIEW_MIDDLE and VIEW_BAD.
                    case 1:
                        mHeadErrorHintView.hideLoading();
                        mMiddleErrorHintView.hideLoading();
                        mBadErrorHintView.hideLoading();
                        allList.setVisibility(VISIBLE);
                        break;
                    case 2:
                        mHeadErrorHintView.hideLoading();
                        mMiddleErrorHintView.hideLoading();
                        mBadErrorHintView.hideLoading();
                        goodList.setVisibility(VISIBLE);
                        break;
                    case 3:
                        mHeadErrorHintView.hideLoading();
                        mBadErrorHintView.hideLoading();
                        mMiddleErrorHintView.hideLoading();
                        middleList.setVisibility(VISIBLE);
                        break;
                    case 4:
                        mHeadErrorHintView.hideLoading();
                        mBadErrorHintView.hideLoading();
                        mMiddleErrorHintView.hideLoading();
                        badList.setVisibility(VISIBLE);
                        break;
                    // No connection (5), load failure (6) and timeout (8) give the middle hint a
                    // retry action that reloads the tab held in position.
                    case 5:
                        mBadErrorHintView.hideLoading();
                        mHeadErrorHintView.hideLoading();
                        mMiddleErrorHintView.hideLoading();
                        mMiddleErrorHintView.netError(new ErrorHintView.OperateListener() {
                            @Override
                            public void operate() {
                                retry();
                            }
                        });
                        break;
                    case 6:
                        mHeadErrorHintView.hideLoading();
                        mBadErrorHintView.hideLoading();
                        mMiddleErrorHintView.hideLoading();
                        mMiddleErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
                            @Override
                            public void operate() {
                                retry();
                            }
                        });
                        break;
                    // Loading (7) starts the middle hint's loading state without first clearing
                    // it.
                    case 7:
                        mHeadErrorHintView.hideLoading();
                        mBadErrorHintView.hideLoading();
                        mMiddleErrorHintView.loadingData();
                        break;
                    case 8:
                        mHeadErrorHintView.hideLoading();
                        mBadErrorHintView.hideLoading();
                        mMiddleErrorHintView.hideLoading();
                        mMiddleErrorHintView.timeOut(new ErrorHintView.OperateListener() {
                            @Override
                            public void operate() {
                                retry();
                            }
                        });
                        break;
                    case 9:
                        mHeadErrorHintView.hideLoading();
                        mBadErrorHintView.hideLoading();
                        mMiddleErrorHintView.hideLoading();
                        mMiddleErrorHintView.noComments("暂无此类评论");
                        break;
                    // 10 is the loading state initView shows, on the head hint instead of the
                    // middle one.
                    case 10:
                        mHeadErrorHintView.loadingData();
                        mBadErrorHintView.hideLoading();
                        mMiddleErrorHintView.hideLoading();
                        break;
                    // 11 and 12 put fixed empty-state texts on the head and bad hints; 9 uses the
                    // middle hint for the good and middle tabs.
                    case 11:
                        mHeadErrorHintView.hideLoading();
                        mMiddleErrorHintView.hideLoading();
                        mBadErrorHintView.hideLoading();
                        mHeadErrorHintView.noComments("还没人评论这个店呢");
                        break;
                    case 12:
                        mHeadErrorHintView.hideLoading();
                        mMiddleErrorHintView.hideLoading();
                        mBadErrorHintView.hideLoading();
                        mBadErrorHintView.noComments("这家店真牛,一条差评都没有");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows the loading hint, empties the selected tab's list and requests again without clearing.
     * The page counter is reset to 1, so the request starts again from the first page.
     */
    private void retry() {
        showViewById(VIEW_LOADING);
        // Passing false is enough because the list was just emptied. The loading hint shown above
        // stays until the response or error replaces it through showViewById.
        if (position == 0) {
            allData.clear();
            allNext = 1;
            loadAllCommentsData(false);
        } else if (position == 1) {
            goodData.clear();
            goodNext = 1;
            loadGoodCommentsData(false);
        } else if (position == 2) {
            middleData.clear();
            middleNext = 1;
            loadMiddleCommentsData(false);
        } else if (position == 3) {
            badData.clear();
            badNext = 1;
            loadBadCommentsData(false);
        } else {
            allData.clear();
            loadAllCommentsData(true);
        }
    }
}
