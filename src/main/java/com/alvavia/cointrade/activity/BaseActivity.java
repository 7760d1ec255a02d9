/*
 * Common base for the app's screens: onCreate sets up the shared helper and then hands over to the
 * subclass's initContent, while onResume and onPause report each screen's visible time to the
 * Umeng analytics agent whenever analyticsEnabled is set.
 */
package com.alvavia.cointrade.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alvavia.cointrade.util.ActivityHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * ActivityBase
 */
public abstract class BaseActivity extends Activity {

    private boolean analyticsEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initContent, so the helper is set up before any subclass setup starts.
        ActivityHelper.init(this);
        initContent(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(analyticsEnabled){
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(analyticsEnabled){
            MobclickAgent.onPause(this);
        }
    }
    /**
     * 数据初始化
     */
    public abstract void initContent(Bundle savedInstanceState);
}
