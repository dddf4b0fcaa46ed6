/*
 * Finds the adapter positions of the first or last visible, or fully visible, child of a
 * RecyclerView by walking its laid-out children. Each public find method passes a start index, a
 * stop index and a visibility mode to findOneVisibleChild. That method measures each child along
 * the scroll axis through an OrientationHelper chosen from the layout manager. The found child is
 * mapped to its adapter position, or -1 when no child qualifies.
 */
package com.norravia.recyclerview;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewPositionHelper {

    final RecyclerView recyclerView;
    /**
     * Read once at construction, so a layout manager set on the RecyclerView later is not seen
     * here; getItemCount returns 0 when it is null.
     */
    final RecyclerView.LayoutManager layoutManager;

    RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new NullPointerException("Recycler View is null");
        }
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        View child = this.findOneVisibleChild(0, this.layoutManager.getChildCount(), false, true);
        return child == null ? -1 : this.recyclerView.getChildAdapterPosition(child);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        View child = this.findOneVisibleChild(0, this.layoutManager.getChildCount(), true, false);
        return child == null ? -1 : this.recyclerView.getChildAdapterPosition(child);
    }

    public int findLastVisibleItemPosition() {
        // The stop index -1 is exclusive, so with 5 children the walk visits 4, 3, 2, 1, 0 and
        // returns the lowest-placed visible child first.
        View child = this.findOneVisibleChild(this.layoutManager.getChildCount() - 1, -1, false, true);
        return child != null ? this.recyclerView.getChildAdapterPosition(child) : -1;
    }

    public int findLastCompletelyVisibleItemPosition() {
        View child = this.findOneVisibleChild(this.layoutManager.getChildCount() - 1, -1, true, false);
        return child != null ? this.recyclerView.getChildAdapterPosition(child) : -1;
    }

    private View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        OrientationHelper helper;
        if (layoutManager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        // The step direction comes from the index order: fromIndex 4 and toIndex -1 give -1, while
        // 0 and 5 give +1.
        int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        View child;

        for (int i = fromIndex; i != toIndex; i += next) {
            child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            int childEnd = helper.getDecoratedEnd(child);
            // A child counts as visible when it overlaps the padded range; with start 0 and end
            // 1000, a child spanning 950..1100 passes here but fails the full-visibility test
            // below.
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    }
                    // Only the first partially visible child met in walk order is kept, and it is
                    // returned only when no fully visible child is found.
                    if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }

        return partiallyVisible;
    }
}
