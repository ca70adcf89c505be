package com.lanbeto.platform.switchadmin.ha;

/**
 * This class is a placeholder for Cluster commands.
 **/
public class ClusterCommandFactory extends HACommandFactory {

    private static final String _RuntimeType = "switchadmin::ha::ClusterCommandFactory";

    /**
     * Constructor.
     * **/
    public ClusterCommandFactory(String parentName)
    {
        // createCommand is not overridden here, so the native one in HACommandFactory is used.
        super(parentName);
    }

}
