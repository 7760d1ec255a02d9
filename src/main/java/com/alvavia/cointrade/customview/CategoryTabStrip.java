/*
 * A horizontally scrolling tab bar tied to a ViewPager. setViewPager registers a page listener and
 * builds one inflated tab per adapter page, and clicking a tab selects its page. As the pager
 * scrolls, the listener stores the current position and fractional offset. computeIndicatorRect
 * blends those into a rectangle between the current tab's text and the next tab's text.
 * scrollToTab uses that rectangle to keep the tab visible, and draw uses it to paint highlighted
 * text and an underline. setViewPager must be called first; until then tabCount is 0 and both
 * paths return early.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.util.DensityUtil;

/**
 * 详细：自定义的频道导航条
 */
public class CategoryTabStrip extends HorizontalScrollView
{
    /**
     * 绑定的ViewPage
     */
    private ViewPager viewPager;

    /**
     * 滑动容器，用于管理Tab布局
     */
    private LinearLayout tabContainer;

    /**
     * 选中的标提Drawable
     */
    private Drawable selectorDrawable;

    /**
     * 选中下划线
     */
    private Paint indicatorPaint;
    /**
     * Reused by every computeIndicatorRect call, so scrolling and drawing allocate no new Rect.
     */
    private Rect tabRect;

    /**
     * Drawables for edge scroll indicators
     */
    private Drawable leftEdgeDrawable;
    private Drawable rightEdgeDrawable;

    /**
     * Listener for page change
     */
    private final PageListener pageListener = new PageListener();

    /**
     * 当前选择Tab标识，默认为第一个
     */
    private int selectedPosition = 0;

    /**
     * 偏移量，就是与ViewPage的差异,ViewPage滑动距离的百分比
     */
    private float positionOffset = 0f;

    /**
     * 边距或者本身的padding
     */
    private int scrollPadding = 10;

    /**
     * 上次滚动到的位置
     */
    private int lastScrollX = 0;

    /**
     * 默认 LayoutInflater
     */
    private LayoutInflater inflater;
    private int tabCount;
    //layout设置
    private LinearLayout.LayoutParams tabLayoutParams;
    /**
     * Three reusable drawables, for the tabs just before, at and just after selectedPosition.
     */
    private TextDrawable[] textDrawables;

    /**
     * 构造方法，我们创建一个HorizontalScrollView，然后往这个HorizontalScrollView中添加一个容器
     * LinearLayout 用于管理Tab
     */
    public CategoryTabStrip(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        inflater = LayoutInflater.from(context);

        textDrawables = new TextDrawable[3];

        for (int i = 0; i < textDrawables.length; i++) {
            textDrawables[i] = new TextDrawable(getContext());
        }

        tabRect = new Rect();
        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.parseColor("#496ecc"));
        indicatorPaint.setStrokeWidth(DensityUtil.dipToPx(2));

