// Stand-in for the node's native runtime: the node's properties, kept in memory.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class NodePropertiesHost
{
    private static final Map<String, String> s_properties = new ConcurrentHashMap<>();

    static void setValue(String key, String value)
    {
        s_properties.put(key, value);
    }

    /** No value for a key that was never set. */
    static void getValue(String key, OutParameter<String> value)
    {
        value.setValue(s_properties.get(key));
    }
}
