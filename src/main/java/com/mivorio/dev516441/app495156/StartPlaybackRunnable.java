/*
 * Removes dialog 3, copies the item and loaded track into the activity's info fields, prepares the
 * info dialog, marks it as showing, then shows dialog 2.
 */
package com.mivorio.dev516441.app495156;

final class StartPlaybackRunnable implements Runnable {
   final AudioItem item;
   final LoadedTrack track;
   final Radio116609 activity;

   StartPlaybackRunnable(Radio116609 activity, AudioItem item, LoadedTrack track) {
      this.activity = activity;
      this.item = item;
      this.track = track;
   }

   @Override
   public final void run() {
      // removeDialog discards the activity's cached dialog 3, so a later showDialog(3) builds it
      // again.
      this.activity.removeDialog(3);
      Radio116609.fillTrackInfo(this.activity, this.item, this.track);
      Radio116609.prepareInfoDialog(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
