/*
 * Builds a confirmation dialog from one inflated layout that holds a title, a message, a left and
 * right button pair and a single-button row. initView wires the views and the window flags. The
 * caller then fills them through setTitle, setMessage and setRightButtonListener, while the left
 * button always dismisses. The mode field chooses between registering onKey, which swallows the
 * back key, and letting touches outside the dialog cancel it.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alvavia.cointrade.R;

/**
 * Description:公有对话框基类
 */

public class ConfirmDialog extends Dialog implements DialogInterface.OnKeyListener {

    private int mode; //1: 屏蔽返回键  2：点击对话框外部可关闭

    private TextView titleText;

    private TextView messageText;

    private Button leftButton;

    private Button rightButton;

    private Button singleButton;

    public ConfirmDialog(Context context) {
        this(context, R.style.dialog_public_style);
        initView(false);
    }

    protected ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(false);
    }

    /**
     * With singleBtn true, the two-button row is hidden and the one-button row is shown; with
     * false, the layout keeps its default rows.
     */
    public void initView(boolean singleBtn) {
        View view = getLayoutInflater().inflate(R.layout.dialog_public_confirmandcancel, null);
        titleText = view.findViewById(R.id.tv_dialogtitle);
        messageText = view.findViewById(R.id.tv_dialogmessage);
        rightButton = view.findViewById(R.id.btn_right);
        leftButton = view.findViewById(R.id.btn_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        singleButton = view.findViewById(R.id.btn_singleBtn);

        if (singleBtn) {
            view.findViewById(R.id.layout_layout_twoBtn).setVisibility(View.GONE);
            view.findViewById(R.id.layout_layout_oneBtn).setVisibility(View.VISIBLE);
        }

        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Without FLAG_NOT_FOCUSABLE, this flag keeps the dialog window from interacting with the
        // soft keyboard, so the window can sit above it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Outside touches are blocked by default, and only mode 2 re-enables them in the switch
        // below.
        setCanceledOnTouchOutside(false);
        switch (mode) {
            case 1:
                setOnKeyListener(this);
                break;
            case 2:
                setCanceledOnTouchOutside(true);
                break;
        }
        super.setContentView(view, view.getLayoutParams());
    }

    public void setTitle(String title) {
        // A null or empty title is hidden with INVISIBLE rather than GONE, so the title still
        // takes its space in the layout.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.INVISIBLE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    public void setMessage(String message) {
        // Messages longer than 40 characters drop to 14sp, and nothing here sets the size back, so
        // a later short message on the same dialog keeps 14sp.
        if (message != null && message.length() > 40) {
            messageText.setTextSize(14);
        }
        // The text is parsed as HTML, so tags in the message are shown as formatting; a null
        // message becomes empty.
        messageText.setText(Html.fromHtml(message == null ? "" : message));
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    private void dismissDialog() {
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && isShowing()) {
            return true;
        }
        return false;
    }
}
