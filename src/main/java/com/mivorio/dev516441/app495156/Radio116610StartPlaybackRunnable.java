/*
 * Runnable that swaps the loading dialog for the track-info dialog. Dialog 3 is removed,
 * fillTrackInfo copies the item and loaded track into the activity's fields, and dialog 2 is then
 * shown.
 */
package com.mivorio.dev516441.app495156;

/**
 * Fills the track-info fields from a loaded track and shows dialog 2 in place of dialog 3.
 */
final class Radio116610StartPlaybackRunnable implements Runnable {
   final AudioItem item;
   final LoadedTrack track;
   final Radio116610 activity;

   Radio116610StartPlaybackRunnable(Radio116610 activity, AudioItem item, LoadedTrack track) {
      this.activity = activity;
      this.item = item;
      this.track = track;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.fillTrackInfo(this.item, this.track);
      // Reset so the new dialog opens at the top, not at the previous track's scroll offset.
      this.activity.trackInfoScrollY = 0;
      // Set before showDialog so the flag is already true when the dialog is created.
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
