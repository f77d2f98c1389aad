package com.lordavia.tibeticenglish.core;

import com.lordavia.tibeticenglish.domain.Phrase;

import java.util.List;

import rx.e_2;

/**
 * Reads and saves Phrase lists. Results are returned wrapped in e_2.
 */
public interface PhraseRepository {
    e_2<List<Phrase>> getPhrases();

    e_2<List<Phrase>> savePhrases(List<Phrase> phraseSource);
}
