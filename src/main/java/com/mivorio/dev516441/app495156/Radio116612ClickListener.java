/*
 * Clears showingTrackInfo on a click of any dialog button; the which argument is ignored, so every
 * button has the same effect.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116612ClickListener implements DialogInterface.OnClickListener {
   final Radio116612 radio;

   Radio116612ClickListener(Radio116612 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      radio.showingTrackInfo = false;
   }
}
