/*
 * Base class for tabs, with an empty setup hook and helpers that show a Toast or a Snackbar.
 */
package com.lordavia.tibeticenglish.ui;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the main screen's tabs: setup() runs when the tab is shown.
 */
public class BaseFragment extends Fragment {

    /**
     * Empty by default; subclasses override it.
     */
    public void setup() {
    }

    public void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public void showSnackbar(View view, String text, int duration, CharSequence actionText, View.OnClickListener listener) {
        // The Snackbar gets a single action button made from actionText and listener.
        Snackbar.make(view, text, duration).setAction(actionText, listener).show();
    }
}
