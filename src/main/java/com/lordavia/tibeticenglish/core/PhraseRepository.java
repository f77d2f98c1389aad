package com.lordavia.tibeticenglish.core;

import com.lordavia.tibeticenglish.domain.Phrase;

import java.util.List;

import rx.Observable;

/**
 * Reads and saves Phrase lists. Results are returned wrapped in an Observable.
 */
public interface PhraseRepository {
    Observable<List<Phrase>> getPhrases();

    Observable<List<Phrase>> savePhrases(List<Phrase> phrases);
}
