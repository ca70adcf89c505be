package com.lanbeto.platform.switchadmin.ha;

/**
 * This class is a placeholder for Partition commands.
 **/
public class PartitionCommandFactory extends HACommandFactory {

    private static final String _RuntimeType = "switchadmin::ha::PartitionCommandFactory";

    /**
     * Constructor.
     * **/
    public PartitionCommandFactory(String parentName)
    {
        // Relies on the inherited native createCommand; parentName is forwarded unchanged.
        super(parentName);
    }

}
