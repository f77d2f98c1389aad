package com.lordavia.tibeticenglish.core;

import com.lordavia.tibeticenglish.domain.History;

import java.util.List;

import rx.e_2;

/**
 * Stores History entries. Each operation returns its result wrapped in e_2.
 */
public interface HistoryRepository {
    e_2<List<History>> getHistories();

    e_2<History> getHistory(int i, boolean z);

    e_2<History> saveHistory(History history);

    e_2<List<History>> saveHistories(History[] histories);

    e_2<History> deleteHistory(History history);
}
