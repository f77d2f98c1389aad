/*
 * Runs the translation screen: the user types source text, picks source and target languages, and
 * taps translate to start an asynchronous TranslateAsyncTask whose callback fills the result view.
 * Language choices are kept as indexes into the languages string array in default shared
 * preferences, and the labels are reloaded from there on every resume. A loader with id 0 delivers
 * a Blend to HistoryAdapter, which shows at most two histories and five phrases under title rows.
 * That loader is restarted after each translation, on a local broadcast and on setup. Long text
 * with a lang_zang side costs a score chance, checked before the task starts and consumed only on
 * success.
 */
package com.lordavia.tibeticenglish.ui.translate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.CalendarActivity;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.Blend;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.domain.Phrase;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;
import com.lordavia.tibeticenglish.network.ClipboardHelper;
import com.lordavia.tibeticenglish.network.GsonFactory;
import com.lordavia.tibeticenglish.network.TtsController;
import com.lordavia.tibeticenglish.ui.BaseFragment;
import com.lordavia.tibeticenglish.ui.commonLanguage.PhraseActivity;
import com.lordavia.tibeticenglish.ui.commonLanguage.PhraseDialogFragment;
import com.lordavia.tibeticenglish.ui.history.TranslateHistoryCardDialog;
import com.lordavia.tibeticenglish.ui.history.HistorysActivity;
import com.lordavia.tibeticenglish.ui.setting.ScoreActivity;
import com.lordavia.tibeticenglish.ui.setting.ShareActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 翻译屏的主 Fragment
 */
public class TranslateFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Blend> {
    private ImageButton mTransBtn;
    private ImageButton mClearBtn;
    private ImageButton mCopyBtn;
    private ImageButton mShareButton;
    private ImageButton mSwitcher;
    private EditText mEditSrc;
    private TextView mTargetTxt;
    /**
     * Static, so it is shared by all instances of this fragment; it is handed to TtsController
     * together with mVoiceButton so playback can toggle both views.
     */
    private static ProgressBar mVoiceProgress;
    private ProgressBar mTransProgress;
    private ListView mHistoryList;
    private ImageButton mFullscreen;
    private HistoryAdapter mHistoryAdapter;
    private ImageView mEmptyImage;
    private TextView mEmptyText;
    private static ImageButton mVoiceButton;
    private MainActivity mainActivity;
    private TtsController mVoicePlayer;

    /**
     * Holds the most recently started task; it is only assigned after execute.
     */
    private TranslateAsyncTask mTransTask;
    /**
     * Array order defines the indexes stored under src_lang and dst_lang and passed in
     * TranslateParams; HistoryAdapter's constructor also assigns it from the same resource.
     */
    private String[] mLanguageArray;
    private LocalBroadcastManager mBroadcastMgr;

    private TextView mSrcLang, mDstLang;
    private ViewGroup mSrcSpinner;
    private ViewGroup mDstSpinner;
    private ImageView mScoreIcon;
    private ImageView mCalIcon;

