package com.zalrilor.onehundredpicsquiz;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds extra space only before the first item and after the last one, so a horizontal list starts
 * and ends inset while the gaps between items stay unchanged.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int size;

    /**
     * size is added to the rect in pixels as given; no density conversion happens here.
     */
    public PaddingItemDecoration(int size) {
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Calling super first keeps whatever offsets the base decoration sets; the padding below
        // is added to them, never replacing them.
        super.getItemOffsets(outRect, view, parent, state);

        //add the padding before the first item and after the last item
        if (parent.getChildAdapterPosition(view) == 0) {
            // In right-to-left layouts the first item sits at the right edge, so its leading
            // padding goes on the right side.
            if(App.isRTL)
                outRect.right += size;
            else
                outRect.left += size;
        }
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            // Also checked for position 0, so a list with a single item gets padding on both
            // sides. If the view has no adapter position, getChildAdapterPosition gives -1, which
            // can match neither branch unless the adapter is empty.
            if(App.isRTL)
                outRect.left += size;
            else
                outRect.right += size;
        }

    }
}
