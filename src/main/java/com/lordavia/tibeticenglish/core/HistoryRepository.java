package com.lordavia.tibeticenglish.core;

import com.lordavia.tibeticenglish.domain.History;

import java.util.List;

import rx.Observable;

/**
 * Stores History entries. Each operation returns its result wrapped in an Observable.
 */
public interface HistoryRepository {
    Observable<List<History>> getHistories();

    Observable<History> setFavorite(int historyId, boolean favorite);

    Observable<History> deleteHistory(History history);

    Observable<List<History>> deleteHistories(History[] histories);

    Observable<History> saveFavorite(History history);
}
