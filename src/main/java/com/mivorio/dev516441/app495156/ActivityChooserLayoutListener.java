/*
 * Reacts to each global layout pass of the chooser view. When c() is true, it dismisses what f()
 * returns if the view is not shown; otherwise it shows it and, when a exists, calls
 * subUiVisibilityChanged(true).
 */
package com.mivorio.dev516441.app495156;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final ActivityChooserView chooserView;

   ActivityChooserLayoutListener(ActivityChooserView chooserView) {
      this.chooserView = chooserView;
   }

   @Override
   public final void onGlobalLayout() {
      if (chooserView.c()) {
         if (!chooserView.isShown()) {
            chooserView.f().dismiss();
         } else {
            chooserView.f().show();
            if (chooserView.a != null) {
               chooserView.a.subUiVisibilityChanged(true);
            }
         }
      }
   }
}
