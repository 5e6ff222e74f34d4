/*
 * Sets the seek bar and the elapsed-time text from the audio service's position. It reposts itself
 * after one second only while the service is playing, so the updates stop once playback stops or
 * pauses.
 */
package com.mivorio.dev248677.app232196;

final class Radio16432ProgressRunnable implements Runnable {

  final Radio16432 radio;

	Radio16432ProgressRunnable(Radio16432 audioTop) {
		this.radio = audioTop;
	}

	@Override
	public void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int position = radio.audioService.getPosition();
        // A position of -1 is shown as 0:00, although the seek bar still receives -1.
        if (position != -1) {
          radio.seekBar.setProgress(position);
          radio.setCurrentTime(TimeFormatter.format(position));
        } else {
          radio.seekBar.setProgress(position);
          radio.setCurrentTime("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.progressRunnable, 1000);
        }
      } else {
        // Without a seek bar only the time text is updated, and the repost goes through
        // currentTimeView instead.
        int position = radio.audioService.getPosition();
        if (position != -1) {
          radio.setCurrentTime(TimeFormatter.format(position));
        } else {
          radio.setCurrentTime("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
        }
      }
    }
	}

}
