/*
 * Runnable that blinks Radio116618's time view. Each run applies trackInfoEnabled and then inverts
 * it.
 */
package com.mivorio.dev516441.app495156;

import android.view.View;

/**
 * Each run flips the time view between visible and invisible. trackInfoEnabled holds the state the
 * next run will apply.
 */
final class Radio116618VisibilityBlinker implements Runnable {
    final Radio116618 radio;

    Radio116618VisibilityBlinker(Radio116618 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a time view, the flag is not toggled either.
        if (this.radio.timeView != null) {
            if (this.radio.trackInfoEnabled) {
                this.radio.timeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeView.setVisibility(View.INVISIBLE);
            }

            // Example: if the flag is true, this run shows the view and sets the flag to false, so
            // the next run hides it.
            this.radio.trackInfoEnabled = !this.radio.trackInfoEnabled;
        }

    }
}
