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
      int j = radio.audioService.getCurrentPosition();
      // -1 means no position, and the text falls back to "0:00".
      if (j != -1)
      {
        radio.seekBar.setProgress(j);
        radio.setCurrentPosition(Radio16437.formatTime(j));
      } else
      {
        radio.seekBar.setProgress(j);
        radio.setCurrentPosition("0:00");
      }
      if (radio.audioService.isPlaying())
        radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
    } else
    {
      Radio16437.getLogTag();
      int i = radio.audioService.getCurrentPosition();
      if (i != -1)
        radio.setCurrentPosition(Radio16437.formatTime(i));
      else
        radio.setCurrentPosition("0:00");
      if (radio.audioService.isPlaying())
        radio.timeView.postDelayed(radio.progressUpdater, 1000L);
    }
  }

  final Radio16437 radio;
}
