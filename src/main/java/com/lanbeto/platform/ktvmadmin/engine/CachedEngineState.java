/*
 * Cached-engine status stored in EngineRecord.cachedEngineState.
 */
package com.lanbeto.platform.ktvmadmin.engine;

public enum CachedEngineState {
    NotApplicable, Idle, TargetDeployed;

    @SuppressWarnings("unused")
    private static CachedEngineState from_ordinal(int ordinal) {
        // Ordinals 0 to 2 map to constants; any other value throws ArrayIndexOutOfBoundsException.
        return CachedEngineState.class.getEnumConstants()[ordinal];
    }
}
