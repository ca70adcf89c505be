package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.disteng.DENodeMismatch;
import com.lanbeto.platform.disteng.DEPartitionBroadcast;
import com.lanbeto.platform.disteng.DEPartitionManager;
import com.lanbeto.platform.disteng.DEPartitionStats;
import com.lanbeto.platform.disteng.DEProperties;
import com.lanbeto.platform.disteng.DEReplicationType;

import java.util.Arrays;
import java.util.Date;

/**
 * Represents a partition and localizes knowledge about a given partition.
 *
 * @see com.lanbeto.platform.highavailability.PartitionManager
 */
public final class Partition
{
    /**
     * A partition is in one of the following states.
     */
    public enum State
    {
        /**
         * State that a partition is in after it has been defined but no
         * operation has been performed on the partition.
         */
        INITIAL,

        /**
         * State that a partition is in when it has just completed an initial
         * replication or a backup.
         */
        ACTIVE,

        /**
         * State while a partition is updated (replication nodes, replication
         * type or other partition properties have changed).
         */
        UPDATING,

        /**
         * State that a partition is in when it is migrating objects from
         * another node or is in the process of migrating objects to the
         * replication node(s).
         */
        MIGRATING,

        /**
         * State when the active node is contacting the replication nodes, this
         * typically occurs on an initial definition.
         */
        REPLICATING,

        /**
         * State when the partition is not currently available for use.
         */
        UNAVAILABLE
    }

    /**
     * A partition is in one of the following status.
     */
    public enum Status
    {
        /**
         * Partition is defined and disabled explicitly by the user.
         */
        LOCAL_DISABLED,

        /**
         * Partition is defined but is currently disabled.
         */
        LOCAL_DEFINED,

        /**
         * Partition is defined on this node and is enabled.
         */
        LOCAL_ENABLED,

        /**
         * Partition is defined on a remote node and is disabled.
         */
        REMOTE_DEFINED,

        /**
         * Partition is defined on a remote node and is enabled.
         */
        REMOTE_ENABLED
    }

    /**
     * Provides options on how a partition is replicated/restored.
     *
     * @see com.lanbeto.platform.highavailability.PartitionManager
     */
    public static final class Properties
    {
        /**
         * Deprecated. Superseded by ForeignAudit. Indicates how to handle
         * sparse updates.
         */
        @Deprecated
        public enum SparseAudit
        {
            /**
             * Audit node name of the source to ensure that the source node
             * contained the replica.
             */
            VERIFY_NODE_LIST,

            /** Do not audit. */
            IGNORE_NODE_LIST,
        }

        /**
         * Indicates how to handle foreign updates.
         */
        public enum ForeignAudit
        {
            /**
             * Audit node name of the source to ensure that the source node
             * is in the node list.
             */
            VERIFY_NODE_LIST,

            /** Do not audit. */
            IGNORE_NODE_LIST,
        }

        /**
         * Indicates the replica audit callback to return when the active node
         * has left the cluster.
         */
        public enum ReplicaAudit
        {
            /** Delay callback until the partition once again has an active node. */
            WAIT_ACTIVE,

            /** Return callback to discard replica. */
            DISCARD_REPLICA,

            /**
             * @deprecated No longer used.
             */
            @Deprecated
                IGNORE_REPLICA,
        }

        /**
         * Indicates the remote enable action with respect to partition status.
         */
        public enum RemoteEnableAction
        {
            /** Enable partition locally when partition is remotely enabled. */
            ENABLE_PARTITION,

            /** Leave partition disabled after it is remotely enabled. */
            LEAVE_DISABLED
        }

        /**
         * Set the property whether partition replication should be forced.
         *
         * @param forceReplication true or false
         * @see #getForceReplication
         */
        public void forceReplication(boolean forceReplication)
        {
            m_forceReplication = forceReplication;
        }

        public final boolean getForceReplication()
        {
            return m_forceReplication;
        }

        /**
         * Set the number of objects locked per transaction.
         *
         * @param objectsLockedPerTransaction objects locked per transaction
         * @see #getObjectsLockedPerTransaction
         */
        public void setObjectsLockedPerTransaction(long objectsLockedPerTransaction)
        {
            // Zero is accepted; only negative values are rejected.
            if (objectsLockedPerTransaction < 0)
            {
                throw new IllegalArgumentException("invalid objectsLockedPerTransaction: " +
                                                   objectsLockedPerTransaction);
            }

            m_objectsLockedPerTransaction = objectsLockedPerTransaction;
        }

