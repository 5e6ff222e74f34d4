/*
 * Shows the playback position on the seek bar, when there is one, and on the time text. While the
 * service is playing, it posts positionUpdater to run again one second later, so the updates stop
 * once playback stops.
 */
package com.mivorio.dev248677.app232196;

final class ProgressUpdateTask
  implements Runnable
{

  ProgressUpdateTask(Radio16437 radio16437)
  {
    radio = radio16437;
  }

  public final void run()
  {
    if (radio.audioService == null)
      return;
    if (radio.seekBar != null)
    {
      int position = radio.audioService.getPosition();
      // -1 means there is no position, and the text falls back to "0:00".
      if (position != -1)
      {
        radio.seekBar.setProgress(position);
        radio.setTimeText(TimeFormatter.format(position));
      } else
      {
        radio.seekBar.setProgress(position);
        radio.setTimeText("0:00");
      }
      if (radio.audioService.isPlaying())
        radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
    } else
    {
      // Without a seek bar, the time view is used both to show the time and to post the next
      // update.
      int position = radio.audioService.getPosition();
      if (position != -1)
        radio.setTimeText(TimeFormatter.format(position));
      else
        radio.setTimeText("0:00");
      if (radio.audioService.isPlaying())
        radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
    }
  }

  final Radio16437 radio;
}
