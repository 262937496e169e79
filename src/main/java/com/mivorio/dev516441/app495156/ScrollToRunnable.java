/*
 * Scrolls the given ScrollView to the activity's infoScrollY, keeping the horizontal offset at
 * zero, whenever this Runnable is run.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
   final Radio116609 activity;
   final ScrollView scrollView;

   ScrollToRunnable(Radio116609 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      // infoScrollY is read when run() is called, not when the Runnable is built, so the latest
      // stored value is used.
      this.scrollView.scrollTo(0, this.activity.infoScrollY);
   }
}
