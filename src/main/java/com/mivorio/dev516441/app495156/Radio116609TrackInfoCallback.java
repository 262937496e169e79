/*
 * Turns the result of a track info lookup for one item into the info dialog. Dialog 3 is removed,
 * the activity's trackInfo fields are filled from the item and the result, and dialog 2 is shown.
 */
package com.mivorio.dev516441.app495156;

final class Radio116609TrackInfoCallback implements TrackInfoListener {
   /**
    * This item's title and description fill the dialog. The lookup result supplies only artist,
    * album and year.
    */
   final AudioItem item;
   final Radio116609 activity;

   Radio116609TrackInfoCallback(Radio116609 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onInfoResult(TrackInfo info) {
      this.activity.removeDialog(3);
      // The fields are cleared first, so no value from an earlier lookup survives into this
      // dialog.
      Radio116609.clearTrackInfo(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      if(info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         // A null result still opens the dialog, with artist, album and year left blank.
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      // The shoutcast field is always blank on this path.
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoUrl = this.item.getDescription();
      // prepareInfoDialog runs after every field is set, so it sees the complete info.
      Radio116609.prepareInfoDialog(this.activity);
      this.activity.showingTrackInfo = true;
      // The info task is cleared before the dialog opens.
      Radio116609.clearInfoTask(this.activity);
      this.activity.showDialog(2);
   }
}
