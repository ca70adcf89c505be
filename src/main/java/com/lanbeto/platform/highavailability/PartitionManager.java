package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.disteng.DEDisableAction;
import com.lanbeto.platform.disteng.DEEnableAction;
import com.lanbeto.platform.disteng.DENodeMismatch;
import com.lanbeto.platform.disteng.DENotActiveNode;
import com.lanbeto.platform.disteng.DEPartition;
import com.lanbeto.platform.disteng.DEPartitionManager;
import com.lanbeto.platform.disteng.DEPartitionNotFound;
import com.lanbeto.platform.disteng.DEProperties;
import com.lanbeto.platform.disteng.DERemoteEnableAction;
import com.lanbeto.platform.disteng.DEReplicaAudit;
import com.lanbeto.platform.disteng.DEReplicationType;
import com.lanbeto.platform.disteng.DESparsePartitionAudit;
import com.lanbeto.platform.disteng.PartitionState;
import com.lanbeto.platform.disteng.PartitionStatus;

/**
 * Defines partitions and gets them by name or all together.
 *
 * @see com.lanbeto.platform.highavailability.Partition
 */
public final class PartitionManager
{
    /**
     * The action taken when a partition is enabled.
     */
    public enum EnableAction
    {
        /** Join the cluster. */
        JOIN_CLUSTER,

        /** Join the cluster, purging the partition's local objects. */
        JOIN_CLUSTER_PURGE,

        /** Join the cluster, restoring the partition's objects. */
        JOIN_CLUSTER_RESTORE
    }

    /**
     * The action taken when a partition is disabled.
     */
    public enum DisableAction
    {
        /** Leave the cluster. */
        LEAVE_CLUSTER,

        /** Leave the cluster even if the partition has no other active node. */
        LEAVE_CLUSTER_FORCE
    }

    /**
     * Define a partition.
     *
     * @param name Name of the partition.
     * @param properties Properties of the partition, or null for default properties.
     * @param activeNode The active node of the partition.
     * @param replicas The replica nodes of the partition. If null, the partition has no replica
     *                 nodes.
     * @throws NotActiveNode Thrown if a node of the partition is not active.
     * @throws IllegalArgumentException Thrown if the replica or node list is invalid.
     */
    public static void definePartition(String name,
                                       Partition.Properties properties,
                                       String activeNode,
                                       ReplicaNode[] replicas)
        throws NotActiveNode, IllegalArgumentException
    {
        validateReplicaList(replicas);

        // The node list is the active node followed by the replicas, as in Partition.migrate.
        int replicaCount = (replicas == null) ? 0 : replicas.length;
        String[] nodes = new String[replicaCount + 1];
        DEReplicationType[] drl = new DEReplicationType[nodes.length];
        nodes[Partition.ActiveNodeIndex] = activeNode;
        drl[Partition.ActiveNodeIndex] = DEReplicationType.DataSynchronous;
        for (int i = 0; i < replicaCount; i++)
        {
            nodes[i + 1] = replicas[i].nodeName;
            drl[i + 1] = mapReplicationType(replicas[i].replicationType);
        }

        validateNodeList(nodes);

        DEPartitionManager pm = new DEPartitionManager();
        try
        {
            pm.definePartition(name, Partition.copyDEProperties(properties), nodes, drl);
        }
        catch (DENotActiveNode ex)
        {
            throw new NotActiveNode(ex.errMsg);
        }
    }

    /**
     * @param name Name of the partition.
     * @return The partition as it is now.
     * @throws ResourceUnavailableException Thrown if the partition is not defined.
     */
    public static Partition getPartition(String name)
        throws ResourceUnavailableException
    {
        DEPartitionManager pm = new DEPartitionManager();
        try
        {
            return toPartition(pm.getPartition(name));
        }
        catch (DEPartitionNotFound ex)
        {
            throw new ResourceUnavailableException(ex.errMsg);
        }
    }

    /** @return every defined partition as it is now, none if there are none. */
    public static Partition[] getPartitions()
    {
        DEPartitionManager pm = new DEPartitionManager();
        DEPartition[] dePartitions = pm.getPartitions();
        Partition[] partitions = new Partition[dePartitions.length];

        for (int i = 0; i < partitions.length; i++)
        {
            partitions[i] = toPartition(dePartitions[i]);
        }

        return partitions;
    }

