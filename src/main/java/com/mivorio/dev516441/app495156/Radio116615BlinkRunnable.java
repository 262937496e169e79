/*
 * Flips the radio's current time view between shown and hidden on each run, storing the inverted
 * showAdvanced flag for the next run.
 */
package com.mivorio.dev516441.app495156;

final class Radio116615BlinkRunnable implements Runnable {
    final Radio116615 radio;

    Radio116615BlinkRunnable(Radio116615 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean flag = false;
        // Each run toggles visibility according to showAdvanced, then inverts it to blink. 0 is
        // View.VISIBLE and 4 is View.INVISIBLE.
        if (this.radio.currentTimeView != null) {
            if (this.radio.showAdvanced) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(4);
            }
            if (!this.radio.showAdvanced) {
                flag = true;
            }
            // When currentTimeView is null the method returns without touching the flag, so the
            // blink phase is kept.
            this.radio.showAdvanced = flag;
        }
    }
}
