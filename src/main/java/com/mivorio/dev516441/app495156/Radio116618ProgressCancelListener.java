/*
 * Cancel listener for the progress dialog (3) of Radio116618.
 */
package com.mivorio.dev516441.app495156;

import android.content.DialogInterface;

/**
 * Cancel handler of Radio116618's progress dialog (3): stops the running info task, clears it and
 * the pending item, and removes dialog 3. With no task, cancelling changes nothing.
 */
final class Radio116618ProgressCancelListener implements DialogInterface.OnCancelListener {
	private final Radio116618 radio;

	Radio116618ProgressCancelListener(Radio116618 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null) {
			// cancel(true) may interrupt the worker. Clearing infoTask and pendingItem afterwards
			// lets the next info request start fresh.
			radio.infoTask.cancel(true);
			radio.infoTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
