/*
 * Updates the position display once, then reposts itself one second later for as long as the
 * service reports playing. When a seek bar exists it gets the position and posts the next run;
 * otherwise only the time text changes and currentTimeView posts the next run. Once playback
 * stops, the loop ends. Without an audio service the run does nothing.
 */
package com.mivorio.dev248677.app232196;

final class ProgressUpdateRunnable16436 implements Runnable {
    final Radio16436 radio;

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows 0:00, while the seek bar still receives -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio16436.showTimeText(this.radio, Radio16436.formatPosition(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio16436.showTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    Radio16436.showTimeText(this.radio, Radio16436.formatPosition(position));
                } else {
                    Radio16436.showTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }

    ProgressUpdateRunnable16436(Radio16436 radio16436) {
        this.radio = radio16436;
    }
}
