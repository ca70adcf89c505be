// Stand-in for the node's native runtime: creates and removes engine records in the object store.
package com.lanbeto.platform.ktvmadmin.engine;

import com.lanbeto.platform.standin.ObjectStore;

import java.util.Map;

final class EngineRecordFactoryHost
{
    static void initializeEngineRecord(EngineRecordFactory self, String name)
    {
        if (ObjectStore.find(EngineRecord.class, Map.of("name", name)).isEmpty())
        {
            new EngineRecord(name);
        }
    }

    static void removeEngineRecord(EngineRecordFactory self, String name)
    {
        ObjectStore.find(EngineRecord.class, Map.of("name", name)).forEach(ObjectStore::delete);
    }
}
