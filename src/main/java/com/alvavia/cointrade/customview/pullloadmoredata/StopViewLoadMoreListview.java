/*
 * A paging ListView that also reports each scroll position to its listener. When scrolling stops
 * with the last adapter row in view, it puts the footer into the loading state and calls
 * StopViewLoadMoreListener.onLoadMore. The caller ends that load with setLoadMoreComplete,
 * setNoMoreDateNeedLoad or setShowLoadMoreFailHintAndTryAgainView. Every onScroll also passes the
 * first visible position to onScrolled. Paging is active only after setPullLoadEnable(true), and
 * without network the footer turns into a tappable error after a one-second delay through the
 * handler.
 */
package com.alvavia.cointrade.customview.pullloadmoredata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alvavia.cointrade.util.AppInfo;
import com.alvavia.cointrade.util.ToastUtil;

/**
 * @Describe 上拉加载更多，并回调滚动位置
 */

public class StopViewLoadMoreListview extends ListView implements AbsListView.OnScrollListener {
    /**
     * Index, in adapter terms, of the last data row on screen; onScroll computes it and
     * onScrollStateChanged checks it against the adapter count once scrolling stops.
     */
    private int lastVisiblePosition;
    private StopViewLoadMoreListener loadMoreListener;
    public LoadMoreFooter footer;
    private StopViewRetryClickListener retryClickListener;
    private boolean pullLoadEnabled;//上啦加载更多是否可操作
    /**
     * Becomes true only when setPullLoadEnable switches paging from off to on; after
     * setNoMoreDateNeedLoad clears it, loadMore is a no-op until paging is toggled off and on.
     */
    private boolean hasMore;
    private ListAdapter adapter;
    private Context context;
    /**
     * Message code used by both the delayed runnable in loadMore and handleMessage.
     */
    private final int loadMoreMsg = 12323233;
    private boolean loading = false;
    /**
     * Created without a Looper argument, so it is bound to the thread that built the view; it
     * converts the delayed no-network message into the error footer with the default text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == loadMoreMsg) {
                setFooterError(null);
            }
            super.handleMessage(msg);
        }
    };

    public StopViewLoadMoreListview(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
        createFooter();
    }

    public StopViewLoadMoreListview(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        context = ctx;
        createFooter();
    }

    private void createFooter() {
        footer = new LoadMoreFooter(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Stored so the paging checks can read the item count, which excludes header and footer
        // views.
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * 注册监听器
     */
    public void setListViewLoadMoreListener(StopViewLoadMoreListener loadMoreListener) {

        this.loadMoreListener = loadMoreListener;
        // The retry listener is created only here; before this call, the error footer is given a
        // null listener and a tap does nothing.
        retryClickListener = new StopViewRetryClickListener();
    }

    /**
     * 设置上拉加载更多是否可操作
     */
    public void setPullLoadEnable(boolean enable) {
        // The pullLoadEnabled guards make repeated calls with the same value do nothing, so the
        // footer is added at most once.
        if (enable) {
            if (!pullLoadEnabled) {
                pullLoadEnabled = true;
                setOnScrollListener(this);
                addFooterView(footer.getFooterView());
                // If there is no data yet, the footer is added in a hidden state; a touch scroll
                // or loadMore reveals it once rows exist.
                if (adapter == null || adapter.getCount() == 0) {
                    footer.getFooterView().setVisibility(GONE);
                }
                hasMore = true;

            }
        } else {
            if (pullLoadEnabled) {
                pullLoadEnabled = false;
                setOnScrollListener(null);
                removeFooterView(footer.getFooterView());
            }
        }
    }

    /**
     * 设置 字体大小
     */
    public void setPullLoadTextSize(int textSize) {
        if (footer != null) {
            footer.setTextSize(textSize);
        }
    }

    /**
     * 加载更多失败后的 显示的提示文本
     */
    public void setShowLoadMoreFailHintAndTryAgainView(String text) {

        loading = false;
        setFooterError(text);

    }

    /**
     * 加载更多成功，还有更多数据
     */
    public void setLoadMoreComplete() {
        loading = false;
        footer.showLoadMore();
    }

    /**
     * 实现 没有更多数据的 显示
     */
    public void setNoMoreDateNeedLoad(String text) {
        loading = false;
        // The end text is shown only while paging is enabled, but hasMore is cleared in both
        // cases.
        if (pullLoadEnabled) {
            footer.showEndText(text);
        }
        hasMore = false;
    }

    /**
     * 加载前的部分处理
     */
    private void loadMore() {
        if (hasMore) {

            // When the adapter is missing or empty, the footer is hidden and no load starts.
            if (adapter != null && adapter.getCount() != 0) {
                if (footer.getFooterView().getVisibility() != View.VISIBLE) {
                    footer.getFooterView().setVisibility(View.VISIBLE);
                }
                showLoadingFooter();
                // Without network, loading remains false and the footer shows the loading state
                // for about a second; the handler message then switches it to the error state,
                // where a tap retries.
                if (!AppInfo.isNetworkAvailable()) {
                    ToastUtil.show("网络异常，加载失败");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(loadMoreMsg);
                        }
                    }, 1000);
                } else if (loadMoreListener != null) {
                    // Set before the callback so scroll events during the load cannot start a
                    // second one. Only the result methods clear it.
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            } else {
                footer.getFooterView().setVisibility(View.GONE);
            }

        }
    }

    private void showLoadingFooter() {
        footer.showLoading();
    }

    /**
     * 加载更多失败后的 提示文本设置
     */
    private void setFooterError(String hint) {
        footer.showError(retryClickListener, hint);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Example: 20 rows and one header, with the scroll stopped showing positions 12 to
                // 21, where 21 is the footer. onScroll stored 12 + 10 - 1 - 2 = 19, which equals
                // 20 - 1, so a load begins unless one is running.
                if (lastVisiblePosition == adapter.getCount() - 1) {
                    if (!loading) {
                        loadMore();
                    }
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // A drag over a list that has rows reveals a footer that was hidden while the list
                // was empty.
                if (adapter != null && adapter.getCount() > 0) {
                    if (footer.getFooterView().getVisibility() == View.GONE) {
                        footer.getFooterView().setVisibility(View.VISIBLE);
                    }
                }
                break;
            case OnScrollListener.SCROLL_STATE_FLING:

                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // visibleItemCount counts the footer row, so one is subtracted for it and one to turn a
        // count into an index; the header count is removed so the value matches adapter positions.
        lastVisiblePosition = firstVisibleItem + visibleItemCount - getHeaderViewsCount() - 2;
        if (loadMoreListener != null) {
            // Called on every scroll callback, including those during a running load, with the raw
            // first visible position, headers included.
            loadMoreListener.onScrolled(firstVisibleItem);
        }
    }

    /**
     * 加载更多监听者
     */
    public interface StopViewLoadMoreListener {
        void onLoadMore();


        void onScrolled(int firstVisibleItem);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending delayed runnable and message, so the error footer is not set after
        // the view has been detached.
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Handles a tap on the error footer by calling loadMore directly, skipping the loading check
     * in onScrollStateChanged.
     */
    private class StopViewRetryClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    }
}
