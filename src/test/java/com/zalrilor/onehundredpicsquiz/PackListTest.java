/*
 * Checks the pack list's layout pieces together: a horizontal RecyclerView driven by
 * SmoothLinearLayoutManager with a given scroll duration, a 16 px PaddingItemDecoration, and
 * PackItemView items. packList builds that list as the only content of a bare activity, and ends
 * reads an item's left and right decoration widths as the layout manager reports them. The tests
 * check that only the first and last items are padded, that a far smooth scroll ends in about the
 * given time, and that a right-to-left locale swaps the padded sides.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PackListTest extends AppTestBase {

    /** A horizontal list of 200 packs, 100 px square, in a 500 px wide window, 16 px padding at its ends. */
    private static RecyclerView packList(int duration) {
        // A plain activity is enough, because the list is its whole content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new SmoothLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false, duration));
        list.addItemDecoration(new PaddingItemDecoration(16));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // columnCount 2 is passed as an XML attribute and read back through getColumnCount
                // in the test.
                PackItemView item = new PackItemView(parent.getContext(),
                        Robolectric.buildAttributeSet().addAttribute(android.R.attr.columnCount, "2").build());
                // Fixed 100 × 100 px items, so position n begins n × 100 px along the list, plus
                // the start padding.
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) {};
            }

            // Nothing to bind: every item is an empty PackItemView.
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {}

            @Override
            public int getItemCount() {
                return 200;
            }
        });
        // A 500 px wide window shows five items at a time; idling lays the list out before it is
        // returned.
        activity.setContentView(list, new FrameLayout.LayoutParams(500, 100));
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Returns {left, right} decoration widths for the item.
     */
    private static int[] ends(RecyclerView list, View item) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        return new int[] {manager.getLeftDecorationWidth(item), manager.getRightDecorationWidth(item)};
    }

    @Test
    public void packListPadsItsEndsAndSeeksFarInTheGivenTime() {
        RecyclerView list = packList(300);
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        // The default locale is left-to-right, so the start padding is on the left.
        assertFalse(App.isRTL);
        View first = manager.findViewByPosition(0);
        assertEquals(2, ((PackItemView) first).getColumnCount());
        // The first item is pushed in by the 16 px start padding.
        assertEquals(16, first.getLeft());
        // A middle item has no decoration on either side.
        assertEquals(0, ends(list, manager.findViewByPosition(1))[0] + ends(list, manager.findViewByPosition(1))[1]);

        // 150 packs away is 15000 px: the scroll takes about the given 300 ms, not the default speed's seconds.
        long start = SystemClock.uptimeMillis();
        list.smoothScrollToPosition(150);
        // Advances the looper in 20 ms steps until scrolling stops, capped at 5 s so a scroll that
        // never ends fails the check below instead of hanging.
        while (manager.isSmoothScrolling() && SystemClock.uptimeMillis() - start < 5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(SystemClock.uptimeMillis() - start < 1000);
        assertEquals(150, manager.findFirstVisibleItemPosition());
        // At position 150 the item sits flush with the left edge, since only the ends are padded.
        assertEquals(0, manager.findViewByPosition(150).getLeft());

        list.smoothScrollToPosition(199);
        // A fixed second of looper time here; only the end position is checked, not the timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(199, manager.findLastVisibleItemPosition());
        // The last item carries the 16 px padding on its right and none on its left.
        assertEquals(16, ends(list, manager.findViewByPosition(199))[1]);
        assertEquals(0, ends(list, manager.findViewByPosition(199))[0]);
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftLocaleMirrorsThePadding() {
        RecyclerView list = packList(300);
        // The "ar" qualifier gives a right-to-left locale, which App.isRTL reflects.
        assertTrue(App.isRTL);
        View first = list.getLayoutManager().findViewByPosition(0);
        // Mirrored: the first item's padding is on its right.
        assertEquals(0, ends(list, first)[0]);
        assertEquals(16, ends(list, first)[1]);
        // A plain jump to the end is enough, since no timing is checked.
        list.scrollToPosition(199);
        shadowOf(Looper.getMainLooper()).idle();
        View last = list.getLayoutManager().findViewByPosition(199);
        // The last item's padding moves to its left.
        assertEquals(16, ends(list, last)[0]);
        assertEquals(0, ends(list, last)[1]);
    }
}
