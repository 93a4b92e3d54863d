/*
 * Stand-in for the 47deg SwipeListView library's listener base class
 * (com.fortysevendeg.swipelistview.BaseSwipeListViewListener), which is not served here. Every
 * callback does nothing; the app overrides those it needs. SwipeListView (the stand-in) never
 * dismisses rows, so it never calls onDismiss.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }

    /** Called when the adapter's data changes. */
    public void onListChanged() {
    }

    /** Called while a row is dragged; x is the horizontal distance from where the drag started. */
    public void onMove(int position, float x) {
    }

    public void onStartOpen(int position, int action, boolean right) {
    }

    public void onStartClose(int position, boolean right) {
    }

    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }

    public void onDismiss(int[] reverseSortedPositions) {
    }
}
