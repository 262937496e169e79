package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * Alternates currentTimeView between visible and invisible on each run. pendingFlag holds the
 * state this run shows, and nothing happens while the view is null.
 */
final class BlinkTask implements Runnable {
    final Radio116616 radio;

    BlinkTask(Radio116616 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.pendingFlag) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.pendingFlag = !radio.pendingFlag;
        }
    }
}
