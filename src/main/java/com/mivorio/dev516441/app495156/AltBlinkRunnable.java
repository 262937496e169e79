/*
 * Each run flips the current time view once and does not repost itself.
 */
package com.mivorio.dev516441.app495156;

// Toggles the time display on and off.
final class AltBlinkRunnable
  implements Runnable
{
  AltBlinkRunnable(Radio116602 radio116602)
  {
    this.radio = radio116602;
  }

  public final void run()
  {
    if(radio.currentTimeView != null)
    {
      if(radio.hasPendingState)
        radio.currentTimeView.setVisibility(0);
      else
        radio.currentTimeView.setVisibility(4);
      // Inverting the flag makes the next run do the opposite; a null view skips everything.
      radio.hasPendingState = !radio.hasPendingState;
    }
  }

  final Radio116602 radio;
}
