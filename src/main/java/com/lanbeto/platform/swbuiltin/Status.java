package com.lanbeto.platform.swbuiltin;

/**
 * Status is an enumeration representing the result of a 
 * method invocation.
 *
 */
public enum Status
{
    /**
     * The status of the operation passed.
     */
    Pass,
    
    /**
     * The status of the operation failed.
     */
    Fail;

    /**
     * Maps an ordinal value coming from native code to its constant.
     */
    private static Status from_ordinal(int ordinal)
    {
        // Ordinal 0 maps to Pass and 1 to Fail, so the constant order must stay fixed. Any other
        // value throws ArrayIndexOutOfBoundsException.
        return Status.values()[ordinal];
    }
}
