package com.alvavia.cointrade;

import android.app.Activity;
import android.os.Looper;

import com.alvavia.cointrade.activity.GuideActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.service.UMGlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Umeng keeps its session state in statics that a second Application in the same JVM does not
 * reset, so this is the only test of its class, and surefire gives each class a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void everyActivityReportsResumeAndPauseToUmeng() throws Exception {
        // Only the activities' own calls record sessions, not Umeng's lifecycle callbacks.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        for (Class<? extends Activity> type : new Class[]{MainActivity.class, GuideActivity.class}) {
            String started = umeng("a_start_time");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            assertNotEquals(started, awaitUmengChange("a_start_time", started));
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            String ended = umeng("a_end_time");
            controller.pause();
            assertNotEquals(ended, awaitUmengChange("a_end_time", ended));
        }
    }

    /** A value of Umeng's session record, kept by its own context (its state outlives a test). */
    private String umeng(String key) {
        return String.valueOf(UMGlobalContext.getAppContext()
                .getSharedPreferences("umeng_general_config", 0).getAll().get(key));
    }

    /** Waits for Umeng's worker to change a value of its session record, and returns it. */
    private String awaitUmengChange(String key, String old) throws InterruptedException {
        for (int i = 0; i < 300 && umeng(key).equals(old); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return umeng(key);
    }
}
