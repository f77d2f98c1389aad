/*
 * Gives callers task, data-access and executor operations by forwarding each call to an in-process
 * TibeticEnglishAService reached through a local bind. Binding starts when the start lock is
 * taken. The connection callback then stores the service and marks this bridge ready, and a
 * disconnect clears it again. Every operation first checks that a service is held; if not, it logs
 * and throws RemoteException, so calls made before the bind completes or after a disconnect fail
 * rather than wait.
 */
package com.lordavia.tibeticenglish.feedback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.DefaultService;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.dao.BaseDao;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateTask;
import com.lordavia.tibeticenglish.translate.TibeticEnglishAService;

import java.util.List;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

public class RemoteServiceBridge extends DefaultService implements TranslateTaskRepository {

    private static Logger logger() {
        return LoggerFactory.getLogger(RemoteServiceBridge.class.getSimpleName());
    }

    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected; every public
     * operation checks it before use.
     */
    private TibeticEnglishAService service;

    @Override
    public ServiceLocator rootService() {
        return ServiceLocator.getInstance();
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast only works when the binder is this process's LocalBinder; a binder proxy
            // from another process would fail with ClassCastException.
            TibeticEnglishAService.LocalBinder localBinder = (TibeticEnglishAService.LocalBinder) binder;
            service = localBinder.getService();
            // Readiness is marked only after the service field is set, so anything that sees the
            // bridge as ready finds the service present.
            markReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Because the bind used BIND_AUTO_CREATE, the system can reconnect later through
            // onServiceConnected. Until then, every operation throws RemoteException.
            service = null;
        }
    };


    @Override
    public void acquireStartLock() {
        // The parent's lock is taken before binding starts. The bind is asynchronous, so the
        // service is not yet available when this returns.
        super.acquireStartLock();
        bindLocalService();
    }

    private void bindLocalService() {
        Intent intent = new Intent(this.getContext(), TibeticEnglishAService.class);
        this.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }


    @Override
    public Observable<TranslateTask> createTask(TranslateParams params) throws RemoteException {
        // This is the same guard every operation below uses: a missing service is logged and
        // reported as RemoteException instead of surfacing as a NullPointerException.
        if (service == null) {
            logger().error("no remote service!");
            throw new RemoteException("no remote service!");
        }
        return service.translate(params);
    }

    @Override
    public Observable<List<TranslateTask>> getTasks() throws RemoteException {
        if (service == null) {
            logger().error("no remote service!");
            throw new RemoteException("no remote service!");
        }
        return service.getTasks();
    }

    @Override
    public Observable<TranslateTask> deleteTask(int taskId) throws RemoteException {
        if (service == null) {
            logger().error("no remote service!");
            throw new RemoteException("no remote service!");
        }
        return service.deleteTask(taskId);
    }

    @Override
    public <T extends BaseDao> T getDao(Class<T> daoType) throws RemoteException {
        if (service == null) {
            logger().error("no remote service!");
            throw new RemoteException("no remote service!");
        }
        return service.createDao(daoType);
    }

    @Override
    public Executor getExecutor() throws RemoteException {
        if (service == null) {
            logger().error("no remote service!");
            throw new RemoteException("no remote service!");
        }
        return service.getExecutor();
    }

    @Override
    public Observable<TranslateTask> setFavorite(int taskId, boolean favorite) throws RemoteException {
        if (service == null) {
            logger().error("no remote service!");
            throw new RemoteException("no remote service!");
        }
        return service.setFavorite(taskId, favorite);
    }
}
