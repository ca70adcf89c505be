// Stand-in for the node's native runtime: the node's settings, read from Java system properties.
package com.lanbeto.platform.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Settings
{
    public static final String EngineName = "com.lanbeto.platform.engine.name";
    public static final String NodeName = "com.lanbeto.platform.node.name";
    /** The engine's instance number (default 0). */
    public static final String EngineInstance = "com.lanbeto.platform.standin.engine.instance";
    /** Users of the built-in authenticator: user:password,... */
    public static final String Users = "com.lanbeto.platform.standin.users";
    /** Access-control rules: target:command,... */
    public static final String Access = "com.lanbeto.platform.standin.access";
    /** The other active nodes of the cluster: node,... */
    public static final String Nodes = "com.lanbeto.platform.standin.nodes";
    /** The component notifiers that the node launcher runs: class,... */
    public static final String Components = "com.lanbeto.platform.standin.components";

    public static String engineName()
    {
        return System.getProperty(EngineName);
    }

    public static String nodeName()
    {
        return System.getProperty(NodeName);
    }

    /** The comma-separated values of a setting, none when it is unset. */
    public static List<String> list(String setting)
    {
        List<String> values = new ArrayList<>();
        for (String value : System.getProperty(setting, "").split(","))
        {
            if (!value.isBlank())
            {
                values.add(value.trim());
            }
        }
        return values;
    }

    /** The name:value pairs of a setting, by name. */
    public static Map<String, String> pairs(String setting)
    {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : list(setting))
        {
            int colon = pair.indexOf(':');
            if (colon > 0)
            {
                pairs.put(pair.substring(0, colon), pair.substring(colon + 1));
            }
        }
        return pairs;
    }

    private Settings()
    {
    }
}
