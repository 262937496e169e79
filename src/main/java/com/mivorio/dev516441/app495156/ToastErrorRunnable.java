/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.mivorio.dev516441.app495156;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
   final Radio116609 activity;

   ToastErrorRunnable(Radio116609 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      // A duration of 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
   }
}
