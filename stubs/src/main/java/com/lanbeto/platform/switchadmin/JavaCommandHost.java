// Stand-in for the node's native runtime: serves JavaCommand's natives. The principal is the one
// authenticated for the request that runs the command; access is checked against the
// access-control rules setting; an aborted command's request fails.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.standin.BuiltinAuthenticator;

final class JavaCommandHost
{
    static void setAbortFlag(JavaCommand self)
    {
        CommandHost.abort(self);
    }

    /** True when the access-control rules setting has a rule for the target and command. */
    static boolean checkAccess(JavaCommand self, String principal, String targetName,
                               String command)
    {
        return BuiltinAuthenticator.hasRule(targetName, command);
    }

    static String getCurrentPrincipalName(JavaCommand self)
    {
        return CommandHost.principal(self);
    }
}
