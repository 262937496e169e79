/*
 * Lifecycle states of a PlaylistStore load or save operation.
 */
package com.mivorio.dev516441.app495156;

/** State of a PlaylistStore load or save. */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
