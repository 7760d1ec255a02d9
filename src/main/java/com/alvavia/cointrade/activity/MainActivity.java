/*
 * Hosts the app's web content in a WebView behind a logo splash. initContent picks the start
 * address from the build channel and reads the first-launch flag. It then builds and loads the
 * WebView while the WebView is still hidden, and schedules a delayed runnable that may open the
 * guide and then sends message 0 so the handler swaps the logo for the content. The WebView client
 * keeps http and https links in the view and hands payment, download and other schemes to outside
 * apps. A long press on an image offers to save it through a background task, and Back either
 * steps back in web history or asks before exiting.
 */
package com.alvavia.cointrade.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.util.AppInfo;
import com.alvavia.cointrade.util.LogUtil;
import com.alvavia.cointrade.util.ToastUtil;
import com.alvavia.cointrade.customview.ListItemPopupWindow;
import com.alvavia.cointrade.customview.dialog.ConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

    private WebView webView;
    //webView容器
    private FrameLayout contentLayout;
    //logo容器
    private RelativeLayout logoLayout;
    /**webView的url*/
    private String url = "www.baidu.com";
    /**是否是第一次加载*/
    private boolean firstLoad = true;

    /**
     * Created at field initialization, so it posts to the main thread; message 0, sent by the
     * delayed runnable in initContent, hides the logo and shows the web content.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 0) {
                contentLayout.setVisibility(View.VISIBLE);
                logoLayout.setVisibility(View.GONE);
            }
        }
    };

    /*******************
     * 双击back退出
     ******************/
    private long lastBackTime = 0;

    /*******************
     * 当前长按图片地址
     ******************/
    private String imageUrl = "";

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        //获取渠道
        String channel = AppInfo.getChannel();
      // Each known channel name maps to its own address; any other channel falls back to the same
      // address as qd1.
      if(channel.equals("qd1")){
            url = "https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao1&v=1.0.0";
      }else if(channel.equals("qd2")){
          url = "https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao2&v=1.0.0";
      }else if(channel.equals("qd3")){
          url = "https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao3&v=1.0.0";
      }else if(channel.equals("qd4")){
          url = "https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao4&v=1.0.0";
      }else if(channel.equals("qd5")){
          url = "https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao5&v=1.0.0";
      }else if(channel.equals("qd6")){
          url = "https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao6&v=1.0.0";
      }else if(channel.equals("qd7")){
          url = "https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao7&v=1.0.0";
      }else if(channel.equals("qd8")){
          url = "https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao8&v=1.0.0";
      }else if(channel.equals("qd9")){
          url = "https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao9&v=1.0.0";
      }else if(channel.equals("qd10")){
          url = "https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao10&v=1.0.0";
      }else {
          url = "https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao1&v=1.0.0";
      }
        //是否是第一次进入程序
        SharedPreferences sp = getSharedPreferences("rongbih5", Context.MODE_PRIVATE);
        // 0 means the guide has never been opened, since the guide screen stores 1 under this key
        // when it starts.
        final int isFirstInto = sp.getInt("isFirstInto", 0);
        LogUtil.log("test", "包名=" + getPackageName() + "--地址=" + url + "-版本号=" + AppInfo.getVersionName()
                + "-渠道名称=" + AppInfo.getChannel());

        // The WebView is built and starts loading now, while the logo is still shown, so the page
        // can load during the delay.
        initWebView();

        // A first launch waits 2000 ms before opening the guide; later launches keep the logo for
        // 4000 ms before revealing the content.
        int sleepTime = (isFirstInto == 0 ? 2000 : 4000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFirstInto == 0) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, GuideActivity.class);
                    MainActivity.this.startActivity(intent);
                }
                // Sent on both paths, so the content replaces the logo even when the guide opens
                // on top.
                handler.sendEmptyMessage(0);
            }
        }, sleepTime);
    }

    /**
     * 初始化webView
     */
    private void initWebView() {
        contentLayout = findViewById(R.id.layout_content);
        logoLayout = findViewById(R.id.layout_logo);

        // Content starts hidden and the logo visible; only the handler's message 0 reverses this.
        contentLayout.setVisibility(View.GONE);
        logoLayout.setVisibility(View.VISIBLE);

        webView = new WebView(this);

        // When offline, the WebView prefers cached copies and uses the network only when nothing
        // is cached.
        if(!AppInfo.isNetworkAvailable()) {
            ToastUtil.show("网络异常");
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // 支持js
        webView.getSettings().setJavaScriptEnabled(true);

        // 支持屏幕缩放
        webView.getSettings().setUseWideViewPort(true);

        // 支持内容重新布局
        webView.getSettings().setLoadWithOverviewMode(true);

        //设置缓存
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // The same directory serves both the web database and the application cache.
        String cacheDirPath = getCacheDir().getAbsolutePath() + "/webViewCache ";
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAppCachePath(cacheDirPath);

        webView.getSettings().setGeolocationEnabled(true);

        webView.setWebChromeClient(new MainWebChromeClient());

        /** 网页上的图片或文字的处理显示 */
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView webView = (WebView) v;
                WebView.HitTestResult result = webView.getHitTestResult();
                // Returning false for a missing or unknown hit result lets the default long-press
                // handling run. Every other type returns true and consumes the press, though only
                // images lead to an action.
                if (null == result)
                    return false;
                int type = result.getType();
                if (type == WebView.HitTestResult.UNKNOWN_TYPE)
                    return false;

                // Both sizes are converted from dp with dipToPx; at density 1.5, 120 and 50 become
                // 180 and 75 pixels.
                final ListItemPopupWindow listPopupWindow = new ListItemPopupWindow(
                        MainActivity.this, 5, dipToPx(120), dipToPx(50));
                switch (type) {
                    case WebView.HitTestResult.PHONE_TYPE: // 电话
                        break;
                    case WebView.HitTestResult.EMAIL_TYPE: // 电子邮箱
                        break;
                    case WebView.HitTestResult.GEO_TYPE: // 地图
                        break;
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE: // 超链接
                        break;
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        break;
                    case WebView.HitTestResult.IMAGE_TYPE: // 处理长按事件需要的图片

                        // Each dialog keeps the URL of its own long press and hands it to its task, so
                        // a later long press cannot change the image being saved.
                        imageUrl = result.getExtra();
                        final String[] saveParams = {imageUrl};

                        final ConfirmDialog dialog = new ConfirmDialog(MainActivity.this);
                        dialog.setTitle("提示");
                        dialog.setMessage("是否需要保存该二维码图片?");
                        // Only the right-hand button starts the save; the dialog closes first, and
                        // the download then runs off the main thread.
                        dialog.setRightButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                //保存图片
                                SaveImageTask task = new SaveImageTask();
                                // execute receives the String array itself as its varargs array,
                                // so the cast to String[] in doInBackground holds.
                                task.execute(saveParams);

                            }
                        });

                        dialog.show();

                        break;
                    case WebView.HitTestResult.EDIT_TEXT_TYPE:
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        webView.setDownloadListener(new DownloadHandler());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书校验失败时不继续加载
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(firstLoad) {
                    firstLoad = false;
                }
                // Turns automatic image loading back on, if it was off, once a page has finished.
                if (webView != null && !webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to load the address itself; only http and
                // https addresses return false.
                boolean isOverrideUrl = true;

                LogUtil.log("test", "url====" + url);
                // Links with this payment scheme go to whichever app can view them; if none can,
                // startViewActivity drops the link.
                if(url.startsWith("weixin://wap/pay?")){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startViewActivity(intent);
                }else if(url.contains("platformapi/startapp")){
                    // Addresses containing this path go through the installed-app check in
                    // openAlipayIntent.
                    openAlipayIntent(url);
                }else if(url.startsWith("http:") || url.startsWith("https:") ) {
                    webView.loadUrl(url);
                    isOverrideUrl = false;
                }else{
                    // Any other scheme is opened as a browsable VIEW intent with component and
                    // selector cleared, so only apps whose filters accept the link can receive it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startViewActivity(intent);
                }
                return isOverrideUrl;
            }
        });

        webView.loadUrl(url);
        contentLayout.addView(webView);
    }
    /**
     * Checks for the payment app first, so a missing app produces a message instead of a failed
     * launch.
     */
    private void openAlipayIntent(String url) {
        //如果未安装支付宝客户端，则跳出提示
        if (!isAlipayInstalled()) {
            ToastUtil.show("支付宝调用失败,请检查是否已安装支付宝!");
        }else{
            try
            {
                // Parses the address as an intent URI; a malformed address throws and lands in the
                // catch, which shows a failure message.
                Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME );
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With component and selector cleared, the parsed intent is resolved by its
                // action, data and categories only, not by a class named in the address.
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            }
            catch (Exception e) {
                ToastUtil.show("支付宝调用失败!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a VIEW intent; a link that no installed app can view is dropped.
     */
    private void startViewActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.0, 120 dp gives 240 + 0.5, which truncates to 240.
     */
    public int dipToPx(float dip) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are not fetched in the WebView; the address is offered to an outside
            // viewer instead.
            Uri u = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, u);
            startViewActivity(i);
        }
    }

    public class MainWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不是返回按钮按下事件
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }

        //判断是否单击
        if ((System.currentTimeMillis() - lastBackTime) > 1000) {
            // Only a press counted as single updates the timestamp. For example, with presses at
            // 5000 ms and 5600 ms, the first comes more than 1000 ms after 0, so it goes back in
            // history or shows the exit dialog. The second comes 600 ms later and shows the exit
            // dialog even when history remains.
            lastBackTime = System.currentTimeMillis();

            if(webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                showExitDialog();
                return true;
            }
        } else {
            showExitDialog();
            return true;
        }
    }

    /**
     * 退出app
     */
    private void exitApp() {
        finish();
    }

    /**
     * 退出弹窗
     */
    private void showExitDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);

        confirmDialog.setMessage("确定退出"+ getResources().getString(R.string.app_name)+"?");
        confirmDialog.setRightButtonListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                exitApp();
            }
        });

        confirmDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView != null) {
            // The WebView is detached from the layout and destroyed before the reference is dropped.
            contentLayout.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if(handler != null) {
            // Clears every pending message and runnable, including the delayed splash runnable, so
            // it cannot open the guide or touch the layouts after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 是否安装支付宝
     * */
    public boolean isAlipayInstalled(){
        boolean haveInstalled = false;
        PackageManager manager = getPackageManager();
        // Scans all installed packages and compares names ignoring case, stopping at the first
        // match; an empty list returns false.
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo packageInfo = pkgList.get(i);
            if (packageInfo.packageName.equalsIgnoreCase("com.eg.android.AlipayGphone")) {
                haveInstalled = true;
                break;
            }
        }
        return haveInstalled;
    }
    /************************
     * 保存图片--异步任务
     ********************/
    private class SaveImageTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread; the message string it returns goes to onPostExecute on
            // the main thread.
            return saveImage((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showToast((String)o);
        }

        // 保存图片
        protected String saveImage(String... params) {
            String resultInfo = "保存失败,请重试！";
            try {
                // Saves under the Download folder of external storage, creating that folder when
                // it is missing. Every save uses the same file name, so a new image replaces the
                // previous one.
                String sdcard = Environment.getExternalStorageDirectory().toString();
                File file = new File(sdcard + "/Download");
                if (!file.exists()) {
                    file.mkdirs();
                }
                File saveFile = new File(sdcard + "/Download/" + "推广二维码" + ".jpg");
                LogUtil.log("test", "imgurl="+params[0]);
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Waits up to 20000 ms (20 s) for the connection.
                conn.setConnectTimeout(20000);
                InputStream inStream = null;
                // Any status other than 200 leaves the stream null, so the first read throws and
                // the catch returns the failure message.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    inStream = conn.getInputStream();
                byte[] buffer = new byte[4096];
                int len = 0;
                // Copies the body in 4096-byte chunks until read returns -1; the try block closes
                // both streams, and the connection is disconnected even when copying fails.
                try (InputStream in = inStream; FileOutputStream outStream = new FileOutputStream(saveFile)) {
                    while ((len = in.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                } finally {
                    conn.disconnect();
                }
                resultInfo = "图片已保存至：" + saveFile.getAbsolutePath();

            } catch (Exception e) {
                // Any failure, including a bad address or an unwritable file, reports the same
                // retry message.
                resultInfo = "保存失败,请重试！";
            }

            return resultInfo;
        }

        // 提示结果
        protected void showToast(String resultInfo) {
            ToastUtil.show(resultInfo);
        }
    }

}