        public final long getObjectsLockedPerTransaction()
        {
            return m_objectsLockedPerTransaction;
        }

        /**
         * @param numberOfThreads the number of threads used during
         *                        replication, at least 1.
         * @see #getNumberOfThreads
         */
        public void setNumberOfThreads(long numberOfThreads)
        {
            // At least one replication thread is required, so both zero and negative values are
            // rejected.
            if (numberOfThreads < 1)
            {
                throw new IllegalArgumentException("invalid numberOfThreads: " +
                                                   numberOfThreads);
            }

            m_numberOfThreads = numberOfThreads;
        }

        public final long getNumberOfThreads()
        {
            return m_numberOfThreads;
        }

        /**
         * Set the sparse audit property, which determines whether a sparse
         * update of an object is audited.
         *
         * @param sparseAudit VERIFY_NODE_LIST or IGNORE_NODE_LIST
         * @see #getSparseAudit
         * @deprecated Use setForeignAudit
         */
        @Deprecated
        public void setSparseAudit(SparseAudit sparseAudit)
        {
            // Only VERIFY_NODE_LIST maps to VERIFY_NODE_LIST. Every other value, including null,
            // becomes IGNORE_NODE_LIST.
            if (sparseAudit == SparseAudit.VERIFY_NODE_LIST)
            {
                m_foreignAudit = ForeignAudit.VERIFY_NODE_LIST;
            }
            else
            {
                m_foreignAudit = ForeignAudit.IGNORE_NODE_LIST;
            }
        }

        /**
         * Set the foreign update property, which determines whether a foreign
         * update of an object is audited.
         *
         * @param foreignAudit VERIFY_NODE_LIST or IGNORE_NODE_LIST
         * @see #getForeignAudit
         */
        public void setForeignAudit(ForeignAudit foreignAudit)
        {
            m_foreignAudit = foreignAudit;
        }

        /**
         * Get the value of the sparse audit property.
         *
         * @return Sparse audit value.
         * @see #setSparseAudit
         * @deprecated Use getForeignAudit
         */
        @Deprecated
        public final SparseAudit getSparseAudit()
        {
            // Any foreign audit value other than VERIFY_NODE_LIST, including null, is reported as
            // IGNORE_NODE_LIST.
            if (m_foreignAudit == ForeignAudit.VERIFY_NODE_LIST)
            {
                return SparseAudit.VERIFY_NODE_LIST;
            }
            else
            {
                return SparseAudit.IGNORE_NODE_LIST;
            }
        }

        /**
         * Get the value of the foreign audit property.
         *
         * @return Foreign audit value.
         * @see #setForeignAudit
         */
        public final ForeignAudit getForeignAudit()
        {
            return m_foreignAudit;
        }

        /**
         * Set the method to handle replica audits.
         *
         * @param replicaAudit method to handle replica audits
         * @see #getReplicaAudit
         */
        public void setReplicaAudit(ReplicaAudit replicaAudit)
        {
            m_replicaAudit = replicaAudit;
        }

        public final ReplicaAudit getReplicaAudit()
        {
            return m_replicaAudit;
        }

        /**
         * Determine how remote enables will affect the status of the partition
         * locally.
         *
         * @param action The action to take when a partition is remotely enabled
         *               (e.g. enable the partition).
         * @see #getRemoteEnableAction
         */
        public void setRemoteEnableAction(RemoteEnableAction action)
        {
            m_remoteEnableAction = action;
        }

        /**
         * Get the RemoteEnable action.
         *
         * @return The current RemoteEnableAction value.
         * @see #setRemoteEnableAction
         */
        public final RemoteEnableAction getRemoteEnableAction()
        {
            return m_remoteEnableAction;
        }


        /**
         * Set whether partition updates should be broadcast.
         *
         * @param broadcast broadcast partition changes
         * @see #getBroadcastUpdates
         */
        public void broadcastUpdates(boolean broadcast)
        {
            // The boolean can only select enabled or disabled, so once this is called,
            // BroadcastDefault cannot be restored through this setter.
            m_broadcastUpdates = broadcast ? DEPartitionBroadcast.BroadcastEnabled :
                                             DEPartitionBroadcast.BroadcastDisabled;
        }

