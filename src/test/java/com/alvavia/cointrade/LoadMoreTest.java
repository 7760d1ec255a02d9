/*
 * Tests the load-more footer on its own and the three views built on it: two list views driven
 * through their own scroll-listener callbacks, and a scroll view driven by scrollTo. checkLoadMore
 * holds the rules the lists share. A load starts only when the last row is visible and scrolling
 * stops, and no second load starts while one is running. A failure hint retries on click, an
 * offline retry toasts and then shows the network hint, and after no-more-data nothing loads.
 * loads counts every call to a load-more listener and starts at zero in each test instance.
 */
package com.alvavia.cointrade;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreFooter;
import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreListview;
import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreScrollView;
import com.alvavia.cointrade.customview.pullloadmoredata.StopViewLoadMoreListview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Resolved from the activity so that setOnline changes the same manager the views query.
     */
    private final ConnectivityManager connectivity =
            (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    private int loads;

    private static String text(LoadMoreFooter footer) {
        return ((TextView) footer.getFooterView().findViewById(R.id.tv_refreshmore)).getText().toString();
    }

    /**
     * Sets the shadow's active network to a connected Wi-Fi network, or to null when offline.
     */
    private void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void footerStates() {
        LoadMoreFooter footer = new LoadMoreFooter(activity);
        View view = footer.getFooterView();
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.pr_refreshpree);
        // A new footer shows the load-more text with its progress bar visible; showLoading then
        // switches to the loading text.
        assertEquals("加载更多", text(footer));
        assertEquals(View.VISIBLE, progress.getVisibility());
        footer.showLoading();
        assertEquals("正在加载中....", text(footer));

        // A null end text falls back to the default end message and hides the progress bar; a
        // non-null text is shown as given.
        footer.showEndText(null);
        assertEquals("---到底了---", text(footer));
        assertEquals(View.GONE, progress.getVisibility());
        footer.showEndText("没有了");
        assertEquals("没有了", text(footer));

        // Empty text gives the default network retry hint, and a click anywhere on the footer runs
        // the listener; a null listener with text changes only the text.
        footer.showError(v -> loads++, "");
        assertEquals("网络异常,点击重试!", text(footer));
        view.performClick();
        assertEquals(1, loads);
        footer.showError(null, "出错了");
        assertEquals("出错了", text(footer));
        // showLoadMore removes the click listener, so the footer can no longer start a retry.
        footer.showLoadMore();
        assertFalse(view.hasOnClickListeners());

        // The size is in sp, so 20 is multiplied by scaledDensity; the body is also expected to
        // have 10 pixels of top padding afterwards.
        footer.setTextSize(20);
        TextView textView = (TextView) view.findViewById(R.id.tv_refreshmore);
        assertEquals(20f * activity.getResources().getDisplayMetrics().scaledDensity, textView.getTextSize(), 0.01f);
        assertEquals(10, view.findViewById(R.id.layout_body).getPaddingTop());
    }

    @Test
    public void listLoadsMoreWhenItsLastRowComesToRest() {
        // Enabling load-more adds the footer once; with no rows the footer stays GONE, so three
        // rows are set before the shared checks run.
        LoadMoreListview list = new LoadMoreListview(activity, null);
        list.setAdapter(rows(0));
        list.setListViewLoadMoreListener(() -> loads++);
        list.setPullLoadEnable(true);
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(View.GONE, list.footer.getFooterView().getVisibility());
        list.setAdapter(rows(3));
        // Method references hand each list's completion, no-more and failure setters to the shared
        // checks.
        checkLoadMore(list, list.footer, list::setLoadMoreComplete, list::setNoMoreDateNeedLoad, list::setShowLoadMoreFailHintAndTryAgainView);
    }

    @Test
    public void stopViewListLoadsMoreAndReportsEachScroll() {
        // Unlike the plain list, this footer is visible as soon as load-more is enabled, and the
        // listener also hears every scroll.
        StopViewLoadMoreListview list = new StopViewLoadMoreListview(activity, null);
        final List<Integer> scrolled = new ArrayList<>();
        list.setAdapter(rows(3));
        list.setListViewLoadMoreListener(new StopViewLoadMoreListview.StopViewLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }

            @Override
            public void onScrolled(int firstVisibleItem) {
                scrolled.add(firstVisibleItem);
            }
        });
        list.setPullLoadEnable(true);
        assertEquals(View.VISIBLE, list.footer.getFooterView().getVisibility());
        // onScroll with first visible row 1, 3 visible and 4 in total passes 1 on to onScrolled.
        list.onScroll(list, 1, 3, 4);
        assertEquals(1, (int) scrolled.get(scrolled.size() - 1));
        checkLoadMore(list, list.footer, list::setLoadMoreComplete, list::setNoMoreDateNeedLoad, list::setShowLoadMoreFailHintAndTryAgainView);
    }

    private ArrayAdapter<String> rows(int count) {
        return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[count]);
    }

    /** The load-more rules the two lists share, driven as the ListView drives its scroll listener. */
    private void checkLoadMore(ListView list, LoadMoreFooter footer, Runnable complete, Consumer<String> noMore, Consumer<String> failed) {
        // Both lists are their own scroll listeners, so the test calls them in the order the
        // ListView would.
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) list;
        // With first 0 and 3 of 4 rows visible the last row is off screen, so stopping starts no
        // load.
        scroll.onScroll(list, 0, 3, 4);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, loads);

        // 0 + 4 visible = 4 total puts the last row on screen, so going idle loads once and shows
        // the loading text.
        scroll.onScroll(list, 0, 4, 4);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
        assertEquals("正在加载中....", text(footer));
        // Another idle while that load is running must not start a second one.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
        // Completing resets the footer, and the next idle at the same position loads again,
        // bringing the count to 2.
        complete.run();
        assertEquals("加载更多", text(footer));
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads);

        // A failure shows the given text and makes the footer a retry button, bringing the count
        // to 3.
        failed.accept("加载失败");
        assertEquals("加载失败", text(footer));
        footer.getFooterView().performClick();
        assertEquals(3, loads);

        // A list detached from its window still reports the offline error.
        activity.setContentView(list);
        // Replacing the content detaches the list that the previous line attached.
        activity.setContentView(new View(activity));
        // Offline, a click toasts the network error at once without loading; after a second of
        // fake time the footer shows the network retry hint.
        setOnline(false);
        failed.accept(null);
        footer.getFooterView().performClick();
        assertEquals(3, loads);
        assertEquals("网络异常，加载失败", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("网络异常,点击重试!", text(footer));
        // Back online, the same click loads again, bringing the count to 4.
        setOnline(true);
        footer.getFooterView().performClick();
        assertEquals(4, loads);

        // A null no-more text shows the default end message, and stopping at the bottom no longer
        // loads.
        noMore.accept(null);
        assertEquals("---到底了---", text(footer));
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(4, loads);
    }

    @Test
    public void scrollViewLoadsMoreAtTheBottom() {
        // A 1000-pixel child plus the footer makes the content much taller than the view;
        // ScrollView clamps scrollTo, so 5000 lands at the bottom and 100 does not.
        LoadMoreScrollView scroll = new LoadMoreScrollView(activity, null);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(new View(activity), new LinearLayout.LayoutParams(100, 1000));
        content.addView(scroll.footer.getFooterView());
        scroll.addView(content);
        scroll.setListViewLoadMoreListener(() -> loads++);
        activity.setContentView(scroll);
        // Runs the pending layout so that heights exist before scrolling.
        shadowOf(Looper.getMainLooper()).idle();

        scroll.scrollTo(0, 100);
        assertEquals(0, loads);
        scroll.scrollTo(0, 5000);
        assertEquals(1, loads);
        assertEquals("正在加载中....", text(scroll.footer));

        // The failure text turns the footer into a retry button, bringing the count to 2.
        scroll.setShowLoadMoreFailHintAndTryAgainView("加载失败");
        assertEquals("加载失败", text(scroll.footer));
        scroll.footer.getFooterView().performClick();
        assertEquals(2, loads);

        setOnline(false);
        // Scrolling to 0 first makes the next scrollTo an actual change of position, since
        // scrolling to the same position reports nothing.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 5000);
        assertEquals(2, loads);
        // Offline, reaching the bottom toasts instead of loading; the network retry hint follows a
        // second later.
        assertEquals("网络异常，加载失败", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("网络异常,点击重试!", text(scroll.footer));
        setOnline(true);

        scroll.footer.getFooterView().performClick();
        assertEquals(3, loads);
        // Once no-more-data is set, even reaching the bottom again starts no load.
        scroll.setNoMoreDateNeedLoad("没有更多了");
        assertEquals("没有更多了", text(scroll.footer));
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 5000);
        assertEquals(3, loads);
    }
}
