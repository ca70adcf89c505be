package com.lanbeto.platform.disteng;

import com.lanbeto.platform.annotation.Managed;

/**
 The abstract DEPartitionNotifier class is inherited to implement client callback
 functionality. Applications inherit from this class to effect behavior when a
 partition state changes.
 */
@Managed
public abstract class DEPartitionNotifier {
    /**
     Constructs a DEPartitionNotifier.
     */
    public DEPartitionNotifier(){
    }
    
    /**
     Applications implement the interface to receive notification when a partition changes state
     @param oldPartition The old partition.
     @param newPartition The new partition.
     */
    public abstract void stateChange(DEPartition oldPartition,
                              DEPartition newPartition);

    /**
     * Each Managed class here carries its own private copy in disteng::ClassName form, so a class
     * rename needs this string updated to keep the pattern.
     */
    private static final String _RuntimeType = "disteng::DEPartitionNotifier";
}
