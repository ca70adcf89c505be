package com.lanbeto.platform;

/**
 * Thrown when a managed class cannot be used as declared.
 */
public class ManagedClassError extends Error
{
    private static final long serialVersionUID = 1L;

    public ManagedClassError(String message)
    {
        super(message);
    }
}
