/*
 * Receives the RINGTONE_SET and ERROR broadcasts of SetRingtoneService for Radio16432, which
 * registers it in onStart; both actions are matched, but neither leads to any action.
 */
package com.mivorio.dev248677.app232196;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio16432SetRingtoneReceiver extends BroadcastReceiver {
	final Radio16432 activity;
	
	public Radio16432SetRingtoneReceiver(Radio16432 activity) {
		super();
		this.activity=activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		
		if ("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev248677.app232196.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
