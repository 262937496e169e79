/*
 * Toggles the radio's current time view between shown and hidden each time it runs, reading and
 * then flipping the shared showAdvanced flag on the radio.
 */
package com.mivorio.dev516441.app495156;

import android.view.View;

final class Radio116614BlinkRunnable implements Runnable {
    final Radio116614 radio;

    Radio116614BlinkRunnable(Radio116614 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean flag = false;
        // Each run shows or hides the time view according to showAdvanced, then inverts the flag.
        // Repeated posts therefore make the view blink.
        if (this.radio.currentTimeView != null) {
            if (this.radio.showAdvanced) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!this.radio.showAdvanced) {
                flag = true;
            }
            // The net effect is showAdvanced = !showAdvanced, so true shows the view and stores
            // false. A null view leaves the flag and the blink phase unchanged.
            this.radio.showAdvanced = flag;
        }
    }
}
