/*
 * Actions that can be passed to enablePartition and enablePartitions on DEPartitionManager,
 * resolved from an index by declaration order.
 */
package com.lanbeto.platform.disteng;

public enum DEEnableAction {
    JoinCluster,
    JoinClusterPurge,
    JoinClusterRestore;
    private static DEEnableAction from_ordinal(int ordinal)
    { return DEEnableAction.class.getEnumConstants()[ordinal]; } }
