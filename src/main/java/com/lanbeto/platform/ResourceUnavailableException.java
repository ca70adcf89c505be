package com.lanbeto.platform;

/**
 * Thrown when the kernel cannot provide a resource that a call needs.
 */
public class ResourceUnavailableException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ResourceUnavailableException(String message)
    {
        super(message);
    }
}
