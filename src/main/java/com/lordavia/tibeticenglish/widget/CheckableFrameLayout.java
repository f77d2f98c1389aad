/*
 * Keeps a checked flag for a frame layout and mirrors it onto an optional image view. The state
 * can be set before the marker is attached, because setCheckMarker then shows the stored state at
 * once. The two calls may therefore come in either order.
 */
package com.lordavia.tibeticenglish.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordavia.xiaomi.tibeticenglish.R;

/**
 * Root of a list row that can be checked in edit mode; the state is shown on its check marker
 * (ic_marker_checked / ic_marker_unchecked).
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {
    /**
     * Kept even without a marker, so isChecked is right whether or not one is attached.
     */
    private boolean checked;
    private ImageView checkMarker;

    public CheckableFrameLayout(Context context) {
        super(context);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckMarker(ImageView checkMarker) {
        this.checkMarker = checkMarker;
        showState();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        showState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the marker is updated too.
        setChecked(!checked);
    }

    private void showState() {
        // With no marker yet, the state is only stored.
        if (checkMarker != null) {
            checkMarker.setImageResource(checked ? R.drawable.ic_marker_checked : R.drawable.ic_marker_unchecked);
        }
    }
}
