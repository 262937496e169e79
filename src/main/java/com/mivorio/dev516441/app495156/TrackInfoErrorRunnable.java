/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev516441.app495156;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{
  TrackInfoErrorRunnable(Radio116601 radio116601)
  {
    this.radio = radio116601;
  }

  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
  }

  final Radio116601 radio;
}
