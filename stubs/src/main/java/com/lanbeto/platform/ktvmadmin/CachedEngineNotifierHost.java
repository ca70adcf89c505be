// Stand-in for the node's native runtime: registers a cached engine's notifier.
package com.lanbeto.platform.ktvmadmin;

final class CachedEngineNotifierHost
{
    static void initialize(CachedEngineNotifier self, String name)
    {
        CachedEngines.register(name, self);
    }
}
