package com.mivorio.dev516441.app495156;

/**
 * Shows the info dialog with only the item's title and description. Every other track field is set
 * to an empty string.
 */
final class ShowInfoRunnable implements Runnable {
   final AudioItem item;
   final Radio116609 activity;

   ShowInfoRunnable(Radio116609 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      // Old info and any info task are cleared before the new fields are written.
      Radio116609.clearTrackInfo(this.activity);
      Radio116609.clearInfoTask(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoUrl = this.item.getDescription();
      Radio116609.prepareInfoDialog(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
