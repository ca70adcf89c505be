package com.lanbeto.platform.switchadmin.ha;

import com.lanbeto.platform.switchadmin.Command;
import com.lanbeto.platform.switchadmin.ModeledCommandFactory;
import com.lanbeto.platform.switchadmin.OperationFailed;

/**
 * This class is a placeholder for HA commands.
 **/
public abstract class HACommandFactory extends ModeledCommandFactory {

    /**
     * Cluster, GlobalTransaction and Partition factories do not override createCommand, so all of
     * them reach the native method below.
     */
    private static final String _RuntimeType = "switchadmin::ha::HACommandFactory";

    /**
     * Constructor.
     * **/
    public HACommandFactory(String parentName)
    {
        // parentName reaches ModeledCommandFactory unchanged.
        super(parentName);
    }

    /**
     * @exclude
     * createCommand is implemented as a native method.
     * @param className - the String representing the class name
     * of the class to be instantiated.
     * @return com.lanbeto.platform.switchadmin.Command
     **/
    @Override
    protected native Command createCommand(String className)
        throws OperationFailed;

}
