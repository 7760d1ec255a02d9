/*
 * Runs a first launch from end to end. With no guide flag stored, MainActivity starts
 * GuideActivity within two seconds of fake time. The guide writes isFirstInto=1 to the rongbih5
 * preferences, shows four pages with one dot each, and on the last page its enter button starts
 * MainActivity and finishes the guide. A second MainActivity, now seeing the flag, starts nothing
 * even after five seconds.
 */
package com.alvavia.cointrade;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvavia.cointrade.activity.GuideActivity;
import com.alvavia.cointrade.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchShowsTheGuideOnceAndItsLastPageEntersTheApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the main looper's fake clock by two seconds so that MainActivity's posted start
        // of the guide runs.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent guideIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        // The flag is already stored once the guide is set up, before the user reaches the last
        // page.
        assertEquals(1, app.getSharedPreferences("rongbih5", Context.MODE_PRIVATE).getInt("isFirstInto", 0));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.layout_dian);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // Pages are visited from last to first so every step changes the selection; only the dot
        // at the current index may show the selected drawable.
        for (int page = 3; page >= 0; page--) {
            pager.setCurrentItem(page);
            for (int i = 0; i < 4; i++) {
                int expected = i == page ? R.drawable.icon_guidepage_pagenumpoint_selected
                        : R.drawable.icon_guidepage_pagenumpoint_unselected;
                assertEquals(expected, shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
            }
        }

        pager.setCurrentItem(3);
        // Runs the work posted by the page change before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_intoApp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        // The flag written by the guide keeps a second launch from opening it again.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
