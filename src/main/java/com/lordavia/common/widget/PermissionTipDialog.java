/*
 * A dialog built from dialog_permission_tip whose text is set through setDescription. Its Cancel
 * and OK buttons only forward to a Callback; neither button dismisses the dialog, so the callback
 * must do that if the dialog should close.
 */
package com.lordavia.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lordavia.xiaomi.tibeticenglish.R;

/**
 * Tells the user which permissions are missing and why; Cancel and OK go to the callback.
 */
public class PermissionTipDialog extends Dialog {
    private final TextView descriptionView;
    /**
     * May stay null or be set after construction, because the click listeners read it at click
     * time; a click with no callback does nothing.
     */
    private Callback callback;

    public interface Callback {
        void onCancel();

        void onOk();
    }

    public PermissionTipDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_permission_tip);
        descriptionView = findViewById(R.id.tv_description);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onCancel();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onOk();
            }
        });
    }

    public void setDescription(CharSequence description) {
        descriptionView.setText(description);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
