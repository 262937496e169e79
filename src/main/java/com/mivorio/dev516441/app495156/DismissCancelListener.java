/*
 * Cancelling the dialog clears the screen's flag that track info is showing.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class DismissCancelListener
  implements android.content.DialogInterface.OnCancelListener
{

  DismissCancelListener(Radio116601 radio116601)
  {
    this.radio = radio116601;
  }

  public final void onCancel(DialogInterface dialoginterface)
  {
    radio.showingTrackInfo = false;
  }

  final Radio116601 radio;
}
