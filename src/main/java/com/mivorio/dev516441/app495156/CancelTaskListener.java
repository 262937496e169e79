/*
 * On dialog cancel, interrupts the running metadata task and clears it, its item and dialog 3.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class CancelTaskListener
  implements android.content.DialogInterface.OnCancelListener
{

  CancelTaskListener(Radio116601 radio116601)
  {
    this.radio = radio116601;
  }

  public final void onCancel(DialogInterface dialoginterface)
  {
    // With no task running, cancelling changes nothing.
    if(radio.metadataTask != null)
    {
      radio.metadataTask.cancel(true);
      radio.metadataTask = null;
      radio.currentInfoItem = null;
      radio.removeDialog(3);
    }
  }

  final Radio116601 radio;
}
