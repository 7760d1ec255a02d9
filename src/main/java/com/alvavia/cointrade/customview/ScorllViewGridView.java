/*
 * A GridView that measures at the full height of all its rows, so a surrounding ScrollView scrolls
 * the whole grid.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 详细：高度完全展开，可嵌套在ScrollView中的GridView
 */
public class ScorllViewGridView extends GridView
{

    public ScorllViewGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScorllViewGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // MeasureSpec keeps the mode in the top two bits, so shifting right by 2 gives the largest
        // size that fits, 536870911. AT_MOST with that size lets the grid take as much height as
        // its content needs.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
