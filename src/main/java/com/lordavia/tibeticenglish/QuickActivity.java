/*
 * Quick translation screen: the user types text, picks source and target languages, and starts a
 * translation with the search button or the keyboard's search action. The chosen languages are
 * shown in two TextViews. They are saved in default SharedPreferences as positions in
 * R.array.languages, so the labels and the stored indexes must stay in step. translate() first
 * gates long lang_zang text on a score balance, then runs a TranslateAsyncTask and shows the
 * result; the score is charged only when a result arrives. Tapping the result hands the text pair
 * to MainActivity and closes this screen.
 */
package com.lordavia.tibeticenglish;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;
import com.lordavia.tibeticenglish.ui.translate.ChooseLangActivity;
import com.lordavia.tibeticenglish.ui.translate.TranslateAsyncTask;
import com.lordavia.xiaomi.tibeticenglish.R;

public class QuickActivity extends AppBaseActivity implements View.OnClickListener {
    private EditText searchEdit;
    private TextView translateText;
    private TextView resultText;
    private RelativeLayout srcSpinner;
    private RelativeLayout targetSpinner;
    private TextView srcLangText;
    private TextView targetLangText;
    private ProgressBar progressBar;
    private ImageView searchButton;
    private ImageView switchButton;
    private LinearLayout resultLayout;
    /**
     * Loaded once in initViews and used by fillLanguageIndexes; the save and load helpers read the
     * array again themselves.
     */
    private String[] languages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick);
        initViews();
    }

    private void initViews() {
        languages = getResources().getStringArray(R.array.languages);

        searchEdit = findViewById(R.id.quick_edit_search);
        resultText = findViewById(R.id.quick_translate_result);

        targetSpinner = findViewById(R.id.quick_spinner_target);
        targetSpinner.setOnClickListener(this);
        srcSpinner = findViewById(R.id.quick_spinner_src);
        srcSpinner.setOnClickListener(this);
        switchButton = findViewById(R.id.quick_btn_switch);
        switchButton.setOnClickListener(this);

        progressBar = findViewById(R.id.quick_image_search_progress);
        srcLangText = findViewById(R.id.tv_src);
        targetLangText = findViewById(R.id.tv_target);

        searchButton = findViewById(R.id.quick_image_search);
        searchButton.setOnClickListener(this);

        translateText = findViewById(R.id.quick_translate);
        resultLayout = findViewById(R.id.quick_result);
        resultLayout.setOnClickListener(this);

        // Labels are filled from the saved indexes before any listener can fire, because
        // translate, needsScore and the swap button read the labels rather than preferences.
        final String srcLanguage = loadSourceLanguage();
        final String targetLanguage = loadTargetLanguage();
        srcLangText.setText(srcLanguage);
        targetLangText.setText(targetLanguage);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a translation; returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    translate();
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the previous result, so a shown result never stands beside text
                // it was not computed from.
                if (resultLayout.getVisibility() != View.GONE) {
                    resultLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quick_btn_switch:
                // Swap: both labels trade places and both indexes are saved, so A→B becomes B→A on
                // screen and in preferences.
                String source = srcLangText.getText().toString();
                String target = targetLangText.getText().toString();
                srcLangText.setText(target);
                targetLangText.setText(source);
                saveSourceLanguage(target);
                saveTargetLanguage(source);
                break;
            case R.id.quick_image_search:
                translate();
                break;
            case R.id.quick_result:
                // Sends the current input, the shown result and the saved target language to
                // MainActivity with the notification extra set to 7, then finishes this activity.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("notification", 7);
                intent.putExtra("srcNotify", searchEdit.getText().toString());
                intent.putExtra("destNotify", resultText.getText());
                intent.putExtra("destLanguage", loadTargetLanguage());
                startActivity(intent);
                finish();
                break;
            case R.id.quick_spinner_src:
                intent = new Intent(this, ChooseLangActivity.class);
                intent.putExtra("EXTRA_LANG_SELECTED", srcLangText.getText().toString());
                // Request codes 132 and 133 tell onActivityResult which label to update; the
                // current label is sent under EXTRA_LANG_SELECTED.
                startActivityForResult(intent, 132);
                break;
            case R.id.quick_spinner_target:
                intent = new Intent(this, ChooseLangActivity.class);
                intent.putExtra("EXTRA_LANG_SELECTED", targetLangText.getText().toString());
                startActivityForResult(intent, 133);
                break;

        }
    }

    protected void translate() {
        // Computed once so that the check here and the charge in onResult use the same decision,
        // even if the text or labels change while the task runs.
        final boolean needsScore = needsScore();
        // With true this only checks the balance; nothing is charged until a result arrives, so a
        // failed request costs nothing.
        if (needsScore && !checkAndConsumeScore(true)) {
            Toast.makeText(this, getString(R.string.score_lack_score), Toast.LENGTH_SHORT).show();
            return;
        }
        final String text = searchEdit.getText().toString();
        // Empty input stops here; whitespace-only input passes this check and is sent trimmed.
        if (TextUtils.isEmpty(text)) return;
        TranslateAsyncTask task = new TranslateAsyncTask();
        TranslateParams translateParams = new TranslateParams();
        translateParams.setSrcText(text.trim());
        // When source and target resolve to the same index, the network is skipped and the input
        // is shown as its own result. This includes both labels being unmatched, which gives -1
        // for both.
        if (fillLanguageIndexes(translateParams)) {
            resultLayout.setVisibility(View.VISIBLE);
            translateText.setText(text);
            resultText.setText(text);
            return;
        }
        // Swaps the search button for the progress bar; onResult and onError both restore them.
        searchButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        task.setCallback(new TranslateAsyncTask.TranslateCallback() {
            @Override
            public void onTaskReady() {

            }

            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(TranslateResult result) {
                final String resultString = result.getDstText();
                resultLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                translateText.setText(text);
                resultText.setText(resultString);
                // Charged only after success: a free use is spent first, otherwise 20 points (see
                // checkAndConsumeScore).
                if (needsScore) checkAndConsumeScore(false);
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                // Every error is reported as a network problem, and no score is charged.
                Toast.makeText(QuickActivity.this, getString(R.string.note_no_network), Toast.LENGTH_SHORT).show();
            }
        });
        task.execute(translateParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled choice leaves the labels and preferences unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 132) {
                String srcLanguage = data.getStringExtra("EXTRA_LANG_SELECTED");
                srcLangText.setText(srcLanguage);
                saveSourceLanguage(srcLanguage);
            } else if (requestCode == 133) {
                String targetLanguage = data.getStringExtra("EXTRA_LANG_SELECTED");
                targetLangText.setText(targetLanguage);
                saveTargetLanguage(targetLanguage);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the label's position in R.array.languages. If the label appears more than once, the
     * last match wins; an unmatched label is saved as 0.
     */
    private void saveSourceLanguage(String srcLanguage) {
        String[] languages = getResources().getStringArray(R.array.languages);
        int srcIndex = 0;
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(srcLanguage)) srcIndex = i;
        }
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putInt("src_lang", srcIndex);
        edit.apply();

    }

    /**
     * Same lookup as saveSourceLanguage, stored under dst_lang.
     */
    private void saveTargetLanguage(String target) {
        String[] languages = getResources().getStringArray(R.array.languages);
        int targetIndex = 0;
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(target)) targetIndex = i;
        }
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putInt("dst_lang", targetIndex);

        edit.apply();
    }

    /**
     * 加载语言设置
     */
    private String loadSourceLanguage() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to index 0 when nothing was saved, while the target defaults to 1, so a first
        // launch starts with the first two entries of the array.
        int index = sp.getInt("src_lang", 0);
        String[] languages = getResources().getStringArray(R.array.languages);
        return languages[index];
    }

    private String loadTargetLanguage() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int index = sp.getInt("dst_lang", 1);
        String[] languages = getResources().getStringArray(R.array.languages);
        return languages[index];
    }

    /**
     * Finds the first index of each label in languages, stopping once both are found, and writes
     * them into the params. Returns true when the two indexes are equal, which translate treats as
     * nothing to translate. For example, labels at positions 2 and 5 give srcLang 2, dstLang 5 and
     * false.
     */
    private boolean fillLanguageIndexes(TranslateParams translateParams) {
        String sourceLang = srcLangText.getText().toString();
        String targetLang = targetLangText.getText().toString();
        int sourceLangIndex = -1;
        int targetLangIndex = -1;

        for (int i = 0; i < languages.length; i++) {
            String language = languages[i];
            if (sourceLangIndex == -1) {
                if (language.equals(sourceLang)) {
                    sourceLangIndex = i;
                }
            }
            if (targetLangIndex == -1) {
                if (language.equals(targetLang)) {
                    targetLangIndex = i;
                }
            }
            if (sourceLangIndex != -1 && targetLangIndex != -1) break;
        }
        translateParams.setSrcLang(sourceLangIndex);
        translateParams.setDstLang(targetLangIndex);
        return sourceLangIndex == targetLangIndex;
    }

    /**
     * 检查积分并消费积分
     *
     * @param checkOnly 为true时只检查而不消费积分
     */
    private boolean checkAndConsumeScore(boolean checkOnly) {
        // Balances live in the preference service looked up by key, not in the default
        // SharedPreferences used for the languages.
        SharedPreferenceService sps = (SharedPreferenceService) ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE");
        // Free uses (score_use_word) are spent before points, and each translation otherwise costs
        // 20 points. For example, with 0 free uses and 45 points the check passes, and charging
        // leaves 25 and shows a toast; with 19 points the check fails.
        int use_word_count = sps.getIntOrDefault("score_use_word", 0);
        int score = sps.getIntOrDefault("score_score", 0);
        boolean b = false;
        if (checkOnly) {
            if (use_word_count > 0) {
                b = true;
            } else if (score >= 20) {
                b = true;
            } else {
                b = false;
            }
        } else {
            if (use_word_count > 0) {
                sps.putInt("score_use_word", use_word_count - 1);
                b = true;
            } else if (score >= 20) {
                sps.putInt("score_score", score - 20);
                b = true;
                Toast.makeText(this, getString(R.string.score_use_zang_chance), Toast.LENGTH_SHORT).show();
            } else {
                b = false;
            }
        }
        return b;
    }

    /**
     * 是否需要消费积分
     */
    private boolean needsScore() {
        String sourceLang = srcLangText.getText().toString();
        String targetLang = targetLangText.getText().toString();
        boolean needsScore = false;
        // Only pairs involving the lang_zang label are charged, and only when the trimmed input
        // exceeds 35 characters: 35 characters are free, 36 are charged.
        if (sourceLang.equals(getString(R.string.lang_zang)) || targetLang.equals(getString(R.string.lang_zang))) {
            String srcText = searchEdit.getText().toString().trim();
            if (srcText.length() > 35) {
                needsScore = true;
            }
        }
        return needsScore;
    }
}
