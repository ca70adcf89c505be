package com.lanbeto.platform.highavailability;

/**
 * Error that can occur when attempting to route a call to an non-active
 * node.
 */
public class NotActiveNode extends Error
{
    /**
     * NotActiveNode extends Error, so it escapes catch(Exception). The fixed serialVersionUID
     * keeps serialized forms compatible.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Default constructor
     */
    public NotActiveNode ()
    {
    }

    /**
     * Constructor for a specific reason
     * @param reason the reason for the NotActiveNode
     */
    public NotActiveNode(String reason)
    {
        super(reason);
    }
}
