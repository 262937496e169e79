package com.mivorio.dev516441.app495156;

final class AltInfoResultListener
  implements TrackInfoListener
{
  AltInfoResultListener(Radio116602 radio116602, AudioItem audioItem)
  {
    this.radio = radio116602;
    this.item = audioItem;
  }

  public final void onInfoResult(TrackInfo trackinfo)
  {
    radio.removeDialog(3);
    radio.pendingTrackItem = null;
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
    // The loader is cleared before the dialog opens.
    radio.trackInfoLoader = null;
    radio.showDialog(2);
  }

  final Radio116602 radio;
  final AudioItem item;
}
