/*
 * A ListView that measures at the full height of all its items and leaves scroll gestures to its
 * parent, for use inside a ScrollView.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 详细：高度完全展开，可嵌套在ScrollView中的ListView
 */
public class ScorllViewListView extends ListView
{

    public ScorllViewListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScorllViewListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Tells the parent it may intercept touches, so a surrounding ScrollView keeps handling
        // vertical drags.
        getParent().requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The largest size a MeasureSpec can hold, with AT_MOST, so every item is measured and
        // laid out.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
