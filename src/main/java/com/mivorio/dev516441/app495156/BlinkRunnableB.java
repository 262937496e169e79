package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * Each run flips the current-time label's visibility, so repeated posting makes it blink.
 */
final class BlinkRunnableB implements Runnable {
    private final Radio116605 radio;

    BlinkRunnableB(Radio116605 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentText == null) {
            return;
        }
        // flagged serves as the blink phase here, and every run with a label flips it.
        if (radio.flagged) {
            radio.timeCurrentText.setVisibility(View.VISIBLE);
        } else {
            radio.timeCurrentText.setVisibility(View.INVISIBLE);
        }
        radio.flagged = !radio.flagged;
    }
}
