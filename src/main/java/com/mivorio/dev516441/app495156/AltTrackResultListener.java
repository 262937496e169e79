/*
 * Receives the lookup result for one item: success passes the item and loaded track to the screen,
 * and errors -1 and -3 keep the returned html.
 */
package com.mivorio.dev516441.app495156;

final class AltTrackResultListener
  implements TrackCallback
{
  AltTrackResultListener(Radio116602 radio116602, AudioItem audioItem)
  {
    this.radio = radio116602;
    this.item = audioItem;
  }

  public final void onTrackLoaded(LoadedTrack loadedTrack)
  {
    // A successful load goes straight to deliverTrackInfo with this listener's item.
    radio.deliverTrackInfo(item, loadedTrack);
  }

  public final void onError(String html, int errorCode)
  {
    String message = "onError: " + errorCode + " for: " + html;
    switch(errorCode) {
      // Only these two codes record the html; any other code leaves the previously stored html in
      // place.
      case -3:
      case -1:
      	radio.lastTrackInfoHtml = html;
        break;
      default:
        break;
    }
  }

  final Radio116602 radio;
  final AudioItem item;
}
