/*
 * Lifecycle state reported in DEPartition.state.
 */
package com.lanbeto.platform.disteng;

public enum PartitionState {
    PartitionBogus,
    PartitionCreated,
    PartitionUnavailable,
    PartitionInitial,
    PartitionActive,
    PartitionUpdating,
    PartitionMigrating,
    PartitionReplicating;
    /**
     * Each constant's position is its ordinal, so from_ordinal(4) returns PartitionActive.
     */
    private static PartitionState from_ordinal(int ordinal)
    { return PartitionState.class.getEnumConstants()[ordinal]; } }