        public final boolean getBroadcastUpdates()
        {
            // BroadcastDefault counts as enabled here; only BroadcastDisabled returns false. A
            // fresh Properties therefore reports true even though broadcastUpdates was never
            // called.
            return m_broadcastUpdates != DEPartitionBroadcast.BroadcastDisabled;
        }

        /** Constructor. */
        public Properties()
        {
            // Defaults are 1000 objects locked per transaction, one thread, VERIFY_NODE_LIST,
            // WAIT_ACTIVE, ENABLE_PARTITION and BroadcastDefault. restoreFromNode stays null.
            m_forceReplication = false;
            m_objectsLockedPerTransaction = Partition.DefaultObjectsLockedPerTransaction;
            m_numberOfThreads = Partition.DefaultNumberOfThreads;
            m_foreignAudit = DefaultForeignAudit;
            m_replicaAudit = DefaultReplicaAudit;
            m_remoteEnableAction = DefaultRemoteEnableAction;
            m_broadcastUpdates = DEPartitionBroadcast.BroadcastDefault;
        }

        /**
         * Explicitly specify the node to restore a partition from.
         *
         * @param nodeName Node to restore the partition from, this should
         *                 contain the most recent data.
         * @throws IllegalArgumentException Thrown if nodeName is empty.
         */
        public void restoreFromNode(final String nodeName)
            throws IllegalArgumentException
        {
            // A null nodeName fails with NullPointerException at isEmpty, before the explicit
            // check. Only the empty string raises IllegalArgumentException.
            if (nodeName.isEmpty())
            {
                throw new IllegalArgumentException("nodeName cannot be empty");
            }

            m_restoreFromNode = nodeName;
        }

        /**
         * @return Node to restore from or null if none was specified.
         */
        public final String getRestoreFromNode()
        {
            return m_restoreFromNode;
        }

        /**
         * This package constructor mirrors a Partition's captured settings. It does not take a
         * restore node, so m_restoreFromNode keeps its null initializer.
         */
        Properties(boolean forceRepl,
                   long objectChunks,
                   long numThreads,
                   ForeignAudit foreignAudit,
                   ReplicaAudit replicaAudit,
                   RemoteEnableAction remoteEnableAction,
                   DEPartitionBroadcast broadcastUpdates)
        {
            m_forceReplication = forceRepl;
            m_objectsLockedPerTransaction = objectChunks;
            m_numberOfThreads = numThreads;
            m_foreignAudit = foreignAudit;
            m_replicaAudit = replicaAudit;
            m_remoteEnableAction = remoteEnableAction;
            m_broadcastUpdates = broadcastUpdates;
        }

        /**
         * Null means no restore node was chosen. Only restoreFromNode sets this field, and it
         * rejects empty names.
         */
        String m_restoreFromNode = null;
        boolean m_forceReplication;
        long m_objectsLockedPerTransaction;
        long m_numberOfThreads;
        ForeignAudit m_foreignAudit;
        ReplicaAudit m_replicaAudit;
        RemoteEnableAction m_remoteEnableAction;
        DEPartitionBroadcast m_broadcastUpdates;
    }

    /**
     * Provides statistics for a particular partition.
     *
     * @see com.lanbeto.platform.highavailability.PartitionManager
     * @see com.lanbeto.platform.highavailability.Partition
     */
    public static final class Statistics
    {
        /** Count of all instances created using this partition. */
        public long createCount;

        /** Count of all instances updated using this partition. */
        public long updateCount;

        /** Count of all instances deleted using this partition. */
        public long deleteCount;

        /** Count of create failures. */
        public long createFailures;

        /** Count of update failures. */
        public long updateFailures;

        /** Count of delete failures. */
        public long deleteFailures;

        /** Count of asynchronous create failures. */
        public long asyncCreateFailures;

        /** Count of asynchronous update failures. */
        public long asyncUpdateFailures;

        /** Count of asynchronous delete failures. */
        public long asyncDeleteFailures;

