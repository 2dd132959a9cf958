package com.nokia.maps.common;

import java.util.Hashtable;

/**
 * Unchecked, so service calls may throw it without declaring it.
 */
public class ServiceError extends RuntimeException {

    /**
     * Error(s) reported by the service failing user/app or request validation.
     */
    public final static int APPLICATION_ERROR = 0;
    /**
     * Error(s) reported by the service failing internal error.
     */
    public final static int SYSTEM_ERROR = 1;
    /**
     * Error(s) for which service is not available.
     */
    public final static int SERVICE_NOT_AVAILABLE = 2;
    /**
     * Error(s) for which error is timeout.
     */
    public final static int TIMEOUT = 3;
    private final int type;

    /**
     * Additional data in a key-value format
     */
    private Hashtable additionalData;

    /**
     * Constructs an instance of <code>ServiceError</code> with the specified
     * detail message.
     * @param message the detail message.
     */
    public ServiceError(String message) {
        super(message);
        // Errors built with a message only are reported as SYSTEM_ERROR.
        type = SYSTEM_ERROR;
    }

    public ServiceError(String message, int type) {
        super(message);
        // The type is not checked against the four constants.
        this.type = type;
    }
    /**
     * Returns the type of error.
     * @return error type
     */
    public int getType() {
        return type;
    }

    /**
     * Gets the additional information in a (<b>key:value</b>) format.
     * @return a <code>HashTable</code> which contains the additional
     * information. If no additional information is found an empty <code>HashTable</code> is returned.
     */
    public Hashtable getAdditionalData() {
        if (additionalData == null) {
            // Created on first access, so callers never get null. The returned table is the live
            // one, and entries put into it stay with this error.
            additionalData =  new Hashtable();
        }
        return additionalData;
    }
}
