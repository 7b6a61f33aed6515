/*
 * Sorts a one-finger drag into a direction and an angle. It passes touch events to a
 * MoveGestureDetector and stores the focus point when the move begins and ends. When the move
 * ends, the horizontal distance sets the direction, the slope sets the angle, and both go to the
 * listener.
 */
package com.ralnolia.bee.ui.component.gesturer;

import android.content.Context;
import android.view.MotionEvent;

import com.ralnolia.bee.util.LogUtil;

public class DirectionAngleGestureDetector {
    protected final OnAdjustGestureListener mListener;
    /**
     * The begin and end points are written by the inner listener and read together in onMoveEnd.
     */
    private float mBeginX = 0.0F, mBeginY = 0.0F, mEndX = 0.0F, mEndY = 0.0F;
    private MoveGestureDetector moveGestureDetector;

    public interface OnAdjustGestureListener {
        void onAdjustEnd(DirectionAngleGestureDetector.Direction direction, DirectionAngleGestureDetector.Angle angle);
    }

    public enum Direction {
        UP, DOWN, NONE
    }

    public enum Angle {
        N, E, S
    }

    private class MoveListener implements MoveGestureDetector.OnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            // Returning true here keeps the start point for the later comparison in onMoveEnd.
            mBeginX = detector.getFocusX();
            mBeginY = detector.getFocusY();
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            mEndX = detector.getFocusX();
            mEndY = detector.getFocusY();

            Direction direction = Direction.NONE;
            Angle angle = Angle.E;
            LogUtil.d("bn", String.format("mBeginX = %.2f,mBeginY = %.2f,mEndX = %.2f,mEndY = %.2f,", mBeginX, mBeginY, mEndX, mEndY));
            // Only the horizontal distance sets the direction. A move more than 50 px to the right
            // is DOWN, more than 50 px to the left is UP, and anything in between is NONE.
            if ((mEndX - mBeginX) > 50) {
                direction = Direction.DOWN;
            } else if ((mEndX - mBeginX) < -50) {
                direction = Direction.UP;
            }

            // With no horizontal movement the direction is NONE, so the angle stays E.
            if ((mEndX - mBeginX) == 0) {
                if (direction == Direction.DOWN) {
                    angle = Angle.N;
                } else if (direction == Direction.UP) {
                    angle = Angle.S;
                }
            } else {
                // The slope is tested against sqrt(2)/2, about 0.707. A move from (0,0) to
                // (100,80) gives DOWN with k=0.8, so N. A move to (-100,80) gives UP with k=-0.8,
                // so S.
                float k = (mEndY - mBeginY) / (mEndX - mBeginX);
                if (k > Math.sqrt(2) / 2.0) {
                    angle = Angle.N;
                } else if (k < -Math.sqrt(2) / 2.0) {
                    angle = Angle.S;
                } else {
                    angle = Angle.E;
                }
            }
            if (mListener != null) {
                mListener.onAdjustEnd(direction, angle);
            }
        }
    }

    public DirectionAngleGestureDetector(Context context, OnAdjustGestureListener listener) {
        mListener = listener;
        moveGestureDetector = new MoveGestureDetector(context, new MoveListener());
    }

    public boolean onTouchEvent(MotionEvent event) {
        return moveGestureDetector.onTouchEvent(event);
    }
}
