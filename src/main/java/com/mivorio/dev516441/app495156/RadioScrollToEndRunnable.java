/*
 * When run, scrolls the given ScrollView to x 0 and to the vertical offset held in the
 * Radio116617's trackInfoScrollY.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class RadioScrollToEndRunnable implements Runnable{
    final Radio116617 radio;
    final ScrollView view;

    RadioScrollToEndRunnable(Radio116617 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
