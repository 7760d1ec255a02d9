/*
 * Drives the app's custom views inside a plain Robolectric activity: the confirm dialog, a
 * long-press popup, a tab strip bound to a ViewPager, a frame that shows error and no-data layers,
 * a text drawable, and list and grid views nested in a scroll view. Several tests read private
 * fields by reflection or call listeners directly instead of simulating touches. The tests that
 * inspect drawn pixels use native graphics mode so that the bitmaps are actually rendered.
 */
package com.alvavia.cointrade;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvavia.cointrade.customview.CategoryTabStrip;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.ListItemPopupWindow;
import com.alvavia.cointrade.customview.ScorllViewGridView;
import com.alvavia.cointrade.customview.ScorllViewListView;
import com.alvavia.cointrade.customview.TextDrawable;
import com.alvavia.cointrade.customview.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own started activity to
     * host its views and supply resources.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void confirmDialogShowsTitleHtmlMessageAndButtons() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        TextView title = (TextView) dialog.findViewById(R.id.tv_dialogtitle);
        TextView message = (TextView) dialog.findViewById(R.id.tv_dialogmessage);
        dialog.setTitle("提示");
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("提示", title.getText().toString());
        // An empty title hides the title view as INVISIBLE rather than GONE, so it still takes up
        // its space.
        dialog.setTitle("");
        assertEquals(View.INVISIBLE, title.getVisibility());
        // A null message is shown as empty text rather than failing.
        dialog.setMessage(null);
        assertEquals("", message.getText().toString());

        // Records the size from the layout so the short message can be shown to leave it
        // unchanged.
        float layoutSize = message.getTextSize();
        // The message is parsed as HTML: the bold tags vanish and only the three characters
        // remain.
        dialog.setMessage("<b>短</b>消息");
        assertEquals("短消息", message.getText().toString());
        assertEquals(layoutSize, message.getTextSize(), 0f);
        // This message has 41 characters, and the test expects the long message to drop the text
        // to 14sp, converted to pixels here with the activity's display metrics.
        dialog.setMessage("这是一条超过四十个字符的长消息这是一条超过四十个字符的长消息这是一条超过四十个字符");
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                activity.getResources().getDisplayMetrics()), message.getTextSize(), 0.01f);

        // A one-element array lets the lambda set a flag that the test reads afterwards.
        final boolean[] confirmed = {false};
        dialog.setRightButtonListener(v -> confirmed[0] = true);
        dialog.show();
        // The right button runs the listener set above but leaves the dialog open; only the left
        // button dismisses it.
        dialog.findViewById(R.id.btn_right).performClick();
        assertTrue(confirmed[0]);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_left).performClick();
        assertFalse(dialog.isShowing());

        // initView(true) switches to the one-button layout, hiding the two-button row.
        dialog.initView(true);
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_layout_twoBtn).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_layout_oneBtn).getVisibility());
    }

    @Test
    public void popupOfType5HoldsTheLongPressedImageItem() {
        // Type 5 builds a content view with the given width and height; type 1, checked last,
        // builds none.
        ListItemPopupWindow popup = new ListItemPopupWindow(activity, 5, 120, 50);
        assertNotNull(popup.getContentView());
        assertEquals(120, popup.getWidth());
        assertEquals(50, popup.getHeight());
        assertNull(new ListItemPopupWindow(activity, 1, 120, 50).getContentView());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabStripFollowsItsPager() {
        ViewPager pager = new ViewPager(activity);
        CategoryTabStrip strip = new CategoryTabStrip(activity, null);
        // Drawing with no pager attached must not throw, while attaching a pager that has no
        // adapter throws IllegalStateException.
        strip.draw(new Canvas(Bitmap.createBitmap(150, 40, Bitmap.Config.ARGB_8888)));
        assertThrows(IllegalStateException.class, () -> strip.setViewPager(pager));

        // With a ten-page adapter, the strip's first child holds one tab per page, each carrying
        // the page title from getPageTitle.
        pager.setAdapter(new TitledAdapter(10));
        strip.setViewPager(pager);
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(10, tabs.getChildCount());
        assertEquals("Tab 3", ((TextView) tabs.getChildAt(3).findViewById(R.id.category_text)).getText().toString());

        // The strip needs a real layout so widths exist: at 150 pixels wide it shows only part of
        // the ten tabs, which gives a positive scroll range.
        FrameLayout root = new FrameLayout(activity);
        root.addView(strip, new FrameLayout.LayoutParams(150, 40));
        root.addView(pager, new FrameLayout.LayoutParams(150, 100));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 300, 300);
        // range is the furthest the strip can scroll: the total width of the tabs minus the
        // visible width of the strip.
        int range = tabs.getWidth() - strip.getWidth();
        assertTrue(range > 0);

        // The strip's page-change listener sits in the pager's private mOnPageChangeListener
        // field; the test calls it by hand to simulate scroll events.
        ViewPager.OnPageChangeListener listener = ReflectionHelpers.getField(pager, "mOnPageChangeListener");
        // Clicking the last tab selects page 9; once scrolling goes idle, the strip scrolls fully
        // to range.
        tabs.getChildAt(9).performClick();
        assertEquals(9, pager.getCurrentItem());
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(range, strip.getScrollX());

        // For a middle tab the strip scrolls just far enough that the whole tab lies inside the
        // visible window.
        tabs.getChildAt(4).performClick();
        listener.onPageScrolled(4, 0f, 0);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        View tab = tabs.getChildAt(4);
        assertTrue(tab.getLeft() >= strip.getScrollX() && tab.getRight() <= strip.getScrollX() + strip.getWidth());

        // Returning to the first tab scrolls the strip back to 0.
        tabs.getChildAt(0).performClick();
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(0, strip.getScrollX());

        // After page 1 is reported and the strip is drawn, the bottom pixel row (y 39 of 40) is
        // blue under the centre of tab 1 and not under tab 2, so the indicator follows the page.
        listener.onPageScrolled(1, 0f, 0);
        Bitmap bitmap = Bitmap.createBitmap(tabs.getWidth(), 40, Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(bitmap));
        int blue = activity.getResources().getColor(R.color.blue_496ecc);
        assertEquals(blue, bitmap.getPixel((tabs.getChildAt(1).getLeft() + tabs.getChildAt(1).getRight()) / 2, 39));
        assertNotEquals(blue, bitmap.getPixel((tabs.getChildAt(2).getLeft() + tabs.getChildAt(2).getRight()) / 2, 39));
    }

    /**
     * A minimal adapter with count empty pages titled "Tab n", so the text of each tab can be
     * checked.
     */
    private class TitledAdapter extends PagerAdapter {
        private final int count;

        TitledAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Tab " + position;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Uses the View-container overloads of instantiateItem and destroyItem; the returned
            // page object is the view itself, which isViewFromObject depends on.
            View page = new View(activity);
            ((ViewPager) container).addView(page);
            return page;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison matches because instantiateItem returns the page view as its own
            // key.
            return view == object;
        }
    }

    @Test
    public void layerFrameShowsChildrenAndInflatesItsViewsOnce() {
        // show() must make every child visible, whether it started GONE or INVISIBLE.
        EasyLayerFrameLayout layer = new EasyLayerFrameLayout(activity, null);
        View gone = new View(activity);
        gone.setVisibility(View.GONE);
        View hidden = new View(activity);
        hidden.setVisibility(View.INVISIBLE);
        layer.addView(gone);
        layer.addView(hidden);
        layer.show();
        assertEquals(View.VISIBLE, gone.getVisibility());
        assertEquals(View.VISIBLE, hidden.getVisibility());

        final int[] refreshes = {0};
        // The network-error view is inflated on the first call only; the second call keeps the
        // same view but swaps its refresh listener, so one click adds 10, not 1.
        layer.setNetWorkErrorView(v -> refreshes[0]++);
        View network = ReflectionHelpers.getField(layer, "networkErrorView");
        layer.setNetWorkErrorView(v -> refreshes[0] += 10);
        assertSame(network, ReflectionHelpers.getField(layer, "networkErrorView"));
        network.findViewById(R.id.btn_netWorkErrorRefresh).performClick();
        assertEquals(10, refreshes[0]);

        // For the data-error view a null listener leaves the earlier listener in place, so the
        // click still adds 1, taking the count from 10 to 11.
        layer.setGetDataErrorView(v -> refreshes[0]++);
        View dataError = ReflectionHelpers.getField(layer, "getDataErrorView");
        layer.setGetDataErrorView(null);
        assertSame(dataError, ReflectionHelpers.getField(layer, "getDataErrorView"));
        dataError.findViewById(R.id.btn_noDataRefresh).performClick();
        assertEquals(11, refreshes[0]);

        // A null no-data view is replaced by a default TextView, while a view that is passed in is
        // stored as is.
        layer.setNoDataShowView(null);
        assertTrue(ReflectionHelpers.getField(layer, "noDataView") instanceof TextView);
        View own = new View(activity);
        layer.setNoDataShowView(own);
        assertSame(own, ReflectionHelpers.getField(layer, "noDataView"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textDrawableSizesColoursAndDrawsItsText() {
        // Intrinsic size follows the text: longer text widens it, and a larger pixel size grows
        // both width and height.
        TextDrawable drawable = new TextDrawable(activity);
        drawable.setText("abc");
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        assertTrue(width > 0 && height > 0);
        drawable.setText("abcdef");
        assertTrue(drawable.getIntrinsicWidth() > width);
        width = drawable.getIntrinsicWidth();
        drawable.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        assertTrue(drawable.getIntrinsicHeight() > height && drawable.getIntrinsicWidth() > width);

        // Red when pressed and black otherwise makes the drawable stateful; setState returns true
        // only when the resolved colour changes, so adding enabled to pressed (still red) returns
        // false.
        drawable.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{0xffff0000, 0xff000000}));
        assertTrue(drawable.isStateful());
        assertTrue(drawable.setState(new int[]{android.R.attr.state_pressed}));
        assertFalse(drawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}));
        assertTrue(drawable.setState(new int[]{}));

        // Pressed again, the drawn text must leave at least one pure red pixel in the 400 by 100
        // bitmap.
        assertTrue(drawable.setState(new int[]{android.R.attr.state_pressed}));
        Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(new Rect(0, 0, 400, 100));
        drawable.draw(new Canvas(bitmap));
        int[] pixels = new int[400 * 100];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 100);
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == 0xffff0000));

        // Setting a new colour must invalidate the drawable through its callback exactly once.
        final int[] redraws = {0};
        drawable.setCallback(new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) {
                redraws[0]++;
            }

            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        });
        drawable.setTextColor(0xff00ff00);
        assertEquals(1, redraws[0]);
    }

    @Test
    public void scrollViewListsMeasureEveryRow() {
        ScorllViewListView list = new ScorllViewListView(activity, null);
        ScorllViewGridView grid = new ScorllViewGridView(activity, null);
        grid.setNumColumns(2);
        list.setDividerHeight(0);
        for (AbsListView view : new AbsListView[]{list, grid}) {
            // new String[20] gives twenty null items; getView ignores them and returns a fixed 100
            // by 50 row, so resource id 0 is never inflated.
            view.setAdapter(new ArrayAdapter<String>(activity, 0, new String[20]) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = new View(activity);
                    row.setLayoutParams(new AbsListView.LayoutParams(100, 50));
                    return row;
                }
            });
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(view);
            scroll.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            assertEquals(view == list ? 20 * 50 : 10 * 50, view.getMeasuredHeight());
        }
    }
}
