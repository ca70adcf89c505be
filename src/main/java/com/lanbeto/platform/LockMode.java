package com.lanbeto.platform;

/**
 * The lock a query takes on the object it returns.
 */
public enum LockMode
{
    READLOCK,
    WRITELOCK
}
