/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info. It touches dialogs, so it
 * must run on the UI thread.
 */
package com.mivorio.dev516441.app495156;

import android.widget.Toast;

final class Radio116613TrackInfoErrorRunnable implements Runnable {
   final Radio116613 radio;

   Radio116613TrackInfoErrorRunnable(Radio116613 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
