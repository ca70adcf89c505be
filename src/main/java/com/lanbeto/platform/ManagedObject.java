package com.lanbeto.platform;

/**
 * Operations on managed objects.
 */
public final class ManagedObject
{
    /**
     * Deletes a managed object. A DeleteTrigger's uponDelete runs first.
     * @param object the object to delete
     */
    public static native void delete(Object object);

    /**
     * @param object a managed object
     * @return true once the object has been deleted
     */
    public static native boolean isEmpty(Object object);

    private ManagedObject()
    {
    }
}
