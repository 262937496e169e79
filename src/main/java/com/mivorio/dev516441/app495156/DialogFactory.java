/*
 * Builds a bare AlertDialog with no title, message or buttons, owned by the given activity.
 */
package com.mivorio.dev516441.app495156;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the ad/SDK wrapper of the original app that owned dialog 0. No code shows dialog 0;
 * this returns an empty dialog.
 */
final class DialogFactory {

	private DialogFactory() {
	}

	static Dialog create(Activity a) {
		return new AlertDialog.Builder(a).create();
	}
}
