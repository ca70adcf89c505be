// Stand-in for the node's native runtime: serves CommandFactory's natives.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.InOutParameter;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.standin.BuiltinAuthenticator;

final class CommandFactoryHost
{
    static void deleteCommand(CommandFactory self, InOutParameter<Command> command)
    {
        ManagedObject.delete(command.getValue());
    }

    /** True when the access-control rules setting has a rule for the target and command. */
    static boolean hasAccessControl(CommandFactory self, String target, String command)
    {
        return BuiltinAuthenticator.hasRule(target, command);
    }

    static boolean visible(CommandFactory self)
    {
        return true;
    }
}
