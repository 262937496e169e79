/*
 * Restores the track info scroll position by moving the given ScrollView to the activity's saved
 * trackInfoScrollY, with x fixed at 0.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    final Radio116605 activity;
    final ScrollView scrollView;
 
    ScrollToBottomRunnable(Radio116605 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
 
    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
