package com.lanbeto.platform.invoke;

import com.lanbeto.platform.annotation.Managed;

/**
 * Base class for objects passed as parameters to Targets
 */
@Managed
public class Parameter {
    /// The runtime type identifier
    private static final String _RuntimeType = "invoke::Parameter";
}
