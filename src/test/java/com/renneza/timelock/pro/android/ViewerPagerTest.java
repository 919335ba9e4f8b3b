/*
 * Drives the folder viewer under Robolectric, using the ViewerTestBase helpers to import items
 * into root folder 0 and to open ViewActivity at a chosen index. One test checks that swiping
 * changes the "n/total" title and the shown page together. The other checks that the header hides
 * after idle looper time and comes back on a touch. Swipes and touches are synthetic MotionEvents
 * followed by the base class's settle loop, so every assertion runs after the pager has finished
 * scrolling.
 */
package com.renneza.timelock.pro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewerPagerTest extends ViewerTestBase {

    @Test
    public void swipesThroughTheFolderWithItsPositionInTheTitle() throws Exception {
        importItem("plan.pdf", FileType.Pdf, pdf());
        importItem("letter.docx", FileType.Word, "word".getBytes());
        importItem("sums.xlsx", FileType.Excel, "excel".getBytes());
        // Index 1 is the second import. Positions are zero-based while the title counts from one,
        // hence "2/3".
        ViewActivity viewer = openViewer(1);
        assertEquals("2/3", title(viewer));
        // Word and Excel items get a document page with their name
        assertEquals("letter.docx", name(currentPage(viewer)));

        // A negative dx drags toward the left and shows the next item (2/3 to 3/3). The two
        // positive swipes then step back through 2/3 to 1/3.
        swipe(viewer, -200);
        assertEquals("3/3", title(viewer));
        assertEquals("sums.xlsx", name(currentPage(viewer)));
        swipe(viewer, 200);
        swipe(viewer, 200);
        assertEquals("1/3", title(viewer));
        assertEquals("plan.pdf", name(currentPage(viewer)));
    }

    @Test
    public void headerHidesAfterThreeIdleSecondsAndComesBackOnATouch() throws Exception {
        importItem("plan.pdf", FileType.Pdf, pdf());
        ViewActivity viewer = openViewer(0);
        View header = viewer.findViewById(R.id.header);
        assertEquals(View.VISIBLE, header.getVisibility());
        // After 2900 ms of looper time the header is still visible. The next 200 ms brings the
        // total to 3100 ms, so the hide threshold must lie between those two values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, header.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, header.getVisibility());

        // A single tap made of down and up at the same moment is enough to show the header again,
        // with no further looper time.
        touch(viewer, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 10, 300);
        touch(viewer, MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), 10, 300);
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    /**
     * Reads a document page's name label. ViewerShareTest reuses this method.
     */
    static String name(View page) {
        return ((TextView) page.findViewById(R.id.documentName)).getText().toString();
    }
}
