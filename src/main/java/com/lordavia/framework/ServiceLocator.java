/*
 * Static registry of services by name. register fills the map; init stores the context and calls
 * acquireStartLock on every registered service; getService and getLazy hand services out
 * afterwards.
 */
package com.lordavia.framework;

import android.content.Context;

import com.lordavia.e.service.BaseService;
import com.lordavia.e.service.LazyService;
import com.lordavia.e.service.ServiceException;
import com.lordavia.service.ServiceConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's one registry of named services. init keeps the context and starts each registered
 * service, in registration order.
 */
public class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();
    /**
     * The LinkedHashMap keeps registration order for init. Registering a name again replaces its
     * service but keeps the name's first position.
     */
    private static final Map<String, BaseService> services = new LinkedHashMap<>();
    private Context context;

    public static void register(String name, BaseService service) {
        services.put(name, service);
    }

    public static void init(Context context, ServiceConfig config) {
        instance.context = context;
        for (BaseService service : services.values()) {
            service.acquireStartLock();
        }
    }

    public static ServiceLocator getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(String name) {
        BaseService service = services.get(name);
        // An unknown name throws ServiceException. The cast is unchecked, so a wrong target type
        // fails as a ClassCastException at the caller.
        if (service == null) {
            throw new ServiceException("No service " + name);
        }
        return (T) service;
    }

    public static <T> LazyService<T> getLazy(String name) {
        return new LazyService<>(name);
    }
}
