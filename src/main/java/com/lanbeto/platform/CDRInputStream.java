package com.lanbeto.platform;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Reads the data of a managed object of a named type.
 */
public class CDRInputStream extends DataInputStream
{
    public CDRInputStream(String typeName, byte[] data)
    {
        super(new ByteArrayInputStream(data));
        m_typeName = typeName;
    }

    public String getTypeName()
    {
        return m_typeName;
    }

    private final String m_typeName;
}
