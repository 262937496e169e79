/*
 * A single callback method that takes two raw lists in one call. Implementers decide what each
 * list holds.
 */
package com.mivorio.dev516441.app495156;

import java.util.List;

public interface ListsCallback
{

    public abstract void onListsUpdated(List list, List list1);
}
