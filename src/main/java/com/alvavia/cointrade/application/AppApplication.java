/*
 * Sets up process-wide state when the app starts. Static fields hold an images directory under
 * external storage, a shared pool of five worker threads and the application context, and onCreate
 * fills that context in. onCreate then starts the Fresco image pipeline, pins the font scale, logs
 * device and build details, and starts the Umeng analytics SDK. Other classes can read appContext
 * only after onCreate has run; before that it is null.
 */
package com.alvavia.cointrade.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.alvavia.cointrade.util.AppInfo;
import com.alvavia.cointrade.util.DeviceInfo;
import com.alvavia.cointrade.util.LogUtil;
import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppApplication extends Application
{
    /**
     * Read once when the class loads, so a change of storage location later has no effect on
     * imagesDir.
     */
    private static String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    public static String imagesDir = externalStorageDir + "/rongbi/images/";
    /**
     * A fixed pool shared by the whole app: at most five tasks run at once, and the rest queue.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(5);
    public static Context appContext;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Stored statically so code with no Context of its own can reach resources and services.
        appContext = getApplicationContext();

        initFrescoAndFontScale();

        LogUtil.log("test","DeviceInfoUtil="+DeviceInfo.getDeviceInfo(this));
        LogUtil.log("test","渠道="+AppInfo.getChannel()+"--包名="+this.getPackageName()+"--版本="+AppInfo.getVersionName());
        initUmeng();
    }

    private void initFrescoAndFontScale()
    {
        Fresco.initialize(this);
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        // Forcing fontScale to 1 makes sp-sized text ignore the system font-size setting, so
        // layouts keep their designed size.
        config.fontScale = 1;
        res.updateConfiguration(config,res.getDisplayMetrics());
    }

    private void initUmeng()
    {
        // Registers the analytics SDK as a phone device; its own logging is then turned off.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APPKEY");
        UMConfigure.setLogEnabled(false);
    }

}
