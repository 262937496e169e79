/*
 * Alternates the time view's visibility on each run, using the activity's unusedFlag as the shared
 * phase bit. The runnable never posts itself, so the caller's repeated posting sets the blink
 * rate.
 */
package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible; posting it repeatedly makes the
 * text blink.
 */
final class Radio116607ToggleVisibilityRunnable implements Runnable {
    final Radio116607 activity;

    Radio116607ToggleVisibilityRunnable(Radio116607 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Blinks the time text
        if (activity.currentTimeView != null) {
            // unusedFlag picks the state for this run and is then inverted for the next. A null
            // view leaves it unchanged.
            if (activity.unusedFlag) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's space in the layout, so the views around it do not
                // shift while it blinks.
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.unusedFlag = !activity.unusedFlag;
        }
    }
}
