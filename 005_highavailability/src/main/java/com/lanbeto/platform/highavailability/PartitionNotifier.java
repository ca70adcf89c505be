package com.lanbeto.platform.highavailability;

// SKELETON: to be written for real (issue 5).
public abstract class PartitionNotifier
{
    public abstract void stateChange(Partition oldPartition, Partition newPartition);
}
