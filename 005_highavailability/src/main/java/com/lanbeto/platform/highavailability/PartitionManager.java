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

    static DEEnableAction mapEnable(EnableAction action)
    {
        return switch (action)
        {
            case JOIN_CLUSTER -> DEEnableAction.JoinCluster;
            case JOIN_CLUSTER_PURGE -> DEEnableAction.JoinClusterPurge;
            case JOIN_CLUSTER_RESTORE -> DEEnableAction.JoinClusterRestore;
        };
    }

    static DEDisableAction mapDisable(DisableAction action)
    {
        return switch (action)
        {
            case LEAVE_CLUSTER -> DEDisableAction.LeaveCluster;
            case LEAVE_CLUSTER_FORCE -> DEDisableAction.LeaveClusterForce;
        };
    }

    static DEReplicationType mapReplicationType(ReplicaNode.ReplicationType type)
    {
        return switch (type)
        {
            case SYNCHRONOUS -> DEReplicationType.DataSynchronous;
            case ASYNCHRONOUS -> DEReplicationType.DataAsynchronous;
        };
    }

    static ReplicaNode.ReplicationType mapDEReplicationType(DEReplicationType type)
    {
        // Only asynchronous replication is asynchronous.
        return (type == DEReplicationType.DataAsynchronous) ?
            ReplicaNode.ReplicationType.ASYNCHRONOUS : ReplicaNode.ReplicationType.SYNCHRONOUS;
    }

    static DESparsePartitionAudit mapForeignAudit(Partition.Properties.ForeignAudit audit)
    {
        return switch (audit)
        {
            case VERIFY_NODE_LIST -> DESparsePartitionAudit.VerifyNodeList;
            case IGNORE_NODE_LIST -> DESparsePartitionAudit.IgnoreNodeList;
        };
    }

    static Partition.Properties.ForeignAudit mapDEForeignAudit(DESparsePartitionAudit audit)
    {
        return switch (audit)
        {
            case VerifyNodeList -> Partition.Properties.ForeignAudit.VERIFY_NODE_LIST;
            case IgnoreNodeList -> Partition.Properties.ForeignAudit.IGNORE_NODE_LIST;
        };
    }

    @SuppressWarnings("deprecation")
    static DEReplicaAudit mapReplicaAudit(Partition.Properties.ReplicaAudit audit)
    {
        return switch (audit)
        {
            case WAIT_ACTIVE -> DEReplicaAudit.ReplicaWaitActive;
            case DISCARD_REPLICA -> DEReplicaAudit.ReplicaDiscard;
            case IGNORE_REPLICA -> DEReplicaAudit.ReplicaIgnore;
        };
    }

    @SuppressWarnings("deprecation")
    static Partition.Properties.ReplicaAudit mapDEReplicaAudit(DEReplicaAudit audit)
    {
        return switch (audit)
        {
            case ReplicaWaitActive -> Partition.Properties.ReplicaAudit.WAIT_ACTIVE;
            case ReplicaDiscard -> Partition.Properties.ReplicaAudit.DISCARD_REPLICA;
            case ReplicaIgnore -> Partition.Properties.ReplicaAudit.IGNORE_REPLICA;
        };
    }

    static DERemoteEnableAction mapRemoteEnableAction(
        Partition.Properties.RemoteEnableAction action)
    {
        return switch (action)
        {
            case ENABLE_PARTITION -> DERemoteEnableAction.EnablePartition;
            case LEAVE_DISABLED -> DERemoteEnableAction.LeaveDisabled;
        };
    }

    static Partition.Properties.RemoteEnableAction mapDERemoteEnableAction(
        DERemoteEnableAction action)
    {
        return switch (action)
        {
            case EnablePartition -> Partition.Properties.RemoteEnableAction.ENABLE_PARTITION;
            case LeaveDisabled -> Partition.Properties.RemoteEnableAction.LEAVE_DISABLED;
        };
    }

    static Partition.State mapDEState(PartitionState state)
    {
        return switch (state)
        {
            case PartitionCreated, PartitionInitial -> Partition.State.INITIAL;
            case PartitionActive -> Partition.State.ACTIVE;
            case PartitionUpdating -> Partition.State.UPDATING;
            case PartitionMigrating -> Partition.State.MIGRATING;
            case PartitionReplicating -> Partition.State.REPLICATING;
            case PartitionBogus, PartitionUnavailable -> Partition.State.UNAVAILABLE;
        };
    }

    static Partition.Status mapDEStatus(PartitionStatus status)
    {
        return switch (status)
        {
            case LocalDestroyed, LocalDisabled -> Partition.Status.LOCAL_DISABLED;
            case LocalUnknown, LocalCreated, LocalDefined -> Partition.Status.LOCAL_DEFINED;
            case LocalEnabled -> Partition.Status.LOCAL_ENABLED;
            case RemoteDefined -> Partition.Status.REMOTE_DEFINED;
            case RemoteEnabled -> Partition.Status.REMOTE_ENABLED;
        };
    }

    private PartitionManager()
    {
    }
}
