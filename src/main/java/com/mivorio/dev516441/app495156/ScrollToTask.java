/*
 * Scrolls the given ScrollView to x 0 and the radio's trackInfoScrollY, which is read when run
 * executes, not when the task is built.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class ScrollToTask implements Runnable {
    final Radio116615 radio;
    final ScrollView view;

    ScrollToTask(Radio116615 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