    // A snapshot of a partition as the kernel describes it.
    static Partition toPartition(DEPartition partition)
    {
        return new Partition(partition.name,
                             partition.nodes,
                             partition.replicationTypeList,
                             mapDEState(partition.state),
                             mapDEStatus(partition.status),
                             partition.lastUpdated,
                             partition.forceReplication,
                             partition.objectChunks,
                             partition.numThreads,
                             mapDEForeignAudit(partition.sparseAudit),
                             mapDEReplicaAudit(partition.replicaAudit),
                             mapDERemoteEnableAction(partition.remoteEnableAction),
                             partition.broadcastUpdates);
    }

    static void updatePartition(String name, DEProperties props)
        throws NotActiveNode, NodeMismatch
    {
        DEPartitionManager pm = new DEPartitionManager();
        try
        {
            pm.updatePartition(name, props);
        }
        catch (DENodeMismatch ex)
        {
            throw new NodeMismatch(ex.errMsg);
        }
        catch (DENotActiveNode ex)
        {
            throw new NotActiveNode(ex.errMsg);
        }
    }

    static void migratePartition(String name,
                                 DEProperties props,
                                 String[] nodes,
                                 DEReplicationType[] replicationTypes)
        throws NotActiveNode
    {
        DEPartitionManager pm = new DEPartitionManager();
        try
        {
            pm.migratePartition(name, props, nodes, replicationTypes);
        }
        catch (DENotActiveNode ex)
        {
            throw new NotActiveNode(ex.errMsg);
        }
    }

    static void setNotifier(String name, PartitionNotifier notifier)
    {
        DEPartitionManager pm = new DEPartitionManager();
        pm.setNotifier(name, notifier);
    }

    // Blocks until the node is active.
    static void waitForNode(String nodeName)
    {
        DEPartitionManager pm = new DEPartitionManager();
        pm.waitForNode(nodeName);
    }

    // A node list names at least the active node, each node once.
    static void validateNodeList(String[] nodes)
        throws IllegalArgumentException
    {
        if (nodes == null || nodes.length == 0)
        {
            throw new IllegalArgumentException("node list cannot be empty");
        }

        for (int i = 0; i < nodes.length; i++)
        {
            if (nodes[i] == null || nodes[i].isEmpty())
            {
                throw new IllegalArgumentException("node name cannot be empty");
            }

            for (int j = 0; j < i; j++)
            {
                if (nodes[j].equals(nodes[i]))
                {
                    throw new IllegalArgumentException("node " + nodes[i] + " is listed twice");
                }
            }
        }
    }

    // A null replica list is valid; each replica in a list has a replication type. Their node
    // names are checked with the node list.
    static void validateReplicaList(ReplicaNode[] replicas)
        throws IllegalArgumentException
    {
        if (replicas == null)
        {
            return;
        }

        for (int i = 0; i < replicas.length; i++)
        {
            if (replicas[i] == null || replicas[i].replicationType == null)
            {
                throw new IllegalArgumentException("invalid replica " + i);
            }
        }
    }

    // A null action is the plain one.
    static DEEnableAction mapEnable(EnableAction action)
    {
        if (action == EnableAction.JOIN_CLUSTER_PURGE)
        {
            return DEEnableAction.JoinClusterPurge;
        }
        else if (action == EnableAction.JOIN_CLUSTER_RESTORE)
        {
            return DEEnableAction.JoinClusterRestore;
        }
        else
        {
            return DEEnableAction.JoinCluster;
        }
    }

    static DEDisableAction mapDisable(DisableAction action)
    {
        return (action == DisableAction.LEAVE_CLUSTER_FORCE) ?
            DEDisableAction.LeaveClusterForce : DEDisableAction.LeaveCluster;
    }

    static DEReplicationType mapReplicationType(ReplicaNode.ReplicationType type)
    {
        return (type == ReplicaNode.ReplicationType.ASYNCHRONOUS) ?
            DEReplicationType.DataAsynchronous : DEReplicationType.DataSynchronous;
    }

    static ReplicaNode.ReplicationType mapDEReplicationType(DEReplicationType type)
    {
        // Only asynchronous replication is asynchronous.
        return (type == DEReplicationType.DataAsynchronous) ?
            ReplicaNode.ReplicationType.ASYNCHRONOUS : ReplicaNode.ReplicationType.SYNCHRONOUS;
    }

