/*
 * Scrolls the given view to x 0 and to the y offset in the activity's trackInfoScrollY. The offset
 * is read when run, not when the runnable is built.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class Radio116600ScrollRunnable implements Runnable {
    final Radio116600 radio;
    final ScrollView scrollView;

    Radio116600ScrollRunnable(Radio116600 radio2, ScrollView scroll) {
        this.radio = radio2;
        this.scrollView = scroll;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