        /**
         * The counters are copied once. Later changes to the partition, or a call to
         * clearStatistics, do not affect an existing Statistics object.
         */
        Statistics(DEPartitionStats stats)
        {
            createCount = stats.createCount;
            updateCount = stats.updateCount;
            deleteCount = stats.deleteCount;
            createFailures = stats.createFailures;
            updateFailures = stats.updateFailures;
            deleteFailures = stats.deleteFailures;
            asyncCreateFailures = stats.asyncCreateFailures;
            asyncUpdateFailures = stats.asyncUpdateFailures;
            asyncDeleteFailures = stats.asyncDeleteFailures;
        }

        private Statistics()
        {
        }
    }

    /** @deprecated Use DefaultForeignAudit. */
    @Deprecated
    public static final Properties.SparseAudit DefaultSparseAudit =
        Properties.SparseAudit.VERIFY_NODE_LIST;
    /**
     * The Properties() constructor and defaultDEProperties both read this value, so changing it
     * changes both default paths.
     */
    public static final Properties.ForeignAudit DefaultForeignAudit =
        Properties.ForeignAudit.VERIFY_NODE_LIST;
    public static final Properties.ReplicaAudit DefaultReplicaAudit =
        Properties.ReplicaAudit.WAIT_ACTIVE;
    /**
     * Under this default, a remotely enabled partition is also enabled locally.
     */
    public static final Properties.RemoteEnableAction DefaultRemoteEnableAction =
        Properties.RemoteEnableAction.ENABLE_PARTITION;

    /**
     * @return The name of the partition.
     */
    public final String getName()
    {
        return m_name;
    }

    /** @return the name of the active node. */
    public final String getActiveNode()
    {
        // The assertion only runs with assertions enabled. Without it, an empty node list fails
        // with ArrayIndexOutOfBoundsException.
        assert (m_nodes.length >= 1);
        return m_nodes[ActiveNodeIndex];
    }

    /** @return array of all replica node names, empty if there are no
     * replica nodes. */
    public final String[] getReplicaNodes()
    {
        assert (m_nodes.length >= 1);
        // The result has one entry fewer than the node list because slot 0, the active node, is
        // skipped. For example, [A, B, C] gives [B, C], and a single-node list gives an empty
        // array.
        String[] replicas = new String[m_nodes.length - 1];

        for (int i = 0; i < m_nodes.length - 1; i++)
        {
            replicas[i] = m_nodes[i + 1];
        }

        return replicas;
    }

    /** @return array of all active/replication node names. */
    public final String[] getNodeList()
    {
        return m_nodes;
    }

    /**
     * @return The current state of the partition.
     */
    public final State getCurrentState()
    {
        return m_currentState;
    }

    /**
     * @return The current status of the partition.
     */
    public final Status getCurrentStatus()
    {
        return m_currentStatus;
    }

    /**
     * Retrieve replica node information for a given replica node. The index
     * parameter is an index in the range [0..N] of replication nodes.
     *
     * @param idx index of replica.
     * @return A ReplicaNode object consisting of a node and replication type.
     * @throws IndexOutOfBoundsException Thrown if index is out of bounds [0..N].
     */
    public final ReplicaNode getReplicaNode(int idx)
        throws IndexOutOfBoundsException
    {
        if (idx < 0)
        {
            throw new IndexOutOfBoundsException(Integer.toString(idx));
        }
        // Replica index idx maps to node-list slot idx + 1, because slot 0 holds the active node.
        // For example, with nodes [A, B, C], idx 1 returns C. An idx past the last replica fails
        // on the array access with ArrayIndexOutOfBoundsException, which is an
        // IndexOutOfBoundsException, so only the negative case needs an explicit check.
        return new ReplicaNode(m_nodes[idx + 1],
                               PartitionManager.mapDEReplicationType(
                                   m_replicationTypes[idx + 1]));
    }

