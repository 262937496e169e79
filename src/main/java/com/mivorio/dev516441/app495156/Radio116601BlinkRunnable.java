/*
 * One blink step for Radio116601's time text. unusedFlag is the phase that picks the visibility,
 * and it then flips.
 */
package com.mivorio.dev516441.app495156;

// Toggles the time display on and off.
final class Radio116601BlinkRunnable
  implements Runnable
{
  Radio116601BlinkRunnable(Radio116601 radio116601)
  {
    this.radio = radio116601;
  }

  public final void run()
  {
    // With no time text there is no flip, so the phase is kept for the next run.
    if(radio.timeText != null)
    {
      // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the space stays reserved while hidden.
      if(radio.unusedFlag)
        radio.timeText.setVisibility(0);
      else
        radio.timeText.setVisibility(4);
      radio.unusedFlag = !radio.unusedFlag;
    }
  }

  final Radio116601 radio;
}
