/*
 * Scrolls the given view to the screen's saved vertical offset, with the horizontal offset fixed
 * at zero.
 */
package com.mivorio.dev516441.app495156;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
  implements Runnable
{
  ScrollToPositionRunnable(Radio116601 radio116601, ScrollView scrollview)
  {
    radio = radio116601;
    view = scrollview;
  }

  public final void run()
  {
    view.scrollTo(0, radio.trackInfoScrollY);
  }

  final Radio116601 radio;
  final ScrollView view;
}
