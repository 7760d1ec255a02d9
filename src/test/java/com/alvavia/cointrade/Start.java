/*
 * Drives the launcher activity found through the package manager, prints the URL its web view last
 * loaded, then builds whichever activity the splash started.
 */
package com.alvavia.cointrade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the Application, then the manifest's launcher activity, then
 * the main looper through the splash. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(launch);
        // Requires layout_content to be a ViewGroup whose first child is a WebView; otherwise the
        // cast or lookup throws and the test fails.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.layout_content)).getChildAt(0);
        System.out.println("url: " + shadowOf(webView).getLastLoadedUrl());

        // Runs only main-looper tasks due within four seconds, so a longer splash delay leaves no
        // started activity.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        // Null when nothing was started, which skips the second launch.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            launch(next);
        }
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() carries the activity through create, start, resume and visible before returning
        // it.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("shows: " + type.getSimpleName());
        return activity;
    }
}
