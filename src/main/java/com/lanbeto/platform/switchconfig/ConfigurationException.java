package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.switchadmin.OperationFailed;

/**
 * Exception thrown for errors occurring during a configuration activation.
 */
public class ConfigurationException extends OperationFailed {
    private static final long serialVersionUID = 1L;

    public ConfigurationException() { }

    /**
     * Creates a new instance of <code>ConfigurationException</code>
     * with the specified message.
     * @param message Exception message
     */
    public ConfigurationException(String message) {
        super(message);
        // reason is inherited from OperationFailed. Every constructor that has a message or cause
        // sets it alongside the Throwable message.
        reason = message;
    }

    /**
     * Creates a new instance of <code>ConfigurationException</code>
     * with the specified message.
     * @param message Exception message.
     * @param cause Real cause of the exception.
     */
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
        // With a null cause, reason is just the message. Otherwise the whole cause chain is
        // appended, e.g. "load failed" with an IOException "x" gives "load failed.  Caused by:
        // java.io.IOException: x.".
        reason = cause == null
                ? message
                : message + ". " + getCauseString(cause);
    }

    /**
     * Creates a new instance of <code>ConfigurationException</code>
     * with the specified cause.
     * @param cause Real cause of the exception.
     */
    public ConfigurationException(Throwable cause) {
        super(cause);
        // reason stays null when there is no cause, unlike the message constructors.
        reason = cause == null
                ? null
                : getCauseString(cause);
    }

    private String getCauseString(Throwable cause) {
        StringBuilder sb = new StringBuilder();
        // Walks the whole getCause chain, outermost first, adding one " Caused by: ..." segment
        // per level.
        while (cause != null) {
            sb.append(" Caused by: ");
            sb.append(cause.toString());
            sb.append(".");

            cause = cause.getCause();
        }
        return sb.toString();
    }

}
