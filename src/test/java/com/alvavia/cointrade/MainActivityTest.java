/*
 * Tests MainActivity as a returning user sees it: a logo that gives way to a WebView, a start URL
 * chosen by install channel, cache-first loading when offline, and routing of links by scheme. It
 * also covers saving a long-pressed image after a confirm dialog, handing downloads to other apps,
 * the back key and its exit dialog, and cancelling on SSL errors. startReturning stores the guide
 * flag first so no guide is started, and webView takes the first child of layout_content. A local
 * HTTP server serves the image, while Robolectric shadows control network state, installed
 * packages, toasts and dialogs.
 */
package com.alvavia.cointrade;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvavia.cointrade.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts MainActivity for a returning user (the guide has run before). */
    static MainActivity startReturning() {
        // commit() writes synchronously, so the flag is in place before the activity reads it
        // during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("rongbih5", Context.MODE_PRIVATE)
                .edit().putInt("isFirstInto", 1).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView webView(MainActivity activity) {
        // Relies on the WebView being the first child of layout_content.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.layout_content)).getChildAt(0);
    }

    private static void idle(long millis) {
        // Moves the main looper's fake clock forward so delayed posts run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private void setChannel(String channel) {
        // Edits the installed package's meta-data so that the next activity start reads this
        // UMENG_CHANNEL value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
    }

    @Test
    public void returningUserSeesLogoThenThePageOfTheChannel() {
        MainActivity activity = startReturning();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        View logo = activity.findViewById(R.id.layout_logo);
        View content = activity.findViewById(R.id.layout_content);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        // The start URL carries the identifier for the default channel and the version name as v.
        assertEquals("https://app.host.example/kdhfksjdbalks?identifier=com.sample.qudao1&v=1.0.0",
                shadowOf(webView(activity)).getLastLoadedUrl());

        // At 3800 ms the logo still shows; by 4000 ms it is gone and the content is visible, and
        // no guide was started.
        idle(3800);
        assertEquals(View.VISIBLE, logo.getVisibility());
        idle(200);
        assertEquals(View.GONE, logo.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void channelPicksTheStartUrlAndAnUnlistedOneFallsBackToQd1() {
        // qd7 maps to its own identifier, while qd99, outside the known channels, falls back to
        // the one for qd1.
        setChannel("qd7");
        assertTrue(shadowOf(webView(startReturning())).getLastLoadedUrl().contains("identifier=com.sample.qudao7&"));
        setChannel("qd99");
        assertTrue(shadowOf(webView(startReturning())).getLastLoadedUrl().contains("identifier=com.sample.qudao1&"));
    }

    @Test
    public void offlineToastsAndPrefersTheCache() {
        WebView online = webView(startReturning());
        // Online, no toast appears and the cache mode is not cache-first; the offline start that
        // follows toasts and switches to LOAD_CACHE_ELSE_NETWORK.
        assertNotEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, online.getSettings().getCacheMode());
        assertNull(ShadowToast.getLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WebView offline = webView(startReturning());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, offline.getSettings().getCacheMode());
    }

    @Test
    public void linksAreRoutedByScheme() throws Exception {
        MainActivity activity = startReturning();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The weixin link is taken over (true) and sent out as an ACTION_VIEW intent on its URI.
        String pay = "weixin://wap/pay?prepayid=1";
        assertTrue(client.shouldOverrideUrlLoading(webView, pay));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(pay), intent.getData());

        // For alipays links the activity checks for the package installed below: when it is
        // missing it toasts and starts nothing, and once it is present the link is parsed as an
        // intent URI and started.
        String alipay = "alipays://platformapi/startapp?appId=1";
        assertTrue(client.shouldOverrideUrlLoading(webView, alipay));
        assertEquals("支付宝调用失败,请检查是否已安装支付宝!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        PackageInfo alipayApp = new PackageInfo();
        alipayApp.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipayApp);
        assertTrue(client.shouldOverrideUrlLoading(webView, alipay));
        assertEquals(Intent.parseUri(alipay, Intent.URI_INTENT_SCHEME).getData(),
                shadowOf(app).getNextStartedActivity().getData());

        // An https link returns false, ends up as the WebView's last loaded URL and starts no
        // intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app.host.example/next"));
        assertEquals("https://app.host.example/next", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A tel link goes out as a browsable ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("tel:10086"), intent.getData());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));

        // With no app to take them, the links are dropped and the page stays.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes the shadow throw ActivityNotFoundException for intents
        // nothing resolves; the client still returns true and nothing is recorded as started.
        assertTrue(client.shouldOverrideUrlLoading(webView, pay));
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void longPressedImageIsSavedToDownload() throws Exception {
        // Eight bytes served as the image and later compared byte for byte with the saved file.
        final byte[] image = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, (byte) 0xff, (byte) 0xd9};
        // Port 0 lets the system choose a free port; only /qr.jpg answers 200, and everything else
        // answers 404 with length -1, meaning no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/qr.jpg");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            if (found) {
                exchange.getResponseBody().write(image);
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            MainActivity activity = startReturning();
            WebView webView = webView(activity);

            // A hit of UNKNOWN_TYPE makes the long-press listener return false and show no dialog.
            shadowOf(webView).setHitTestResult(
                    shadowOf(webView).createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
            assertFalse(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
            assertNull(ShadowDialog.getLatestDialog());

            // A successful save writes Download/推广二维码.jpg under external storage and toasts its
            // full path; a 404 toasts the failure text.
            saveImage(webView, base + "/qr.jpg");
            File saved = new File(Environment.getExternalStorageDirectory(), "Download/推广二维码.jpg");
            assertEquals("图片已保存至：" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
            assertArrayEquals(image, Files.readAllBytes(saved.toPath()));

            saveImage(webView, base + "/missing.jpg");
            assertEquals("保存失败,请重试！", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Long-presses an image hit, expects the save question, confirms with the right button, then
     * polls up to 500 times at 10 ms, idling the main looper, until the save reports a toast from
     * its other thread.
     */
    private void saveImage(WebView webView, String url) throws InterruptedException {
        // Clearing the toasts first lets the poll stop only on this save's toast.
        ShadowToast.reset();
        shadowOf(webView).setHitTestResult(
                shadowOf(webView).createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否需要保存该二维码图片?",
                ((TextView) dialog.findViewById(R.id.tv_dialogmessage)).getText().toString());
        dialog.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadLinkGoesOutAsViewIntent() {
        WebView webView = webView(startReturning());
        String url = "https://app.host.example/app.apk";
        // The APK link is handed to other apps as ACTION_VIEW on its URL; with checkActivities on,
        // nothing is started and no exception escapes.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/vnd.android.package-archive", 10);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());

        shadowOf(app).checkActivities(true);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "", 10);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInHistoryElseAsksToExit() {
        // One ACTION_DOWN back event is reused for every press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        MainActivity activity = startReturning();
        WebView webView = webView(activity);
        // Three history entries give the WebView somewhere to go back to.
        for (String page : new String[]{"/", "/a", "/b"}) {
            shadowOf(webView).pushEntryToHistory("https://app.host.example" + page);
        }

        // With history a press goes back; a second press within 1 s asks to exit all the same.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // goBack stays at 1 because this press opened the exit dialog instead.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出CoinTrade?",
                ((TextView) dialog.findViewById(R.id.tv_dialogmessage)).getText().toString());
        // The left button only dismisses the dialog, so the activity keeps running.
        dialog.findViewById(R.id.btn_left).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Without history the first press asks; confirming finishes.
        MainActivity other = startReturning();
        // A fresh activity has no history, so its first press shows the dialog, and the right
        // button finishes the activity.
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void sslErrorCancelsTheLoad() {
        WebView webView = webView(startReturning());
        final boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // The error passed is null, and the client still calls cancel() on the handler.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, (SslError) null);
        assertTrue(cancelled[0]);
    }
}
