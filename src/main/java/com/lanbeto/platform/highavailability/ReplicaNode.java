package com.lanbeto.platform.highavailability;

/**
 * A replica node of a partition and how the partition is replicated to it.
 *
 * @see com.lanbeto.platform.highavailability.Partition
 */
public class ReplicaNode
{
    /**
     * How a partition is replicated to a replica node.
     */
    public enum ReplicationType
    {
        /** Changes reach the replica within the transaction that makes them. */
        SYNCHRONOUS,

        /** Changes reach the replica after the transaction that makes them. */
        ASYNCHRONOUS
    }

    /**
     * @param nodeName name of the replica node
     * @param replicationType how the partition is replicated to the node
     */
    public ReplicaNode(String nodeName, ReplicationType replicationType)
    {
        this.nodeName = nodeName;
        this.replicationType = replicationType;
    }

    /** Name of the replica node. */
    public final String nodeName;

    /** How the partition is replicated to the node. */
    public final ReplicationType replicationType;
}
