/*
 * Receives an audio-cache broadcast and responds by calling the activity's static
 * showsPlayOrderIndicators check, which returns false.
 */
package com.mivorio.dev516441.app495156;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116601$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio116601 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio116601.showsPlayOrderIndicators();
	}
}
