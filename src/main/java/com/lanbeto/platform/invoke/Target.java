package com.lanbeto.platform.invoke;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

/**
 * Base class for targets, keyed by target name and engine name.
 */
@Managed
@KeyList(keys = {
                 @Key(name = "ByNameAndEngineName",
                         ordered = false,
                         fields = { "name",
                                    "engineName"},
                                    unique = true)
})
public abstract class Target {
    /// The runtime type identifier
    private static final String _RuntimeType = "invoke::Target";

    // The name and engine name pair forms the unique ByNameAndEngineName key, so it must not match
    // the pair of any other Target.
    public Target(String name, String engineName) {
        this.name = name;
        this.engineName = engineName;
    }

    /**
     * Dispatch a Parameter to this Target. Sub-classes of Target must
     *  implement this method and return the result of processing the
     *  Parameter.
     * @param parameter to process
     * @return The processed Parameter.
     */
    protected abstract Parameter doDispatch(Parameter parameter);

    // The name of the Target
    public final String name;

    // The name of the Engine on which the Target is executing
    public final String engineName;
};
