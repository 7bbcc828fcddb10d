/*
 * Timing curve that oscillates around zero with shrinking amplitude.
 */
package com.mivalia.okhttpdownfile.view;

import android.view.animation.Interpolator;

class DampingInterpolator implements Interpolator {
    private final float mCycles;

    public DampingInterpolator() {
        this(1.0f);
    }

    public DampingInterpolator(float cycles) {
        mCycles = cycles;
    }

    @Override
    public float getInterpolation(float input) {
        // One cycle, input 0.25: sin(π/2)×0.75² = 0.5625; inputs 0 and 1 give 0.
        return (float) (Math.sin(mCycles * 2.0f * Math.PI * input) * ((input - 1.0f) * (input - 1.0f)));
    }
}
