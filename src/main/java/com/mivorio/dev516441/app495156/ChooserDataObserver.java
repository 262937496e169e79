/*
 * Relays each onChanged and onInvalidated callback from an observed data set to view.b, calling
 * the matching notify method after the base class handler runs.
 */
package com.mivorio.dev516441.app495156;

import android.database.DataSetObserver;

class ChooserDataObserver extends DataSetObserver {

    final ActivityChooserView view;

    ChooserDataObserver(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        view.b.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        view.b.notifyDataSetInvalidated();
    }
}
