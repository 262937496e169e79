/*
 * Cancel handler for the dialog tied to the activity's info task. Cancelling the dialog stops that
 * task and clears the partial track info.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116609CancelTaskListener implements DialogInterface.OnCancelListener {
   final Radio116609 activity;

   Radio116609CancelTaskListener(Radio116609 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // Does nothing when no info task exists. Otherwise it cancels the task, allowing
      // interruption, and clears its state and dialog 3.
      if(this.activity.infoTask != null) {
         this.activity.infoTask.cancel(true);
         Radio116609.clearInfoTask(this.activity);
         Radio116609.clearTrackInfo(this.activity);
         // removeDialog discards the dialog instance, so the next showDialog(3) builds it anew
         // through the activity.
         this.activity.removeDialog(3);
      }

   }
}
