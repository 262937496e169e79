/*
 * When its dialog is cancelled while an info task exists, it cancels the task with interruption
 * allowed, clears infoTask and pendingInfoItem, and removes dialog 3; otherwise it does nothing.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116612TaskCancelListener implements DialogInterface.OnCancelListener {
   final Radio116612 radio;

   Radio116612TaskCancelListener(Radio116612 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (radio.infoTask != null) {
         radio.infoTask.cancel(true);
         radio.infoTask = null;
         radio.pendingInfoItem = null;
         radio.removeDialog(3);
      }
   }
}
