// Stand-in for the node's native runtime: type replacement. removeInstances deletes every managed
// object of the named class; versionAudit checks a version against the class's managed type
// descriptor.
package com.lanbeto.platform.typereplacement;

import com.lanbeto.platform.ManagedClassError;
import com.lanbeto.platform.standin.ObjectStore;
import com.lanbeto.platform.standin.TypeDescriptors;

final class TypeReplacementUtilHost
{
    static void removeInstances(String className)
    {
        for (Object object : ObjectStore.extent(Object.class))
        {
            if (object.getClass().getName().equals(className))
            {
                ObjectStore.delete(object);
            }
        }
    }

    static void versionAudit(String className, String version)
    {
        String current = TypeDescriptors.version(className);
        if (!version.equals(current))
        {
            throw new ManagedClassError("version " + version + " of " + className
                                        + " does not match its version " + current);
        }
    }
}
