package com.lanbeto.platform.invoke;

/**
 * A dispatcher provides services to support the method invocation
 *  mechanism.
 */
public final class Dispatcher {
    /// The runtime type identifier
    private static final String _RuntimeType = "invoke::Dispatcher";

    /**
     * Only static members are provided, so the private constructor keeps anyone from creating an
     * instance.
     */
    private Dispatcher() {

    }

    /**
     * Dispatch a Parameter to a Target
     * @param targetName The name of the Target
     * @param engineName The name of the engine of the Target
     * @param parameter A Parameter to dispatch to the Target
     * @return A Parameter returned by the Target
     */
    public static final native Parameter dispatch(String targetName,
                                                  String engineName,
                                                  Parameter parameter);
}
