/*
 * When run, scrolls the given ScrollView to x 0 and to the vertical offset held in the
 * Radio116616's trackInfoScrollY.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable {
    final Radio116616 radio;
    final ScrollView view;

    RadioScrollRunnable(Radio116616 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
