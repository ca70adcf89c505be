package com.lanbeto.platform;

/**
 * Holds a value that a call hands back to its caller.
 */
public class OutParameter<T>
{
    public T getValue()
    {
        return m_value;
    }

    public void setValue(T value)
    {
        m_value = value;
    }

    private T m_value;
}
