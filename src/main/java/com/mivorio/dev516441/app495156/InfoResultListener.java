package com.mivorio.dev516441.app495156;

final class InfoResultListener
  implements TrackInfoListener
{
  InfoResultListener(Radio116601 radio116601, AudioItem audioItem)
  {
    this.radio = radio116601;
    this.item = audioItem;
  }

  public final void onInfoResult(TrackInfo trackinfo)
  {
    radio.removeDialog(3);
    radio.currentInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    // A null result still opens the dialog with blank artist, album and year, but with the item's
    // title and description.
    if(trackinfo != null)
    {
      radio.trackInfoArtist = trackinfo.getArtist();
      radio.trackInfoAlbum = trackinfo.getAlbum();
      radio.trackInfoYear = trackinfo.getYear();
    } else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    // The task is cleared before the dialog opens.
    radio.metadataTask = null;
    radio.showDialog(2);
  }

  final Radio116601 radio;
  final AudioItem item;
}
