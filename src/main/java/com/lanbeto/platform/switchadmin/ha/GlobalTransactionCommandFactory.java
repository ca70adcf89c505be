package com.lanbeto.platform.switchadmin.ha;

/**
 * This class is a placeholder for Global Transaction commands.
 **/
public class GlobalTransactionCommandFactory extends HACommandFactory {

    private static final String _RuntimeType = "switchadmin::ha::GlobalTransactionCommandFactory";

    /** Constructor.
     * **/
    public GlobalTransactionCommandFactory(String clusterName)
    {
        // clusterName is passed on as the parent name HACommandFactory expects, with no check
        // here.
        super(clusterName);
    }

}
