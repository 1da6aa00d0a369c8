/*
 * Extends LinearLayoutManager with the same scroll gate as the grid variant and a fixed amount of
 * extra layout space, so items beyond the visible area are laid out before they scroll into view.
 */
package com.fb.companion.views.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private int extraLayoutSpace = -1;
    private float threshold = 70f;
    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // extraLayoutSpace starts at -1, so any value of zero or less falls back to 600 pixels; a
        // positive value such as 300 is returned unchanged.
        return extraLayoutSpace > 0 ? extraLayoutSpace : 600;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled & super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled & super.canScrollVertically();
    }
}
