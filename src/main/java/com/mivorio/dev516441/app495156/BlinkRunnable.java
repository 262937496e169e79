package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * Shows or hides the time view according to the current phase, then flips the phase. It does not
 * post itself again.
 */
final class BlinkRunnable implements Runnable {
    BlinkRunnable(Radio116598 _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void run() {
        if(activity.currentTimeView != null) {
            if(activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    final Radio116598 activity;
}
