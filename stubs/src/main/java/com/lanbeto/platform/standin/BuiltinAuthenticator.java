// Stand-in for the node's native runtime: the kernel's built-in authenticator, which checks users and
// passwords against the users setting and commands against the access-control rules setting.
package com.lanbeto.platform.standin;

import com.lanbeto.platform.switchadmin.Authenticator;
import com.lanbeto.platform.switchadmin.Const;

public final class BuiltinAuthenticator extends Authenticator
{
    private static final ThreadLocal<String> s_principal = new ThreadLocal<>();

    public BuiltinAuthenticator()
    {
        super(Const.AuthenticatorName());
        enabled = true;
    }

    @Override
    public boolean authenticate(String userName, String password, String realmName)
    {
        String expected = Settings.pairs(Settings.Users).get(userName);
        if (expected == null || !expected.equals(password))
        {
            return false;
        }
        s_principal.set(userName);
        return true;
    }

    @Override
    public boolean isPermittedToExecute(String principalName, String commandName, String resourceName)
    {
        return hasRule(resourceName, commandName);
    }

    @Override
    public boolean roleHasResourceWithExecute(String roleName, String commandName)
    {
        return Settings.list(Settings.Access).stream().anyMatch(r -> r.endsWith(":" + commandName));
    }

    @Override
    public String getCurrentAuthenticatedPrincipal()
    {
        return principal();
    }

    /** The principal last authenticated on this thread, null when none was. */
    public static String principal()
    {
        return s_principal.get();
    }

    /** True when the access-control rules setting has target:command. */
    public static boolean hasRule(String target, String command)
    {
        return Settings.list(Settings.Access).contains(target + ":" + command);
    }
}
