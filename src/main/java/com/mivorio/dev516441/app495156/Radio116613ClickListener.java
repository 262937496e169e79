/*
 * Clears showingTrackInfo on a click of any dialog button; which is ignored, so every button has
 * the same effect.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116613ClickListener implements DialogInterface.OnClickListener {
   final Radio116613 radio;

   Radio116613ClickListener(Radio116613 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      radio.showingTrackInfo = false;
   }
}
