/*
 * Gesture listener that sorts a fling into LEFT, RIGHT, UP, DOWN or NONE and reports the result to
 * an optional listener. A direction counts only if the move is longer than 100 px on that axis, is
 * faster than 200 px/s on that axis, and has a slope ratio below 1, which makes that axis the main
 * one.
 */
package com.ralnolia.bee.ui.component.gesturer;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    protected final OnDirectionGestureListener mListener;
    final String TAG = SimpleGestureListener.class.getSimpleName();
    final int FLING_MIN_DISTANCE = 100;
    final int FLING_MIN_VELOCITY = 200;

    public interface OnDirectionGestureListener {
        void onDirectionEnd(FourDirection direction);
    }

    public enum FourDirection {
        UP, DOWN, LEFT, RIGHT, NONE
    }

    public SimpleGestureListener(OnDirectionGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        FourDirection direction = FourDirection.NONE;
        // The checks run in order: left, right, up, down. For example, a fling from (300,100) to
        // (150,130) moves 150 px left with a ratio of 30/150 = 0.2, so it gives LEFT if
        // |velocityX| is over 200.
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY && Math.abs((e2.getY() - e1.getY()) / (e2.getX() - e1.getX())) < 1) {
            direction = FourDirection.LEFT;
            Log.i(TAG, "Fling left");
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY && Math.abs((e2.getY() - e1.getY()) / (e2.getX() - e1.getX())) < 1) {
            direction = FourDirection.RIGHT;
            Log.i(TAG, "Fling right");
        } else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY && Math.abs((e2.getX() - e1.getX()) / (e2.getY() - e1.getY())) < 1) {
            direction = FourDirection.UP;
            Log.i(TAG, "Fling up");
        } else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY && Math.abs((e2.getX() - e1.getX()) / (e2.getY() - e1.getY())) < 1) {
            direction = FourDirection.DOWN;
            Log.i(TAG, "Fling down");
        }
        // The listener is also told when the result is NONE, for instance after a short or slow
        // fling.
        if (mListener != null)
            mListener.onDirectionEnd(direction);

        // Returning true consumes every fling, whatever direction it had.
        return true;
    }
}
