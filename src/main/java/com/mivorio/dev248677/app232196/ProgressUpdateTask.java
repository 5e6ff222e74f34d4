package com.mivorio.dev248677.app232196;

final class ProgressUpdateTask
  implements Runnable
{

  ProgressUpdateTask(Radio16437 radio16437)
  {
    radio = radio16437;
  }

  /**
   * Updates the position once, then reposts itself every 1000 ms only while playing, so it stops
   * on pause.
   */
  public final void run()
  {
    if (radio.audioService == null)
      return;
    if (radio.seekBar != null)
    {
      int j = radio.audioService.getPosition();
      // -1 means no position, and the text falls back to "0:00".
      if (j != -1)
      {
        radio.seekBar.setProgress(j);
        radio.setTimeText(TimeFormatter.format(j));
      } else
      {
        radio.seekBar.setProgress(j);
        radio.setTimeText("0:00");
      }
      if (radio.audioService.isPlaying())
        radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
    } else
    {
      int i = radio.audioService.getPosition();
      if (i != -1)
        radio.setTimeText(TimeFormatter.format(i));
      else
        radio.setTimeText("0:00");
      if (radio.audioService.isPlaying())
        radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
    }
  }

  final Radio16437 radio;
}
