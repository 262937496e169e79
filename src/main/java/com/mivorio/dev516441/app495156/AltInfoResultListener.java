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
    Radio116602.clearTrackInfo(radio);
    radio.trackInfoTitle = item.getTitle();
    // A null result still opens the dialog with blank artist, album and year, but with the item's
    // title and station.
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
    radio.trackInfoStation = item.getStation();
    Radio116602.prepareTrackInfoView(radio);
    radio.showingTrackInfo = true;
    // The view is reset after prepare and before the dialog opens.
    Radio116602.resetTrackInfoView(radio);
    radio.showDialog(2);
  }

  final Radio116602 radio;
  final AudioItem item;
}
