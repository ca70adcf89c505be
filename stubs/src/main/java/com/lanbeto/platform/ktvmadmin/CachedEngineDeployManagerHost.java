// Stand-in for the node's native runtime: the cached engine deploy manager, answered from the
// node's cached engines.
package com.lanbeto.platform.ktvmadmin;

import com.lanbeto.platform.standin.Settings;

final class CachedEngineDeployManagerHost
{
    /** The cached engines are the node's. */
    static String getContainer()
    {
        return Settings.nodeName();
    }

    static long getNextCount()
    {
        return CachedEngines.s_count.incrementAndGet();
    }

    static long idleCachedEngineCount()
    {
        return CachedEngines.idle().size();
    }

    static long cacheFullFailCount()
    {
        return CachedEngines.s_cacheFullFails;
    }

    static void clearCacheFullFailCount()
    {
        CachedEngines.s_cacheFullFails = 0;
    }

    static void stopIdleCachedEngines(long count)
    {
        CachedEngines.stopIdle(count);
    }
}
