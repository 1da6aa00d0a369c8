/*
 * Builds RecyclerView layout managers from an integer type code, picking a grid, staggered grid or
 * linear manager and fixing whether it may scroll. The shorter create overloads fill in defaults
 * and end in the six-argument version, which chains setScrollable on the new manager. Each nested
 * manager keeps its own scrollable flag and answers canScrollHorizontally and canScrollVertically
 * from that flag and its orientation alone, without asking its superclass.
 */
package com.fb.companion.views.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class LayoutBuilder {

    /**
     * Passes a null context with type 2, which works because the staggered constructor used in
     * create takes no context; for example, spanCount 3 gives three vertical columns.
     */
    public static RecyclerView.LayoutManager create(int spanCount){
        return create(null, 2, spanCount, StaggeredGridLayoutManager.VERTICAL);
    }

    /**
     * Defaults reverseLayout to false and scrollable to true, so the manager scrolls along its
     * orientation.
     */
    public static RecyclerView.LayoutManager create(Context context, int type, int spanCount, int orientation){
        return create(context, type, spanCount, orientation, false, true);
    }

    // type: 1 = grid, 2 = staggered grid, anything else = linear
    public static RecyclerView.LayoutManager create(Context context, int type, int spanCount, int orientation, boolean reverseLayout, boolean scrollable){
        RecyclerView.LayoutManager manager = null;
        switch (type){
            case 1:
                manager = new StaticGridLayoutManager(context, spanCount, orientation, reverseLayout)
                        .setScrollable(scrollable);
                break;
            case 2:
                // The staggered manager is built without the context or reverseLayout, so those
                // arguments have no effect for type 2.
                manager = new StaticStaggeredGridLayoutManager(spanCount,orientation)
                        .setScrollable(scrollable);
                break;
            default:
                manager = new StaticLinearLayoutManager(context, orientation, reverseLayout)
                        .setScrollable(scrollable);
                break;
        }
        return manager;
    }

    public static class StaticStaggeredGridLayoutManager extends StaggeredGridLayoutManager{

        /**
         * Starts true; setScrollable changes it and returns the manager, so create can build and
         * configure it in one expression.
         */
        private boolean scrollable = true;
        public StaticStaggeredGridLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        @Override
        public boolean canScrollHorizontally() {
            // Returns true only when scrollable is true and getOrientation() equals HORIZONTAL; with
            // scrollable false it returns false for both orientations.
            return scrollable && getOrientation() == HORIZONTAL;
        }

        public StaticStaggeredGridLayoutManager setScrollable(boolean scrollable){
            this.scrollable = scrollable;
            return this;
        }

        @Override
        public boolean canScrollVertically() {
            // Scrolls only for VERTICAL while scrollable is true, so at most one of the two
            // methods returns true.
            return scrollable && getOrientation() == VERTICAL;
        }
    }

    /**
     * Grid variant of the same rule as the staggered manager, comparing getOrientation() with the orientation
     * constants.
     */
    public static class StaticGridLayoutManager extends GridLayoutManager {

        /**
         * Same default and role as the staggered manager's flag.
         */
        private boolean scrollable = true;

        public StaticGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public StaticGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }


        public StaticGridLayoutManager setScrollable(boolean scrollable){
            this.scrollable = scrollable;
            return this;
        }

        @Override
        public boolean canScrollHorizontally() {
            // True only when scrollable is true and getOrientation() is HORIZONTAL; canScrollVertically() applies the same rule
            // for VERTICAL.
            return scrollable && getOrientation() == HORIZONTAL;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollable && getOrientation() == VERTICAL;
        }
    }

    public static class StaticLinearLayoutManager extends LinearLayoutManager{

        /**
         * Scroll gate for the linear manager; true unless setScrollable(false) was called.
         */
        private boolean scrollable = true;

        public StaticLinearLayoutManager(Context context) {
            super(context);
        }

        public StaticLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public StaticLinearLayoutManager setScrollable(boolean scrollable){
            this.scrollable = scrollable;
            return this;
        }

        @Override
        public boolean canScrollHorizontally() {
            // Same rule as the grid variant: true only when scrollable is true and getOrientation() matches
            // the orientation.
            return scrollable && getOrientation() == HORIZONTAL;
        }

        @Override
        public boolean canScrollVertically() {
            // Example: VERTICAL with scrollable true gives true here and false from
            // canScrollHorizontally; with scrollable false both return false.
            return scrollable && getOrientation() == VERTICAL;

        }
    }
}
