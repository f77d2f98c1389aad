/*
 * Keeps only a service name and resolves it on every get call, through locator when one is set and
 * otherwise through the static ServiceLocator lookup.
 */
package com.lordavia.e.service;

import com.lordavia.framework.ServiceLocator;

public class LazyService<T> {
    private ServiceLocator locator;
    private String serviceName;

    public LazyService(String serviceName) {
        this.serviceName = serviceName;
    }

    public T get() throws ServiceException, ClassCastException {
        return locator == null ? ServiceLocator.getService(serviceName) : locator.getService(serviceName);
    }
}
