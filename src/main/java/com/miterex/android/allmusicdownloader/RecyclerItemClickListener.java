/*
 * Detects taps and long presses on RecyclerView rows by feeding each intercepted touch event to
 * one GestureDetector. A tap is reported from onInterceptTouchEvent, once the detector confirms a
 * single tap and the touch point is checked against the row's clickable descendants. A long press
 * is reported from the detector's own callback, since it arrives with no event to return from.
 * onTouchEvent has nothing to do.
 */
package com.miterex.android.allmusicdownloader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Turns a tap on a row into onItemClick and a long press into onItemLongClick, each with the
 * row's adapter position. A tap on a clickable view inside the row, such as its download button,
 * is left to that view.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes the detector's onTouchEvent return true on the up
                // event of a tap; with this listener a down event returns false.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // The position can be RecyclerView.NO_POSITION (-1) when the row is no longer
                    // bound to an adapter item.
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The touch is moved into the row's own coordinates by subtracting its left and top: a
        // touch at x 300 on a row whose left is 20 is checked at 280.
        if (child != null && gestureDetector.onTouchEvent(e)
                && !onClickableView(child, e.getX() - child.getLeft(), e.getY() - child.getTop())) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
            // Returning true intercepts the event, so the row's children do not also treat this up
            // event as their click.
            return true;
        }
        return false;
    }

    /**
     * Walks the visible children whose bounds hold the point, depth first, shifting x and y into
     * each child's coordinates. It returns true when such a child, or a descendant under the
     * point, is clickable. A row that is not a ViewGroup has no children, so it returns false.
     */
    private static boolean onClickableView(View parent, float x, float y) {
        if (!(parent instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom()
                    && (v.isClickable() || onClickableView(v, x - v.getLeft(), y - v.getTop()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