    /**
     * Retrieve specific node replication information (e.g. replication type)
     * given a nodeName.
     *
     * @param nodeName Name of the node to retrieve the ReplicaNode
     *                 information for.
     * @return A ReplicaNode object consisting of a node and replication type
     * when a matching replica is found, otherwise null.
     * @throws IllegalArgumentException Thrown if nodeName is empty.
     */
    public final ReplicaNode getReplicaNode(String nodeName)
        throws IllegalArgumentException
    {
        // A null nodeName throws NullPointerException here, and an empty name throws
        // IllegalArgumentException.
        if (nodeName.isEmpty())
        {
            throw new IllegalArgumentException("nodeName cannot be empty");
        }

        // The search starts at 1 so the active node is never returned as a replica. Asking for the
        // active node's name gives null, the same as asking for a name that is not in the list.
        int idx = 1;
        while (idx < m_nodes.length)
        {
            if (m_nodes[idx].equals(nodeName))
            {
                // This converts the node-list position back to a replica index. For example, with
                // nodes [A, B, C] and nodeName C, the match is at idx 2 and this calls
                // getReplicaNode(1).
                return getReplicaNode(idx - 1);
            }

            idx++;
        }

        return null;
    }

    /**
     * @return The time when the state of the partition last changed.
     */
    public final Date getLastStateChangeTime()
    {
        return m_lastUpdated;
    }

    /**
     * @return the partition properties for a given partition.
     */
    public final Properties getProperties()
    {
        // This builds a fresh Properties from the values captured when this Partition was created.
        // restoreFromNode is not part of that snapshot, so it is always null in the result.
        return new Properties(m_forceReplication,
                              m_objectChunks,
                              m_numThreads,
                              m_foreignAudit,
                              m_replicaAudit,
                              m_remoteEnableAction,
                              m_broadcastUpdates);
    }

    /**
     * Return statistics, localized to the partition.
     * @return a statistics object containing the latest statistics
     * counts.
     */
    public final Statistics getStatistics()
    {
        // Unlike the captured fields, statistics are queried by partition name on every call. The
        // returned object is a copy that does not update afterwards.
        DEPartitionManager pm = new DEPartitionManager();
        return new Statistics(pm.getPartitionStats(m_name));
    }

    /**
     * Clear all statistics held on the partition.
     */
    public final void clearStatistics()
    {
        DEPartitionManager pm = new DEPartitionManager();
        pm.clearPartitionStats(m_name);
    }

    /**
     * Updates the partition using default properties.
     *
     * @deprecated Use 'update(Partition.Properties properties)'.
     * @throws NotActiveNode Thrown if executing on a replica node.
     * @throws NodeMismatch Thrown on a node mismatch.
     */
    @Deprecated
    public final void update()
        throws NodeMismatch, NotActiveNode
    {
        // A null argument makes update use the default properties.
        update(null);
    }

    /**
     * Updates the partition with properties. If properties are null,
     * default properties are used.
     *
     * @param properties PartitionProperties to update the partition with
     *   or null for default properties.
     * @throws NodeMismatch Thrown on a node mismatch.
     * @throws com.lanbeto.platform.highavailability.NotActiveNode Thrown if
     *    executing on a replication node.
     */
    public final void update(Properties properties)
        throws NotActiveNode, NodeMismatch
    {
        // A null properties argument becomes the default properties inside copyDEProperties.
        DEProperties props = copyDEProperties(properties);
        PartitionManager.updatePartition(m_name, props);
    }

    /**
     * @param nodes node(s) to migrate this partition to.
     * @throws NotActiveNode Thrown if executing on a replica node.
     * @throws IllegalArgumentException Thrown if the node list is invalid.
     *
     * @deprecated Use 'migrate(Partition.Properties properties, String activeNode, ReplicaNode[] replicas)'.
     */
    @Deprecated
    public final void migrate(String[] nodes)
        throws NotActiveNode, IllegalArgumentException
    {
        PartitionManager.validateNodeList(nodes);

        // All nodes are set to synchronously replicate
        DEReplicationType[] drl = new DEReplicationType[nodes.length];
        for (int i = 0; i < drl.length; i++)
        {
            drl[i] = DEReplicationType.DataSynchronous;
        }

        // Use default properties.
        DEProperties props = defaultDEProperties();
        PartitionManager.migratePartition(m_name, props, nodes, drl);
    }

