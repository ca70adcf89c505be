package com.lanbeto.platform.switchadmin.Distribution;

import com.lanbeto.platform.switchadmin.Command;
import com.lanbeto.platform.switchadmin.ModeledCommandFactory;
import com.lanbeto.platform.switchadmin.OperationFailed;

/**
 * This class is a placeholder for Distribution class factory commands.
 **/
public class CommandFactory extends ModeledCommandFactory {

    /**
     * Follows the package path after com.lanbeto.platform, with :: in place of dots, plus the class
     * name.
     */
    private static final String _RuntimeType = "switchadmin::Distribution::CommandFactory";

    /** Constructor.
     * **/
    public CommandFactory(String parentName) {
        // parentName goes to ModeledCommandFactory unchanged; nothing here checks it for null or
        // empty.
        super(parentName);
    }

    /**
     * @exclude
     * createCommand is implemented as a native method.
     * @param className - the string representing the class name
     * of the class to be instantiated.
     * @return com.lanbeto.platform.switchadmin.Command
     **/
    @Override
    protected native Command createCommand(String className)
        throws OperationFailed;

}
