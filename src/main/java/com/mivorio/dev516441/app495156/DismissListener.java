/*
 * Dialog button handler that sets the activity's showingTrackInfo flag to false whichever button
 * is pressed, as the cancel path does.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
   final Radio116609 activity;

   DismissListener(Radio116609 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
