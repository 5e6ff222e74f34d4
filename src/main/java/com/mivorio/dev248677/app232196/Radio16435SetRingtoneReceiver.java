/*
 * Stores the Radio16435 activity given at construction and compares each received broadcast's
 * action against the two SetRingtoneService action strings, so any other action passes through
 * both checks untouched.
 */
package com.mivorio.dev248677.app232196;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR from SetRingtoneService. Neither action changes
 * any state here.
 */
public class Radio16435SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio16435 activity;

    public Radio16435SetRingtoneReceiver(final Radio16435 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String action = intent.getAction();
        // Calling equals on the constant means a null action matches neither branch instead of
        // throwing.
        if ("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        } else
        if ("com.mivorio.dev248677.app232196.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
