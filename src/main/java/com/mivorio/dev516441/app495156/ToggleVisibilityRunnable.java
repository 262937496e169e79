package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * Each run flips timeCurrentText between visible and invisible; posting it repeatedly makes the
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
        if (activity.timeCurrentText != null) {
            // blinkOn picks the state for this run and is then inverted for the next. A null view
            // leaves it unchanged.
            if (activity.blinkOn) {
                activity.timeCurrentText.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentText.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
