/*
 * Any button click clears the screen's flag that track info is showing; the button index is
 * ignored.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

final class DismissClickListener
  implements android.content.DialogInterface.OnClickListener
{

  DismissClickListener(Radio116601 radio116601)
  {
    this.radio = radio116601;
  }

  public final void onClick(DialogInterface dialoginterface, int j)
  {
    radio.showingTrackInfo = false;
  }
  
  final Radio116601 radio;
}
