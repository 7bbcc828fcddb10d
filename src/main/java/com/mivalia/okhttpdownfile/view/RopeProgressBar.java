package com.mivalia.okhttpdownfile.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress drawn as a rope hanging between the two sides: the filled part runs to the
 * point where the rope bends, with the percentage above it. The rope wobbles and settles when the
 * progress moves.
 */
public class RopeProgressBar extends View {
    private static final int MAX = 100;
    private final Paint mFilledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRopePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ProgressFormatter mFormatter = new ProgressFormatter() {
        @Override
        public String getFormattedText(int progress, int max) {
            return progress * 100 / max + "%";
        }
    };
    private final ValueAnimator mWobble = ValueAnimator.ofFloat(0f, 1f);
    private final float mSlack;
    private int mProgress;

    public RopeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mSlack = 12 * density;
        mFilledPaint.setColor(0xff1565c0);
        mFilledPaint.setStrokeWidth(6 * density);
        mFilledPaint.setStrokeCap(Paint.Cap.ROUND);
        mRopePaint.set(mFilledPaint);
        mRopePaint.setColor(0xffb3b3b3);
        mTextPaint.setColor(0xff000000);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mWobble.setDuration(800);
        mWobble.setInterpolator(new DampingInterpolator());
        mWobble.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Progress out of 100; values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        progress = Math.max(0, Math.min(MAX, progress));
        if (progress != mProgress) {
            mProgress = progress;
            mWobble.start();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + mFilledPaint.getStrokeWidth();
        float right = getWidth() - getPaddingRight() - mFilledPaint.getStrokeWidth();
        float top = getHeight() / 2f;
        float x = left + (right - left) * mProgress / MAX;
        // The rope sags most with the weight in the middle, and wobbles while the animation runs.
        float bend = mSlack * (1 - Math.abs(2f * mProgress / MAX - 1))
                * (1 + (mWobble.isRunning() ? (Float) mWobble.getAnimatedValue() : 0f));
        canvas.drawLine(left, top, x, top + bend, mFilledPaint);
        canvas.drawLine(x, top + bend, right, top, mRopePaint);
        canvas.drawText(mFormatter.getFormattedText(mProgress, MAX), x, top + bend - mSlack, mTextPaint);
    }
}
