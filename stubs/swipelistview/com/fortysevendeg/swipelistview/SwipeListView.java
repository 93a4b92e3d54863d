/*
 * Stand-in for the 47deg SwipeListView library (com.fortysevendeg.swipelistview.SwipeListView), which
 * is not served here. A ListView whose rows have a front view and a back view, given by the XML
 * attributes swipeFrontView / swipeBackView (res/values/attrs_swipelistview.xml).
 * A row is closed when its front view covers the row, and open when the front view is moved aside
 * (to the left or right) so the back view shows, leaving offsetLeft / offsetRight pixels of the
 * front visible. A horizontal drag on a row closes an open row, or opens a closed one towards the
 * drag when the swipe mode allows that direction (SWIPE_MODE_BOTH, SWIPE_MODE_RIGHT: right drags
 * only, SWIPE_MODE_LEFT: left drags only) and its action (setSwipeActionLeft / Right) is
 * SWIPE_ACTION_REVEAL; SWIPE_ACTION_NONE leaves the row closed. closeAnimate / closeOpenedItems
 * close rows from code, at once (no animation: the animation time and the long-press setting are
 * not used). A click on a front or back view calls onClickFrontView / onClickBackView.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alrozo.reallife_exp.R;

public class SwipeListView extends ListView {

    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;
    public static final int SWIPE_ACTION_REVEAL = 0;
    public static final int SWIPE_ACTION_NONE = 3;

    private final int frontViewId;
    private final int backViewId;
    private final int touchSlop;

    private BaseSwipeListViewListener swipeListViewListener;
    private int swipeMode;
    private int swipeActionLeft;
    private int swipeActionRight;
    private float offsetLeft;
    private float offsetRight;

    /** Open rows: position -> true when the front view was moved to the right. */
    private final SparseBooleanArray openedRows = new SparseBooleanArray();

    private ListAdapter observedAdapter;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (swipeListViewListener != null) {
                swipeListViewListener.onListChanged();
            }
        }
    };

    private final View.OnClickListener frontClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getPositionForView(v);
            if (position != INVALID_POSITION && swipeListViewListener != null) {
                swipeListViewListener.onClickFrontView(position);
            }
        }
    };

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getPositionForView(v);
            if (position != INVALID_POSITION && swipeListViewListener != null) {
                swipeListViewListener.onClickBackView(position);
            }
        }
    };

    // the drag in progress
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
        backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    /** Pixels of the front view left visible when a row is opened to the left. */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /** Pixels of the front view left visible when a row is opened to the right. */
    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        openedRows.clear();
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    /** Closes the row at position (its front view covers it again). */
    public void closeAnimate(int position) {
        if (openedRows.indexOfKey(position) < 0) {
            return;
        }
        boolean fromRight = openedRows.get(position);
        openedRows.delete(position);
        showState(position);
        if (swipeListViewListener != null) {
            swipeListViewListener.onClosed(position, fromRight);
        }
    }

    public void closeOpenedItems() {
        int[] positions = new int[openedRows.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = openedRows.keyAt(i);
        }
        for (int position : positions) {
            closeAnimate(position);
        }
    }

    private void open(int position, boolean toRight) {
        if (openedRows.indexOfKey(position) >= 0 && openedRows.get(position) == toRight) {
            return;
        }
        openedRows.put(position, toRight);
        showState(position);
        if (swipeListViewListener != null) {
            swipeListViewListener.onOpened(position, toRight);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // rows are recycled: every visible row shows the state of the position it now holds
        for (int i = 0; i < getChildCount(); i++) {
            showState(getChildAt(i), getFirstVisiblePosition() + i);
        }
    }

    private void showState(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            showState(row, position);
        }
    }

    private void showState(View row, int position) {
        View back = backViewId != 0 ? row.findViewById(backViewId) : null;
        if (back != null) {
            back.setOnClickListener(backClickListener);
        }
        View front = frontViewId != 0 ? row.findViewById(frontViewId) : null;
        if (front != null) {
            front.setOnClickListener(frontClickListener);
            front.setTranslationX(openedTranslation(front, position));
        }
    }

    private float openedTranslation(View front, int position) {
        if (openedRows.indexOfKey(position) < 0) {
            return 0;
        }
        if (openedRows.get(position)) {
            return Math.max(front.getWidth() - offsetRight, 0);
        }
        return -Math.max(front.getWidth() - offsetLeft, 0);
    }

    /** Whether a drag that way opens a closed row. */
    private boolean opens(boolean right) {
        int mode = right ? SWIPE_MODE_RIGHT : SWIPE_MODE_LEFT;
        return (swipeMode == SWIPE_MODE_BOTH || swipeMode == mode)
                && (right ? swipeActionRight : swipeActionLeft) == SWIPE_ACTION_REVEAL;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onTouchEvent(ev);
    }

    /** Follows a horizontal drag on a row; true while the drag is a swipe (the list does not scroll). */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (downPosition == INVALID_POSITION) {
                    return false;
                }
                float dx = ev.getX() - downX;
                if (!swiping) {
                    if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
                        return false;
                    }
                    if (openedRows.indexOfKey(downPosition) < 0 && !opens(dx > 0)) {
                        downPosition = INVALID_POSITION; // not a swipe this list takes: it stays a plain drag
                        return false;
                    }
                    swiping = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (swipeListViewListener != null) {
                        if (openedRows.indexOfKey(downPosition) >= 0) {
                            swipeListViewListener.onStartClose(downPosition, dx > 0);
                        } else {
                            swipeListViewListener.onStartOpen(downPosition,
                                    dx > 0 ? swipeActionRight : swipeActionLeft, dx > 0);
                        }
                    }
                }
                View row = getChildAt(downPosition - getFirstVisiblePosition());
                View front = row != null && frontViewId != 0 ? row.findViewById(frontViewId) : null;
                if (front != null) {
                    front.setTranslationX(openedTranslation(front, downPosition) + dx);
                }
                if (swipeListViewListener != null) {
                    swipeListViewListener.onMove(downPosition, dx);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                if (openedRows.indexOfKey(downPosition) >= 0) {
                    closeAnimate(downPosition);
                } else {
                    open(downPosition, ev.getX() > downX);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                showState(downPosition);
                return true;
            default:
                return swiping;
        }
    }
}
