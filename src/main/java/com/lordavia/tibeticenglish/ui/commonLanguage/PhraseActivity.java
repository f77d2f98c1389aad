/*
 * Shows a scrolling list of phrases from a lazily resolved phrase repository, with a back button
 * and an ad slot. onCreate resolves the service first, then builds the list, then loads the ad.
 * initViews depends on that order, because its call to loadPhrases dereferences the service.
 * Tapping a row serializes that Phrase to JSON and opens PhraseDialogFragment with source 1. Each
 * onAppResumed callback starts SplashActivity with a resume action.
 */
package com.lordavia.tibeticenglish.ui.commonLanguage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.ad.AdLoaderFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.core.PhraseRepository;
import com.lordavia.tibeticenglish.domain.Phrase;
import com.lordavia.tibeticenglish.network.GsonFactory;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 常用语对话
 */
public class PhraseActivity extends AppBaseActivity {
    private ImageView backButton;
    private RecyclerView recyclerView;

    private LazyService<PhraseRepository> phraseService;
    private List<Phrase> phrases; // 常用列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrase);

        // Must be assigned before initViews runs, since initViews reaches loadPhrases, which calls
        // get() on this service.
        phraseService = ServiceLocator.getLazy("PHRASE_SERVICE");

        initViews();
        initAd();
    }

    private void initViews() {
        backButton = this.findViewById(R.id.phrase_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reuses the system back path, so it behaves exactly like the
                // hardware back key.
                onBackPressed();
            }
        });

        recyclerView = this.findViewById(R.id.phrase_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);//创建并设置实例

        // The adapter keeps the list object that loadPhrases returns at this moment; later
        // reassignments of the activity's phrases field do not change the adapter's own reference.
        PhraseAdapter adapter = new PhraseAdapter(loadPhrases());
        recyclerView.setAdapter(adapter);//创建并设置Adapter

    }

    private void initAd(){
        loadAd();
    }

    private void loadAd() {
        ViewGroup adContainer = findViewById(R.id.layout_ad);

        // The "exit_menu" strategy decides the ad slot: a null strategy or isShow false sets the
        // container GONE so it takes no layout space; otherwise the container is shown and the
        // factory-built loader fills it.
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("exit_menu");
        if (adStrategy != null && adStrategy.isShow()) {
            adContainer.setVisibility(View.VISIBLE);
            AdLoaderFactory.create(adStrategy).load(adContainer);
        }else{
            adContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Subscribes to the repository's phrase stream and returns the phrases field as it stands once
     * that call returns. The first callback stores the emitted list. The Throwable callback stores
     * an empty list, so the screen opens with no rows.
     */
    private List<Phrase> loadPhrases() {

            phraseService.get().getPhrases().subscribe(new Action1<List<Phrase>>() {
                @Override
                public void call(List<Phrase> loaded) {
                    phrases = loaded;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    phrases = new ArrayList<>();
                }
            });


        return phrases;
    }


    /**
     * Binds each Phrase into an item_phrase row with three text lines; onCreateViewHolder and
     * onBindViewHolder only delegate to inflateItem and bindItem, and getItemCount reads the same
     * list bindItem indexes.
     */
    public class PhraseAdapter extends RecyclerView.Adapter<PhraseActivity.PhraseAdapter.PhraseViewHolder> {
        private List<Phrase> phrases;

        PhraseAdapter(List<Phrase> phrases) {
            this.phrases = phrases;
        }

        @Override
        public PhraseActivity.PhraseAdapter.PhraseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateItem(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(PhraseActivity.PhraseAdapter.PhraseViewHolder phraseViewHolder, int position) {
            bindItem(phraseViewHolder, position);
        }

        public PhraseActivity.PhraseAdapter.PhraseViewHolder inflateItem(@NonNull ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout_ attributes on item_phrase's root are not
            // applied against the RecyclerView.
            return new PhraseActivity.PhraseAdapter.PhraseViewHolder(View.inflate(PhraseActivity.this, R.layout.item_phrase, null));
        }

        /**
         * position is final so the click listener can capture it; the listener looks up the Phrase
         * at click time from the adapter's list rather than holding the bound object.
         */
        public void bindItem(@NonNull PhraseActivity.PhraseAdapter.PhraseViewHolder holder, final int position) {
            holder.srcText.setText(phrases.get(position).getmSrcTxt());
            holder.dstText.setText(phrases.get(position).getmDstTxt());
            holder.otherText.setText(phrases.get(position).getmOtherText());

            holder.itemBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // MainActivity's click gate can reject the tap, in which case no dialog opens.
                    if (!MainActivity.isClickAllowed()) return;
                    Phrase phrase = phrases.get(position);
                    PhraseDialogFragment phraseDialogFragment = new PhraseDialogFragment();

                    Bundle args = new Bundle();
                    // The Phrase crosses to the dialog as JSON from the shared Gson factory, and
                    // the dialog parses it with the same factory; source 1 marks the list as the
                    // opener, which makes the dialog use its own TtsController instance instead of
                    // MainActivity's voice.
                    args.putString(PhraseDialogFragment.ARG_PHRASE, GsonFactory.createGson().toJson(phrase));
                    args.putInt(PhraseDialogFragment.ARG_PHRASE_SOURCE, 1);
                    phraseDialogFragment.setArguments(args);
                    phraseDialogFragment.show(getSupportFragmentManager(), "PhraseDialog");
                }
            });


        }

        @Override
        public int getItemCount() {
            return phrases.size();
        }

        /**
         * Caches the four views found once per inflated row, so bindItem only sets texts and the
         * click listener.
         */
        final class PhraseViewHolder extends RecyclerView.ViewHolder {
            private TextView srcText, dstText, otherText;
            private RelativeLayout itemBody;

            private PhraseViewHolder(final View itemView) {
                super(itemView);
                srcText = itemView.findViewById(R.id.tv_src);
                dstText = itemView.findViewById(R.id.tv_dst);
                otherText = itemView.findViewById(R.id.tv_oth);
                itemBody = itemView.findViewById(R.id.item_body);
            }
        }
    }

    @Override
    protected void onAppResumed() {
        super.onAppResumed();
        showResumeSplash();
    }

    /**
     * The action string on the intent tells SplashActivity this launch is a resume, not a cold
     * start.
     */
    public void showResumeSplash() {
        Intent intent = new Intent(PhraseActivity.this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }


}
