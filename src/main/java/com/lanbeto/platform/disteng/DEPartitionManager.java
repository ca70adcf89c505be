package com.lanbeto.platform.disteng;

import com.lanbeto.platform.annotation.Managed;

@Managed
public class DEPartitionManager {
    /**
     Constructs an DEPartitionManager.
     */
    public DEPartitionManager() {
    }

    /**
     Enable all the partitions. The DEPartitionManager object must be in the remote enabled state.
     @param enableAction To specify the action this enable instance will take when enabling
            the partitions.
     @throws DENodeMismatch when the defined nodes are not active in the cluster.
     */
    public final native void enablePartitions(DEEnableAction enableAction)
            throws DENodeMismatch;

    /**
     Disable all the partitions. The DEPartitionManager object must be in the local enabled state.
     @param disableAction To specify the action this disable instance will take when disabling
            the partitions.
     */
    public final native void disablePartitions(DEDisableAction disableAction);

    /**
     Enable the specified partion.
     @param partitionName The name of the partition to enable.
     @param enableAction To specify the action this enable instance will take when enabling
            the partition.
     @throws DENodeMismatch when the defined nodes are not active in the cluster.
     */
    public final native void enablePartition(String partitionName,
                                      DEEnableAction enableAction)
            throws DENodeMismatch;

    /**
     Disable the specified partion.
     @param partitionName The name of the partition to disable.
     @param disableAction To specify the action this disable instance will take when disabling
            the partition.
     */
    public final native void disablePartition(String partitionName,
                                       DEDisableAction disableAction);

    /**
     Return the array of partitions which have been defined in the cluster,
     along with their node list and status. The method returns an empty list
     if there are no partitions defined.
     @return an array of DEPartition.
     */
    public final native DEPartition[] getPartitions();

    /**
     Method to get a named partition using its name.
     @param partitionName The name of the partition to retrieve.
     @return the partition for the name.
     @throws DEPartitionNotFound when the partition is not found.
     */
    public final native DEPartition getPartition(String partitionName)
            throws DEPartitionNotFound;

    /**
     Method to get the stats of a named partition using its name.
     @param partitionName The name of the partition to retrieve.
     @return the stats for the name.
     */
    public final native DEPartitionStats getPartitionStats(String partitionName);
    
    /**
     Method to clear the partition statistics.
     @param partitionName The name of the partition.
     */    
    public final native void clearPartitionStats(String partitionName);

    /**
     The method to reset cached partition information for the object to get the
     correct partition when using datalocality API.
     @param object The object that needs to have its partition information cached.
     */
    public final native void repartitionObject(Object object);

    /**
     Method to get the partition name to which an object belongs
     Valid for objects that are within the Model code that has been Managed. This
     method will return the name of the partition to which an object belongs or an
     empty string if the object is not partitioned or does not belong to a defined
     partition.
     @param object The object that the partition information is needed for.
     @return The partition name or an empty string if the object is not partitioned.
     */
    public final native String getObjectPartition(Object object);

    /**
     Method to define the named partition.  The partition is defined in the
     local node's state and the state synchronized to other defined
     nodes.  The nodes in the partition must be active in the cluster.
     There are two mutually exclusive scenarios for defining a partition:
     <p>
        1. The partition has no application mapper
     <p>
        2. The partition has application mapper class provided.
     <p>
     The partitions can be defined at any time, either in static nodes
     or dynamically but will not be enabled until the whole cluster is started.
     @param partitionName The name of the partition to define.
     @param properties The partition properties to configure how the partition operates.
     @param nodes The nodes on which each partition member resides.
     @param replicationTypes The replication type for each partition member.
     @throws DENotActiveNode when at least one of the nodes in the node list is not active in the cluster.
     */
    public final native void definePartition(String partitionName,
                                      DEProperties properties,
                                      String[] nodes,
                                      DEReplicationType[] replicationTypes)
            throws DENotActiveNode;

    /**
     Method to update a previously defined partition or partitions which have
     already been loaded from the persistent cluster repository.
     @param partitionName The name of the partition.
     @param properties The partition properties to configure how the partition operates.
     @throws DENodeMismatch when the defined nodes are not active in the cluster.
     @throws DENotActiveNode when at least one of the nodes in the node list is not active in the cluster.
     */
    public final native void updatePartition(String partitionName,
                                      DEProperties properties)
            throws DENodeMismatch, DENotActiveNode;

    /**
     Method to migrate a previously defined partition or partitions which have
     already been loaded from the persistent cluster repository.
     @param partitionName The name of the partition.
     @param properties The partition properties to configure how the partition operates.
     @param nodes The newly defined nodes for the partition to migrate to.
     @param replicationTypes The replications types defined for each node.
     @throws DENotActiveNode when at least one of the nodes in the node list is not active in the cluster.
     */
    public final native void migratePartition(String partitionName,
                                       DEProperties properties,
                                       String[] nodes,
                                       DEReplicationType[] replicationTypes)
            throws DENotActiveNode;

    /**
     Method to update the mapper and related values.
     @param partitionName The name of the partition.
     @param mapper The mapper for the partition.
     @param mapperAudit The audit to be undertaken on the mapper.
     @return The current mapper or a null pointer if not set of there is a failure.
     */
    public final native DEPartitionMapper setMapperAudit(String partitionName,
                                                  DEPartitionMapper mapper,
                                                  DEMapperAudit mapperAudit);

    /**
     Method to set the notifier to be notified when a partition moves to the
     active state.  In contrast to the notifiers on objects, the object that triggered
     the notifier is not passed in.
     @param partitionName The name of the partition.
     @param notifier The object to notify when a partition transitions to the ACTIVE state.
     */
    public final native void setNotifier(String partitionName,
                                  DEPartitionNotifier notifier);

    /**
     Method to get the approximate number of objects for a given partition. Note more than
     one partition exists only when the node is in the remote enabled state.
     @param partitionName The name of the partition.
     @return The approximate number of objects in the partition.
     */
    public final native long getCardinality(String partitionName);

    /**
     Method block the calling thread until the specified node is defined and active.
     @param nodeName The name of the node.
     */
    public final native void waitForNode(String nodeName);

    /**
     @param nodeName The name of the node.
     */
    public final native void getRemotePartitions(String nodeName);
    
    /**
     @param typeName The name of the type.
     */
    public final native void registerDeltaNotifier(String typeName);
    
    /**
     Method to write addition trace data.
     @param on Flag whether to turn on the tracing.
     */
    public final native void debugTrace(boolean on);

    /**
     Method to find an object by key on another node in the cluster, without loading the object.
     @param request The request for the method call.
     */
    public final native void findObjectByKey(DEKeyObjectRequest request);

    /**
     Method to load objects from another node in the cluster, without returning cardinality of the object type.
     @param request The request for the method call.
     */
    public final native void loadObjects(DELoadObjectRequest request);

    /**
     Method to determine the location of an object given one of its keys.
     @param key The key for which location needs to be determined.
     @return The location of the object.
     */
    public final native long hashLocation(String key);

    /**
     Method to determine the location of an object given one of its keys.
     @param key The key for which location needs to be determined.
     @return The location of the object as a string.
     */
    public final native String hashLocationAsString(String key);


    /**
     * Uses the same disteng:: prefix as the other Managed classes here.
     */
    private static final String _RuntimeType = "disteng::DEPartitionManager";
}
