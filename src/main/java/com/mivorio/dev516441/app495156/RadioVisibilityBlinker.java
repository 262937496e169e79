/*
 * Each run flips timeCurrentView between visible and invisible, using offlineMode as the toggle:
 * true makes the view visible, then the flag is inverted. A null view leaves the flag unchanged.
 */
package com.mivorio.dev516441.app495156;

import android.view.View;

final class RadioVisibilityBlinker implements Runnable {
    final Radio116617 radio;

    RadioVisibilityBlinker(Radio116617 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.offlineMode) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            this.radio.offlineMode = !this.radio.offlineMode;
        }

    }
}
