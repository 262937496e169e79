/*
 * Toggles the current-time view on each run, using isPaused as the blink phase: true shows the
 * view, false hides it, and the phase then flips, so two runs return to the start. A missing view
 * leaves the phase unchanged.
 */
package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * Shows or hides the time view according to the current phase, then flips the phase. It does not
 * post itself again.
 */
final class Radio116597BlinkRunnable implements Runnable {
    Radio116597BlinkRunnable(Radio116597 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void run() {
        if(activity.timeCurrent != null) {
            if(activity.isPaused)
                activity.timeCurrent.setVisibility(View.VISIBLE);
            else
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            activity.isPaused = !activity.isPaused;
        }
    }

    final Radio116597 activity;
}
