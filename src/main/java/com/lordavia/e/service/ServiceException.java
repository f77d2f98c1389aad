/*
 * Unchecked exception carrying only a message, so methods need not declare it.
 */
package com.lordavia.e.service;

public class ServiceException extends RuntimeException {
	public ServiceException(String message) {
		super(message);
	}
}
