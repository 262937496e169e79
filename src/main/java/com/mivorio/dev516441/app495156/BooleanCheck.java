/*
 * A single-method callback that returns a yes-or-no answer when asked.
 */
package com.mivorio.dev516441.app495156;

public interface BooleanCheck {
   boolean check();
}