    /**
     * 初始化实例
     */
    public static TranslateFragment newInstance() {
        return new TranslateFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data receiver is registered right after this, and onDestroy unregisters it, so the
        // two calls stay paired over the fragment's life.
        setHasOptionsMenu(true);
        //注册广播接受器
        registerReceiver();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every restartLoader call in this class uses the same id 0, so each one replaces this
        // loader and its results arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this); //初始化加载器
    }


    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_translate, container, false);
        // The host must be a MainActivity; the cast throws otherwise, and the voice,
        // click-throttle and TTS calls all go through this reference.
        mainActivity = (MainActivity) getActivity();
        // Loaded before initViews because the preset-text check at the end of initViews compares
        // against element 0.
        mLanguageArray = getResources().getStringArray(R.array.languages);
        initViews(view, savedInstanceState);
        return view;
    }

    private void initViews(View view, Bundle savedInstanceState) {
        mEditSrc = view.findViewById(R.id.edit_src);
        mEditSrc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The translate button is enabled only while the field holds text; for example,
                // deleting the last character gives length 0 and disables it. mTransBtn is found
                // before any setText in initViews, so it is non-null when this fires.
                if (s.length() == 0) {
                    mTransBtn.setEnabled(false);
                } else {
                    mTransBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mVoiceProgress = view.findViewById(R.id.pb_voice);
        // Playback progress stays hidden until the voice button is tapped.
        mVoiceProgress.setVisibility(View.GONE);
        mVoiceButton = view.findViewById(R.id.btn_voice);
        mVoiceButton.setOnClickListener(this);

        // Places the cursor after any text the field already holds.
        mEditSrc.setSelection(mEditSrc.length());
        mTargetTxt = view.findViewById(R.id.tv_target);
        mTransBtn = view.findViewById(R.id.btn_translate);
        mTransBtn.setOnClickListener(this);
        mClearBtn = view.findViewById(R.id.btn_clear);
        mClearBtn.setOnClickListener(this);
        mCopyBtn = view.findViewById(R.id.btn_copy);
        mCopyBtn.setOnClickListener(this);
        mFullscreen = view.findViewById(R.id.btn_fullscreen);
        mFullscreen.setOnClickListener(this);
        mTransProgress = view.findViewById(R.id.ps_translate);
        mHistoryList = view.findViewById(R.id.translate_list_history);
        // The adapter starts empty and is filled when the loader delivers a Blend.
        mHistoryAdapter = new HistoryAdapter(getContext());
        mHistoryList.setAdapter(mHistoryAdapter);
        mHistoryList.setOnItemClickListener(this);
        mShareButton = view.findViewById(R.id.btn_share);
        mShareButton.setOnClickListener(this);
        mEmptyImage = view.findViewById(R.id.untranslated_image);
        mEmptyText = view.findViewById(R.id.untranslated_text);

        mSwitcher = view.findViewById(R.id.btn_switch);
        mSwitcher = view.findViewById(R.id.btn_switch);
        mSwitcher.setOnClickListener(this);

        mScoreIcon = view.findViewById(R.id.ic_score_system);
        mScoreIcon.setOnClickListener(this);

        mSrcSpinner = view.findViewById(R.id.spinner_src);
        mSrcSpinner.setOnClickListener(this);
        mDstSpinner = view.findViewById(R.id.spinner_target);
        mDstSpinner.setOnClickListener(this);
        mSrcLang = view.findViewById(R.id.tv_src);
        mDstLang = view.findViewById(R.id.tv_target1);

        mCalIcon = view.findViewById(R.id.ic_calendar);

        // With the default src_lang index 0, the first array entry matches, and a preset source
        // text is inserted; this also fires the TextWatcher and enables translate.
        if (getSrcLang().equals(mLanguageArray[0])) {
            mEditSrc.setText("\u0f41\u0fb1\u0f7c\u0f51\u0f0b\u0f56\u0f51\u0f7a\u0f0b\u0f58\u0f7c\u0f0d");
        }

        mCalIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Throttled clicks are dropped before any branch runs.
        if (!MainActivity.isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            //啟動翻譯功能
            case R.id.btn_translate:
                // Stops any playback, then creates a TtsController when the static synthesizer is
                // missing, so a later voice tap has one.
                mainActivity.stopVoice();
                if (TtsController.getSynthesizer() == null) {
                    mainActivity.setTtsController(new TtsController(mVoiceProgress, mVoiceButton, getActivity(), getActivity()));
                }
                boolean isLongText = isLongZangText();
                // Passing true only checks the balance; the chance is consumed in onResult, so
                // failed or same-language requests cost nothing. Example: lang_zang as source, 40
                // trimmed chars, score_use_word 0 and score_score 10 gives a toast and no task.
                if (isLongText && !useScoreChance(true)) {
                    Toast.makeText(getContext(), getString(R.string.score_lack_score), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (hasSourceText()) { //在屏幕上的editText，是否有内容
                    // The progress bar replaces the button until showResultState or onError swaps
                    // them back.
                    mTransProgress.setVisibility(View.VISIBLE);
                    mTransBtn.setVisibility(View.GONE);
                    TranslateAsyncTask task = new TranslateAsyncTask();
                    TranslateParams params = new TranslateParams();
                    params.setSrcText(mEditSrc.getText().toString().trim());
                    // This call also stores both language indexes in params, so it must run before
                    // execute; when the indexes match, the trimmed source is shown as the result
                    // with no task run.
                    if (isSameLanguage(params)) {
                        mTargetTxt.setText(mEditSrc.getText().toString().trim());
                        mTransProgress.setVisibility(View.GONE);
                        mTransBtn.setVisibility(View.VISIBLE);
                        showResultState();
                        return;
                    }
                    task.setCallback(new TranslateAsyncTask.TranslateCallback() {
                        @Override
                        public void onTaskReady() {

                        }

                        @Override
                        public void onProgress() {

                        }

                        @Override
                        public void onResult(TranslateResult result) {
                            // The result can arrive after the fragment is detached, where
                            // getString and getLoaderManager would throw, so it is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            showSnackbar(v, getString(R.string.note_translate_success), Snackbar.LENGTH_SHORT, null, null);
                            //将目标屏设置为翻譯結果
                            mTargetTxt.setText(result.getDstText());
                            showResultState();

                            //刷新屏上的历史列表
                            getLoaderManager().restartLoader(0, null, TranslateFragment.this);
                            // Uses the isLongText value captured at click time, so edits or
                            // language changes made while the task runs don't change the charge.
                            if (isLongText)
                                useScoreChance(false);
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (!isAdded()) {
                                return;
                            }
                            // Every error is reported with the no-network message, whatever its
                            // cause.
                            showSnackbar(v, getString(R.string.note_no_network), Snackbar.LENGTH_SHORT, null, null);
                            mTransProgress.setVisibility(View.GONE);
                            mTransBtn.setVisibility(View.VISIBLE);
                        }
                    });

                    task.execute(params);
                    // The history list is reloaded right after starting the task and again in
                    // onResult.
                    mTransTask = task;
                    //刷新屏上列表
                    getLoaderManager().restartLoader(0, null, this);
                } else {
                    showSnackbar(v, getString(R.string.note_no_source), Snackbar.LENGTH_SHORT, null, null);
                }
                break;
            //清除editText
            case R.id.btn_clear:
                // Clearing the text also fires the TextWatcher, which disables translate.
                mEditSrc.setText("");
                showEmptyState();
                break;
            //显示全屏
            case R.id.btn_fullscreen:
                Intent intent = new Intent(getContext(), FullScreenActivity.class);
                // FullScreenActivity receives the current result text under the EXTRA_TEXT key.
                intent.putExtra("EXTRA_TEXT", mTargetTxt.getText().toString());
                startActivity(intent);
                break;
            //复制
            case R.id.btn_copy:
                String text = mTargetTxt.getText().toString();
                // An empty result copies nothing and shows no snackbar.
                if (!TextUtils.isEmpty(text)) {
                    ClipboardHelper.copyText(getContext(), text);
                    showSnackbar(v, getString(R.string.note_copy_to_clip), Snackbar.LENGTH_SHORT, null, null);
                }
                break;

            //调换源语言和目标语言
            case R.id.btn_switch:
                // Swaps the labels and both stored indexes; example: src_lang 0 and dst_lang 1
                // become src_lang 1 and dst_lang 0.
                String srcLang = mSrcLang.getText().toString();
                String dstLang = mDstLang.getText().toString();
                mSrcLang.setText(dstLang);
                mDstLang.setText(srcLang);

                saveSrcLang(dstLang);
                saveDstLang(srcLang);
                break;

            //选择目标语言
            case R.id.spinner_target:
                intent = new Intent(getContext(), ChooseLangActivity.class);
                intent.putExtra("EXTRA_LANG_SELECTED", mDstLang.getText().toString());
                // Request code 101 marks the target chooser; onActivityResult uses it to update
                // mDstLang.
                startActivityForResult(intent, 101);
                getActivity().overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
                break;

            //选择源语言
            case R.id.spinner_src:
                intent = new Intent(getContext(), ChooseLangActivity.class);
                intent.putExtra("EXTRA_LANG_SELECTED", mSrcLang.getText().toString());
                // Request code 100 marks the source chooser, matched in onActivityResult.
                startActivityForResult(intent, 100);
                getActivity().overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
                break;

            case (R.id.ic_score_system):
                // Before opening the score screen, playback is stopped both ways and the
                // controller is dropped; the next translate tap recreates it if the synthesizer is
                // null.
                mainActivity.stopVoice();
                TtsController.stop();
                mVoiceProgress.setVisibility(View.GONE);
                mainActivity.setTtsController(null);
                Intent scoreIntent = new Intent(getContext(), ScoreActivity.class);
                startActivity(scoreIntent);
                break;

            //分享
            case (R.id.btn_share):
                // Each shared line has the form "label:  text", with two spaces after the colon.
                String src = mSrcLang.getText() + ":  " + mEditSrc.getText().toString();
                String dec = mDstLang.getText() + ":  " + mTargetTxt.getText().toString();
                intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("src",src);
                intent.putExtra("dec",dec);
                startActivity(intent);
                break;

            case (R.id.btn_voice):
                // The progress bar stands in for the voice button while speech plays; both views
                // go to TtsController.
                mVoiceProgress.setVisibility(View.VISIBLE);
                mVoiceButton.setVisibility(View.INVISIBLE);
                playVoice();
                break;

            case (R.id.ic_calendar):
                // Opens the calendar screen; no result is expected back.
                Intent calendarIntent = new Intent(getActivity(), CalendarActivity.class);
                startActivity(calendarIntent);
        }
    }

    /**
     * 收到列表数据变化的广播时，重新加载列表
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        // Fires on the NotifyListData action that registerReceiver filters for.
        @Override
        public void onReceive(Context context, Intent intent) {
            //重新加载
            getLoaderManager().restartLoader(0, null, TranslateFragment.this);
        }
    };


    /**
     * 显示翻译结果状态
     */
    public void showResultState() {
        // The voice button is shown only when the target label equals lang_zh or lang_en; any
        // other target hides it.
        mTargetTxt.setVisibility(View.VISIBLE);
        mEmptyImage.setVisibility(View.GONE);
        mEmptyText.setVisibility(View.GONE);
        mTransProgress.setVisibility(View.GONE);
        mTransBtn.setVisibility(View.VISIBLE);
        mCopyBtn.setVisibility(View.VISIBLE);
        mShareButton.setVisibility(View.VISIBLE);
        mFullscreen.setVisibility(View.VISIBLE);

        String dstLang = mDstLang.getText().toString();
        if (dstLang.equals(getString(R.string.lang_zh)) || dstLang.equals(getString(R.string.lang_en))) {
            mVoiceButton.setVisibility(View.VISIBLE);
        } else {
            mVoiceButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示空白状態
     */
    public void showEmptyState() {
        // A voice button left INVISIBLE by playback stays INVISIBLE here; only a VISIBLE one is
        // set to GONE.
        mTargetTxt.setVisibility(View.GONE);
        mCopyBtn.setVisibility(View.GONE);
        mShareButton.setVisibility(View.GONE);
        mFullscreen.setVisibility(View.GONE);
        if (mVoiceButton.getVisibility() == View.VISIBLE) {
            mVoiceButton.setVisibility(View.GONE);
        }
        mEmptyImage.setVisibility(View.VISIBLE);
        mEmptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled choosers change nothing; on RESULT_OK the chosen label is shown and its index
        // saved.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                String src = data.getStringExtra("EXTRA_LANG_SELECTED");
                mSrcLang.setText(src);
                saveSrcLang(src);
            } else if (requestCode == 101) {
                String dst = data.getStringExtra("EXTRA_LANG_SELECTED");
                mDstLang.setText(dst);
                saveDstLang(dst);
            }
        }
        // Called after handling so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 保存源语言
     */
    private void saveSrcLang(String lang) {
        // Linear search in which the last match wins; a label not in the array keeps index 0 and
        // so saves the first language.
        String[] langs = getResources().getStringArray(R.array.languages);
        int index = 0;
        for (int i = 0; i < langs.length; i++) {
            if (langs[i].equals(lang)) {
                index = i;
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("src_lang", index);
        editor.apply();
    }

    /**
     * 保存目标语言
     */
    private void saveDstLang(String lang) {
        // Same lookup as saveSrcLang; an unknown label stores 0.
        String[] langs = getResources().getStringArray(R.array.languages);
        int index = 0;
        for (int i = 0; i < langs.length; i++) {
            if (langs[i].equals(lang)) {
                index = i;
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("dst_lang", index);
        editor.apply();
    }

    /**
     * 获取源语言
     */
    private String getSrcLang() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Default 0, so a fresh install starts with the first array entry as source.
        int index = prefs.getInt("src_lang", 0);
        return getResources().getStringArray(R.array.languages)[index];
    }

    /**
     * 获取目标语言
     */
    private String getDstLang() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Default 1, so the default pair is the first and second array entries.
        int index = prefs.getInt("dst_lang", 1);
        return getResources().getStringArray(R.array.languages)[index];
    }

    private boolean hasSourceText() {
        // Counts untrimmed text, so a whitespace-only field passes this check.
        return !TextUtils.isEmpty(mEditSrc.getText());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here; every selection is passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * whether is same language; also stores both language indexes in params
     */
    private boolean isSameLanguage(TranslateParams params) {
        String srcLang = mSrcLang.getText().toString();
        String dstLang = mDstLang.getText().toString();
        // Stops at the first match for each label and leaves the loop once both are found; a label
        // that is not in the array stays -1, so two unknown labels compare equal.
        int srcIndex = -1, dstIndex = -1;
        for (int x = 0; x < mLanguageArray.length; x++) {
            String lang = mLanguageArray[x];
            if (srcIndex == -1 && lang.equals(srcLang)) {
                srcIndex = x;
            }
            if (dstIndex == -1 && lang.equals(dstLang)) {
                dstIndex = x;
            }
            if (srcIndex != -1 && dstIndex != -1) {
                break;
            }
        }
        params.setSrcLang(srcIndex);
        params.setDstLang(dstIndex);
        return srcIndex == dstIndex;
    }

    /**
     * 显示列表中指定位置的常用语对话框
     *
     * @param position 列表中的位置
     */
    public void showPhraseDialog(int position) {
        // Stops speech, then hands the phrase to the dialog as JSON under ARG_PHRASE.
        mVoiceProgress.setVisibility(View.GONE);
        mVoicePlayer.stop();
        PhraseDialogFragment phraseDialog = new PhraseDialogFragment();

        // The cast needs a phrase row; onItemClick only passes such positions here.
        Phrase phrase = (Phrase) mHistoryAdapter.getItem(position);
        Gson gson = GsonFactory.createGson();
        Bundle arg = new Bundle();
        arg.putString("ARG_PHRASE", gson.toJson(phrase));
        phraseDialog.setArguments(arg);
        phraseDialog.show(getFragmentManager(), "PhraseDialog");
    }

    public void showHistoryDialog(int position) {
        mVoiceProgress.setVisibility(View.GONE);
        mVoicePlayer.stop();
        TranslateHistoryCardDialog historyCardDialog = new TranslateHistoryCardDialog();
        // Declared final so the listener below can update this same object.
        final History history = (History) mHistoryAdapter.getItem(position);
        Gson gson = GsonFactory.createGson();
        Bundle arg = new Bundle();
        arg.putString("ARG_HISTORY", gson.toJson(history));
        historyCardDialog.setArguments(arg);
        //对话框中改变收藏状态后，同步到列表
        historyCardDialog.setListener(new TranslateHistoryCardDialog.OnHistoryClickListener() {
            @Override
            public void onClick(History changed) {
                // Copies the dialog's favorite flag onto the list's History instance and redraws,
                // so the row's star matches.
                history.setFavorite(changed.isFavorite());
                mHistoryAdapter.notifyDataSetChanged();
            }
        });
        historyCardDialog.show(getFragmentManager(), "HistoryCardDialog");
    }

    /**
     * Rows follow getItemViewType: a history title, up to two histories, then a phrase title and
     * phrases. Example with two histories: position 0 opens HistorysActivity, 1 and 2 open history
     * dialogs, 3 opens PhraseActivity, and 4 shows phrases.get(0).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //根据历史记录的数量，判断用户点击的项目
        if (mHistoryAdapter.getHistoryCount() == 0) {
            //没有历史记录，列表只有常用语
            if (position == 0) {
                // With no histories, position 0 is the phrase title, so it opens the full phrase
                // list.
                mVoicePlayer.stop();
                mVoiceProgress.setVisibility(View.GONE);
                //去常用语屏
                Intent intent = new Intent(getContext(), PhraseActivity.class);
                startActivity(intent);
            } else {
                showPhraseDialog(position);
            }
        } else if (mHistoryAdapter.getHistoryCount() == 1) {
            //只有一条历史记录
            if (position == 0) {             //历史记录标题
                // Position 0 is the history title and opens the full history screen.
                mVoicePlayer.stop();
                mVoiceProgress.setVisibility(View.GONE);
                Intent intent = new Intent(getContext(), HistorysActivity.class);
                startActivity(intent);
            } else if (position == 1) {      //历史记录
                // The only history row.
                showHistoryDialog(position);
            } else if (position == 2) {      //常用语标题
                mVoicePlayer.stop();
                mVoiceProgress.setVisibility(View.GONE);
                Intent intent = new Intent(getContext(), PhraseActivity.class);
                startActivity(intent);
            } else {                         //常用语
                showPhraseDialog(position);
            }
        } else {
            //两条历史记录
            if (position == 0) {             //历史记录标题
                // History title with two histories shown.
                mVoicePlayer.stop();
                mVoiceProgress.setVisibility(View.GONE);
                Intent intent = new Intent(getContext(), HistorysActivity.class);
                startActivity(intent);
            } else if (position <= 2) {      //历史记录
                // Positions 1 and 2 are the two history rows.
                showHistoryDialog(position);
            } else if (position == 3) {      //常用语标题
                mVoicePlayer.stop();
                mVoiceProgress.setVisibility(View.GONE);
                Intent intent = new Intent(getContext(), PhraseActivity.class);
                startActivity(intent);
            } else {                         //常用语
                showPhraseDialog(position);
            }
        }
    }

    /**
     * 显示历史纪录和常用语项目
     */
    private class HistoryAdapter extends BaseAdapter {
        //私有成员定义
        private List<History> histories = new ArrayList<>();
        /**
         * Holds at most five phrases, filled by updateData.
         */
        private List<Phrase> phrases = new ArrayList<>();
        /**
         * Gets one false per loaded history, including histories not shown; example: 7 loaded
         * gives 7 flags but only 2 histories.
         */
        private List<Boolean> selectionFlags = new ArrayList<>();
        private final LayoutInflater inflater;

        public HistoryAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Also reassigns the fragment's mLanguageArray from the same resource.
            mLanguageArray = context.getResources().getStringArray(R.array.languages);
        }

        @Override
        public int getCount() {
            // Each non-empty section adds its size plus one title row; example: 2 histories and 5
            // phrases give 3 + 6 = 9 rows.
            int count = 0;
            if (phrases.size() > 0 && phrases != null) {
                //常用语及其标题
                count += (phrases.size() + 1);
            }
            if (histories.size() > 0 && histories != null) {
                //历史纪录及其标题
                count += (histories.size() + 1);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Maps data rows to list indexes: with no histories, phrases start at position 1; with
            // one history, it sits at 1 and phrases start at 3; with two, histories sit at 1 and 2
            // and phrases start at 4. Title positions must not be passed here.
            if (histories == null || histories.size() == 0) {
                return phrases.get(position - 1);
            }
            if (histories.size() == 1) {
                if (position <= 1) {
                    return histories.get(position - 1);
                }
                return phrases.get(position - 3);
            }
            return (position <= 2) ? histories.get(position - 1) : phrases.get(position - 4);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the three values getItemViewType returns, so recycled views always come from
            // the same layout type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            //0: 标题，1: 历史记录，2: 常用语
            if (position == 0) {
                return 0;
            }
            //没有历史记录时只有常用语
            if (histories == null || histories.size() == 0) {
                return 2;
            }
            //一条历史记录
            if (histories.size() == 1) {
                if (position == 1) {
                    return 1;
                }
                if (position == 2) {
                    return 0;
                }
                return 2;
            }
            //两条历史记录
            if (position <= 2) {
                return 1;
            }
            if (position == 3) {
                return 0;
            }
            return 2;
        }

        public int getHistoryCount() {
            // Size of the shown histories, at most 2; onItemClick and adjustListHeight rely on it.
            int count = 0;
            if (histories != null && histories.size() != 0)
                count = histories.size();
            return count;
        }

        public int getPhraseCount() {
            // Size of the shown phrases, at most 5.
            int count = 0;
            if (phrases != null && phrases.size() != 0)
                count = phrases.size();
            return count;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //根据ItemViewType决定转换哪种类型的View
            switch (getItemViewType(position)) {
                //标题
                case 0:
                    //没有历史记录时，唯一的标题是“常用语”
                    TitleViewHolder titleViewHolder;
                    // A recycled view of this type already carries a TitleViewHolder in its tag,
                    // so only a new view is inflated.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_abbreviated_history_title, parent, false);
                        titleViewHolder = new TitleViewHolder(convertView);
                        convertView.setTag(titleViewHolder);
                    } else {
                        titleViewHolder = (TitleViewHolder) convertView.getTag();
                    }
                    // With no histories, the single title row is the phrase title.
                    if (histories == null || histories.size() == 0) {
                        titleViewHolder.titleText.setText(getString(R.string.common_language));
                        break;
                    }
                    // With histories, position 0 is the history title and the other title is for
                    // phrases.
                    if (position == 0) {
                        titleViewHolder.titleText.setText(getString(R.string.translate_histort));
                    } else {
                        titleViewHolder.titleText.setText(getString(R.string.common_language));
                    }
                    break;

                case 1:
                    HistoryViewHolder historyViewHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_abbreviated_history, parent, false);
                        historyViewHolder = new HistoryViewHolder(convertView);
                        convertView.setTag(historyViewHolder);
                    } else {
                        historyViewHolder = (HistoryViewHolder) convertView.getTag();
                    }
                    History history = (History) getItem(position);
                    historyViewHolder.dstText.setText(history.getDstText());
                    historyViewHolder.srcText.setText(history.getSrcText());

                    // The star appears only for a history with id >= 0 and a nonzero create time;
                    // other rows hide it.
                    boolean favoriteBtnVisible = history.getId() >= 0 && history.getCreateTime() != 0;
                    if (favoriteBtnVisible) {
                        historyViewHolder.favoriteButton.setVisibility(View.VISIBLE);
                        if (history.isFavorite()) {
                            historyViewHolder.favoriteButton.setImageResource(R.drawable.ic_favorite);
                        } else {
                            historyViewHolder.favoriteButton.setImageResource(R.drawable.ic_favorite_border);
                        }
                        // A new listener is bound on every call because recycled rows may show a
                        // different History.
                        historyViewHolder.favoriteButton.setOnClickListener(new FavoriteClickListener(history));
                    } else {
                        historyViewHolder.favoriteButton.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    PhraseViewHolder phraseViewHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_abbreviated_common, parent, false);
                        phraseViewHolder = new PhraseViewHolder(convertView);
                        convertView.setTag(phraseViewHolder);
                    } else {
                        phraseViewHolder = (PhraseViewHolder) convertView.getTag();
                    }
                    Phrase phrase = (Phrase) getItem(position);
                    // Phrase rows show target, source and a third text from the phrase.
                    phraseViewHolder.dstText.setText(phrase.getmDstTxt());
                    phraseViewHolder.srcText.setText(phrase.getmSrcTxt());
                    phraseViewHolder.otherText.setText(phrase.getmOtherText());
                    break;
            }
            return convertView;
        }

        public void updateData(Blend blend) {
            // A null blend clears both sections, which is how onLoaderReset empties the list.
            List<History> loadedHistories = blend != null ? blend.getHistories() : null;
            List<Phrase> loadedPhrases = blend != null ? blend.getPhrases() : null;

            histories.clear();
            selectionFlags.clear();
            if (loadedHistories != null && loadedHistories.size() != 0) {
                // Keeps the first two loaded histories; a single one is copied as is.
                if (loadedHistories.size() == 1) {
                    histories.addAll(loadedHistories);
                } else {
                    histories.add(loadedHistories.get(0));
                    histories.add(loadedHistories.get(1));
                }
                for (int i = 0; i < loadedHistories.size(); i++) {
                    selectionFlags.add(false);
                }
            }

            phrases.clear();
            if (loadedPhrases != null) {
                // Keeps the first five phrases; example: 8 loaded keep 5, 3 loaded keep all 3.
                if (loadedPhrases.size() >= 5) {
                    for (int i = 0; i < 5; i++) {
                        phrases.add(loadedPhrases.get(i));
                    }
                } else {
                    phrases.addAll(loadedPhrases);
                }
            }
            // One notify after both lists are rebuilt, so the list redraws once.
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Title rows are clickable too, since taps on them open the full screens.
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Caches row subviews and is stored as the row view's tag for reuse.
         */
        public class HistoryViewHolder {
            public TextView srcText;
            public TextView dstText;
            public ImageView favoriteButton;

            public HistoryViewHolder(View view) {
                dstText = view.findViewById(R.id.tv_dst);
                srcText = view.findViewById(R.id.tv_src);
                favoriteButton = view.findViewById(R.id.btn_favorite);
            }
        }

        /**
         * Caches a phrase row's three text views and its favorite view.
         */
        public class PhraseViewHolder {
            public TextView srcText;
            public TextView dstText;
            public TextView otherText;
            public ImageView favoriteButton;

            public PhraseViewHolder(View view) {
                srcText = view.findViewById(R.id.tv_src);
                dstText = view.findViewById(R.id.tv_dst);
                otherText = view.findViewById(R.id.tv_oth);
                favoriteButton = view.findViewById(R.id.btn_favorite);
            }
        }

        /**
         * Caches a title row's views.
         */
        public class TitleViewHolder {
            public TextView titleText;
            public LinearLayout detailLayout;

            public TitleViewHolder(View view) {
                titleText = view.findViewById(R.id.translate_list_title);
                detailLayout = view.findViewById(R.id.translate_list_detail);
            }
        }
    }

    @Override
    public void setup() {
        // Reloads the list through loader id 0 when the base class calls setup.
        getLoaderManager().restartLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Blend> onCreateLoader(int id, @Nullable Bundle args) {
        // Each restart builds a fresh BlendLoader with the current context.
        return new BlendLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Blend> loader, Blend data) {
        onBlendLoaded(loader, data);
    }

    public void onBlendLoaded(@NonNull Loader<Blend> loader, Blend data) {
        // The adapter is filled first because the height calculation reads its counts.
        mHistoryAdapter.updateData(data);
        adjustListHeight(mHistoryList, mHistoryAdapter);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Blend> loader) {
        // Drops the rows when the loader is reset.
        mHistoryAdapter.updateData(null);
    }

    /**
     * Fixes the list height to fit every row. Title and history rows use translate_item_height and
     * phrase rows use translate_item_commH. Example: 2 histories and 5 phrases give (2+1+1) item
     * heights plus 5 commH, truncated to int.
     */
    public void adjustListHeight(ListView listView, HistoryAdapter adapter) {
        if (adapter == null) {
            return;
        }
        float listHeight = 0;
        int historyCount = adapter.getHistoryCount();
        if (historyCount != 0) {
            historyCount += 1;
        }
        int commonCount = adapter.getPhraseCount();
        if (commonCount != 0) {
            //常用语标题与历史记录同高
            historyCount += 1;
        }
        listHeight = historyCount * getResources().getDimension(R.dimen.translate_item_height) + commonCount * getResources().getDimension(R.dimen.translate_item_commH);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = (int) listHeight;
        listView.setLayoutParams(layoutParams);
    }


    /**
     * Toggles a history's favorite card on the executor of a lazily resolved remote service, then
     * updates the clicked star on the main thread.
     */
    private static class FavoriteClickListener implements View.OnClickListener {

        private History history;
        private LazyService<CardRepository> cardService;
        private LazyService<TranslateTaskRepository> remoteService;

        public FavoriteClickListener(History history) {
            this.history = history;
            // Services are looked up by key and resolved only when get() is called.
            cardService = ServiceLocator.getLazy("CARD_GROUP_SERVICE");
            remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
        }

        @Override
        public void onClick(final View view) {
            try {
                // A favorite history has its card deleted and gets the border icon; any other
                // history has a card added and gets the filled icon.
                if (history.isFavorite()) {
                    executeOnService(new Runnable() {
                        @Override
                        public void run() {
                            cardService.get().deleteHistoryCard(history).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Card>() {
                                        @Override
                                        public void call(Card card) {
                                            ((ImageView) view).setImageResource(R.drawable.ic_favorite_border);
                                        }
                                    });
                        }
                    });
                } else {
                    executeOnService(new Runnable() {
                        @Override
                        public void run() {
                            cardService.get().addHistoryCard(history).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Card>() {
                                        @Override
                                        public void call(Card card) {
                                            ((ImageView) view).setImageResource(R.drawable.ic_favorite);
                                        }
                                    });
                        }
                    });
                }
            } catch (RemoteException ex) {
                // A RemoteException from reaching the executor is printed, and the click then has
                // no effect.
                ex.printStackTrace();
            }
        }

        public void executeOnService(Runnable runnable) throws RemoteException {
            // Runs the runnable on the remote service's executor; get() or getExecutor() may throw
            // RemoteException.
            remoteService.get().getExecutor().execute(runnable);
        }
    }

    private void playVoice(){
        String text = mTargetTxt.getText().toString();
        // With an empty result, a fixed welcome string is both spoken and shown.
        if(TextUtils.isEmpty(mTargetTxt.getText())){
            String noText = "欢迎使用藏英翻译";
            text = noText;
            mTargetTxt.setText(noText);
        }
        // Current speech is stopped before new speech starts; the progress bar and button are
        // handed over for playback to toggle.
        mainActivity.stopVoice();
        TtsController.speakWithViews(text,mVoiceProgress,mVoiceButton);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        mBroadcastMgr.unregisterReceiver(dataReceiver);
    }

    /**
     * 注册广播接受器
     */
    public void registerReceiver() {
        // Called from onCreate, so getActivity() already returns the host.
        mBroadcastMgr = LocalBroadcastManager.getInstance(getActivity());
        //列表数据变化时刷新
        IntentFilter filter = new IntentFilter();
        // Only this action triggers dataReceiver's reload.
        filter.addAction("cn.lordavia.tibeticEnglish.action.NotifyListData");
        filter.setPriority(Integer.MAX_VALUE);
        mBroadcastMgr.registerReceiver(dataReceiver, filter);
    }

    @Override
    public void onResume() {

        // Labels are refreshed from preferences on each resume, so choices saved by
        // onActivityResult or a swap are shown.
        String srcLang = getSrcLang();
        String dstLang = getDstLang();
        mSrcLang.setText(srcLang);
        mDstLang.setText(dstLang);


        super.onResume();

    }

    /**
     * 检查或消耗一次藏文长句翻译的机会
     *
     * @param score true 只检查，false 消耗一次机会
     * @return true,可以翻译。false，不能翻译
     */
    private boolean useScoreChance(boolean score) {
        // Two balances: score_use_word counts free uses, and score_score holds points charged 20
        // per use. Check mode writes nothing; consume mode spends a free use first. Example: 0
        // free uses and 45 points gives 25 points plus a toast; 2 free uses gives 1, with points
        // untouched.
        SharedPreferenceService prefService = (SharedPreferenceService) ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE");
        int useWordCount = prefService.getIntOrDefault("score_use_word", 0);
        int rsScore_score = prefService.getIntOrDefault("score_score", 0);
        if (score) {
            if (useWordCount > 0) {
                return true;
            }
            if (rsScore_score >= 20) {
                return true;
            }
        } else {
            if (useWordCount > 0) {
                prefService.putInt("score_use_word", useWordCount - 1);
                return true;
            }
            if (rsScore_score >= 20) {
                prefService.putInt("score_score", rsScore_score - 20);
                Toast.makeText(getContext(), getString(R.string.score_use_zang_chance), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * True when either side is lang_zang and the trimmed text is longer than 35 UTF-16 chars;
     * example: 36 qualifies, 35 does not.
     */
    private boolean isLongZangText() {
        String srcLang = mSrcLang.getText().toString();
        String dstLang = mDstLang.getText().toString();
        return (srcLang.equals(getString(R.string.lang_zang)) || dstLang.equals(getString(R.string.lang_zang)))
                && mEditSrc.getText().toString().trim().length() > 35;
    }
}
