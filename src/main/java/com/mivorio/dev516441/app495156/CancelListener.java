/*
 * Sets the activity's showingTrackInfo flag to false when a dialog is cancelled, such as by the
 * back key or a touch outside it.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
   final Radio116609 activity;

   CancelListener(Radio116609 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
