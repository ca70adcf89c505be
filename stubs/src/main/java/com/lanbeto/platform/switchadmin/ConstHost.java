// Stand-in for the node's native runtime: the names under which the built-in authenticator is kept.
package com.lanbeto.platform.switchadmin;

final class ConstHost
{
    static String AuthenticatorKeyName()
    {
        return "ByName";
    }

    static String AuthenticatorNameFieldName()
    {
        return "name";
    }

    static String AuthenticatorName()
    {
        return "builtin";
    }
}
