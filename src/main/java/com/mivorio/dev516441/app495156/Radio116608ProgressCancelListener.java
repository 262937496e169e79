/*
 * Links the progress dialog's lifetime to the activity's info task, so backing out of the dialog
 * also ends the lookup behind it.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancel handler of Radio116608's progress dialog (3): stops the running info task, clears it and
 * the pending item, and removes dialog 3. With no task, cancelling changes nothing.
 */
final class Radio116608ProgressCancelListener implements DialogInterface.OnCancelListener {
	private final Radio116608 activity;

	Radio116608ProgressCancelListener(Radio116608 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.infoTask != null) {
			// cancel(true) may interrupt the task's thread; clearing infoTask and pendingItem
			// afterwards leaves no reference to the cancelled request.
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
