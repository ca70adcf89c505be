/*
 * Subclasses name themselves through the modeled command factory base, and command objects are
 * built natively from a class name.
 */
package com.lanbeto.platform.ktvmadmin;

import com.lanbeto.platform.switchadmin.Command;
import com.lanbeto.platform.switchadmin.ModeledCommandFactory;
import com.lanbeto.platform.switchadmin.OperationFailed;

public abstract class CommandFactory
        extends ModeledCommandFactory
{
    private static final String _RuntimeType = "ktvmadmin::CommandFactory";
    public CommandFactory(String factoryName) {
        super(factoryName);
    }

    /**
     * Native; reports failure by throwing OperationFailed.
     */
    protected native Command createCommand(String commandClassName)
        throws OperationFailed;
}