    /**
     * @param properties The new properties for the partition, or null for
     *   default properties.
     * @param activeNode The active node to migrate the partition to.
     * @param replicas The replica nodes of the partition. If null, the
     *                 partition has no replica nodes.
     * @throws NotActiveNode Thrown if executing on a replica node.
     * @throws IllegalArgumentException Thrown if the replica or node list
     *   is invalid.
     */
    public final void migrate(Properties properties,
                              String activeNode,
                              final ReplicaNode[] replicas)
        throws NotActiveNode, IllegalArgumentException
    {
        // The replica list is validated before any replica is dereferenced below. A null list is
        // accepted and means the partition has only an active node.
        PartitionManager.validateReplicaList(replicas);

        // Count active node, and exclude replicaNode if null
        int nodeLength = (replicas == null) ? 1 : (replicas.length + 1);
        String[] nodes = new String[nodeLength];
        // Replica names are placed after the active node in the order of the replicas array.
        nodes[ActiveNodeIndex] = activeNode;
        if (replicas != null)
        {
            for (int i = 0; i < replicas.length; i++)
            {
                assert (i + 1 < nodes.length);
                nodes[i + 1] = replicas[i].nodeName;
            }
        }

        // Validation runs on the assembled list, so the active node is checked together with the
        // replica names.
        PartitionManager.validateNodeList(nodes);

        // Specify replication types of each of the replica nodes.
        DEReplicationType[] drl = new DEReplicationType[nodes.length];
        // Slot 0 needs a replication type to keep drl the same length as nodes. The active node is
        // given DataSynchronous, and replica i takes its own mapped type in slot i + 1.
        drl[ActiveNodeIndex] = DEReplicationType.DataSynchronous;
        if (replicas != null)
        {
            for (int i = 0; i < replicas.length; i++)
            {
                assert (i + 1 < nodes.length);
                drl[i + 1] = PartitionManager.mapReplicationType(replicas[i].replicationType);
            }
        }

        DEProperties props = copyDEProperties(properties);
        PartitionManager.migratePartition(m_name, props, nodes, drl);
    }

    /**
     * Enable the partition.
     *
     * @param enableAction Action when the partition is enabled.
     * @exception NodeMismatch Thrown on a node mismatch.
     * @exception ResourceUnavailableException Thrown if the partition
     *   cannot be enabled.
     */
    public final void enable(PartitionManager.EnableAction enableAction)
        throws NodeMismatch, ResourceUnavailableException
    {
        DEPartitionManager pm = new DEPartitionManager();
        try
        {
            pm.enablePartition(m_name, PartitionManager.mapEnable(enableAction));
        }
        catch (DENodeMismatch ex)
        {
            // The engine-level mismatch is rethrown as the public NodeMismatch and keeps its
            // message. disable performs no such translation.
            throw new NodeMismatch(ex.errMsg);
        }
    }

    /**
     * Disable a partition.
     *
     * @param disableAction Disable Action for the partition.
     * @exception ResourceUnavailableException Thrown if the partition
     *   cannot be disabled.
     */
    public final void disable(PartitionManager.DisableAction disableAction)
        throws ResourceUnavailableException
    {
        DEPartitionManager pm = new DEPartitionManager();
        pm.disablePartition(m_name, PartitionManager.mapDisable(disableAction));
    }

    /**
     * Set a notifier for the partition.
     *
     * @param partitionNotifier Notifier for the partition.
     */
    public final void setNotifier(PartitionNotifier partitionNotifier)
    {
        PartitionManager.setNotifier(m_name, partitionNotifier);
    }

    /** @return the cardinality of the partition. */
    public final long cardinality()
    {
        DEPartitionManager pm = new DEPartitionManager();
        return pm.getCardinality(m_name);
    }

    @Override
    public String toString()
    {
        // Arrays.toString lists the node names in order, with the active node first.
        return "Partition [" +
            "name=" +
            m_name +
            ", state=" +
            m_currentState +
            ", status=" +
            m_currentStatus +
            ", lastUpdated=" +
            m_lastUpdated +
            ", nodes=" +
            Arrays.toString(m_nodes) +
            "]";
    }

