/*
 * Stand-in for the swipe library's SwipeLayout, which no registry serves: a FrameLayout whose last
 * (surface) child slides left under a horizontal drag to uncover its first (bottom) child.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /**
     * Only LayDown exists in this stub, and setShowMode has no effect on how the layout moves; the
     * library's ShowMode also offers PullOut.
     */
    public enum ShowMode {
        LayDown
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.LayDown;
    private boolean dragging, closing;
    private float downX, lastX, startOffset, xvel;
    private long lastTime;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int bottomWidth() {
        return getChildAt(0).getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                if (!dragging) {
                    return super.onTouchEvent(ev);
                }
                float offset = Math.max(-bottomWidth(), Math.min(0, startOffset + ev.getX() - downX));
                surface().setTranslationX(offset);
                if (ev.getEventTime() > lastTime) {
                    xvel = (ev.getX() - lastX) * 1000f / (ev.getEventTime() - lastTime);
                }
                lastX = ev.getX();
                lastTime = ev.getEventTime();
                for (SwipeListener l : listeners) l.onUpdate(this, (int) offset, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return super.onTouchEvent(ev);
                }
                dragging = false;
                for (SwipeListener l : listeners) l.onHandRelease(this, xvel, 0);
                settle(-surface().getTranslationX() > bottomWidth() / 2f);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void down(MotionEvent ev) {
        downX = lastX = ev.getX();
        lastTime = ev.getEventTime();
        xvel = 0;
        dragging = false;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        startOffset = surface().getTranslationX();
        closing = startOffset != 0;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        for (SwipeListener l : listeners) {
            if (closing) l.onStartClose(this);
            else l.onStartOpen(this);
        }
    }

    /**
     * The surface jumps straight to its open or closed position; the library's SwipeLayout
     * animates this settle instead.
     */
    private void settle(boolean open) {
        if (open) {
            surface().setTranslationX(-bottomWidth());
            for (SwipeListener l : listeners) l.onOpen(this);
            return;
        }
        surface().setTranslationX(0);
        for (SwipeListener l : listeners) {
            if (!closing) l.onStartClose(this);
            l.onClose(this);
        }
    }
}