        setFillViewport(true);
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                )
        );

        addView(tabContainer);

        // Converts the 10dp default to pixels; at density 3 this gives 30px.
        scrollPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollPadding, getResources().getDisplayMetrics());

        tabLayoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
    }

    /**
     * 设置ViewPager  完成两个控件的绑定
     */
    public void setViewPager(ViewPager viewPager)
    {
        this.viewPager = viewPager;
        // populateTabs reads the page count and titles from the adapter, so it must exist before
        // binding.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // This setter replaces any single listener previously set on the pager.
        viewPager.setOnPageChangeListener(pageListener);

        populateTabs();
    }

    /**
     * 获取Tab数量，并且添加到Container中
     */
    public void populateTabs()
    {
        // Clearing first lets populateTabs be called again after the adapter changes without
        // duplicating tabs.
        tabContainer.removeAllViews();

        tabCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            // Each page title must be non-null because toString is called on it.
            addTab(i, viewPager.getAdapter().getPageTitle(i).toString());
        }
    }

    /**
     * 通过参数给容器中添加View
     *
     * @param index 位置
     * @param title 标题
     */
    private void addTab(final int index, String title)
    {
        // Inflating against this view with attachToRoot false resolves the layout attributes; the
        // tab is added to tabContainer by hand below.
        ViewGroup tabView = (ViewGroup) inflater.inflate(R.layout.custom_view_category_tab, this, false);
        TextView textView = tabView.findViewById(R.id.category_text);

        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setFocusable(true);

        tabView.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        viewPager.setCurrentItem(index);
                    }
                }
        );

        // All tabs share one params object: content width, full strip height.
        tabContainer.addView(tabView, index, tabLayoutParams);
    }

    /**
     * 监听ViewPager的滑动，同步选中位置、偏移量与滚动位置
     */
    private class PageListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // The pager reports the left page of a swipe, with offset running from 0 to 1 toward
            // the next page; draw blends between the two.
            selectedPosition = position;
            CategoryTabStrip.this.positionOffset = positionOffset;

            ViewGroup selTabGroup = (ViewGroup) tabContainer.getChildAt(position);

            int x = (int) (selTabGroup.getWidth() * positionOffset);
            scrollToTab(position, x);
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When the swipe settles, the first page snaps fully left and the last page snaps
                // to the scroll range end. Other pages are brought into view by scrollToTab.
                if (viewPager.getCurrentItem() == 0)
                    scrollTo(0, 0);
                else if (viewPager.getCurrentItem() == tabCount - 1)
                    scrollTo(getScrollRange(), 0);
                else {
                    scrollToTab(viewPager.getCurrentItem(), 0);
                }
                // Syncs lastScrollX with the real position so the next scrollToTab compares
                // against where the strip actually is.
                lastScrollX = getScrollX();
            }
        }

        @Override
        public void onPageSelected(int position)
        {

        }
    }

    /**
     * 计算出选中Tab文字区域（下划线的左边和右边）
     */
    private void computeIndicatorRect(Rect tabRect)
    {
        // Assumes the tabs exist and selectedPosition is a valid child index.
        ViewGroup selTabGroup = (ViewGroup) tabContainer.getChildAt(selectedPosition);
        TextView selectionTab = selTabGroup.findViewById(R.id.category_text);

        // Gives the text's left edge in container coordinates: the tab's left plus the text's
        // offset inside the tab.
        float left = selTabGroup.getLeft() + selectionTab.getLeft();
        float right = left + selectionTab.getWidth();

        //先判断是否偏移，然后计算左右坐标
        if (positionOffset > 0f && selectedPosition < tabCount - 1) {
            ViewGroup nextTabGroup = (ViewGroup) tabContainer.getChildAt(selectedPosition + 1);
            TextView nextTab = nextTabGroup.findViewById(R.id.category_text);

            float nextTabLeft = nextTabGroup.getLeft() + nextTab.getLeft();
            left = (1f - positionOffset) * left + positionOffset * nextTabLeft;
            right = (1f - positionOffset) * right + positionOffset * (nextTabLeft + nextTab.getWidth());
        }
        // Shifted by the view's padding, because content starts after it; the vertical extent is
        // that of the text only.
        tabRect.set((int) left + getPaddingLeft(), selTabGroup.getTop() + selectionTab.getTop() + getPaddingTop(),
                (int) right + getPaddingLeft(), selTabGroup.getTop() + selectionTab.getTop() +
                        getPaddingTop() + selectionTab.getHeight());
    }

    /**
     * 获取滚动长度，即能滚动的最大值
     */
    private int getScrollRange()
    {
        // Child width minus viewport width plus horizontal padding, floored at 0. Example: 1200 -
        // 1080 + 0 + 0 = 120.
        return getChildCount() > 0
                ? Math.max(0, getChildAt(0).getWidth() - getWidth() + getPaddingLeft() + getPaddingRight()) : 0;
    }

    private void scrollToTab(int position, int offset)
    {
        if (tabCount == 0) {
            return;
        }
        //计算赋值，得到的是一个View的矩形，
        computeIndicatorRect(tabRect);
        int newScrollX = lastScrollX;

        //判断边界 几个判断
        if (tabRect.left < getScrollX() + scrollPadding) {
            newScrollX = tabRect.left - scrollPadding;
        } else if (tabRect.right > getScrollX() + getWidth() - scrollPadding) {
            newScrollX = tabRect.right - getWidth() + scrollPadding;
        }
        // Scrolls only when the target changed, which avoids redundant scrollTo calls on every
        // pager frame.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        if (tabCount == 0) {
            return;
        }
        computeIndicatorRect(tabRect);
        if (selectorDrawable != null) {
            selectorDrawable.setBounds(tabRect);
            selectorDrawable.draw(canvas);
        }

        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            // Only the selected tab and its two neighbours are drawn again, since the indicator
            // rectangle can only overlap those during a swipe.
            if (i < selectedPosition - 1 || i > selectedPosition + 1) {
                continue;
            }

            ViewGroup tabView = (ViewGroup) tabContainer.getChildAt(i);
            TextView textView = tabView.findViewById(R.id.category_text);

            if (textView != null) {
                // Maps the neighbour offsets -1, 0 and +1 to indices 0 to 2. With selectedPosition
                // 4, tab 3 uses slot 0 and tab 5 uses slot 2.
                TextDrawable drawable = textDrawables[i - selectedPosition + 1];
                int saveCount = canvas.save();

                computeIndicatorRect(tabRect);
                // Clipping to the indicator rectangle lets the blue copy of the text show only
                // where the indicator overlaps, so the highlight colour slides across tab
                // boundaries.
                canvas.clipRect(tabRect);

                //绘制选中文字
                drawable.setText(textView.getText());
                // Copies the TextView's pixel size, so the drawn copy lines up over the original
                // glyphs.
                drawable.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.getTextSize());
                drawable.setTextColor(getResources().getColor(R.color.blue_496ecc));

                //获取文字宽高
                int textViewWidth = textView.getWidth();
                int textViewHeight = textView.getHeight();

                int drawableWidth = drawable.getIntrinsicWidth();
                int drawableHeight = drawable.getIntrinsicHeight();

                // Centres the drawable inside the TextView. Example: text width 120 and drawable
                // width 80 give a 20px inset.
                int left = tabView.getLeft() + textView.getLeft() +
                        (textViewWidth - drawableWidth) / 2 + getPaddingLeft();
                int top = tabView.getTop() + textView.getTop() +
                        (textViewHeight - drawableHeight) / 2 + getPaddingTop();

                drawable.setBounds(left, top, left + drawableWidth, top + drawableHeight);
                drawable.draw(canvas);

                // Underline 1dp above the bottom, extending 10dp beyond each side of the text, and
                // still subject to the clip.
                canvas.drawLine(left - DensityUtil.dipToPx(10),getHeight() - DensityUtil.dipToPx(1),
                        left + textViewWidth + DensityUtil.dipToPx(10), getHeight() - DensityUtil.dipToPx(1),indicatorPaint);
                canvas.restoreToCount(saveCount);
            }
        }

        int saveCount = canvas.save();
        int scrollX = getScrollX();
        canvas.translate(scrollX, 0);

        if (leftEdgeDrawable == null || scrollX <= 0) {
            canvas.restoreToCount(saveCount);
        }
        if (rightEdgeDrawable == null || scrollX >= getScrollRange()) {
            canvas.restoreToCount(saveCount);
        }
        canvas.restoreToCount(saveCount);
    }
}
