package com.lanbeto.platform;

/**
 * The nodes that a distributed query reaches.
 */
public class QueryScope
{
    public QueryScope(String[] nodes)
    {
        m_nodes = nodes;
    }

    public String[] getNodes()
    {
        return m_nodes;
    }

    private final String[] m_nodes;
}
