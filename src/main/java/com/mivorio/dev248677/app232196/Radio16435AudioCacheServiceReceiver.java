package com.mivorio.dev248677.app232196;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive only calls usesAudioCache(), which returns false, so nothing changes.
 */
public class Radio16435AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio16435 activity;

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Radio16435.usesAudioCache();
    }
}
