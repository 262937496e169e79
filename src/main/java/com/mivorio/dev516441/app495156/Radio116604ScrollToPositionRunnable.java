/*
 * Runnable that, when run, scrolls the given ScrollView to the activity's stored scrollY. The
 * field is read at run time, so a value saved after posting is still used.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of a ScrollView. x is always set to 0.
 */
final class Radio116604ScrollToPositionRunnable implements Runnable {
    private final Radio116604 radio;
    private final ScrollView view;

    Radio116604ScrollToPositionRunnable(Radio116604 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        // Horizontal scroll is always reset to 0, even if the view had a horizontal offset.
        view.scrollTo(0, radio.scrollY);
    }
}
