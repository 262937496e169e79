/*
 * Runnable that restores the vertical scroll of Radio116603's track info dialog.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

/**
 * Restores Radio116603's saved vertical scroll of the track info ScrollView. x is always set to 0.
 */
final class ScrollToEndRunnable implements Runnable {
    private final Radio116603 radio;
    private final ScrollView view;

    ScrollToEndRunnable(Radio116603 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        // The value of trackInfoScrollY is read at run time, so a later change before the post
        // runs is applied.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
