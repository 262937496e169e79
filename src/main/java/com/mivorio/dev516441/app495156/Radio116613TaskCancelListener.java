/*
 * When its dialog is cancelled while an info task exists, it cancels the task with interruption
 * allowed, clears the task and the pending item, and removes dialog 3; otherwise it does nothing.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class Radio116613TaskCancelListener implements DialogInterface.OnCancelListener {
   final Radio116613 radio;

   Radio116613TaskCancelListener(Radio116613 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (radio.infoTask != null) {
         radio.infoTask.cancel(true);
         Radio116613.clearInfoTask(radio);
         Radio116613.clearPendingItem(radio);
         radio.removeDialog(3);
      }
   }
}
