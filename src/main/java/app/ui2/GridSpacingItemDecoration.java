/*
 * Uses each item's adapter position to decide its offsets: every item gets sideSpacing on the
 * left, and only items past the first row get topSpacing on top. Right and bottom offsets are left
 * as they are.
 */
package app.ui2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView.ItemDecoration that gives every item a left offset and every item
 * below the first row a top offset.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int topSpacing;
    public int sideSpacing;

    public GridSpacingItemDecoration(int spanCount, int topSpacing, int sideSpacing) {
        this.spanCount = spanCount;
        this.topSpacing = topSpacing;
        this.sideSpacing = sideSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition gives NO_POSITION (-1) for a view no longer in the adapter; -1
        // is below spanCount, so such a view gets no top offset.
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        outRect.left = sideSpacing;
        // Example with spanCount 3: positions 0 to 2 form the first row and get no top offset,
        // while position 3 gets topSpacing.
        if (position >= spanCount) {
            outRect.top = topSpacing;
        }
    }
}
