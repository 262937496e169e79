/*
 * Source of the action bar background.
 */
package com.mivorio.dev516441.app495156;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for an ad/config wrapper of the original app that supplied the action bar background.
 * Supplies none, so the bar keeps its theme.
 */
final class ThemeHelper {

	/**
	 * Always returns null, whatever the context and key.
	 */
	Drawable resolve(Context c, String key) {
		return null;
	}
}
