/*
 * Declares two native static methods, implemented outside Java, that take a class name (one also a
 * version); the private constructor blocks instantiation.
 */
package com.lanbeto.platform.typereplacement;

public final class TypeReplacementUtil
{
    private static final String _RuntimeType =
        "typereplacement::TypeReplacementUtil";
    private TypeReplacementUtil()
    {
        // do not construct this class
    }

    public static final native void removeInstances(String className);
    public static final native void versionAudit(String className,
            String version);
}
