/*
 * Runnable holding a scroll view and the activity. When run, it moves the view to the activity's
 * stored track-info scroll offset.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll to trackInfoScrollY. The horizontal offset is always 0.
 */
class Radio116611ScrollToEndTask implements Runnable {

    final Radio116611 radio;
    final ScrollView view;

    Radio116611ScrollToEndTask(Radio116611 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
