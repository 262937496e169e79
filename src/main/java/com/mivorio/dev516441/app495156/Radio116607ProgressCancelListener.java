/*
 * Ties the cancellation of the progress dialog to the background info task, so that leaving the
 * dialog also ends the lookup it was waiting on.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancel handler of Radio116607's progress dialog (3): stops the running info task, clears it and
 * the pending item, and removes dialog 3. With no task, cancelling changes nothing.
 */
final class Radio116607ProgressCancelListener implements DialogInterface.OnCancelListener {
	private final Radio116607 activity;

	Radio116607ProgressCancelListener(Radio116607 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.infoTask != null) {
			// cancel(true) may interrupt the task's thread; infoTask is then nulled, so a second
			// cancel finds no task.
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
