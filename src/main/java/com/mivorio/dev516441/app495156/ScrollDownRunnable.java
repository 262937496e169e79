/*
 * Scrolls the given view to the left edge and to the vertical offset stored in the activity's
 * trackInfoScrollY.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class ScrollDownRunnable implements Runnable {
    ScrollDownRunnable(Radio116598 _radioactivity, ScrollView _scrollview) {
        activity = _radioactivity;
        scrollView = _scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Radio116598 activity;
    final ScrollView scrollView;
}
