/*
 * Dials a fixed number through PhoneDialer, then records and closes a "Call" analytics event.
 */
package com.mivorio.dev248677.app232196;

import android.content.Context;

public class Call5225 {
    public void runIntent(Context context)
    {
		PhoneDialer.call(context, "800-479-5250");
    	AnalyticsTracker.track("Call","800-479-5250",null);
    	AnalyticsTracker.finish("Call");
    }
}
