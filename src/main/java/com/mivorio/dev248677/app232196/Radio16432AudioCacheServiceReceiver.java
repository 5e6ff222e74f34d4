/*
 * Broadcast receiver holding a Radio16432 field; it does nothing with any intent it receives.
 */
package com.mivorio.dev248677.app232196;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio16432AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio16432 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
