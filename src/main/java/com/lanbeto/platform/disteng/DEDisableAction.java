/*
 * Actions that can be passed to disablePartition and disablePartitions on DEPartitionManager.
 */
package com.lanbeto.platform.disteng;

public enum DEDisableAction {
    LeaveCluster,
    LeaveClusterForce;
    /**
     * Looks up the constant by its declared position, so reordering the constants changes the
     * result.
     */
    private static DEDisableAction from_ordinal(int ordinal)
    { return DEDisableAction.class.getEnumConstants()[ordinal]; } }
