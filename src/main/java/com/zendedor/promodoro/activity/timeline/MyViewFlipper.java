package com.zendedor.promodoro.activity.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Shows one page at a time. The next and previous pages are built by the listener when asked
 * for, by a horizontal fling or by flingToNext and flingToPrevious. Only the shown page is kept.
 */
public class MyViewFlipper extends ViewFlipper {

    private static final int ANIMATION_DURATION = 300;

    private OnViewFlipperListener onViewFlipperListener;
    private GestureDetector gestureDetector;
    private int touchSlop;

    public MyViewFlipper(Context context) {
        super(context);
        init(context);
    }

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                float distanceX = e2.getX() - e1.getX();
                if (Math.abs(distanceX) < touchSlop) {
                    return false;
                }
                // A fling to the left brings the next page in from the right.
                if (distanceX < 0) {
                    flingToNext();
                } else {
                    flingToPrevious();
                }
                return true;
            }
        });
    }

    public void setOnViewFlipperListener(OnViewFlipperListener onViewFlipperListener) {
        this.onViewFlipperListener = onViewFlipperListener;
    }

    /**
     * Slides in the page built by getNextView from the right.
     */
    public void flingToNext() {
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
        addView(onViewFlipperListener.getNextView());
        setInAnimation(null);
        setOutAnimation(null);
    }

    /**
     * Slides in the page built by getPreviousView from the left.
     */
    public void flingToPrevious() {
        setInAnimation(slide(-1f, 0f));
        setOutAnimation(slide(0f, 1f));
        addView(onViewFlipperListener.getPreviousView());
        setInAnimation(null);
        setOutAnimation(null);
    }

    /**
     * The added page is shown at once and the page shown before is removed, so getCurrentView()
     * is always the page added last.
     */
    @Override
    public void addView(View child) {
        View oldPage = getCurrentView();
        super.addView(child);
        if (oldPage != null) {
            setDisplayedChild(indexOfChild(child));
            removeView(oldPage);
        }
    }

    private Animation slide(float fromXDelta, float toXDelta) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    /**
     * Watches every touch on its way to the pages. A horizontal fling takes the touch from the
     * page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Gets the touches no page took. The down event already reached the detector in
     * onInterceptTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    public interface OnViewFlipperListener {
        View getNextView();

        View getPreviousView();
    }
}
