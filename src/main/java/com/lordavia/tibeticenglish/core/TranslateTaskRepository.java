package com.lordavia.tibeticenglish.core;

import android.os.RemoteException;

import com.lordavia.tibeticenglish.dao.BaseDao;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateTask;

import java.util.List;
import java.util.concurrent.Executor;

import rx.e_2;

/**
 * Every member declares RemoteException, so callers must handle it even for getExecutor and
 * getDao.
 */
public interface TranslateTaskRepository {
    <T extends BaseDao> T getDao(Class<T> c) throws RemoteException;

    e_2<List<TranslateTask>> getTasks() throws RemoteException;

    e_2<TranslateTask> getTask(int i) throws RemoteException;

    e_2<TranslateTask> getTaskWithOption(int i, boolean z) throws RemoteException;

    /**
     * Builds a TranslateTask from the given TranslateParams and returns it wrapped in e_2.
     */
    e_2<TranslateTask> createTask(TranslateParams translateParams) throws RemoteException;

    Executor getExecutor() throws RemoteException;
}
