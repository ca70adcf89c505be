// Stand-in for the node's native runtime: serves DEPartitionManager's natives. Partitions are kept
// in memory; their nodes must be active in the stand-in's cluster; each change of a partition's
// state or status goes to its notifier; statistics count the creates, updates and deletes of the
// objects that a partition's mapper places in it, as the stand-in's transactions see them, since
// the partition was defined, enabled or its statistics cleared; cardinality and object partitions
// come from the object store and the mappers; an object's partition is cached until it is
// repartitioned. A notifier or mapper that was deleted from the object store is no longer called.
// Find and load requests are kept for the caller to inspect. With debugTrace on, each define,
// enable, disable, update, migrate and repartition writes a line to the root logger.
package com.lanbeto.platform.disteng;

import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.standin.Cluster;
import com.lanbeto.platform.standin.ObjectStore;
import com.lanbeto.platform.standin.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public final class DEPartitionManagerHost
{
    private static final class Defined
    {
        final DEPartition m_partition = new DEPartition();
        DEPartitionNotifier m_notifier;
        DEPartitionMapper m_mapper;
        DEPartitionStats m_stats = new DEPartitionStats();
    }

    private static final Map<String, Defined> s_partitions = new LinkedHashMap<>();
    private static final List<Object> s_requests = Collections.synchronizedList(new ArrayList<>());
    private static final Map<Object, String> s_objectPartitions = new IdentityHashMap<>();
    private static boolean s_trace;

    /** The find and load requests made so far, oldest first. */
    public static List<Object> requests()
    {
        return s_requests;
    }

    static synchronized void definePartition(DEPartitionManager self, String partitionName,
                                             DEProperties properties, String[] nodes,
                                             DEReplicationType[] replicationTypes)
        throws DENotActiveNode
    {
        String inactive = inactive(nodes);
        if (inactive != null)
        {
            throw notActive("node " + inactive + " is not active");
        }
        Defined defined = new Defined();
        defined.m_partition.name = partitionName;
        defined.m_partition.nodes = nodes.clone();
        defined.m_partition.replicationTypeList = replicationTypes.clone();
        defined.m_partition.typeNameList = new String[0];
        defined.m_partition.state = PartitionState.PartitionInitial;
        defined.m_partition.status = status(defined, false);
        defined.m_partition.lastUpdated = new Date();
        setProperties(defined.m_partition, properties);
        s_partitions.put(partitionName, defined);
        trace("define " + partitionName + " " + Arrays.toString(nodes));
    }

    static synchronized void enablePartitions(DEPartitionManager self,
                                              DEEnableAction enableAction)
        throws DENodeMismatch
    {
        for (String partitionName : localPartitions())
        {
            enablePartition(self, partitionName, enableAction);
        }
    }

    static synchronized void disablePartitions(DEPartitionManager self,
                                               DEDisableAction disableAction)
    {
        for (String partitionName : localPartitions())
        {
            disablePartition(self, partitionName, disableAction);
        }
    }

    static synchronized void enablePartition(DEPartitionManager self, String partitionName,
                                             DEEnableAction enableAction)
        throws DENodeMismatch
    {
        Defined defined = defined(partitionName);
        requireNodes(defined);
        defined.m_stats = new DEPartitionStats();
        change(defined, PartitionState.PartitionActive, status(defined, true));
        trace("enable " + partitionName + " " + enableAction);
    }

    static synchronized void disablePartition(DEPartitionManager self, String partitionName,
                                              DEDisableAction disableAction)
    {
        Defined defined = defined(partitionName);
        change(defined, PartitionState.PartitionUnavailable,
               local(defined) ? PartitionStatus.LocalDisabled : PartitionStatus.RemoteDefined);
        trace("disable " + partitionName + " " + disableAction);
    }

    static synchronized void updatePartition(DEPartitionManager self, String partitionName,
                                             DEProperties properties)
        throws DENodeMismatch, DENotActiveNode
    {
        Defined defined = activeHere(partitionName);
        requireNodes(defined);
        PartitionState state = defined.m_partition.state;
        change(defined, PartitionState.PartitionUpdating, defined.m_partition.status);
        setProperties(defined.m_partition, properties);
        change(defined, state, defined.m_partition.status);
        trace("update " + partitionName);
    }

    static synchronized void migratePartition(DEPartitionManager self, String partitionName,
                                              DEProperties properties, String[] nodes,
                                              DEReplicationType[] replicationTypes)
        throws DENotActiveNode
    {
        Defined defined = activeHere(partitionName);
        String inactive = inactive(nodes);
        if (inactive != null)
        {
            throw notActive("node " + inactive + " is not active");
        }
        PartitionStatus status = defined.m_partition.status;
        boolean enabled = status == PartitionStatus.LocalEnabled
            || status == PartitionStatus.RemoteEnabled;
        PartitionState state = defined.m_partition.state;
        change(defined, PartitionState.PartitionMigrating, status);
        defined.m_partition.nodes = nodes.clone();
        defined.m_partition.replicationTypeList = replicationTypes.clone();
        setProperties(defined.m_partition, properties);
        change(defined, state, status(defined, enabled));
        trace("migrate " + partitionName + " " + Arrays.toString(nodes));
    }

    static synchronized DEPartition[] getPartitions(DEPartitionManager self)
    {
        List<DEPartition> partitions = new ArrayList<>();
        for (Defined defined : s_partitions.values())
        {
            partitions.add(snapshot(defined.m_partition));
        }
        return partitions.toArray(new DEPartition[0]);
    }

    static synchronized DEPartition getPartition(DEPartitionManager self, String partitionName)
        throws DEPartitionNotFound
    {
        Defined defined = s_partitions.get(partitionName);
        if (defined == null)
        {
            String message = "partition " + partitionName + " is not defined";
            DEPartitionNotFound ex = new DEPartitionNotFound(message);
            ex.errMsg = message;
            throw ex;
        }
        return snapshot(defined.m_partition);
    }

    static synchronized void setNotifier(DEPartitionManager self, String partitionName,
                                         DEPartitionNotifier notifier)
    {
        defined(partitionName).m_notifier = notifier;
    }

    static synchronized DEPartitionMapper setMapperAudit(DEPartitionManager self,
                                                         String partitionName,
                                                         DEPartitionMapper mapper,
                                                         DEMapperAudit mapperAudit)
    {
        Defined defined = s_partitions.get(partitionName);
        if (defined == null)
        {
            return null;
        }
        defined.m_mapper = mapper;
        return mapper;
    }

    /** The object's cached partition, else the first defined partition that a partition's
     *  mapper names for the object (then cached), or "". */
    static synchronized String getObjectPartition(DEPartitionManager self, Object object)
    {
        String cached = s_objectPartitions.get(object);
        if (cached != null)
        {
            return cached;
        }
        for (Defined defined : s_partitions.values())
        {
            DEPartitionMapper mapper = live(defined.m_mapper);
            String name = mapper == null ? null : mapper.getPartition(object);
            if (name != null && s_partitions.containsKey(name))
            {
                s_objectPartitions.put(object, name);
                return name;
            }
        }
        return "";
    }

    static synchronized void repartitionObject(DEPartitionManager self, Object object)
    {
        s_objectPartitions.remove(object);
        trace("repartition " + object);
    }

    static synchronized long getCardinality(DEPartitionManager self, String partitionName)
    {
        defined(partitionName);
        return mapped(partitionName).size();
    }

    static synchronized DEPartitionStats getPartitionStats(DEPartitionManager self,
                                                           String partitionName)
    {
        DEPartitionStats counted = defined(partitionName).m_stats;
        DEPartitionStats stats = new DEPartitionStats();
        stats.createCount = counted.createCount;
        stats.updateCount = counted.updateCount;
        stats.deleteCount = counted.deleteCount;
        return stats;
    }

    static synchronized void clearPartitionStats(DEPartitionManager self, String partitionName)
    {
        defined(partitionName).m_stats = new DEPartitionStats();
    }

    /** Counts a create, delete or update (Cluster.Create, Delete, Update) of an object in the
     *  partition that it is placed in. */
    public static synchronized void count(Object object, int change)
    {
        Defined defined = s_partitions.get(getObjectPartition(null, object));
        if (defined == null)
        {
            return;
        }
        if (change == Cluster.Create)
        {
            defined.m_stats.createCount++;
        }
        else if (change == Cluster.Delete)
        {
            defined.m_stats.deleteCount++;
        }
        else
        {
            defined.m_stats.updateCount++;
        }
    }

    static void waitForNode(DEPartitionManager self, String nodeName)
    {
        try
        {
            Cluster.await(nodeName);
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            throw new ResourceUnavailableException("interrupted waiting for node " + nodeName);
        }
    }

    /** The stand-in keeps one partition table for the cluster: a node's partitions are known
     *  here once the node is active. */
    static void getRemotePartitions(DEPartitionManager self, String nodeName)
    {
        waitForNode(self, nodeName);
    }

    /** String.hashCode: the same key gives the same location on every node. */
    static long hashLocation(DEPartitionManager self, String key)
    {
        return key.hashCode();
    }

    static String hashLocationAsString(DEPartitionManager self, String key)
    {
        return Long.toString(hashLocation(self, key));
    }

    static synchronized void debugTrace(DEPartitionManager self, boolean on)
    {
        s_trace = on;
    }

    /** A type is known when it names a class that is, or extends, a @Managed class. */
    static void registerDeltaNotifier(DEPartitionManager self, String typeName)
    {
        try
        {
            if (ObjectStore.isManaged(Class.forName(typeName)))
            {
                Cluster.registerDeltaType(typeName);
                return;
            }
        }
        catch (ClassNotFoundException ex)
        {
            // not a type
        }
        throw new ResourceUnavailableException("type " + typeName + " is not a managed type");
    }

    static void findObjectByKey(DEPartitionManager self, DEKeyObjectRequest request)
    {
        requireActive(request.remoteNodes);
        s_requests.add(request);
    }

    static void loadObjects(DEPartitionManager self, DELoadObjectRequest request)
    {
        requireActive(request.remoteNodes);
        s_requests.add(request);
    }

    private static void requireActive(String[] nodes)
    {
        String inactive = inactive(nodes);
        if (inactive != null)
        {
            throw new ResourceUnavailableException("node " + inactive + " is not active");
        }
    }

    private static String inactive(String[] nodes)
    {
        for (String node : nodes)
        {
            if (!Cluster.isActive(node))
            {
                return node;
            }
        }
        return null;
    }

    /** The nodes of a partition must be active. */
    private static void requireNodes(Defined defined) throws DENodeMismatch
    {
        String inactive = inactive(defined.m_partition.nodes);
        if (inactive != null)
        {
            String message = "partition " + defined.m_partition.name + ": node " + inactive
                + " is not active";
            DENodeMismatch ex = new DENodeMismatch(message);
            ex.errMsg = message;
            throw ex;
        }
    }

    private static DENotActiveNode notActive(String message)
    {
        DENotActiveNode ex = new DENotActiveNode(message);
        ex.errMsg = message;
        return ex;
    }

    private static Defined defined(String partitionName)
    {
        Defined defined = s_partitions.get(partitionName);
        if (defined == null)
        {
            throw new ResourceUnavailableException("partition " + partitionName
                                                   + " is not defined");
        }
        return defined;
    }

    /** A partition is updated and migrated from its active node. */
    private static Defined activeHere(String partitionName) throws DENotActiveNode
    {
        Defined defined = defined(partitionName);
        if (!local(defined))
        {
            throw notActive("partition " + partitionName + " is active on node "
                            + defined.m_partition.nodes[0] + ", not on this node");
        }
        return defined;
    }

    /** The partitions whose active node is this node. */
    private static List<String> localPartitions()
    {
        List<String> names = new ArrayList<>();
        for (Defined defined : s_partitions.values())
        {
            if (local(defined))
            {
                names.add(defined.m_partition.name);
            }
        }
        return names;
    }

    private static boolean local(Defined defined)
    {
        return defined.m_partition.nodes[0].equals(Settings.nodeName());
    }

    private static PartitionStatus status(Defined defined, boolean enabled)
    {
        if (local(defined))
        {
            return enabled ? PartitionStatus.LocalEnabled : PartitionStatus.LocalDefined;
        }
        return enabled ? PartitionStatus.RemoteEnabled : PartitionStatus.RemoteDefined;
    }

    private static Set<Object> mapped(String partitionName)
    {
        Set<Object> objects = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object object : ObjectStore.extent(Object.class))
        {
            if (getObjectPartition(null, object).equals(partitionName))
            {
                objects.add(object);
            }
        }
        return objects;
    }

    /** Moves a partition to a state and status; when either changes, its notifier gets the
     *  partition before and after. */
    private static void change(Defined defined, PartitionState state, PartitionStatus status)
    {
        if (state == defined.m_partition.state && status == defined.m_partition.status)
        {
            return;
        }
        DEPartition old = snapshot(defined.m_partition);
        defined.m_partition.state = state;
        defined.m_partition.status = status;
        defined.m_partition.lastUpdated = new Date();
        DEPartitionNotifier notifier = live(defined.m_notifier);
        if (notifier != null)
        {
            notifier.stateChange(old, snapshot(defined.m_partition));
        }
    }

    private static void trace(String operation)
    {
        if (s_trace)
        {
            Logger.getLogger("").info("partition " + operation);
        }
    }

    /** An object still in the object store, or null. */
    private static <T> T live(T object)
    {
        return object != null && ObjectStore.contains(object) ? object : null;
    }

    private static void setProperties(DEPartition partition, DEProperties properties)
    {
        partition.forceReplication = properties.forceReplication;
        partition.objectChunks = properties.objectChunks;
        partition.numThreads = properties.numThreads;
        partition.restoreFromNode = properties.restoreFromNode;
        partition.sparseAudit = properties.sparseAudit;
        partition.replicaAudit = properties.replicaAudit;
        partition.broadcastUpdates = properties.broadcastUpdates;
        partition.remoteEnableAction = properties.remoteEnableAction;
    }

    private static DEPartition snapshot(DEPartition partition)
    {
        DEPartition copy = new DEPartition();
        copy.name = partition.name;
        copy.nodes = partition.nodes.clone();
        copy.replicationTypeList = partition.replicationTypeList.clone();
        copy.typeNameList = partition.typeNameList.clone();
        copy.lastUpdated = partition.lastUpdated;
        copy.state = partition.state;
        copy.status = partition.status;
        copy.forceReplication = partition.forceReplication;
        copy.objectChunks = partition.objectChunks;
        copy.numThreads = partition.numThreads;
        copy.restoreFromNode = partition.restoreFromNode;
        copy.sparseAudit = partition.sparseAudit;
        copy.replicaAudit = partition.replicaAudit;
        copy.broadcastUpdates = partition.broadcastUpdates;
        copy.remoteEnableAction = partition.remoteEnableAction;
        return copy;
    }

    private DEPartitionManagerHost()
    {
    }
}