    // As Properties.getSparseAudit reads it, any foreign audit other than VERIFY_NODE_LIST,
    // including null, is IGNORE_NODE_LIST. The other property mappings read null the same way,
    // as their last value.
    static DESparsePartitionAudit mapForeignAudit(Partition.Properties.ForeignAudit audit)
    {
        return (audit == Partition.Properties.ForeignAudit.VERIFY_NODE_LIST) ?
            DESparsePartitionAudit.VerifyNodeList : DESparsePartitionAudit.IgnoreNodeList;
    }

    static Partition.Properties.ForeignAudit mapDEForeignAudit(DESparsePartitionAudit audit)
    {
        return (audit == DESparsePartitionAudit.VerifyNodeList) ?
            Partition.Properties.ForeignAudit.VERIFY_NODE_LIST :
            Partition.Properties.ForeignAudit.IGNORE_NODE_LIST;
    }

    @SuppressWarnings("deprecation")
    static DEReplicaAudit mapReplicaAudit(Partition.Properties.ReplicaAudit audit)
    {
        if (audit == Partition.Properties.ReplicaAudit.WAIT_ACTIVE)
        {
            return DEReplicaAudit.ReplicaWaitActive;
        }
        else if (audit == Partition.Properties.ReplicaAudit.DISCARD_REPLICA)
        {
            return DEReplicaAudit.ReplicaDiscard;
        }
        else
        {
            return DEReplicaAudit.ReplicaIgnore;
        }
    }

    @SuppressWarnings("deprecation")
    static Partition.Properties.ReplicaAudit mapDEReplicaAudit(DEReplicaAudit audit)
    {
        if (audit == DEReplicaAudit.ReplicaWaitActive)
        {
            return Partition.Properties.ReplicaAudit.WAIT_ACTIVE;
        }
        else if (audit == DEReplicaAudit.ReplicaDiscard)
        {
            return Partition.Properties.ReplicaAudit.DISCARD_REPLICA;
        }
        else
        {
            return Partition.Properties.ReplicaAudit.IGNORE_REPLICA;
        }
    }

    static DERemoteEnableAction mapRemoteEnableAction(
        Partition.Properties.RemoteEnableAction action)
    {
        return (action == Partition.Properties.RemoteEnableAction.ENABLE_PARTITION) ?
            DERemoteEnableAction.EnablePartition : DERemoteEnableAction.LeaveDisabled;
    }

    static Partition.Properties.RemoteEnableAction mapDERemoteEnableAction(
        DERemoteEnableAction action)
    {
        return (action == DERemoteEnableAction.EnablePartition) ?
            Partition.Properties.RemoteEnableAction.ENABLE_PARTITION :
            Partition.Properties.RemoteEnableAction.LEAVE_DISABLED;
    }

    static Partition.State mapDEState(PartitionState state)
    {
        if (state == PartitionState.PartitionCreated || state == PartitionState.PartitionInitial)
        {
            return Partition.State.INITIAL;
        }
        else if (state == PartitionState.PartitionActive)
        {
            return Partition.State.ACTIVE;
        }
        else if (state == PartitionState.PartitionUpdating)
        {
            return Partition.State.UPDATING;
        }
        else if (state == PartitionState.PartitionMigrating)
        {
            return Partition.State.MIGRATING;
        }
        else if (state == PartitionState.PartitionReplicating)
        {
            return Partition.State.REPLICATING;
        }
        else
        {
            // PartitionBogus and PartitionUnavailable.
            return Partition.State.UNAVAILABLE;
        }
    }

    static Partition.Status mapDEStatus(PartitionStatus status)
    {
        if (status == PartitionStatus.LocalDestroyed || status == PartitionStatus.LocalDisabled)
        {
            return Partition.Status.LOCAL_DISABLED;
        }
        else if (status == PartitionStatus.LocalEnabled)
        {
            return Partition.Status.LOCAL_ENABLED;
        }
        else if (status == PartitionStatus.RemoteDefined)
        {
            return Partition.Status.REMOTE_DEFINED;
        }
        else if (status == PartitionStatus.RemoteEnabled)
        {
            return Partition.Status.REMOTE_ENABLED;
        }
        else
        {
            // LocalUnknown, LocalCreated and LocalDefined.
            return Partition.Status.LOCAL_DEFINED;
        }
    }

    private PartitionManager()
    {
    }
}
