// Stand-in for the node's native runtime: creates the commands of the distribution factory.
package com.lanbeto.platform.switchadmin.Distribution;

import com.lanbeto.platform.switchadmin.Command;
import com.lanbeto.platform.switchadmin.ModeledCommands;
import com.lanbeto.platform.switchadmin.OperationFailed;

final class CommandFactoryHost
{
    static Command createCommand(CommandFactory self, String className) throws OperationFailed
    {
        return ModeledCommands.create(self, className);
    }
}
