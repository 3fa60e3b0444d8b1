/*
 * Gives the adapter's last item, and no other, a bottom offset of bottomMargin pixels, which stays
 * 0 until setBottomMargin is called.
 */
package com.zaltevik.adarshmitr.library;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerBottomDecorator extends RecyclerView.ItemDecoration {

    private int bottomMargin;

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With 5 items only position 4 matches, and a null adapter adds no offset.
        if (adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
            outRect.bottom = bottomMargin;
        }
    }
}
