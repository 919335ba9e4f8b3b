/*
 * Starts MainActivity from the package's launcher intent and follows where it sends the user: to
 * FullGuideActivity until a first-run guide has been completed, and to ClockActivity after that.
 * The guide is driven through the next and close buttons of the page actually shown. The main
 * looper is moved forward a second after each click so page changes settle. Launch outcomes depend
 * on what earlier steps recorded, so the last launch in each test checks whether closing the guide
 * marked it as shown.
 */
package com.renneza.timelock.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher opens the guide on the first run, the clock later. */
@RunWith(RobolectricTestRunner.class)
public class LockStartTest {

    /**
     * MainActivity only routes: it must already be finishing after setup, and the activity it
     * started is returned.
     */
    private static Intent launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().get();
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Every guide page has its own views with the same ids, so a plain findViewById could return a
     * neighbouring page's button. The child whose left edge equals the current item times the
     * pager width is the one on screen; for item 1 that is a left edge of one pager width.
     */
    private static View currentPage(FullGuideActivity guide, int id) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page.findViewById(id);
            }
        }
        // Reached when no child lines up with the current item.
        throw new AssertionError("no page shown");
    }

    private static void idle() {
        // Moves the main looper's clock forward one second, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void firstRunShowsTheGuideWhoseCloseOpensTheClock() {
        Intent first = launch();
        assertEquals(FullGuideActivity.class.getName(), first.getComponent().getClassName());
        FullGuideActivity guide = Robolectric.buildActivity(FullGuideActivity.class, first).setup().get();
        idle();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        // unpaid: the last of the six guide pages is left out
        assertEquals(5, pager.getAdapter().getCount());

        // Next moves the pager from item 0 to item 1.
        currentPage(guide, R.id.next).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // Close works from any page: it finishes the guide and opens the clock.
        currentPage(guide, R.id.close).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(ClockActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // the guide counts as shown: later starts go to the clock
        assertEquals(ClockActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void nextOnTheLastPageEndsTheGuide() {
        FullGuideActivity guide = Robolectric.buildActivity(FullGuideActivity.class, launch()).setup().get();
        idle();
        // Four clicks walk from item 0 to item 4, the last of the five pages, without ending the
        // guide.
        for (int page = 0; page < 4; page++) {
            currentPage(guide, R.id.next).performClick();
            idle();
            assertFalse(guide.isFinishing());
        }
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.pager)).getCurrentItem());
        // On the last page, next finishes the guide instead of paging.
        currentPage(guide, R.id.next).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(ClockActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGuideOpenedFromTheSettingsJustCloses() {
        // FIRSTGUIDE set to false marks the guide as opened from the settings rather than on first
        // run.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullGuideActivity.class).putExtra("FIRSTGUIDE", false);
        Activity guide = Robolectric.buildActivity(FullGuideActivity.class, intent).setup().get();
        // Back finishes the guide and starts nothing.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
        // not a first run: the launcher still shows the guide
        assertEquals(FullGuideActivity.class.getName(), launch().getComponent().getClassName());
    }
}
