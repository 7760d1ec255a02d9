/*
 * Checks under Robolectric that starting the application alone leaves Fresco and Umeng initialised
 * and the configuration's font scale at exactly 1. No activity is started; the Application
 * instance comes from RuntimeEnvironment.
 */
package com.alvavia.cointrade;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartsFrescoUmengAndPinsFontScale() {
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(UMConfigure.getInitStatus());
        // A delta of 0 demands exactly 1, so any other system font scale fails the test.
        assertEquals(1f, app.getResources().getConfiguration().fontScale, 0f);
    }
}
