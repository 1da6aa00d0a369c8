/*
 * Extends GridLayoutManager so that scrolling in each direction also depends on scrollEnabled;
 * each canScroll method combines that flag with the superclass answer, which follows the
 * configured orientation.
 */
package com.fb.companion.views.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager{

	private float threshold = 70f;
    private boolean scrollEnabled = true;
	
	public CustomGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
	
	public CustomGridLayoutManager(Context context, int spanCount,
			int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

    @Override
    public boolean canScrollHorizontally() {
        // Non-short-circuit & still calls super.canScrollHorizontally() when scrollEnabled is false; the result is the
        // same either way.
        return scrollEnabled & super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        // Vertical counterpart of canScrollHorizontally: false whenever scrollEnabled is false,
        // otherwise whatever the superclass reports for the orientation.
        return scrollEnabled & super.canScrollVertically();
    }
}
