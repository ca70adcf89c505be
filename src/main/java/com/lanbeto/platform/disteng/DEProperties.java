/*
 * Settings passed to definePartition, updatePartition and migratePartition. DEPartition reports
 * the same eight fields back alongside a partition's nodes and state.
 */
package com.lanbeto.platform.disteng;

public class DEProperties {
    public boolean forceReplication;
    public long objectChunks;
    public long numThreads;
    public String restoreFromNode;
    public DESparsePartitionAudit sparseAudit;
    public DEReplicaAudit replicaAudit;
    public DEPartitionBroadcast broadcastUpdates;
    public DERemoteEnableAction remoteEnableAction;
}
