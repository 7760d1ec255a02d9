/*
 * Holds the footer row shown under a paging list or scroll view: a progress bar, a status text and
 * the row's own click handler. The owning view moves it between the load-more, loading, end and
 * error states through the show methods. Only showError leaves a click listener on the row, so a
 * tap acts as a retry only after a failure. The constructor starts the footer in the load-more
 * state.
 */
package com.alvavia.cointrade.customview.pullloadmoredata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavia.cointrade.R;

/**
 * @Describe 自定义底部的加载更多
 */

public class LoadMoreFooter {
    private View footerView;
    private ProgressBar progressBar;
    private TextView textView;
    private Context context;
    private LinearLayout bodyLayout;
    private String loadingText = "正在加载中....";
    private String endText = "---到底了---";
    private String loadMoreText = "加载更多";
    private String errorText = "网络异常,点击重试!";

    public LoadMoreFooter(Context ctx) {
        context = ctx;
        footerView = LayoutInflater.from(context).inflate(R.layout.listview_refreshmorefoot, null);
        progressBar = footerView.findViewById(R.id.pr_refreshpree);
        textView = footerView.findViewById(R.id.tv_refreshmore);
        bodyLayout = footerView.findViewById(R.id.layout_body);

        showLoadMore();
    }

    /**
     * 设置文本的大小
     */
    public void setTextSize(int textSize) {
        // setTextSize(int) takes sp while setPadding takes pixels, so 16 gives 16sp text with 8px
        // above and below it.
        textView.setTextSize(textSize);
        bodyLayout.setPadding(0, textSize / 2, 0, textSize / 2);
    }

    /**
     * Here the progress bar stays visible, so this state differs from showLoading only in its
     * text. Clearing the click listener stops an earlier retry from firing.
     */
    public void showLoadMore() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(loadMoreText);
        footerView.setOnClickListener(null);
    }

    public View getFooterView() {
        return footerView;
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(loadingText);
        footerView.setOnClickListener(null);
    }

    public void showEndText(String endText) {
        progressBar.setVisibility(View.GONE);
        // A null text falls back to the default end text; an empty string is shown as it is.
        if (endText == null) {
            textView.setText(this.endText);
        } else {
            textView.setText(endText);
        }
        footerView.setOnClickListener(null);
    }

    public void showError(View.OnClickListener onClickListener, String hint) {
        progressBar.setVisibility(View.GONE);

        // A null or empty hint falls back to the default network error text.
        if (hint != null && hint.length() > 0) {
            textView.setText(hint);
        } else {
            textView.setText(errorText);
        }
        footerView.setOnClickListener(onClickListener);
    }
}
