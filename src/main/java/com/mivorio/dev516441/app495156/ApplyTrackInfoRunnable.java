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
   * Shows only the item's title and station. Every other field is blanked, and the view is reset
   * before the fields are set.
   */
  public final void run()
  {
    radio.removeDialog(3);
    Radio116601.clearTrackInfo(radio);
    Radio116601.resetTrackInfoView(radio);
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoStation = item.getStation();
    Radio116601.prepareTrackInfoView(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }

  final Radio116601 radio;
  final AudioItem item;
}
