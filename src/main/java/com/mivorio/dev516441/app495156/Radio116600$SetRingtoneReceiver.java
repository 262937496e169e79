/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart; both actions are accepted, and neither one changes the screen.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116600$SetRingtoneReceiver extends BroadcastReceiver {
  final Radio116600 radio;

  /**
   * Keeps a reference to the activity like the other receivers, though onReceive does not use it.
   */
  public Radio116600$SetRingtoneReceiver(Radio116600 activity) {
    this.radio = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Ringtone results need no handling on this screen.
    if (!"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev516441.app495156.SetRingtoneService.ERROR".equals(action);
    }
  }
}
