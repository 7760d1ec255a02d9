/*
 * Extends ScrollView to call ScrollLoadMoreListener.onLoadMore whenever a scroll change lands
 * exactly on the bottom of the first child, after first showing the footer's loading state. Paging
 * is on from construction, and once setNoMoreDateNeedLoad turns it off, nothing in this class
 * turns it back on. setShowLoadMoreFailHintAndTryAgainView shows the error footer, and a tap on it
 * runs loadMore again. Without network, the handler brings up the error state after one second.
 */
package com.alvavia.cointrade.customview.pullloadmoredata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.alvavia.cointrade.util.ToastUtil;
import com.alvavia.cointrade.util.AppInfo;

/**
 * @Describe 自定义滚动视图
 */

public class LoadMoreScrollView extends ScrollView{
    private ScrollLoadMoreListener loadMoreListener;
    public LoadMoreFooter footer;
    private ScrollRetryClickListener retryClickListener;
    /**
     * Enabled from the start, until setNoMoreDateNeedLoad reports that no data remains.
     */
    private boolean pullLoadEnabled=true;//上啦加载更多是否可操作
    private boolean hasMore=false;
    private Context context;
    private final int loadMoreMsg=12323233;
    /**
     * Set when onLoadMore is called and cleared on failure; setNoMoreDateNeedLoad reads it to
     * decide whether the end text is shown.
     */
    private boolean loading;
    /**
     * Runs on the looper of the thread that constructed the view and turns the delayed no-network
     * message into the error footer with the default text.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==loadMoreMsg){
                setFooterError(null);
            }
            super.handleMessage(msg);
        }
    };

    public LoadMoreScrollView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context=ctx;
        createFooter();
    }

    public LoadMoreScrollView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        context=ctx;
        createFooter();
    }
    private void createFooter(){
        footer=new LoadMoreFooter(context);
    }

    /**
     * 注册监听器
     */
    public void setListViewLoadMoreListener(ScrollLoadMoreListener loadMoreListener){

        this.loadMoreListener=loadMoreListener;
        // The retry listener exists only after this call; before it, the error footer has no click
        // action.
        retryClickListener=new ScrollRetryClickListener();
    }

    /**
     * 加载更多失败后的 显示的提示文本
     */
    public void setShowLoadMoreFailHintAndTryAgainView(String text){
        // Clears the loading flag so the failure state stands, then puts the hint, or the default
        // error text when the hint is null or empty, on a tappable footer.
        hasMore=false;
        loading = false;
        setFooterError(text);

    }

    /**
     * 实现 没有更多数据的 显示
     */
    public void setNoMoreDateNeedLoad(String text) {
        // The end text appears only while a load is running. Clearing pullLoadEnabled makes
        // loadMore do nothing afterwards.
        hasMore = false;
        if (loading) {
            footer.showEndText(text);
        }
        pullLoadEnabled = false;
    }

    /**
     * 加载前的部分处理
     */
    private void loadMore() {

        // The only gate is pullLoadEnabled; unlike the list views, there is no item count or
        // hasMore check here.
        if (pullLoadEnabled){
            if (footer.getFooterView().getVisibility()!=View.VISIBLE){
                footer.getFooterView().setVisibility(View.VISIBLE);
            }
            showLoadingFooter();
            // Without network, the toast shows, loading stays false, and about one second later
            // the handler message puts the footer into the error state.
            if (!AppInfo.isNetworkAvailable()){
                ToastUtil.show("网络异常，加载失败");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(loadMoreMsg);
                    }
                },1000);
            }else if (loadMoreListener!=null){
                loading=true;
                loadMoreListener.onLoadMore();
            }
        }
    }
    private void showLoadingFooter(){
        footer.showLoading();
    }

    /**
     * 加载更多失败后的 提示文本设置
     */
    private void setFooterError(String hint){
        footer.showError(retryClickListener,hint);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 判断 已经到底部,加载更多
        View childAt = getChildAt(0);
        // At the bottom, the view height plus the scroll offset equals the child's height, so an
        // 800px view over a 2000px child reaches it at t = 1200. Only an exact match counts, and
        // every scroll change that lands there calls loadMore again.
        if ((getHeight()+t)==childAt.getMeasuredHeight()){
            //已经到底，执行加载动作
            loadMore();
        }

    }

    /**
     * 加载更多监听者
     */
    public interface ScrollLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Handles a tap on the error footer by rerunning loadMore, which still needs pullLoadEnabled
     * to be true.
     */
    private class ScrollRetryClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    }
}
