package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible; posting it repeatedly makes the
 * text blink.
 */
final class ToggleVisibilityRunnable implements Runnable {
    final Radio116606 activity;
 
    ToggleVisibilityRunnable(Radio116606 activity) {
        this.activity = activity;
    }
 
    @Override
    public final void run() {
        // Blinks the time text
        if (activity.timeCurrentView != null) {
            // autoPlay picks the state for this run and is then inverted for the next. A null view
            // leaves it unchanged.
            if (activity.autoPlay) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.autoPlay = !activity.autoPlay;
        }
    }
}
