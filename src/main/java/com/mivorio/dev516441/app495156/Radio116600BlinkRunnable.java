/*
 * Toggles the current-time view between visible and invisible on each run, using
 * hasTrackInfoDialog as the toggle state.
 */
package com.mivorio.dev516441.app495156;

final class Radio116600BlinkRunnable implements Runnable {
    final Radio116600 radio;

    Radio116600BlinkRunnable(Radio116600 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void run() {
        // With no time view, the flag is left unchanged. Visibility 0 is VISIBLE and 4 is
        // INVISIBLE, so the hidden view keeps its layout space.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.hasTrackInfoDialog) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            this.radio.hasTrackInfoDialog = !this.radio.hasTrackInfoDialog;
        }
    }
}
