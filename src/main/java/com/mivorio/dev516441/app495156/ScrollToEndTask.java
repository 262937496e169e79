/*
 * When run, scrolls the given view back to the radio's saved trackInfoScrollY, with the horizontal
 * offset fixed at zero.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

class ScrollToEndTask implements Runnable {

    final Radio116610 radio;
    final ScrollView view;

    ScrollToEndTask(Radio116610 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
