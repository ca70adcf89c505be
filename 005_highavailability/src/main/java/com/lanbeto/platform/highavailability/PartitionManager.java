package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.disteng.DEDisableAction;
import com.lanbeto.platform.disteng.DEEnableAction;
import com.lanbeto.platform.disteng.DEProperties;
import com.lanbeto.platform.disteng.DERemoteEnableAction;
import com.lanbeto.platform.disteng.DEReplicaAudit;
import com.lanbeto.platform.disteng.DEReplicationType;
import com.lanbeto.platform.disteng.DESparsePartitionAudit;

// SKELETON: to be written for real (issue 5).
public final class PartitionManager
{
    public enum EnableAction { JOIN_CLUSTER, JOIN_CLUSTER_PURGE, JOIN_CLUSTER_RESTORE }

    public enum DisableAction { LEAVE_CLUSTER, LEAVE_CLUSTER_FORCE }

    static void waitForNode(String nodeName) { throw new UnsupportedOperationException(); }
    static ReplicaNode.ReplicationType mapDEReplicationType(DEReplicationType type) { throw new UnsupportedOperationException(); }
    static DEReplicationType mapReplicationType(ReplicaNode.ReplicationType type) { throw new UnsupportedOperationException(); }
    static DEEnableAction mapEnable(EnableAction action) { throw new UnsupportedOperationException(); }
    static DEDisableAction mapDisable(DisableAction action) { throw new UnsupportedOperationException(); }
    static DESparsePartitionAudit mapForeignAudit(Partition.Properties.ForeignAudit audit) { throw new UnsupportedOperationException(); }
    static DEReplicaAudit mapReplicaAudit(Partition.Properties.ReplicaAudit audit) { throw new UnsupportedOperationException(); }
    static DERemoteEnableAction mapRemoteEnableAction(Partition.Properties.RemoteEnableAction action) { throw new UnsupportedOperationException(); }
    static void migratePartition(String name, DEProperties props, String[] nodes, DEReplicationType[] types) { throw new UnsupportedOperationException(); }
    static void updatePartition(String name, DEProperties props) { throw new UnsupportedOperationException(); }
    static void setNotifier(String name, PartitionNotifier notifier) { throw new UnsupportedOperationException(); }
    static void validateNodeList(String[] nodes) { throw new UnsupportedOperationException(); }
    static void validateReplicaList(ReplicaNode[] replicas) { throw new UnsupportedOperationException(); }
}
