/*
 * Gives services a start-to-ready handshake. acquireStartLock marks the service starting and takes
 * the single permit of a fair semaphore; markReady sets running, notifies the queued listeners and
 * returns the permit. awaitReady waits for that moment. Listeners added before readiness are
 * queued, and those added afterwards are called at once.
 */
package com.lordavia.e.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lordavia.core.listener.ServiceListener;
import com.lordavia.framework.ServiceLocator;

public abstract class BaseService {

	private List<ServiceListener> listeners = Collections.synchronizedList(new ArrayList<ServiceListener>(3));
	/**
	 * Callers are expected to call acquireStartLock before markReady, because a release without a
	 * matching acquire raises the permit count to two.
	 */
	private Semaphore lock = new Semaphore(1, true);

	public void acquireStartLock() {
		starting = true;
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void markReady() {
		// Queued listeners are notified once and then dropped; later ones get called back directly
		// by addListener. Both hold the list's lock, so no listener is added in between.
		synchronized (listeners) {
			running = true;
			for (ServiceListener listener : listeners) {
				listener.onServiceReady(this);
			}
			listeners.clear();
		}
		lock.release();
	}

	public void addListener(ServiceListener listener) {
		synchronized (listeners) {
			if (running) {
				listener.onServiceReady(this);
			} else {
				listeners.add(listener);
			}
		}

	}

	public void awaitReady() {
		if (running) {
			return;
		}
		// A successful tryAcquire means no start is in progress, so the permit is handed back and
		// the check repeats every 300 ms. A failed one means a start is under way, so the blocking
		// acquire waits for markReady and then releases at once.
		if (!lock.tryAcquire()) {
			try {
				lock.acquire();
				lock.release();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			lock.release();
			// 此时该服务尚未创建
			getLogger().warn("wait service before service created!");
			try {
				Thread.sleep(300);
				awaitReady();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private volatile boolean starting = false;
	private volatile boolean running = false;

	public boolean isStarting() {
		return starting;
	}

	public boolean isRunning() {
		return running;
	}

	private static Logger getLogger() {
		return LoggerFactory.getLogger("WallFService");
	}

	public Context getContext() {
		return rootService().getContext();
	}

	public abstract ServiceLocator rootService();
}
