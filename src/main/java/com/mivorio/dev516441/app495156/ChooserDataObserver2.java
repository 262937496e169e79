/*
 * Forwards data-set change notifications to an ActivityChooserView by calling its static
 * access$2800 hook after the default handling runs.
 */
package com.mivorio.dev516441.app495156;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {
    final ActivityChooserView view;

    ChooserDataObserver2(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        ActivityChooserView.access$2800(view);
    }
}
