/*
 * Defines a single mode, AUTOMATIC.
 */
package com.mivorio.dev516441.app495156;

/** How a playlist is expanded by its manager. */
public enum ExpandMode {
	AUTOMATIC
}
