package com.lordavia.tibeticenglish.ui.translate;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.core.HistoryRepository;
import com.lordavia.tibeticenglish.core.PhraseRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.Blend;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.domain.Phrase;

import java.util.List;

import rx.functions.Action1;

/**
 * Loads history entries and phrases and combines them into one Blend for the UI.
 */
public class BlendLoader extends AsyncTaskLoader{

    private LazyService<HistoryRepository> historyService;
    private LazyService<PhraseRepository> phraseService;
    private LazyService<TranslateTaskRepository> remoteService;
    private Blend blend;
    private List<History> histories;
    private List<Phrase> phrases;

    public BlendLoader(Context context) {
        super(context);
        historyService = ServiceLocator.getLazy("HISTORY_SERVICE");
        phraseService = ServiceLocator.getLazy("PHRASE_SERVICE");
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
    }

    @Override
    public Object loadInBackground() {
        return loadBlend();
    }

    /**
     * 加载数据
     */
    public Blend loadBlend(){
        // A new Blend is made on each load, and only the success callbacks fill it. On an error,
        // the matching list is never set on the Blend. It is kept for redelivery only once it is
        // delivered, so a cancelled load leaves nothing behind.
        final Blend blend=new Blend();
        historyService.get().getHistories().subscribe(new Action1<List<History>>() {
            @Override
            public void call(List<History> histories) {
                BlendLoader.this.histories=histories;
                blend.setHistories(histories);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
        phraseService.get().getPhrases().subscribe(new Action1<List<Phrase>>() {
            @Override
            public void call(List<Phrase> phrases) {
                BlendLoader.this.phrases=phrases;
                blend.setPhrases(phrases);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
        return blend;
    }

    /**
     * 返回数据
     */
    @Override
    public void deliverResult(Object data) {
        deliverBlend((Blend) data);
    }

    public void deliverBlend(Blend blend){
        this.blend=blend;
        // Results are handed on only while the loader is started; otherwise they are dropped.
        if(isStarted()){
            super.deliverResult(blend);
        }else{
            isReset();
        }
    }

    @Override
    protected void onStartLoading() {
        // After the first delivered load, the cached Blend is delivered again without reloading.
        if(blend!=null){
            deliverBlend(blend);
        }else{
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels any load that is still running.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Reset cancels loading but keeps the cached Blend, so the next start redelivers it.
        onStopLoading();
    }
}
