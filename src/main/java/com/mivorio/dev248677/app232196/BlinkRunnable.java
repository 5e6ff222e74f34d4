/*
 * Blinks the Radio16438 current-time view: each run shows or hides it from cacheEnabled, then
 * flips that flag. Nothing happens while the view is null.
 */
package com.mivorio.dev248677.app232196;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Radio16438 radio;
	
	BlinkRunnable(Radio16438 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.cacheEnabled) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.cacheEnabled = !radio.cacheEnabled;
		}		
	}

}
