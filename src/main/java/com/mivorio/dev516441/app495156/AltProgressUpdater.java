/*
 * Refreshes the shown playback position. It reads the service position, updates the seek bar when
 * there is one and the time text, then reposts the shared positionUpdater while playback
 * continues.
 */
package com.mivorio.dev516441.app495156;

final class AltProgressUpdater
  implements Runnable
{
  AltProgressUpdater(Radio116602 radio116602)
  {
    radio = radio116602;
  }

  
  public final void run()
  {
    int i = -1;
    if(radio.audioService != null)
    {
      if(radio.seekBar != null)
      {
        int l = radio.audioService.getPosition();
        // A position of -1 is shown as 0:00, though the seek bar still receives -1.
        if(l != i)
        {
          radio.seekBar.setProgress(l);
          radio.setCurrentTime(TimeFormatter.format(l));
        } else
        {
          radio.seekBar.setProgress(l);
          radio.setCurrentTime("0:00");
        }
        // Reposting only while playing ends the loop once playback pauses or stops; without a seek
        // bar the time view carries the callback.
        if(radio.audioService.isPlaying())
          radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
      } else
      {
        int k = radio.audioService.getPosition();
        if(k != i)
          radio.setCurrentTime(TimeFormatter.format(k));
        else
          radio.setCurrentTime("0:00");
        if(radio.audioService.isPlaying())
          radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
      }
    }
  }

  final Radio116602 radio;
}
