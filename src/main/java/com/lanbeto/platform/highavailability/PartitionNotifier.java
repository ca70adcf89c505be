package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.disteng.DEPartition;
import com.lanbeto.platform.disteng.DEPartitionNotifier;

/**
 * To use, subclass this class and override stateChange, then set the
 * notifier on a partition with Partition.setNotifier. It is notified
 * each time the partition changes state.
 */
@Managed
abstract public class PartitionNotifier extends DEPartitionNotifier
{
    /**
     * Create a notifier
     */
    protected PartitionNotifier()
    {
        super();
    }

    /**
     * Notify a change of a partition's state.
     * @param oldPartition the partition before the change
     * @param newPartition the partition after the change
     */
    public abstract void stateChange(Partition oldPartition, Partition newPartition);

    /**
     * This is final so subclasses get the change only as Partition objects.
     */
    @Override
    final public void stateChange(DEPartition oldPartition, DEPartition newPartition)
    {
        stateChange(PartitionManager.toPartition(oldPartition),
                    PartitionManager.toPartition(newPartition));
    }
}
