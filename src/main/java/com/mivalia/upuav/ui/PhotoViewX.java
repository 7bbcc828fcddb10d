/*
 * An image view with pinch zoom. The scale detector's listener keeps the current scale in mScale,
 * clamps each new scale to 1..mMaxScale and scales the image matrix about the fingers' focus.
 * onTouchEvent feeds the detector only after enable().
 */
package com.mivalia.upuav.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers once enabled, between its fitted size and the maximum
 * scale. Taps still reach its click listener.
 */
public class PhotoViewX extends ImageView {
    private final ScaleGestureDetector mScaleDetector;
    private boolean mEnabled;
    private float mMaxScale = 3.0f;
    private float mScale = 1.0f;

    public PhotoViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is relative to the stored one: at mScale 2, a gesture factor of 2
                // gives 4, which is clamped to 3 with the default maximum.
                float scale = Math.max(1.0f, Math.min(mMaxScale, mScale * detector.getScaleFactor()));
                if (scale == 1.0f) {
                    // At scale 1 the view returns to FIT_CENTER, which recomputes its own matrix
                    // and drops the zoomed one.
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    Matrix matrix = new Matrix(getImageMatrix());
                    // Scales the current matrix by the ratio of new to old scale, so going from 2
                    // to 3 applies 1.5.
                    float factor = scale / mScale;
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(matrix);
                }
                mScale = scale;
                return true;
            }
        });
    }

    public void enable() {
        mEnabled = true;
    }

    public float getMaxScale() {
        return mMaxScale;
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEnabled) {
            mScaleDetector.onTouchEvent(event);
            // Multi-finger events, and events during a scale gesture, are consumed here, so they
            // never reach the click handling in the superclass.
            if (event.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
