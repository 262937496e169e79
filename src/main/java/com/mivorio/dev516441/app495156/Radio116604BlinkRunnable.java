/*
 * One blink step for Radio116604's time label, using dialogPending as the phase. True shows the
 * label, false hides it, and the phase then flips.
 */
package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * Each run flips the time label's visibility, so repeated posting makes it blink.
 */
final class Radio116604BlinkRunnable implements Runnable {
    private final Radio116604 radio;

    Radio116604BlinkRunnable(Radio116604 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // With no label nothing toggles, and dialogPending keeps its value.
        if (radio.timeText == null) {
            return;
        }
        if (radio.dialogPending) {
            radio.timeText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the label's space, so the layout does not shift while it
            // blinks.
            radio.timeText.setVisibility(View.INVISIBLE);
        }
        radio.dialogPending = !radio.dialogPending;
    }
}