    Partition(String name,
              String[] nodes,
              DEReplicationType[] replicationTypes,
              State currentState,
              Status currentStatus,
              Date lastUpdated,
              boolean forceReplication,
              long objectChunks,
              long numThreads,
              Properties.ForeignAudit foreignAudit,
              Properties.ReplicaAudit replicaAudit,
              Properties.RemoteEnableAction remoteEnableAction,
              DEPartitionBroadcast broadcastUpdates)
    {
        // Every field is final, so a Partition is a snapshot. State, status, nodes and properties
        // do not change after construction; a new Partition object is needed to see later changes.
        m_name = name;
        m_nodes = nodes;
        m_replicationTypes = replicationTypes;
        m_currentState = currentState;
        m_currentStatus = currentStatus;
        m_lastUpdated = lastUpdated;
        m_forceReplication = forceReplication;
        m_objectChunks = objectChunks;
        m_numThreads = numThreads;
        m_foreignAudit = foreignAudit;
        m_replicaAudit = replicaAudit;
        m_remoteEnableAction = remoteEnableAction;
        m_broadcastUpdates = broadcastUpdates;
    }

    private Partition()
    {
        m_name = null;
        m_nodes = null;
        m_replicationTypes = null;
        m_currentState = null;
        m_currentStatus = null;
        m_lastUpdated = null;
        m_forceReplication = false;
        m_objectChunks = 0;
        m_foreignAudit = null;
        m_numThreads = 0;
        m_replicaAudit = null;
        m_remoteEnableAction = null;
        m_broadcastUpdates = DEPartitionBroadcast.BroadcastDefault;
    }

    /**
     * A null argument yields the defaults, the same as defaultDEProperties. Otherwise every field
     * is forwarded, including restoreFromNode, so an explicit restore source reaches
     * updatePartition and migratePartition only through this path.
     */
    static DEProperties copyDEProperties(Properties partitionProperties)
    {
        if (partitionProperties == null)
        {
            return defaultDEProperties();
        }
        else
        {
            // Forward the values of the partition properties.
            DEProperties props = new DEProperties();
            props.forceReplication = partitionProperties.m_forceReplication;
            props.objectChunks = partitionProperties.m_objectsLockedPerTransaction;
            props.numThreads = partitionProperties.m_numberOfThreads;
            // The foreign audit setting is stored in the sparseAudit field of DEProperties. No
            // separate foreign audit field is set here.
            props.sparseAudit = PartitionManager.mapForeignAudit(partitionProperties.m_foreignAudit);
            props.replicaAudit = PartitionManager.mapReplicaAudit(partitionProperties.m_replicaAudit);
            props.remoteEnableAction = PartitionManager.mapRemoteEnableAction(partitionProperties.m_remoteEnableAction);
            props.restoreFromNode = partitionProperties.m_restoreFromNode;
            props.broadcastUpdates = partitionProperties.m_broadcastUpdates;
            return props;
        }
    }

    // Create a DEProperties structure using default values.
    static DEProperties defaultDEProperties()
    {
        // These values must match the Properties() constructor: both read the same Default
        // constants and BroadcastDefault. restoreFromNode is null, meaning no explicit restore
        // source.
        DEProperties props = new DEProperties();
        props.restoreFromNode = null;
        props.forceReplication = false;
        props.objectChunks = DefaultObjectsLockedPerTransaction;
        props.numThreads = DefaultNumberOfThreads;
        props.sparseAudit = PartitionManager.mapForeignAudit(DefaultForeignAudit);
        props.replicaAudit = PartitionManager.mapReplicaAudit(DefaultReplicaAudit);
        props.remoteEnableAction = PartitionManager.mapRemoteEnableAction(DefaultRemoteEnableAction);
        props.broadcastUpdates = DEPartitionBroadcast.BroadcastDefault;
        return props;
    }

    private final String m_name;
    private final String[] m_nodes;
    private final DEReplicationType[] m_replicationTypes;
    private final State m_currentState;
    private final Status m_currentStatus;
    private final Date m_lastUpdated;
    private final boolean m_forceReplication;
    private final long m_objectChunks;
    private final long m_numThreads;
    private final Properties.ForeignAudit m_foreignAudit;
    private final Properties.ReplicaAudit m_replicaAudit;
    private final Properties.RemoteEnableAction m_remoteEnableAction;
    private final DEPartitionBroadcast m_broadcastUpdates;

    // Index of the active node in the node list.
    public static final int ActiveNodeIndex = 0;

    // Default objects locked per transaction and number of threads.
    public static final long DefaultObjectsLockedPerTransaction = 1000;
    /**
     * Together with DefaultObjectsLockedPerTransaction, this is used both by Properties() and by
     * defaultDEProperties.
     */
    public static final long DefaultNumberOfThreads = 1;
}
