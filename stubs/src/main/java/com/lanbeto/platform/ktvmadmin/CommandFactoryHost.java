// Stand-in for the node's native runtime: creates the commands of a cached engine command factory.
package com.lanbeto.platform.ktvmadmin;

import com.lanbeto.platform.switchadmin.Command;
import com.lanbeto.platform.switchadmin.ModeledCommands;
import com.lanbeto.platform.switchadmin.OperationFailed;

final class CommandFactoryHost
{
    static Command createCommand(CommandFactory self, String commandClassName) throws OperationFailed
    {
        return ModeledCommands.create(self, commandClassName);
    }
}
