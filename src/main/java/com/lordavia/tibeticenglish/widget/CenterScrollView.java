/*
 * Passes each new vertical scroll position of a ScrollView to one optional listener.
 */
package com.lordavia.tibeticenglish.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener the vertical scroll offset whenever it scrolls.
 */
public class CenterScrollView extends ScrollView {
    private ScrollListener listener;

    public CenterScrollView(Context context) {
        super(context);
    }

    public CenterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, so its own scroll handling is done before the listener hears
        // of it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Only t, the new vertical offset, is passed on; the horizontal and previous offsets
            // are dropped.
            listener.onScroll(t);
        }
    }

    public interface ScrollListener {
        void onScroll(int scrollY);
    }
}
