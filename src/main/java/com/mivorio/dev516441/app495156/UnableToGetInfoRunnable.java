/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. It accepts any
 * Activity.
 */
package com.mivorio.dev516441.app495156;

import android.app.Activity;
import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    UnableToGetInfoRunnable(Activity _radioactivity) {
        activity = _radioactivity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Activity activity;
}
