package com.lanbeto.platform.ktvmadmin;

import com.lanbeto.platform.annotation.Managed;

@Managed
abstract class CachedEngineNotifier {
    private static final String _RuntimeType = "ktvmadmin::CachedEngineNotifier";
    public CachedEngineNotifier() {
    }

    /**
     * Native registration under the given engine name; CachedEngineDeployNotifier calls it from
     * its default constructor.
     */
    final native void initialize(final String name);

    abstract String audit(String targetName, String targetType);

    /**
     * Implementation specific method that performs the requested
     * deploy operation on the cached engine.
     */
    abstract void deploy(String targetName,
                String targetVersion,
                String engineStateDirPath,
                String applicationParams);
}
