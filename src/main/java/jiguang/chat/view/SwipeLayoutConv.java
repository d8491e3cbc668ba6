/*
 * Handles touches itself: a horizontal move past the touch slop starts a drag that shifts the last
 * child by translationX, clamped between minus the first child's width and 0. On release the row
 * snaps open or closed at the halfway point. While dragging, it asks its parent not to intercept,
 * so the list does not scroll. A tap without a drag closes an open row or replays the list's item
 * click, and listeners hear every phase with offsets in pixels.
 */
package jiguang.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row that slides left to uncover what lies beneath it. The last child is the row, the
 * first child is the part it uncovers (laid out at the right, e.g. tv_delete). A tap on the row
 * still reaches the list's item click.
 */
public class SwipeLayoutConv extends FrameLayout {

    /**
     * When false, both touch methods step aside and the row acts as a plain FrameLayout.
     */
    private boolean mSwipeEnabled = true;
    private List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * The surface's translationX when the finger went down, so a drag on an open row continues
     * from its open position.
     */
    private float mStartOffset;
    private boolean mDragging;
    /**
     * Set only by open and close, never during a drag.
     */
    private boolean mOpen;

    public SwipeLayoutConv(Context context) {
        this(context, null);
    }

    public SwipeLayoutConv(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayoutConv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener l) {
        mSwipeListeners.add(l);
    }

    private View getSurfaceView() {
        // In a FrameLayout the last child is drawn on top.
        return getChildAt(getChildCount() - 1);
    }

    private int getBottomWidth() {
        // How far the row can slide; 0 with a single child, so then the row cannot move.
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
        }
        // Intercepts only once a drag has started, so taps and vertical moves reach the children
        // until then.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // Returning true on down keeps the rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (mDragging) {
                    // Example: an open row with start offset -120 and bottom width 120, dragged
                    // 50px right, gives -70; dragged 50px left it gives -170, clamped to -120.
                    float offset = mStartOffset + ev.getX() - mDownX;
                    offset = Math.max(-getBottomWidth(), Math.min(0, offset));
                    getSurfaceView().setTranslationX(offset);
                    for (SwipeListener l : mSwipeListeners) {
                        // Cast to int, so any fraction is dropped.
                        l.onUpdate(this, (int) offset, 0);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    for (SwipeListener l : mSwipeListeners) {
                        // Velocities are always reported as 0, because none are tracked.
                        l.onHandRelease(this, 0, 0);
                    }
                    // Example: with width 120 the row must be past -60 to open; at -50 it closes.
                    if (getSurfaceView().getTranslationX() < -getBottomWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (mOpen) {
                        close();
                    } else {
                        performAdapterViewItemClick();
                    }
                }
                return true;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartOffset = getSurfaceView().getTranslationX();
        mDragging = false;
    }

    private void checkStartDrag(MotionEvent ev) {
        if (mDragging) {
            return;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // A drag needs more horizontal than vertical travel, so a mostly vertical move never
        // starts one and stays with the list.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            for (SwipeListener l : mSwipeListeners) {
                // The direction comes from mOpen, meaning the state before this drag.
                if (mOpen) {
                    l.onStartClose(this);
                } else {
                    l.onStartOpen(this);
                }
            }
        }
    }

    private void open() {
        // Jumps straight to the end position with no animation.
        getSurfaceView().setTranslationX(-getBottomWidth());
        mOpen = true;
        for (SwipeListener l : mSwipeListeners) {
            l.onOpen(this);
        }
    }

    /**
     * Public, and reports onClose even when the row was already closed.
     */
    public void close() {
        getSurfaceView().setTranslationX(0);
        mOpen = false;
        for (SwipeListener l : mSwipeListeners) {
            l.onClose(this);
        }
    }

    /**
     * The row takes the touch, so a tap is handed on to the list it sits in.
     */
    private void performAdapterViewItemClick() {
        View child = this;
        ViewParent parent = getParent();
        // Walks up to the AdapterView, leaving child as the ancestor directly inside it, which is
        // the item view the list knows.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView view = (AdapterView) parent;
            int p = view.getPositionForView(child);
            // A view that is no longer in the list gives INVALID_POSITION and is skipped.
            if (p != AdapterView.INVALID_POSITION) {
                view.performItemClick(child, p, view.getAdapter().getItemId(p));
            }
        }
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayoutConv layout);

        void onOpen(SwipeLayoutConv layout);

        void onStartClose(SwipeLayoutConv layout);

        void onClose(SwipeLayoutConv layout);

        void onUpdate(SwipeLayoutConv layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayoutConv layout, float xvel, float yvel);
    }
}
