/*
 * Receives audio cache broadcasts for Radio16435 and returns at once. The activity field is never
 * set or read in this class.
 */
package com.mivorio.dev248677.app232196;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcasts change nothing on this screen.
 */
public class Radio16435AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio16435 activity;

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
    }
}
