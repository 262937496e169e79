/*
 * Refreshes the shown playback position. It reads the service position, updates the seek bar when
 * present and the time text, and reposts the shared positionUpdater while playback continues.
 */
package com.mivorio.dev516441.app495156;

final class ProgressUpdater
  implements Runnable
{
  ProgressUpdater(Radio116601 radio116601)
  {
    radio = radio116601;
  }

  
  public final void run()
  {
    int i = -1;
    if(radio.audioService != null)
    {
      if(radio.seekBar != null)
      {
        int l = radio.audioService.getPosition();
        // -1 from getPosition is shown as 0:00, though the seek bar still gets -1.
        if(l != i)
        {
          radio.seekBar.setProgress(l);
          radio.setTimeText(TimeFormatter.format(l));
        } else
        {
          radio.seekBar.setProgress(l);
          radio.setTimeText("0:00");
        }
        // Stops rescheduling once playback ends; with no seek bar the time text view posts the
        // next run.
        if(radio.audioService.isPlaying())
          radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
      } else
      {
        int k = radio.audioService.getPosition();
        if(k != i)
          radio.setTimeText(TimeFormatter.format(k));
        else
          radio.setTimeText("0:00");
        if(radio.audioService.isPlaying())
          radio.timeText.postDelayed(radio.positionUpdater, 1000L);
      }
    }
  }

  final Radio116601 radio;
}
