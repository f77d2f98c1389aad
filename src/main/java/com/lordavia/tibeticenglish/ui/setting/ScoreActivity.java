/*
 * Runs a points screen whose state lives entirely in integer SharedPreferenceService keys: a
 * running score, a sign-in day count, and one flag or counter per task. Taps either earn points
 * (daily sign-in adds 100; claiming the card or word task adds 50) or open a confirm dialog that
 * spends points through trySpendScore. Each change is written to preferences first, and then
 * refreshUi re-reads every key to redraw the labels. The task flags step through 0 (go do it), 1
 * (ready to claim) and 2 (claimed); ShareActivity raises "score_get_word" from 0 to 1 after a
 * share. Because onRestart also calls refreshUi, changes made on other screens show up on return.
 */
package com.lordavia.tibeticenglish.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.tibeticenglish.CalendarActivity;
import com.lordavia.tibeticenglish.ui.history.HistorysActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class ScoreActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Public and static, so it outlives this instance and other classes can reach it; onClick sets
     * it to 1 before opening the calendar for the card task and to 2 before opening history for
     * the word task.
     */
    public static int pendingSource = 0;
    private TextView ruleView, signInView, goCardView, goWordView, goAdView, useVoiceView, useWordView, useCardView, scoreView, dayView;
    private ImageView backView;

    /**
     * Upper bound for the "score_use_card" counter, which starts at 10, so a fresh install shows
     * "10/47". Each redemption raises the counter by one and loads "<counter>.png", so the images
     * used run from 11.png to 47.png.
     */
    private int card_limit = 47;
    private SharedPreferenceService preferenceService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);

        // Must be assigned before initViews, which reads "score_sign_in" and calls
        // refreshUi.
        preferenceService = (SharedPreferenceService) ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE");

        initViews();
    }

    /**
     * Binds every view and routes all the clickable ones to onClick. Only the sign-in label is set
     * here; refreshUi fills in the remaining values.
     */
    private void initViews() {
        ruleView = findViewById(R.id.score_rule);
        ruleView.setOnClickListener(this);

        backView = findViewById(R.id.score_preview_back);
        backView.setOnClickListener(this);

        signInView = findViewById(R.id.score_sign_in_click);
        signInView.setOnClickListener(this);

        goCardView = findViewById(R.id.score_go_card);
        goWordView = findViewById(R.id.score_go_word);
        goAdView = findViewById(R.id.score_go_ad);
        useVoiceView = findViewById(R.id.score_use_voice);
        useWordView = findViewById(R.id.score_use_word);
        useCardView = findViewById(R.id.score_use_card);

        scoreView = findViewById(R.id.score_score);
        dayView = findViewById(R.id.score_day);

        goCardView.setOnClickListener(this);
        goWordView.setOnClickListener(this);
        goAdView.setOnClickListener(this);
        useVoiceView.setOnClickListener(this);
        useWordView.setOnClickListener(this);
        useCardView.setOnClickListener(this);

        // A flag of 0 means the user has not signed in, so the prompt is shown; any other value
        // shows the already-signed-in text.
        if (preferenceService.getIntOrDefault("score_sign_in", 0) == 0) {
            signInView.setText(R.string.score_sign_in);
        } else {
            signInView.setText(R.string.score_alsign_in);
        }

        refreshUi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score_preview_back:
                onBackPressed();
                break;
            case R.id.score_rule:
                Intent pIntent = new Intent(this, ScoreRuleActivity.class);
                startActivity(pIntent);
                break;
            case R.id.score_sign_in_click:
                // Signing in works only while the flag is 0: the label switches, the dialog opens,
                // the day count rises by 1 and the score by 100, and then the flag becomes 1 so
                // later taps only toast. For example, score 30 and day 2 become 130 and 3.
                if (preferenceService.getIntOrDefault("score_sign_in", 0) == 0) {
                    signInView.setText(R.string.score_alsign_in);
                    showSignInDialog();
                    preferenceService.putInt("score_day", preferenceService.getIntOrDefault("score_day", 0) + 1);
                    preferenceService.putInt("score_score", preferenceService.getIntOrDefault("score_score", 0) + 100);
                    preferenceService.putInt("score_sign_in", 1);
                    refreshUi();
                } else {
                    Toast.makeText(this, getString(R.string.score_signed_in), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.score_go_card:
                // A flag of 2 ignores the tap. A flag of 1 pays 50 and moves to 2. A flag of 0
                // records pendingSource 1 and opens CalendarActivity with "mSource" set to 2.
                final int getCard = preferenceService.getIntOrDefault("score_get_card", 0);
                if (getCard == 2) //已领取
                {

                } else if (getCard == 1) //点击领取
                {
                    addScore(50);
                    preferenceService.putInt("score_get_card", 2);
                    refreshUi();
                } else //点击跳转
                {
                    pendingSource = 1;
                    Intent intent = new Intent(this, CalendarActivity.class);
                    intent.putExtra("mSource", 2);
                    startActivity(intent);
                }
                break;
            case R.id.score_go_word:
                // Uses the same three-state rule for the word task, but opens HistorysActivity.
                final int getWord = preferenceService.getIntOrDefault("score_get_word", 0);
                if (getWord == 2) //已领取
                {

                } else if (getWord == 1) //点击领取
                {
                    addScore(50);
                    preferenceService.putInt("score_get_word", 2);
                    refreshUi();
                } else //点击跳转
                {
                    pendingSource = 2;
                    Intent intent = new Intent(this, HistorysActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.score_use_card:
                // This default of 10 must match the ones in refreshUi and in the confirm handler,
                // or the shown counter and the loaded image name would disagree.
                final int useCardTimes = preferenceService.getIntOrDefault("score_use_card", 10);
                // A redemption is offered only below card_limit: at 46 one more is allowed, and at
                // 47 the toast appears instead.
                if (useCardTimes < card_limit) {
                    showUseScoreDialog(20, getString(R.string.score_use_card));
                }else{
                    Toast.makeText(this, getString(R.string.score_use_no_card), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.score_use_voice:
                final int useVoiceTimes = preferenceService.getIntOrDefault("score_use_voice", 0);
                // The voice redemption is one-time: the 500-point dialog opens only while the flag
                // is 0, and once it is 1 a tap does nothing.
                if (useVoiceTimes == 0) {
                    showUseScoreDialog(500, getString(R.string.score_use_voice));
                }
                break;
            case R.id.score_use_word:
                // The word redemption has no cap, so every tap offers a 20-point spend.
                showUseScoreDialog(20, getString(R.string.score_use_word));
                break;
        }
    }

    /**
     * The dialog is not cancelable, so only its close image dismisses it; the listener is attached
     * after show() and captures the final dialog reference.
     */
    private void showSignInDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ScoreDialog);
        View view = View.inflate(this, R.layout.dialog_sign_in, null);

        builder.setView(view);
        builder.setCancelable(false);

        ImageView closeView = view.findViewById(R.id.score_dialog_sign_in_close);

        final AlertDialog dialog = builder.create();
        dialog.show();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the same close-only pattern as the sign-in dialog. The bitmap comes from
     * loadCalendarBitmap and can be null if the asset failed to load.
     */
    private void showBigImageDialog(Context context, Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ScoreDialog);
        View view = View.inflate(context, R.layout.dialog_big_image, null);

        builder.setView(view);
        builder.setCancelable(false);

        ImageView imageView = view.findViewById(R.id.view_image);
        imageView.setImageBitmap(bitmap);
        ImageView closeView = view.findViewById(R.id.view_close);

        final AlertDialog dialog = builder.create();
        dialog.show();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The hint text is formatted with the cost and the label. The label also decides which counter
     * the confirm button updates, because it is compared against the same string resources, so
     * callers pass one of the three use labels.
     */
    private void showUseScoreDialog(final int number, final String useWhere) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ScoreDialog);
        View view = View.inflate(this, R.layout.dialog_use_score, null);

        builder.setView(view);
        builder.setCancelable(false);

        TextView textView = view.findViewById(R.id.score_use_number);

        textView.setText(getString(R.string.score_use_dialog_hint, number, useWhere));

        TextView confirmView = view.findViewById(R.id.score_use_dialog_confirm);
        ImageView closeView = view.findViewById(R.id.score_use_dialog_close);

        final AlertDialog dialog = builder.create();
        dialog.show();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written unless the score covers the cost.
                boolean isSuccess = trySpendScore(number);
                if (isSuccess) {
                    if (useWhere.equals(getString(R.string.score_use_voice))) {
                        preferenceService.putInt("score_use_voice", 1);
                    } else if (useWhere.equals(getString(R.string.score_use_word))) {
                        int i = preferenceService.getIntOrDefault("score_use_word", 0) + 1;
                        preferenceService.putInt("score_use_word", i);
                    } else if (useWhere.equals(getString(R.string.score_use_card))) {
                        // The new counter value names the asset: for example, 12 loads
                        // "calendar/12.png", which is date-stamped and shown enlarged.
                        int i = preferenceService.getIntOrDefault("score_use_card", 10) + 1;
                        preferenceService.putInt("score_use_card", i);

                        Bitmap bitmap = loadCalendarBitmap(i + ".png");
                        showBigImageDialog(ScoreActivity.this, bitmap);
                    } else {
                        Toast.makeText(ScoreActivity.this, getString(R.string.share_wx_default), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Toast.makeText(ScoreActivity.this, getString(R.string.score_use_success), Toast.LENGTH_SHORT).show();
                    // Redraws the use counters, which the score-only update in trySpendScore does
                    // not touch.
                    refreshUi();
                } else {
                    Toast.makeText(ScoreActivity.this, getString(R.string.score_use_fail), Toast.LENGTH_SHORT).show();
                }

                // Reached after either a successful or a failed spend.
                dialog.dismiss();

            }
        });
    }

    /**
     * Reads the score (defaulting to 0), adds the amount, stores it and updates only the score
     * label; it always returns true. For example, 120 plus 50 stores 170.
     */
    private Boolean addScore(int score) {
        int i = preferenceService.getIntOrDefault("score_score", 0) + score;
        preferenceService.putInt("score_score", i);
        scoreView.setText(String.valueOf(i));
        return true;
    }

    /**
     * Returns false without writing when the balance is below the cost; otherwise it subtracts,
     * stores and updates the label. A balance of 30 against a cost of 20 leaves 10 and returns
     * true, while 15 against 20 returns false.
     */
    private Boolean trySpendScore(int score) {
        int i = preferenceService.getInt("score_score");
        if (i < score) {
            return false;
        }
        i -= score;
        preferenceService.putInt("score_score", i);
        scoreView.setText(String.valueOf(i));
        return true;
    }

    /**
     * Redraws every label from the stored keys, and it is the only place that does so. It runs
     * after each change and in onRestart.
     */
    private void refreshUi() {

        scoreView.setText(String.valueOf(preferenceService.getIntOrDefault("score_score", 0)));
        dayView.setText(String.valueOf(preferenceService.getIntOrDefault("score_day", 0)));

        final int getCard = preferenceService.getIntOrDefault("score_get_card", 0);
        final int getAd = preferenceService.getIntOrDefault("score_get_ad", 0);
        final int getWord = preferenceService.getIntOrDefault("score_get_word", 0);
        final int useCard = preferenceService.getIntOrDefault("score_use_card", 10);
        final int useVoice = preferenceService.getIntOrDefault("score_use_voice", 0);
        final int useWord = preferenceService.getIntOrDefault("score_use_word", 0);
        // Only states 1 and 2 force white text; state 0 keeps whatever colour the view already
        // has.
        if (getCard == 0) {
            goCardView.setText(getString(R.string.score_go_share));
            goCardView.setBackgroundResource(R.drawable.score_text_go);
        } else if (getCard == 1) {
            goCardView.setText(getString(R.string.score_go_receive));
            goCardView.setBackgroundResource(R.drawable.score_text_get);
            goCardView.setTextColor(Color.WHITE);
        } else if (getCard == 2) {
            goCardView.setText(getString(R.string.score_go_have_received));
            goCardView.setBackgroundResource(R.drawable.score_text_already);
            goCardView.setTextColor(Color.WHITE);
        }

        if (getWord == 0) {
            goWordView.setText(getString(R.string.score_go_share));
            goWordView.setBackgroundResource(R.drawable.score_text_go);
        } else if (getWord == 1) {
            goWordView.setText(getString(R.string.score_go_receive));
            goWordView.setBackgroundResource(R.drawable.score_text_get);
            goWordView.setTextColor(Color.WHITE);
        } else if (getWord == 2) {
            goWordView.setText(getString(R.string.score_go_have_received));
            goWordView.setBackgroundResource(R.drawable.score_text_already);
            goWordView.setTextColor(Color.WHITE);
        }

        // Ad state 0 shows a waiting label in the claimed style, and state 1 shows the claim
        // style.
        if (getAd == 0) {
            goAdView.setText(getString(R.string.score_ad_wait));
            goAdView.setBackgroundResource(R.drawable.score_text_already);
            goAdView.setTextColor(Color.WHITE);
        } else if (getAd == 1) {
            goAdView.setText(getString(R.string.score_go_receive));
            goAdView.setBackgroundResource(R.drawable.score_text_get);
            goAdView.setTextColor(Color.WHITE);
        }

        // Produces "used/limit", for example "12/47".
        String text = useCard + "/" + card_limit;
        useCardView.setText(text);
        String word = useWord + getString(R.string.score_word_unit);
        useWordView.setText(String.valueOf(word));
        if (useVoice == 0) {
            useVoiceView.setText(getString(R.string.score_get_skill));
            useVoiceView.setBackgroundResource(R.drawable.score_text_go);
        } else if (useVoice == 1) {
            useVoiceView.setText(getString(R.string.score_get_skilled));
            useVoiceView.setBackgroundResource(R.drawable.score_text_already);
            useVoiceView.setTextColor(Color.WHITE);
        }

    }

    /**
     * Covers returns from the calendar, history and rule screens, whose actions can change the
     * stored keys.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshUi();
    }

    /**
     * Reacts only to RESULT_OK with request code 200, and then only shows a toast when the "LOOK"
     * extra is true; the score is left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) {
                boolean mlook = data.getBooleanExtra("LOOK", false);
                if (mlook) {
                    Toast.makeText(this, "获得积分", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens "calendar/<name>" from the assets, decodes it and closes the stream. On an IOException
     * the trace is printed and null passes on to stampDate, which hands it back unchanged from its
     * first catch.
     */
    private Bitmap loadCalendarBitmap(String name) {
        String path = "calendar/" + name;
        AssetManager am = getResources().getAssets();
        InputStream is;
        Bitmap tBitmap = null;
        try {
            is = am.open(path);
            tBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stampDate(tBitmap);
    }

    /**
     * Canvas needs a mutable bitmap, so the method copies the input with mutable set to true and
     * falls back to ARGB_8888 when the source reports no config. On that copy it draws the
     * two-digit day in black at 72px at (100,190), then "MM/YYYY" in grey at 46px on the same
     * baseline at x 200.
     */
    private Bitmap stampDate(Bitmap bitmap) {
        Date date = new Date();

        String month = String.format("%tm", date);
        String year = String.format("%tY", date);
        String day = String.format("%td", date);

        Bitmap.Config bitmapConfig;
        Bitmap convertBitmap;
        try {
            bitmapConfig = bitmap.getConfig();
            convertBitmap = bitmap.copy(bitmapConfig == null ? Bitmap.Config.ARGB_8888 : bitmapConfig, true);
        } catch (Exception e) {

            // Returned when the copy cannot be made, including when the input is null.
            return bitmap;
        }

        try {
            Canvas canvas = new Canvas(convertBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);//获取跟清晰的图像采样

            paint.setColor(Color.BLACK);
            paint.setTextSize(72);

            canvas.drawText(day, 100, 190, paint);
            paint.setColor(Color.GRAY);
            paint.setTextSize(46);

            canvas.drawText(month + "/" + year, 200, 190, paint);
        } catch (Exception e) {

            // A failure while drawing still returns the copy, with whatever text had been drawn so
            // far.
            return convertBitmap;
        }
        return convertBitmap;
    }

    /**
     * Overrides the base-class hook so that every app resume also starts SplashActivity with the
     * resume-splash action.
     */
    @Override
    protected void onAppResumed() {
        super.onAppResumed();
        showResumeSplash();
    }

    public void showResumeSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }

}
