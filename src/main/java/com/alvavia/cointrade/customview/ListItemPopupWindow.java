/*
 * A focusable popup whose content comes from a layout chosen by a type code. Only type 5 has a
 * layout, the one for a long-pressed image item. initView must run before setContentView so that
 * contentView is set. Any other type leaves contentView null.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.alvavia.cointrade.R;

/**
 * 详细：Listview itemPopupWindow
 */
public class ListItemPopupWindow extends PopupWindow
{
    private View contentView;
    private Context context;
    private LayoutInflater inflater;
    private int type;

    public ListItemPopupWindow(Context context, int type,int width, int height)
    {
        super(context);
        this.context = context;
        this.type = type;
        // Must come before setContentView below, because it is what assigns contentView.
        initView();

        setWidth(width);
        setHeight(height);
        setContentView(contentView);

        // Makes the popup focusable and lets it receive touches outside its bounds.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void initView()
    {
        inflater = LayoutInflater.from(context);
        switch (type) {
            // 长按图片条目
            case 5:
                contentView = inflater.inflate(R.layout.list_item_longclicked_img, null);
                break;
            default:
                break;
        }
    }
}
