/*
 * Managed holder of native methods that initialize or remove an engine record by its name, the
 * field behind EngineRecord's unique ByName key.
 */
package com.lanbeto.platform.ktvmadmin.engine;

import com.lanbeto.platform.annotation.Managed;

@Managed
public class EngineRecordFactory {

    private static final String _RuntimeType = "ktvmadmin::engine::EngineRecordFactory";

    // Native Methods
    public final native void initializeEngineRecord(final String name);
    public final native void removeEngineRecord(final String name);
}
