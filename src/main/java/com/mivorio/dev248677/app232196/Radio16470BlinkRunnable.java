/*
 * Blinks the Radio16470 current-time view: each run shows or hides it by blinkVisible, then flips
 * that flag. A null view leaves the flag unchanged.
 */
package com.mivorio.dev248677.app232196;

import android.view.View;

final class Radio16470BlinkRunnable implements Runnable {
	final Radio16470 radio;
	
	Radio16470BlinkRunnable(Radio16470 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
