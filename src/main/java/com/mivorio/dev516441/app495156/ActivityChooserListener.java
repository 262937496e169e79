/*
 * Routes every interaction with an activity chooser view back into that view's adapter, data model
 * and popup: button clicks, long clicks, list item picks and popup dismissal. A tap on the default
 * button launches the default activity straight away. A tap on the expand button or a long click
 * on the default button opens the popup. The shared selectingDefaultActivity flag is set by the
 * long click and cleared by the expand tap, and it decides whether a later item pick launches an
 * activity or only makes it the new default.
 */
package com.mivorio.dev516441.app495156;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserListener implements View.OnClickListener,
        View.OnLongClickListener,
        AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {

    final ActivityChooserView view;

    ActivityChooserListener(ActivityChooserView chooserView, byte marker) {
        this(chooserView);
    }

    private ActivityChooserListener(ActivityChooserView chooserView) {
        this.view = chooserView;
    }

    @Override
    public final void onClick(View clicked) {
        if (clicked == this.view.defaultActivityButton) {
            this.view.dismissPopup();
            // The default activity is turned into its index in the data model, and chooseActivity
            // for that index yields the intent; a null intent starts nothing.
            ResolveInfo defaultActivity = this.view.adapter.getDefaultActivity();
            int index = this.view.adapter.getDataModel().getActivityIndex(defaultActivity);
            Intent intent = this.view.adapter.getDataModel().chooseActivity(index);
            if (intent != null) {
                this.view.context.startActivity(intent);
            }
        } else {
            // Any view other than the two buttons is rejected with an exception.
            if (clicked != this.view.expandActivityButton) {
                throw new IllegalArgumentException();
            }

            // Clearing the flag makes a later item pick launch an activity rather than change the
            // default.
            this.view.selectingDefaultActivity = false;
            ActivityChooserView.showPopup(this.view, this.view.initialActivityCount);
        }

    }

    @Override
    public final void onDismiss() {
        if (this.view.onDismissListener != null) {
            this.view.onDismissListener.onDismiss();
        }

        if (this.view.actionProvider != null) {
            this.view.actionProvider.subUiVisibilityChanged(false);
        }

    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type 0 rows choose an activity; type 1 reopens the popup with Integer.MAX_VALUE instead
        // of initialActivityCount; any other type throws.
        switch (((ActivityChooserAdapter) parent.getAdapter()).getItemViewType(position)) {
            case 0:
                this.view.dismissPopup();
                if (this.view.selectingDefaultActivity) {
                    // A pick at position 0 only dismisses the popup and leaves the default
                    // unchanged.
                    if (position > 0) {
                        this.view.adapter.getDataModel().setDefaultActivity(position);
                    }
                    return;
                }

                // the default activity is not listed, so positions are shifted by one
                if (!this.view.adapter.isIncludeDefault()) {
                    // For example, list position 0 maps to model index 1 when the default is
                    // hidden.
                    ++position;
                }

                Intent intent = this.view.adapter.getDataModel().chooseActivity(position);
                if (intent != null) {
                    this.view.context.startActivity(intent);
                }
                break;
            case 1:
                ActivityChooserView.showPopup(this.view, Integer.MAX_VALUE);
                break;
            default:
                throw new IllegalArgumentException();
        }


    }

    @Override
    public final boolean onLongClick(View clicked) {
        if (clicked == this.view.defaultActivityButton) {
            // With an empty adapter no popup opens, but the long click is still reported as
            // consumed.
            if (this.view.adapter.getCount() > 0) {
                this.view.selectingDefaultActivity = true;
                ActivityChooserView.showPopup(this.view, this.view.initialActivityCount);
            }
        } else {
            throw new IllegalArgumentException();
        }

        return true;
    }
}
