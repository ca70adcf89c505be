/*
 * Snapshot of one partition as returned by getPartition and getPartitions: its name, nodes,
 * per-node replication types, type names, update time, state and status.
 */
package com.lanbeto.platform.disteng;

import java.util.Date;

// Used to pass information returned by "getPartition(s)"
public class DEPartition {
    public String name;
    public String[] nodes;
    public DEReplicationType[] replicationTypeList;
    public String[] typeNameList;
    public Date lastUpdated;
    public PartitionState state;
    public PartitionStatus status;
    /**
     * The fields from here down match DEProperties one for one.
     */
    public boolean forceReplication;
    public long objectChunks;
    public long numThreads;
    public String restoreFromNode;
    public DESparsePartitionAudit sparseAudit;
    public DEReplicaAudit replicaAudit;
    public DEPartitionBroadcast broadcastUpdates;
    public DERemoteEnableAction remoteEnableAction;
}
