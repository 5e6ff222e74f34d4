/*
 * Shows the audio service's playback position on Radio16438 and, while it is playing, re-posts
 * radio.progressUpdater one second later. It posts through the seek bar, or through the
 * current-time view when no seek bar exists.
 */
package com.mivorio.dev248677.app232196;

final class ProgressUpdateRunnable implements Runnable {
	final Radio16438 radio;
	
	ProgressUpdateRunnable(Radio16438 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int pos = radio.audioService.getPosition();
				// A position of -1 is shown as 0:00, though the seek bar is still set to -1.
				if (pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.setTimeText(TimeFormatter.format(pos));
				} else {
					radio.seekBar.setProgress(pos);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			} else {
				int pos = radio.audioService.getPosition();
				if (pos != -1) {
					radio.setTimeText(TimeFormatter.format(pos));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
				}
			}			
		}	
	}

}
