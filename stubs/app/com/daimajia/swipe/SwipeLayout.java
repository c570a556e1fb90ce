/*
 * STAND-IN for com.daimajia.swipe.SwipeLayout (the AndroidSwipeLayout library is not available to
 * this build). Written from its caller adapter/SwipeableDocumentAdapter: ShowMode, setShowMode and
 * getSurfaceView, plus the open()/close() that its RecyclerSwipeAdapter stand-in uses.
 *
 * A FrameLayout with two children: the FIRST child is the bottom view holding the row's action
 * buttons (give it wrap_content width and layout_gravity="end"), the LAST child is the surface.
 * Swiping the surface to the left slides it by up to the bottom view's width and reveals the
 * actions; releasing past half of that width leaves the row open, otherwise it closes. Tapping the
 * surface of an open row closes it. While the row is closed the bottom view is INVISIBLE.
 * No animation: the surface follows the finger and snaps to open or closed.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        /** The actions lie still under the surface, which slides away from them. */
        LayDown,
        /** The actions slide in from the edge together with the surface. */
        PullOut
    }

    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private int offset;
    private float downX;
    private float downY;
    private int startOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        applyOffset();
    }

    /**
     * The view that covers the actions: the last child.
     */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public void open() {
        offset = getMaxOffset();
        applyOffset();
    }

    public void close() {
        offset = 0;
        applyOffset();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyOffset();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        offset = Math.min(offset, getMaxOffset());
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // On an open row the surface's touches belong to the row: a tap closes it.
                return offset > 0 && isOnSurface(ev.getX(), ev.getY());
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(ev)) {
                    dragTo(ev);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDragStart(ev)) {
                    dragTo(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else if (startOffset > 0) {
                    close();
                } else {
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startOffset = offset;
        dragging = false;
    }

    /**
     * A drag starts once the finger has moved further sideways than the touch slop, and more
     * sideways than up or down; from then on the list may not take the gesture.
     */
    private boolean checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A closed row only opens towards the left.
        boolean canMove = dx < 0 || startOffset > 0;
        if (!dragging && canMove && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && getMaxOffset() > 0) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    /**
     * The surface follows the finger, between closed and fully open.
     */
    private void dragTo(MotionEvent ev) {
        offset = clamp(startOffset - Math.round(ev.getX() - downX));
        applyOffset();
    }

    private void settle() {
        if (offset * 2 > getMaxOffset()) {
            open();
        } else {
            close();
        }
    }

    private boolean isOnSurface(float x, float y) {
        View surface = getSurfaceView();
        if (surface == null) return false;
        float left = surface.getLeft() + surface.getTranslationX();
        float right = surface.getRight() + surface.getTranslationX();
        return x >= left && x < right && y >= surface.getTop() && y < surface.getBottom();
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /**
     * How far the surface can slide: the bottom view's width, at most this layout's width.
     */
    private int getMaxOffset() {
        View bottom = getBottomView();
        return bottom == null ? 0 : Math.min(bottom.getWidth(), getWidth());
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(value, getMaxOffset()));
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface == null || bottom == null) return;
        surface.setTranslationX(-offset);
        bottom.setTranslationX(showMode == ShowMode.PullOut ? getMaxOffset() - offset : 0);
        bottom.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
