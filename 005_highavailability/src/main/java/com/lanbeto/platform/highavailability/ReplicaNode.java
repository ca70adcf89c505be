package com.lanbeto.platform.highavailability;

// SKELETON: to be written for real (issue 5).
public class ReplicaNode
{
    public enum ReplicationType { SYNCHRONOUS, ASYNCHRONOUS }

    public ReplicaNode(String nodeName, ReplicationType replicationType)
    {
        this.nodeName = nodeName;
        this.replicationType = replicationType;
    }

    public final String nodeName;
    public final ReplicationType replicationType;
}
