/*
 * Scrolls the track-info view back to the saved vertical offset trackInfoScrollY, with the
 * horizontal position at zero.
 */
package com.mivorio.dev248677.app232196;

import android.widget.ScrollView;

final class ScrollToPositionRunnable16438 implements Runnable {
	final Radio16438 radio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable16438(Radio16438 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
