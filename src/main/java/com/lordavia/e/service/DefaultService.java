/*
 * Concrete BaseService with no behaviour of its own, getting its context through the shared
 * ServiceLocator.
 */
package com.lordavia.e.service;

import com.lordavia.framework.ServiceLocator;

public class DefaultService extends BaseService {
	@Override
	public ServiceLocator rootService() {
		return ServiceLocator.getInstance();
	}
}
