/*
 * Runnable that toggles the current-time label between visible and invisible, with radio.flagged
 * as the shared phase. It never reposts itself, so something else must schedule it repeatedly to
 * make the label blink.
 */
package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * Each run flips the current-time label's visibility, so repeated posting makes it blink.
 */
final class Radio116605BlinkRunnable implements Runnable {
    private final Radio116605 radio;

    Radio116605BlinkRunnable(Radio116605 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // With no label, flagged is left unchanged, so the phase does not advance.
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
