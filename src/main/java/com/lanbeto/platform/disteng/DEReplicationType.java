/*
 * Replication type for each entry in the node list passed to definePartition or migratePartition.
 */
package com.lanbeto.platform.disteng;

public enum DEReplicationType {
    ReplicationTypeBogus,
    DataSynchronous,
    DataAsynchronous;
    private static DEReplicationType from_ordinal(int ordinal)
    { return DEReplicationType.class.getEnumConstants()[ordinal]; } }
