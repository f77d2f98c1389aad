/*
 * Holds the debug flag and contact email that are set before the object is passed to
 * ServiceLocator.init.
 */
package com.lordavia.service;

/**
 * Settings handed to ServiceLocator.init.
 */
public class ServiceConfig {
    private boolean debug;
    private String contactEmail;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }
}
