/*
 * Exercises partition definition, lookup, enabling, disabling, update, migration, statistics,
 * mapping and property translation through PartitionManager, Partition and DEPartitionManager.
 * Each test runs as node A, with B and C listed in Settings.Nodes, set before the test and cleared
 * after. A test registers the managed objects it creates in m_objects so that cleanUp deletes
 * them. Item carries its partition name, which ItemMapper returns, and Recorder logs each state
 * change as old and new state, the new status and the node list. Tests that take a node out of the
 * cluster put it back in a finally block.
 */
package com.lanbeto.platform.highavailability;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.lanbeto.platform.highavailability.ReplicaNode.ReplicationType.ASYNCHRONOUS;
import static com.lanbeto.platform.highavailability.ReplicaNode.ReplicationType.SYNCHRONOUS;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.disteng.DEDisableAction;
import com.lanbeto.platform.disteng.DEEnableAction;
import com.lanbeto.platform.disteng.DEMapperAudit;
import com.lanbeto.platform.disteng.DENodeMismatch;
import com.lanbeto.platform.disteng.DEPartitionBroadcast;
import com.lanbeto.platform.disteng.DEPartitionManager;
import com.lanbeto.platform.disteng.DEPartitionMapper;
import com.lanbeto.platform.disteng.DEProperties;
import com.lanbeto.platform.disteng.DERemoteEnableAction;
import com.lanbeto.platform.disteng.DEReplicaAudit;
import com.lanbeto.platform.disteng.DESparsePartitionAudit;
import com.lanbeto.platform.highavailability.Partition.Properties;
import com.lanbeto.platform.standin.Cluster;
import com.lanbeto.platform.standin.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PartitionTest
{
    /**
     * The partition is fixed at construction; m_size is written inside a transaction to produce an
     * update.
     */
    @Managed
    static class Item
    {
        final String m_partition;
        int m_size;

        Item(String partition)
        {
            m_partition = partition;
        }
    }

    /**
     * The repartition and statistics tests depend on this mapping; objects other than Item get
     * NotPartitioned().
     */
    static class ItemMapper extends DEPartitionMapper
    {
        @Override
        public String getPartition(Object obj)
        {
            return obj instanceof Item ? ((Item) obj).m_partition : NotPartitioned();
        }
    }

    static class Recorder extends PartitionNotifier
    {
        final List<String> m_changes = new ArrayList<>();

        @Override
        public void stateChange(Partition oldPartition, Partition newPartition)
        {
            // For a partition active on A with replicas B and C, enabling logs INITIAL>ACTIVE
            // LOCAL_ENABLED [A, B, C].
            m_changes.add(oldPartition.getCurrentState() + ">" + newPartition.getCurrentState()
                          + " " + newPartition.getCurrentStatus()
                          + " " + Arrays.toString(newPartition.getNodeList()));
        }
    }

    /**
     * Deleted by cleanUp whether the test passes or fails, since an AfterEach method runs either
     * way.
     */
    private final List<Object> m_objects = new ArrayList<>();

    @BeforeEach
    void nodes()
    {
        // Nodes outside this list, such as D, are refused by the node checks in refusals.
        System.setProperty(Settings.NodeName, "A");
        System.setProperty(Settings.Nodes, "B,C");
    }

    @AfterEach
    void cleanUp()
    {
        // Deletes the test's objects before the node settings they were created under are cleared.
        m_objects.forEach(ManagedObject::delete);
        System.clearProperty(Settings.NodeName);
        System.clearProperty(Settings.Nodes);
    }

    private static ReplicaNode[] replicas(String... nodes)
    {
        ReplicaNode[] replicas = new ReplicaNode[nodes.length];
        for (int i = 0; i < nodes.length; i++)
        {
            // The first replica is asynchronous and the rest are synchronous: replicas("B", "C")
            // gives B asynchronous and C synchronous.
            replicas[i] = new ReplicaNode(nodes[i], i == 0 ? ASYNCHRONOUS : SYNCHRONOUS);
        }
        return replicas;
    }

    private static List<Partition.Status> statuses(String... names)
    {
        // Fetches each partition from the manager at the time of the call, so the statuses reflect
        // changes made by the enable and disable calls.
        return Arrays.stream(names).map(n -> PartitionManager.getPartition(n).getCurrentStatus())
            .toList();
    }

    /**
     * Defines a partition with set properties, reads its definition back, then follows it through
     * enable, a repeated enable and a forced disable.
     */
    @Test
    void defineGetEnableDisableWithNotifier()
    {
        // Sets the values that are compared after reading the definition back.
        Properties properties = new Properties();
        properties.setNumberOfThreads(3);
        properties.setObjectsLockedPerTransaction(50);
        properties.setForeignAudit(Properties.ForeignAudit.IGNORE_NODE_LIST);
        properties.setReplicaAudit(Properties.ReplicaAudit.DISCARD_REPLICA);
        properties.setRemoteEnableAction(Properties.RemoteEnableAction.LEAVE_DISABLED);
        properties.broadcastUpdates(false);
        properties.forceReplication(true);
        properties.restoreFromNode("B");
        PartitionManager.definePartition("job9", properties, "A", replicas("B", "C"));

        // A, this node, is the active node, so the new partition starts in state INITIAL with
        // status LOCAL_DEFINED.
        Partition partition = PartitionManager.getPartition("job9");
        assertEquals("A", partition.getActiveNode());
        assertArrayEquals(new String[] {"B", "C"}, partition.getReplicaNodes());
        assertEquals(ASYNCHRONOUS, partition.getReplicaNode(0).replicationType);
        assertEquals(Partition.State.INITIAL, partition.getCurrentState());
        assertEquals(Partition.Status.LOCAL_DEFINED, partition.getCurrentStatus());
        assertTrue(Arrays.stream(PartitionManager.getPartitions())
                   .anyMatch(p -> p.getName().equals("job9")));
        Properties got = partition.getProperties();
        // The two counts are compared as 3L and 50L, so the getters must return longs for the list
        // equality to hold.
        assertEquals(List.of(3L, 50L, true, false, Properties.ForeignAudit.IGNORE_NODE_LIST,
                             Properties.ReplicaAudit.DISCARD_REPLICA,
                             Properties.RemoteEnableAction.LEAVE_DISABLED),
                     List.of(got.getNumberOfThreads(), got.getObjectsLockedPerTransaction(),
                             got.getForceReplication(), got.getBroadcastUpdates(),
                             got.getForeignAudit(), got.getReplicaAudit(),
                             got.getRemoteEnableAction()));
        // The restore node set above is not reported back by getProperties.
        assertNull(got.getRestoreFromNode());

        Recorder recorder = new Recorder();
        m_objects.add(recorder);
        // The notifier is set before enabling, so the enable and disable transitions are logged.
        partition.setNotifier(recorder);
        partition.enable(PartitionManager.EnableAction.JOIN_CLUSTER_RESTORE);
        // enabling an active partition changes nothing to tell
        partition.enable(PartitionManager.EnableAction.JOIN_CLUSTER_RESTORE);
        // Disabling moves ACTIVE to UNAVAILABLE with status LOCAL_DISABLED, while the node list
        // stays A, B, C.
        partition.disable(PartitionManager.DisableAction.LEAVE_CLUSTER_FORCE);
        assertEquals(List.of("INITIAL>ACTIVE LOCAL_ENABLED [A, B, C]",
                             "ACTIVE>UNAVAILABLE LOCAL_DISABLED [A, B, C]"),
                     recorder.m_changes);
        // A partition fetched again must report a state-change time no earlier than the one held
        // here.
        assertFalse(PartitionManager.getPartition("job9").getLastStateChangeTime()
                    .before(partition.getLastStateChangeTime()));
    }

    /**
     * Counts creates, updates and deletes for a partition and checks that clearing and enabling
     * reset the counts.
     */
    @Test
    void statisticsCountChangesSinceClearedAndCardinalityFollowsTheMapper()
    {
        // Created before the partition and its mapper exist, so it adds to cardinality but not to
        // the create count.
        Item before = new Item("stats");
        m_objects.add(before);
        // Null properties and no replicas, so A is the partition's only node.
        PartitionManager.definePartition("stats", null, "A", null);
        Partition partition = PartitionManager.getPartition("stats");
        ItemMapper mapper = new ItemMapper();
        m_objects.add(mapper);
        // From here on the mapper places Items in stats, so the following changes are counted.
        new DEPartitionManager().setMapperAudit("stats", mapper, DEMapperAudit.MapperVerify);
        // Created and deleted at once: one create and one delete.
        ManagedObject.delete(new Item("stats"));
        m_objects.addAll(List.of(new Item("stats"), new Item("other")));
        // The field write in a transaction is the one update.
        new Transaction()
        {
            @Override
            protected void run()
            {
                before.m_size = 1;
            }
        }.execute();
        // Trace: before and the surviving stats Item make 2; the deleted Item and the Item in
        // other are not counted. The creates are the deleted Item and the surviving one, so 2, 1,
        // 1.
        assertEquals(2, partition.cardinality());
        Partition.Statistics statistics = partition.getStatistics();
        assertEquals(List.of(2L, 1L, 1L), List.of(statistics.createCount, statistics.updateCount,
                                                  statistics.deleteCount));

        // Clearing resets the counts, the next create makes createCount 1, and enabling is
        // expected to reset it to 0.
        partition.clearStatistics();
        m_objects.add(new Item("stats"));
        assertEquals(1, partition.getStatistics().createCount);
        partition.enable(PartitionManager.EnableAction.JOIN_CLUSTER);
        assertEquals(0, partition.getStatistics().createCount);
    }

    /**
     * Enables and disables the partitions this node is active for, then shows that enabling fails
     * once a partition node has left.
     */
    @Test
    void enableAndDisableEveryLocalPartition() throws DENodeMismatch
    {
        // local1 and local2 are active on A, while remote is active on B with A as replica, so
        // enablePartitions leaves remote REMOTE_DEFINED.
        PartitionManager.definePartition("local1", null, "A", replicas("B"));
        PartitionManager.definePartition("local2", null, "A", null);
        PartitionManager.definePartition("remote", null, "B", replicas("A"));
        DEPartitionManager manager = new DEPartitionManager();

        manager.enablePartitions(DEEnableAction.JoinCluster);
        assertEquals(List.of(Partition.Status.LOCAL_ENABLED, Partition.Status.LOCAL_ENABLED,
                             Partition.Status.REMOTE_DEFINED),
                     statuses("local1", "local2", "remote"));
        manager.disablePartitions(DEDisableAction.LeaveCluster);
        assertEquals(List.of(Partition.Status.LOCAL_DISABLED, Partition.Status.LOCAL_DISABLED),
                     statuses("local1", "local2"));
        // B is local1's replica and remote's active node; with B out of the cluster, enabling is
        // expected to throw DENodeMismatch.
        Cluster.leave("B");
        try
        {
            assertThrows(DENodeMismatch.class,
                         () -> manager.enablePartitions(DEEnableAction.JoinCluster));
        }
        finally
        {
            // B rejoins so that later tests find it in the cluster.
            Cluster.join("B");
        }
    }

    /**
     * Shows that a stored object's partition changes only when it is repartitioned, not when the
     * mapper changes.
     */
    @Test
    void repartitionAsksTheChangedMapper()
    {
        // Two partitions on A give the Item somewhere to move, from here to there.
        PartitionManager.definePartition("here", null, "A", null);
        PartitionManager.definePartition("there", null, "A", null);
        DEPartitionManager manager = new DEPartitionManager();
        ItemMapper mapper = new ItemMapper();
        DEPartitionMapper changed = new DEPartitionMapper()
        {
            @Override
            public String getPartition(Object obj)
            {
                return "there";
            }
        };
        Item item = new Item("here");
        m_objects.addAll(List.of(mapper, changed, item));

        manager.setMapperAudit("here", mapper, DEMapperAudit.MapperVerify);
        assertEquals("here", manager.getObjectPartition(item));
        // Swapping in a mapper that answers there leaves the object in here until
        // repartitionObject asks the new mapper.
        manager.setMapperAudit("here", changed, DEMapperAudit.MapperVerify);
        assertEquals("here", manager.getObjectPartition(item));
        manager.repartitionObject(item);
        assertEquals("there", manager.getObjectPartition(item));
    }

    /**
     * Registers a notifier and mapper, deletes both, and checks that the partition uses neither
     * afterwards.
     */
    @Test
    void deletedNotifierAndMapperAreNotCalled()
    {
        PartitionManager.definePartition("deleted", null, "A", null);
        Partition partition = PartitionManager.getPartition("deleted");
        Recorder recorder = new Recorder();
        partition.setNotifier(recorder);
        ItemMapper mapper = new ItemMapper();
        DEPartitionManager manager = new DEPartitionManager();
        manager.setMapperAudit("deleted", mapper, DEMapperAudit.MapperVerify);
        // Deleted after registration: enabling logs nothing, and the mapper gives no partition
        // name.
        ManagedObject.delete(recorder);
        ManagedObject.delete(mapper);

        Item item = new Item("deleted");
        m_objects.add(item);
        partition.enable(PartitionManager.EnableAction.JOIN_CLUSTER);
        assertEquals(List.of(), recorder.m_changes);
        // With its mapper deleted, the object reports an empty partition name.
        assertEquals("", manager.getObjectPartition(item));
    }

    /**
     * Collects the argument and node checks that refuse definition, lookup, enabling, migration
     * and update.
     */
    @Test
    void refusals()
    {
        // D is not a listed node, so the definition fails and leaves no partition named refused
        // behind.
        assertThrows(NotActiveNode.class,
                     () -> PartitionManager.definePartition("refused", null, "A", replicas("D")));
        assertThrows(ResourceUnavailableException.class,
                     () -> PartitionManager.getPartition("refused"));
        // The node-list check rejects a null list, an empty list, an empty name and a repeated
        // name.
        for (String[] nodes : new String[][] {null, {}, {"A", ""}, {"A", "B", "A"}})
        {
            assertThrows(IllegalArgumentException.class,
                         () -> PartitionManager.validateNodeList(nodes));
        }
        // A null active node is refused, as is a replica with a null replication type.
        assertThrows(IllegalArgumentException.class,
                     () -> PartitionManager.definePartition("refused", null, null, null));
        assertThrows(IllegalArgumentException.class, () -> PartitionManager.definePartition(
            "refused", null, "A", new ReplicaNode[] {new ReplicaNode("B", null)}));
        Properties properties = new Properties();
        // The setters refuse a negative lock count, zero threads and an empty restore node.
        assertThrows(IllegalArgumentException.class,
                     () -> properties.setObjectsLockedPerTransaction(-1));
        assertThrows(IllegalArgumentException.class, () -> properties.setNumberOfThreads(0));
        assertThrows(IllegalArgumentException.class, () -> properties.restoreFromNode(""));

        PartitionManager.definePartition("refusing", null, "A", replicas("C"));
        Partition partition = PartitionManager.getPartition("refusing");
        Cluster.leave("C");
        try
        {
            NodeMismatch mismatch = assertThrows(NodeMismatch.class,
                () -> partition.enable(PartitionManager.EnableAction.JOIN_CLUSTER));
            // Enabling names both the partition and the missing node C in its NodeMismatch
            // message.
            assertEquals("partition refusing: node C is not active", mismatch.getMessage());
            // Migrating with the missing C as replica fails with NotActiveNode instead of
            // NodeMismatch.
            assertThrows(NotActiveNode.class, () -> partition.migrate(null, "A", replicas("C")));
        }
        finally
        {
            Cluster.join("C");
        }
        // After migrating to B, this node is no longer active, so update is refused with a message
        // naming B.
        partition.migrate(null, "B", null);
        NotActiveNode notActive = assertThrows(NotActiveNode.class,
                                               () -> partition.update(null));
        assertEquals("partition refusing is active on node B, not on this node",
                     notActive.getMessage());
    }

    /**
     * Follows a partition through a deprecated update and two migrations, checking the resulting
     * properties, replicas and logged transitions.
     */
    @Test
    @SuppressWarnings("deprecation")
    void updateAndMigratePaths()
    {
        Properties properties = new Properties();
        properties.setNumberOfThreads(4);
        PartitionManager.definePartition("moving", properties, "A", replicas("B"));
        Partition partition = PartitionManager.getPartition("moving");
        Recorder recorder = new Recorder();
        m_objects.add(recorder);
        partition.setNotifier(recorder);

        // The deprecated no-argument update resets the properties: the thread count falls from 4
        // to DefaultNumberOfThreads.
        partition.update();
        assertEquals(Partition.DefaultNumberOfThreads,
                     PartitionManager.getPartition("moving").getProperties().getNumberOfThreads());
        // The deprecated node-array migrate keeps A active and makes C a SYNCHRONOUS replica.
        partition.migrate(new String[] {"A", "C"});
        Partition migrated = PartitionManager.getPartition("moving");
        assertEquals(SYNCHRONOUS, migrated.getReplicaNode("C").replicationType);
        // With replicas("C", "B"), C comes first and is ASYNCHRONOUS, and the properties passed
        // bring the thread count back to 4.
        partition.migrate(properties, "A", replicas("C", "B"));
        migrated = PartitionManager.getPartition("moving");
        assertEquals(4, migrated.getProperties().getNumberOfThreads());
        assertEquals(ASYNCHRONOUS, migrated.getReplicaNode("C").replicationType);
        // Each update and migration enters its own state and returns to INITIAL; a migration's
        // return entry already shows the new node list, such as [A, C].
        assertEquals(List.of("INITIAL>UPDATING LOCAL_DEFINED [A, B]",
                             "UPDATING>INITIAL LOCAL_DEFINED [A, B]",
                             "INITIAL>MIGRATING LOCAL_DEFINED [A, B]",
                             "MIGRATING>INITIAL LOCAL_DEFINED [A, C]",
                             "INITIAL>MIGRATING LOCAL_DEFINED [A, C]",
                             "MIGRATING>INITIAL LOCAL_DEFINED [A, C, B]"),
                     recorder.m_changes);
    }

    /**
     * Checks how Partition turns its Properties into the kernel's DEProperties, for missing, fresh
     * and set values.
     */
    @Test
    @SuppressWarnings("deprecation")
    void propertiesMapToTheKernel()
    {
        DEProperties defaults = Partition.defaultDEProperties();
        // Copying null properties and copying a fresh Properties must both give the defaults, with
        // no restore node.
        for (DEProperties props : List.of(Partition.copyDEProperties(null),
                                          Partition.copyDEProperties(new Properties())))
        {
            assertEquals(List.of(defaults.forceReplication, defaults.objectChunks,
                                 defaults.numThreads, defaults.sparseAudit, defaults.replicaAudit,
                                 defaults.remoteEnableAction, defaults.broadcastUpdates),
                         List.of(props.forceReplication, props.objectChunks, props.numThreads,
                                 props.sparseAudit, props.replicaAudit, props.remoteEnableAction,
                                 props.broadcastUpdates));
            assertNull(props.restoreFromNode);
        }
        // The default values themselves, in the same field order as above.
        assertEquals(List.of(false, 1000L, 1L, DESparsePartitionAudit.VerifyNodeList,
                             DEReplicaAudit.ReplicaWaitActive, DERemoteEnableAction.EnablePartition,
                             DEPartitionBroadcast.BroadcastDefault),
                     List.of(defaults.forceReplication, defaults.objectChunks, defaults.numThreads,
                             defaults.sparseAudit, defaults.replicaAudit,
                             defaults.remoteEnableAction, defaults.broadcastUpdates));

        Properties properties = new Properties();
        properties.setSparseAudit(Properties.SparseAudit.IGNORE_NODE_LIST);
        properties.setReplicaAudit(Properties.ReplicaAudit.IGNORE_REPLICA);
        properties.setRemoteEnableAction(Properties.RemoteEnableAction.LEAVE_DISABLED);
        properties.broadcastUpdates(true);
        properties.restoreFromNode("C");
        // The four settings map to their DE counterparts, and the restore node passes through as
        // C.
        DEProperties props = Partition.copyDEProperties(properties);
        assertEquals(List.of(DESparsePartitionAudit.IgnoreNodeList, DEReplicaAudit.ReplicaIgnore,
                             DERemoteEnableAction.LeaveDisabled,
                             DEPartitionBroadcast.BroadcastEnabled, "C"),
                     List.of(props.sparseAudit, props.replicaAudit, props.remoteEnableAction,
                             props.broadcastUpdates, props.restoreFromNode));
        // The copy leaves the source properties unchanged.
        assertEquals(Properties.SparseAudit.IGNORE_NODE_LIST, properties.getSparseAudit());
    }

    /**
     * Shows what null values in Properties read back as after the partition is defined.
     */
    @Test
    @SuppressWarnings("deprecation")
    void nullPropertiesMapAsTheyReadBack()
    {
        Properties properties = new Properties();
        // Null is expected to read back as IGNORE_NODE_LIST, IGNORE_REPLICA and LEAVE_DISABLED;
        // the value set through setForeignAudit is read through getSparseAudit.
        properties.setForeignAudit(null);
        properties.setReplicaAudit(null);
        properties.setRemoteEnableAction(null);
        PartitionManager.definePartition("nulls", properties, "A", null);
        Properties got = PartitionManager.getPartition("nulls").getProperties();
        assertEquals(List.of(Properties.SparseAudit.IGNORE_NODE_LIST,
                             Properties.ReplicaAudit.IGNORE_REPLICA,
                             Properties.RemoteEnableAction.LEAVE_DISABLED),
                     List.of(got.getSparseAudit(), got.getReplicaAudit(),
                             got.getRemoteEnableAction()));
    }

    /**
     * Looks replicas up by position and by name, including names and indexes that match no
     * replica.
     */
    @Test
    void replicaLookupByIndexAndName()
    {
        PartitionManager.definePartition("lookup", null, "A", replicas("C", "B"));
        Partition partition = PartitionManager.getPartition("lookup");

        // Index 1 is the second replica, B, which is synchronous; looking up C by name finds index
        // 0, which is asynchronous.
        ReplicaNode byIndex = partition.getReplicaNode(1);
        assertEquals(List.of("B", SYNCHRONOUS), List.of(byIndex.nodeName, byIndex.replicationType));
        ReplicaNode byName = partition.getReplicaNode("C");
        assertEquals(List.of("C", ASYNCHRONOUS), List.of(byName.nodeName, byName.replicationType));
        // The active node A and an unlisted D are not replicas and give null, while an empty name
        // and indexes outside 0 to 1 throw.
        assertNull(partition.getReplicaNode("A"));
        assertNull(partition.getReplicaNode("D"));
        assertThrows(IllegalArgumentException.class, () -> partition.getReplicaNode(""));
        assertThrows(IndexOutOfBoundsException.class, () -> partition.getReplicaNode(-1));
        assertThrows(IndexOutOfBoundsException.class, () -> partition.getReplicaNode(2));
    }
}
