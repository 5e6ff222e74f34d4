/*
 * Dials a fixed number through PhoneDialer, then records and closes a "Call" analytics event.
 */
package com.mivorio.dev248677.app232196;

import android.content.Context;

public class Call5224 {
    public void runIntent(Context context)
    {
		PhoneDialer.call(context, "800-630-1450");
    	AnalyticsTracker.track("Call","800-630-1450",null);
    	AnalyticsTracker.finish("Call");
    }
}
