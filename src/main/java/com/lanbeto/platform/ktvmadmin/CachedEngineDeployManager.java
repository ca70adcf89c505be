package com.lanbeto.platform.ktvmadmin;

/*******************************************************************************
 * Native methods for managing target deployment in cached engines
 ******************************************************************************/
public final class CachedEngineDeployManager {
    /**
     * Runtime type name, written as the package path with '::' separators followed by the class
     * name.
     */
    private static final String _RuntimeType = "ktvmadmin::CachedEngineDeployManager";
    /**
     * Private constructor: every member is a static native method, so no instance is ever needed.
     */
    private CachedEngineDeployManager() {
    }

    /**
     * Return the name of the container managed by this class.
     */
    public static final native String getContainer();

    /**
     * Return the next count issued by the manager.
     */
    public static final native long getNextCount();

    /**
     * This method returns the number of idle cached engines
     */
    public static final native long idleCachedEngineCount();

    /**
     * This method returns the number of target tasks that had warning messages indicating cache full
     */
    public static final native long cacheFullFailCount();

    /**
     * This method clears the number of target tasks that had warning messages indicating cache full
     */
    public static final native void clearCacheFullFailCount();

    /**
     * This method stops the idle cached engines
     */
    public static final native void stopIdleCachedEngines(long count);
}
