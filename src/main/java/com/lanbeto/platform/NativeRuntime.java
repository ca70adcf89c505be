package com.lanbeto.platform;

/**
 * Calls into the node's runtime that are not tied to one managed class.
 */
public final class NativeRuntime
{
    /**
     * Makes this node the preferred one for dispatching calls to an object.
     * @param object a managed object
     */
    public static native void setPreferredDispatch(Object object);

    private NativeRuntime()
    {
    }
}
