package com.mivorio.dev248677.app232196;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An extension of the {@link TextView} which makes the text scroll if it is too long to 
 * fit on the screen.
 */
public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) {
        super(context);
    }
    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Reporting focus at all times lets a marquee keep scrolling without the view holding real
     * focus.
     */
    @Override
    public boolean isFocused() { 
    	return true; 
    } 
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) { 
        // Only focus gains are passed on, so losing focus never stops the scrolling.
        if(focused) {
        	super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }
    @Override
    public void onWindowFocusChanged(boolean focused) { 
        if(focused) {
        	super.onWindowFocusChanged(focused);
        }
    }
}
