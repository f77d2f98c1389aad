/*
 * Contract for stored TranslateTask records: listing them, deleting by id, marking favorites and
 * creating one from TranslateParams. Every method declares RemoteException, so callers must catch
 * or rethrow it.
 */
package com.lordavia.tibeticenglish.core;

import android.os.RemoteException;

import com.lordavia.tibeticenglish.dao.BaseDao;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateTask;

import java.util.List;
import java.util.concurrent.Executor;

import rx.Observable;

public interface TranslateTaskRepository {
    <T extends BaseDao> T getDao(Class<T> daoClass) throws RemoteException;

    Observable<List<TranslateTask>> getTasks() throws RemoteException;

    Observable<TranslateTask> deleteTask(int taskId) throws RemoteException;

    Observable<TranslateTask> setFavorite(int taskId, boolean favorite) throws RemoteException;

    /**
     * Builds a TranslateTask from the given TranslateParams and returns it wrapped in an Observable.
     */
    Observable<TranslateTask> createTask(TranslateParams translateParams) throws RemoteException;

    /**
     * Exposes an Executor alongside the task operations, just as getDao returns whichever BaseDao
     * subtype is requested.
     */
    Executor getExecutor() throws RemoteException;
}
