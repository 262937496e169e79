/*
 * Keeps a TextView acting as if it always has focus, so its marquee scrolling stays on when other
 * views or windows take focus.
 */
package com.mivorio.dev516441.app495156;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/** Simple custom TextView derivative to force the text scrolling in a marquee to always be enabled */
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
	 * Always returns true, whatever the real focus state is.
	 */
	@Override
    public boolean isFocused() {
        return true;
	}
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Loss of focus is never passed on, so TextView never runs its lost-focus handling.
		if (focused) {
		    super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}
	@Override
	public void onWindowFocusChanged(boolean focused) {
		// Loss of window focus is dropped in the same way.
		if (focused) {
		    super.onWindowFocusChanged(focused);
		}
	}
}
