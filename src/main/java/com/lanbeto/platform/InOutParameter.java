package com.lanbeto.platform;

/**
 * Holds a value that a call reads and may hand back changed.
 */
public class InOutParameter<T> extends OutParameter<T>
{
}
