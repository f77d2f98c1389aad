/*
 * Bottom-sheet exit confirmation in which only the exit button stays visible, relabelled to
 * confirm leaving. It stops text-to-speech, closes the dialog and finishes the host activity. An
 * exit_menu ad is loaded into the dialog when its strategy says to show one; otherwise the ad area
 * is hidden. onStart pins the window to the bottom at full width, and getTheme supplies the sheet
 * style.
 */
package com.lordavia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdLoaderFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.tibeticenglish.network.TtsController;
import com.lordavia.xiaomi.tibeticenglish.R;

// 退出程序对话框
public class ExitDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateView before loadExitAd uses it.
     */
    LinearLayout adContainer;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_exit,container, false);
        Button btnSure = view.findViewById(R.id.btn_sure);
        Button btnExit = view.findViewById(R.id.btn_cancel);
        adContainer = view.findViewById(R.id.lvAds);
        getActivity().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);

        // The confirm button is hidden, as is the rating prompt below, so the relabelled cancel
        // button is the single action.
        btnSure.setVisibility(View.GONE);
        btnExit.setText(R.string.sure_exit_app);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speech is stopped before the host activity finishes, so it does not outlive the
                // screen.
                TtsController.stop();
                // Dismissal comes before finishing, so the dialog is removed while the activity
                // still exists.
                dismiss();
                getActivity().finish();
            }
        });


        view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);

        loadExitAd();

        return view;
    }

    private void loadExitAd() {
        AdStrategy strategy = AdManager.getInstance().getStrategy("exit_menu");
        // When there is no strategy, or the strategy says not to show, the ad area is set to GONE
        // so it takes no space.
        if (strategy != null && strategy.isShow()) {
            adContainer.setVisibility(View.VISIBLE);
            AdLoader adLoader = AdLoaderFactory.create(strategy);
            adLoader.load(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dlg = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and the window setup
        // is skipped then.
        if (dlg != null) {
            Window win = dlg.getWindow();
            win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }
}
