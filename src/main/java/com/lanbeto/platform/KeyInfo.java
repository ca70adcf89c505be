package com.lanbeto.platform;

/**
 * A key given to a distributed query: how many of its fields are used, the relational operator
 * applied to it, and its data.
 */
public class KeyInfo
{
    public KeyInfo(int keyDepth, int rop, byte[] keyData)
    {
        m_keyDepth = keyDepth;
        m_rop = rop;
        m_keyData = keyData;
    }

    public int getKeyDepth()
    {
        return m_keyDepth;
    }

    public int getROP()
    {
        return m_rop;
    }

    public byte[] getKeyData()
    {
        return m_keyData;
    }

    private final int m_keyDepth;
    private final int m_rop;
    private final byte[] m_keyData;
}
