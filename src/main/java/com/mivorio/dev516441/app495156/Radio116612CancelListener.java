/*
 * Clears showingTrackInfo when its dialog is cancelled, so the track info is no longer marked as
 * shown.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116612CancelListener implements DialogInterface.OnCancelListener {
   final Radio116612 radio;

   Radio116612CancelListener(Radio116612 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      radio.showingTrackInfo = false;
   }
}
