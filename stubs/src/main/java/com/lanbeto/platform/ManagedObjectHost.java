// Stand-in for the node's native runtime: serves ManagedObject's natives from the object store.
package com.lanbeto.platform;

import com.lanbeto.platform.standin.ObjectStore;

final class ManagedObjectHost
{
    static void delete(Object object)
    {
        ObjectStore.delete(object);
    }

    static boolean isEmpty(Object object)
    {
        return !ObjectStore.contains(object);
    }
}
