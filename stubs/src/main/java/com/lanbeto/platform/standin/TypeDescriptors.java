// Stand-in for the node's native runtime: the managed type descriptors, by class name. A
// descriptor records the class's version: its serialVersionUID, "Not Set" when it declares none.
package com.lanbeto.platform.standin;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TypeDescriptors
{
    private static final Map<String, String> s_versions = new ConcurrentHashMap<>();

    /** Creates the descriptor of a class, replacing the one it had. */
    public static void create(Class<?> type)
    {
        String version = "Not Set";
        try
        {
            Field field = type.getDeclaredField("serialVersionUID");
            field.setAccessible(true);
            version = String.valueOf(field.get(null));
        }
        catch (NoSuchFieldException ex)
        {
            // no version
        }
        catch (IllegalAccessException ex)
        {
            throw new IllegalStateException(ex);
        }
        s_versions.put(type.getName(), version);
    }

    /** The version in the descriptor of a class, null when it has no descriptor. */
    public static String version(String className)
    {
        return s_versions.get(className);
    }

    private TypeDescriptors()
    {
    }
}
