package com.mivorio.dev516441.app495156;

final class ApplyTrackInfoRunnable
  implements Runnable
{
  ApplyTrackInfoRunnable(Radio116601 radio116601, AudioItem audioItem)
  {
    this.radio = radio116601;
    this.item = audioItem;
  }

  /**
   * Shows only the item's title and description. Every other field is blanked, and the pending
   * fetch is cleared before the fields are set.
   */
  public final void run()
  {
    radio.removeDialog(3);
    radio.currentInfoItem = null;
    radio.metadataTask = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }

  final Radio116601 radio;
  final AudioItem item;
}
