package com.lordavia.tibeticenglish.core;

import com.lordavia.tibeticenglish.domain.History;

import java.util.List;

import rx.Observable;

/**
 * Stores History entries. Each operation returns its result wrapped in an Observable.
 */
public interface HistoryRepository {
    Observable<List<History>> getHistories();

    Observable<History> getHistory(int i, boolean z);

    Observable<History> saveHistory(History history);

    Observable<List<History>> saveHistories(History[] histories);

    Observable<History> deleteHistory(History history);
}
