/*
 * A FrameLayout that can switch between its own children and placeholder views for loading,
 * no-data, network-error and data-error states. The setters inflate or accept those placeholder
 * views and attach refresh listeners. setContentVisible removes any placeholder recorded at
 * placeholderIndex, then sets every remaining child visible or invisible. On detach it cancels a
 * running animation and drops every view and context reference.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.alvavia.cointrade.R;

public class EasyLayerFrameLayout extends FrameLayout
{

    private Context context;
    /**
     * Child index of the placeholder currently added to the layout; -1 means none.
     */
    private int placeholderIndex = -1;
    private LayoutInflater inflater;
    private View loadingView, noDataView, networkErrorView, getDataErrorView;

    private Animation animation;

    public EasyLayerFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EasyLayerFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init()
    {
        inflater = LayoutInflater.from(context);
        // Runs during construction, before any XML children are added, so at that point there is
        // nothing to show.
        show();
    }

    /*
     * 显示内容
     */
    public void show()
    {
        setContentVisible(true);
    }

    /**
     * 设置获取数据错误的布局，参数是用户请求刷新的回调接口
     */
    public void setGetDataErrorView(View.OnClickListener listener)
    {
        // Inflated only once; later calls reuse the same view and may only swap its listener.
        if (getDataErrorView == null) {
            getDataErrorView = inflater.inflate(R.layout.attach_public_getdataerror, null);
        }

        // A null listener keeps whatever listener was set before.
        if (listener != null) {
            getDataErrorView.findViewById(R.id.btn_noDataRefresh)
                    .setOnClickListener(listener);
        }
    }

    /**
     * 设置网络错误的布局，参数是用户请求刷新的回调接口
     */
    public void setNetWorkErrorView(View.OnClickListener listener)
    {
        if (networkErrorView == null) {
            // Inflated with no parent, so the view stays detached until something adds it to a
            // layout.
            networkErrorView = inflater.inflate(R.layout.attach_public_networkerror, null);
        }

        if (listener != null) {
            networkErrorView.findViewById(R.id.btn_netWorkErrorRefresh)
                    .setOnClickListener(listener);
        }
    }

    /**
     * @param v 无数据时显示的视图，为 null 时使用默认布局
     */
    public void setNoDataShowView(View v)
    {
        if (v == null) {
            // A null argument inflates a new default view on every call, replacing the previous
            // one.
            noDataView = inflater.inflate(R.layout.attach_public_nodatabase, null);
        } else {
            noDataView = v;
        }
    }

    /**
     * 设置 帧布局---show 的显示效果，先移除占位视图
     *
     * @param shown true 显示所有子视图； false 隐藏所有子视图
     */
    private synchronized void setContentVisible(boolean shown)
    {
        // The placeholder is removed before the visibility loop, so the loop touches only the real
        // content.
        if (placeholderIndex != -1) {
            removeViewAt(placeholderIndex);
            placeholderIndex = -1;
        }

        if (shown) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Clears the loading view's animation and cancels the Animation object before the
        // references are dropped.
        if (null != animation) {
            loadingView.clearAnimation();
            animation.cancel();
            animation = null;
        }
        // Dropping these references stops a detached layout from keeping the context and inflated
        // views alive.
        context = null;
        getDataErrorView = null;
        loadingView = null;
        networkErrorView = null;
        noDataView = null;
        super.onDetachedFromWindow();
    }
}
