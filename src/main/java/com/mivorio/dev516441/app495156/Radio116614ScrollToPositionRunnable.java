/*
 * Scrolls a given ScrollView back to the radio's stored vertical offset. trackInfoScrollY is read
 * when the runnable runs, not when it is constructed.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class Radio116614ScrollToPositionRunnable implements Runnable {
    final Radio116614 radio;
    final ScrollView scrollView;

    Radio116614ScrollToPositionRunnable(Radio116614 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always 0.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
