package com.zaltevik.adarshmitr.listner;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltevik.adarshmitr.Config.AppConfig;

/**
 * Scroll listener of the feeds. Every vertical scroll is broadcast (AppConfig.RECYCLER_LISTENER,
 * extras "data" = dy and "dataType" = the feed) so MainActivity can slide its add buttons away
 * or back, and the first fully visible row is reported through onVisibleItem when it changes.
 */
public abstract class Scroller extends RecyclerView.OnScrollListener {

    private final int dataType;
    private int visibleItem = RecyclerView.NO_POSITION;

    public Scroller(int dataType) {
        this.dataType = dataType;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy != 0) {
            recyclerView.getContext().sendBroadcast(new Intent(AppConfig.RECYCLER_LISTENER)
                    .putExtra("data", dy)
                    .putExtra("dataType", dataType));
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (position != visibleItem) {
                visibleItem = position;
                onVisibleItem(position);
            }
        }
    }

    public abstract void onVisibleItem(int position);
}
