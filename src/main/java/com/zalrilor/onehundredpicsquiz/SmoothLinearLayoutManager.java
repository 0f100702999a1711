/*
 * Gives RecyclerView smooth scrolls a predictable time. smoothScrollToPosition estimates the pixel
 * distance to the target and passes it, with the configured duration, to the inner scroller. Trips
 * under 10000 px keep the default speed, while longer ones are stretched to take about the
 * configured duration.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothLinearLayoutManager extends LinearLayoutManager {

    private class SmoothScroller extends LinearSmoothScroller {

        /**
         * Time budget in milliseconds for the whole estimated distance. It is kept as a float so
         * the proportional scaling does not truncate.
         */
        private final float duration;
        private final float distanceInPixels;
        private static final int TARGET_SEEK_SCROLL_DISTANCE_PX = 10000;

        public SmoothScroller(Context context, int distanceInPixels, int duration) {
            super(context);
            this.distanceInPixels = distanceInPixels;
            // calculateSpeedPerPixel gives the default milliseconds per pixel for this screen
            // density. For example, a 1400 px estimate takes 1400 times that value, while a 12000
            // px estimate takes the duration argument.
            float millisecondsPerPx = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
            // Short distances scroll at the default speed; long ones take the fixed duration
            this.duration = distanceInPixels < TARGET_SEEK_SCROLL_DISTANCE_PX ?
                    (int) (Math.abs(distanceInPixels) * millisecondsPerPx) : duration;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return SmoothLinearLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Time grows linearly with dx, so the full estimate maps to duration. With
            // distanceInPixels 12000 and duration 1000, a dx of 6000 returns 500 ms.
            float proportion = (float) dx / distanceInPixels;
            return (int) (duration * proportion);
        }
    }

    private final int duration;

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout,
                                     int duration) {
        super(context, orientation, reverseLayout);
        this.duration = duration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // Distance is the count of positions between the first attached child and the target,
        // times that child's height. Going from position 3 to 10 with 200 px items gives 1400 px.
        // When the positions match, the child's current y offset is used instead.
        View currentView = recyclerView.getChildAt(0);
        int viewHeight = currentView.getHeight();
        int distance = Math.abs(recyclerView.getChildPosition(currentView) - position) * viewHeight;
        if (distance == 0) {
            distance = (int) Math.abs(currentView.getY());
        }
        SmoothScroller smoothScroller = new SmoothScroller(recyclerView.getContext(), distance, duration);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
