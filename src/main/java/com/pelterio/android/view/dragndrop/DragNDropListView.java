/*
 * Runs a touch-driven drag of one list row. onTouchEvent decides whether a gesture is a drag,
 * startDrag puts a bitmap copy of the row in a separate window, drag moves that window on each
 * move event, and stopDrag takes it down. The methods share mDragView, mDragMode, mStartPosition
 * and mDragPointOffset: a touch-down sets them, and the moves and the release read them. startDrag
 * calls stopDrag first, so at most one floating row exists, and drag does nothing once mDragView
 * is null.
 */
package com.pelterio.android.view.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged: a touch-down in the rightmost quarter starts drag mode, a
 * bitmap of the row floats in its own window, and the start and end adapter positions go to the
 * DropListener; a row released off the rows goes to the RemoveListener.
 */
public class DragNDropListView extends ListView {
    private DropListener mDropListener;
    private DragListener mDragListener;
    private RemoveListener mRemoveListener;
    private int mDragPointOffset;      //Used to adjust drag view location
    private ImageView mDragView;
    /**
     * True from a touch-down in the right quarter until an event other than a down or a move
     * arrives; while it is true, every event is consumed here.
     */
    private boolean mDragMode = false;
    /**
     * Adapter position under the touch-down, or INVALID_POSITION when the touch hit no row; the
     * release reads it to report the drop or the removal.
     */
    private int mStartPosition;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        mRemoveListener = l;
    }

    public void setDragListener(DragListener l) {
        mDragListener = l;
    }

    @Override
    public boolean performClick() {
        // nothing to do for now
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        //Check if user wants to drag item
        if (action ==  MotionEvent.ACTION_DOWN && x > getWidth() * 3 / 4) {
            // Integer math: for a list 480 pixels wide the cut is 480 * 3 / 4 = 360, so only an x
            // of 361 or more starts a drag.
            mDragMode = true;
        }

        // Outside drag mode the ListView keeps its normal scrolling and clicks; in drag mode the
        // method returns true without calling super.
        if (!mDragMode) {
            return super.onTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int position = pointToPosition(x,y);
                this.mStartPosition = position;
                if (position != INVALID_POSITION) {
                    // pointToPosition gives an adapter position, but getChildAt counts only
                    // attached children, so the first visible position is subtracted: position 12
                    // with 10 as the first visible position is child 2.
                    int pos = position - getFirstVisiblePosition();
                    View selectedView = getChildAt(pos);
                    // Offset = (y - row top) - (screen y - view y). Example: row top 100, touch y
                    // 130 and raw y 330 give 30 - 200 = -170, so drag sets the window y to 130 +
                    // 170 = 300, the row's top on screen. The offset is fixed at touch-down, so
                    // later moves assume the list stays put on screen.
                    this.mDragPointOffset = y - selectedView.getTop();
                    this.mDragPointOffset -= ((int)ev.getRawY()) - y;
                    startDrag(pos, y);
                    // Places the new window at the grab point before any move arrives.
                    drag(0, y);
                }
                break;
            // UP, CANCEL and any other action leave drag mode, remove the floating row and report
            // the drop, or the removal when the row is released off the rows.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                // Any action other than a down or a move lands here, including actions the switch
                // does not name.
                mDragMode = false;
                int currentPostion = pointToPosition(x,y);
                // Uses the start row's child index because the floating window belongs to that
                // row; the window is removed before the listeners hear the result.
                stopDrag(mStartPosition - getFirstVisiblePosition());
                // The drop is reported only when both points lie on a row.
                if (this.mDropListener != null && mStartPosition != INVALID_POSITION && currentPostion != INVALID_POSITION) {
                    // A release on the starting row still reports a drop, with from equal to to.
                    mDropListener.onDrop(mStartPosition, currentPostion);
                } else if (this.mRemoveListener != null && mStartPosition != INVALID_POSITION && action == MotionEvent.ACTION_UP) {
                    // Reached when the start was on a row but the release was off the rows or no
                    // DropListener is set; a CANCEL never removes.
                    mRemoveListener.onRemove(mStartPosition);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only y follows the finger; the window's x stays pinned.
                drag(0, y);
                break;
        }
        return true;
    }

    /**
     * Moves the floating window to (x + left padding, y - mDragPointOffset) and passes x and y to
     * the DragListener; with no floating window nothing happens, so moves after a failed start are
     * ignored.
     */
    private void drag(int x, int y) {
        if (mDragView != null) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mDragView.getLayoutParams();
            layoutParams.x = x + getPaddingLeft();
            layoutParams.y = y - this.mDragPointOffset;
            WindowManager windowmanager =  (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowmanager.updateViewLayout(this.mDragView, layoutParams);   //changes view position
            if (this.mDragListener != null) {
                this.mDragListener.onDrag(x, y, null);
            }
        }
    }

    // create a bitmap and display it over selected list item
    private void startDrag(int itemIndex, int y) {
        // Clears any window left from an earlier drag before a new one is added.
        stopDrag(itemIndex);
        Context context = getContext();
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View item = getChildAt(itemIndex);
        // No child at that index means no window is made, and the later drag and stop calls then
        // do nothing.
        if (item == null) return;
        item.setDrawingCacheEnabled(true);

        if (this.mDragListener != null) {
            this.mDragListener.onStartDrag(item);
        }

        // Copies the drawing cache into a separate bitmap, taken after onStartDrag has run.
        Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP | Gravity.START;
        mWindowParams.x = 0;
        mWindowParams.y = y - this.mDragPointOffset;
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = windowmanager.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        // The margin is a fraction of the screen width: a list 40 pixels from the left on a
        // 1080-pixel screen gives 40 / 1080, about 0.037.
        mWindowParams.horizontalMargin = (float) getAbsoluteLeft() / metrics.widthPixels;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable and not focusable, so touches and key focus stay with the list under the
        // floating row.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.windowAnimations = 0;

        ImageView v = new ImageView(context);
        v.setImageBitmap(bm);

        // The window manager now holds the view; mDragView keeps it so that drag and stopDrag can
        // move and remove it.
        windowmanager.addView(v, mWindowParams);
        this.mDragView = v;
    }

    /**
     * Sums getLeft of this view and of each ancestor whose parent is still a ViewGroup, so the
     * topmost view's own left is not added. A list at left 16 inside a layout at left 24 under the
     * root gives 40.
     */
    private int getAbsoluteLeft() {
        int left = 0;
        View v = this;
        View parent;
        while (v.getParent() instanceof ViewGroup) {
            parent = (ViewGroup) v.getParent();
            if (parent == null) break;
            left += v.getLeft();
            v = parent;
        }
        return left;
    }

    /**
     * Tells the DragListener with the child at itemIndex (null when no such child exists), then
     * hides and removes the window, drops the bitmap and clears mDragView, so a second call does
     * nothing.
     */
    private void stopDrag(int itemIndex) {
        if (this.mDragView != null) {
            if (this.mDragListener != null) {
                this.mDragListener.onStopDrag(getChildAt(itemIndex));
            }
            this.mDragView.setVisibility(GONE);
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(this.mDragView);
            this.mDragView.setImageDrawable(null);
            this.mDragView = null;
        }
    }
}
