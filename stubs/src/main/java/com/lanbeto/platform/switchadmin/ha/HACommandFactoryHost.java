// Stand-in for the node's native runtime: creates the commands of the high-availability factories.
package com.lanbeto.platform.switchadmin.ha;

import com.lanbeto.platform.switchadmin.Command;
import com.lanbeto.platform.switchadmin.ModeledCommands;
import com.lanbeto.platform.switchadmin.OperationFailed;

final class HACommandFactoryHost
{
    static Command createCommand(HACommandFactory self, String className) throws OperationFailed
    {
        return ModeledCommands.create(self, className);
    }
}
