package com.lanbeto.platform.disteng;

import com.lanbeto.platform.annotation.Managed;

/**
 The DEPartitionMapper class imposes rules on object partitioning.

 An application creates a java class which extends this abstract class.
 Applications must override the getPartition method to return the partition name
 that an object should be put into when it is created or reassigned to.

 To change the partitioning rules, the mapper
 instance for a given partition can be changed dynamically.
 */
@Managed
public abstract class DEPartitionMapper {
    public DEPartitionMapper() {
    }

    /**
     * Static and native, so the value comes from the runtime rather than a Java constant.
     */
    public final static native String NotPartitioned();

    /**
     * obj is typed Object, so an implementation must handle any type it is given.
     */
    public abstract String getPartition(Object obj);


    private static final String _RuntimeType = "disteng::DEPartitionMapper";
}
