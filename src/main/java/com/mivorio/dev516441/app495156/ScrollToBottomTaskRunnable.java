/*
 * Does the same restore for the other activity: moves the ScrollView to its saved
 * trackInfoScrollY, with x fixed at 0.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class ScrollToBottomTaskRunnable implements Runnable {
    final Radio116606 activity;
    final ScrollView scrollView;

    ScrollToBottomTaskRunnable(Radio116606 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
