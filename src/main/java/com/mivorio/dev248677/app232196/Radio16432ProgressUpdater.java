package com.mivorio.dev248677.app232196;

/**
 * Refreshes the position display and reposts itself every 1000 ms while playing; once playback
 * stops, it is not rescheduled.
 */
final class Radio16432ProgressUpdater implements Runnable {

  final Radio16432 radio;

	Radio16432ProgressUpdater(Radio16432 audioTop) {
		this.radio = audioTop;
	}

	@Override
	public void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int position = radio.audioService.getPosition();
        // A position of -1 still goes to the seek bar, but the text shows "0:00" instead of a
        // formatted time.
        if (position != -1) {
          radio.seekBar.setProgress(position);
          Radio16432.setCurrentTimeText(radio, Radio16432.formatTime(position));
        } else {
          radio.seekBar.setProgress(position);
          Radio16432.setCurrentTimeText(radio, "0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.progressRunnable, 1000);
        }
      } else {
        Radio16432.syncCacheState();
        int position = radio.audioService.getPosition();
        if (position != -1) {
          Radio16432.setCurrentTimeText(radio, Radio16432.formatTime(position));
        } else {
          Radio16432.setCurrentTimeText(radio, "0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
        }
      }
    }
	}

}
