/*
 * Receives the lookup result for one item: success passes the item and loaded track to
 * showMetadata, and errors -1 and -3 store the returned html.
 */
package com.mivorio.dev516441.app495156;

final class TrackResultListener
  implements TrackCallback
{
  TrackResultListener(Radio116601 radio116601, AudioItem audioItem)
  {
    this.radio = radio116601;
    this.item = audioItem;
  }

  public final void onTrackLoaded(LoadedTrack loadedTrack)
  {
    // A successful load goes straight to showMetadata with this listener's item.
    radio.showMetadata(item, loadedTrack);
  }

  public final void onError(String html, int errorCode)
  {
    String message = "onError: " + errorCode + " for: " + html;
    switch(errorCode) {
      // Only these codes save the html; others leave the earlier value untouched.
      case -3:
      case -1:
      	radio.lastHtml = html;
        break;
      default:
        break;
    }
  }

  final Radio116601 radio;
  final AudioItem item;
}
