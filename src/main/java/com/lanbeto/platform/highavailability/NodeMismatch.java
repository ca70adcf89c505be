package com.lanbeto.platform.highavailability;

/**
 * Error that can occur when attempting to update a map index attribute
 * such that it would map the update to another node
 */
public class NodeMismatch extends Error
{
    /**
     * NodeMismatch extends Error, so catch(Exception) does not catch it. The fixed
     * serialVersionUID keeps serialized instances compatible.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Default constructor
     */
    public NodeMismatch()
    {
    }

    /**
     * Constructor for a specific reason
     * @param reason the reason for the NodeMismatch
     */
    public NodeMismatch(String reason)
    {
        super(reason);
    }
}
