/*
 * Restores the scroll position: it scrolls the given view to x 0 and to the trackInfoScrollY held
 * by a Radio116597 activity.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    ScrollRunnable(Radio116597 _radioactivity, ScrollView _scrollview) {
        activity = _radioactivity;
        scrollView = _scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Radio116597 activity;
    final ScrollView scrollView;
}
