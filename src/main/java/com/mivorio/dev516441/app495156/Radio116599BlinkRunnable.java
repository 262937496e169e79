/*
 * A single visibility toggle for Radio116599's current time view. Blinking needs a caller that
 * runs it repeatedly.
 */
package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * trackInfoAvailable serves as the blink phase. The view is shown or hidden by it, then the phase
 * flips, and nothing is posted again.
 */
final class Radio116599BlinkRunnable implements Runnable {
    Radio116599BlinkRunnable(Radio116599 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void run() {
        // With no time view the phase is not flipped either, so the next run starts from the same
        // phase.
        if(activity.currentTimeView != null) {
            if(activity.trackInfoAvailable)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.trackInfoAvailable = !activity.trackInfoAvailable;
        }
    }

    final Radio116599 activity;
}
