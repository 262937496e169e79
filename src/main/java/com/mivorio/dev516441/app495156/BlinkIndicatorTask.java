package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * Each run flips timeView between visible and invisible, based on restartPending. Nothing
 * happens while timeView is null.
 */
class BlinkIndicatorTask implements Runnable {

    final Radio116611 radio;

    BlinkIndicatorTask(Radio116611 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeView != null) {
            if (radio.restartPending) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            radio.restartPending = !radio.restartPending;
        }
    }
}
