/*
 * Lifecycle values held in EngineRecord.state.
 */
package com.lanbeto.platform.ktvmadmin.engine;

public enum State {
    Installed, Started, Stopped, Suspended;

    @SuppressWarnings("unused")
    private static State from_ordinal(int ordinal) {
        // Ordinals 0 to 3 map to constants; any other value throws ArrayIndexOutOfBoundsException.
        return State.class.getEnumConstants()[ordinal];
    }
}
