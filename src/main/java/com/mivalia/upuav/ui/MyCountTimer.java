/*
 * A countdown that writes the whole seconds remaining into a TextView on each tick, then sets the
 * finish text and hides the view.
 */
package com.mivalia.upuav.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the seconds left in the TextView, then the finish text, and hides the view.
 */
public class MyCountTimer extends CountDownTimer {
    private final TextView mTextView;
    private final String mFinishText;

    public MyCountTimer(long millisInFuture, long countDownInterval, TextView textView, String finishText) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        mFinishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 2,999 ms left shows "2".
        mTextView.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        mTextView.setText(mFinishText);
        mTextView.setVisibility(View.INVISIBLE);
    }
}
