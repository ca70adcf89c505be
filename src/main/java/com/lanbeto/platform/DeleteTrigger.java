package com.lanbeto.platform;

/**
 * A managed object implementing this is called just before ManagedObject.delete removes it.
 */
public interface DeleteTrigger
{
    void uponDelete();
}
