package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.annotation.Managed;

/**
 * A versioned configuration class. Instances of this class hold
 * all configuration associated with a group name at version.
 *
 */
@Managed
public class Config {
    /**
     * Runtime type name in the same "package::Class" form as the other managed classes in this
     * package.
     */
    private static final String _RuntimeType = "switchconfig::Config";

    /** The unique configuration version.
     * When creating objects of type @link com.lanbeto.platform.switchconfig.Config
     * it is not necessary to set the versionId explicitly
     */
    public String versionId;

    /** The configuration name.
     * When creating objects of type @link com.lanbeto.platform.switchconfig.Config
     * it is not necessary to set the groupId explicitly
     */
    public String groupId;

    /**
     * Gets the configuration type name for the receiver
     */
    public native String getType();
    /**
     * Private native counterpart of getType with the same signature. Each overridable native
     * method in this package has such a _super pair.
     */
    private native String getType_super();

    /**
     * Gets the configuration group kind for the receiver.
     */
    public native String getConfigGroupKind();
    /**
     * Private counterpart of getConfigGroupKind, following the same _super pairing.
     */
    private native String getConfigGroupKind_super();

    /**
     * Returns the version to which the receiver is associated.
     */
    public final native Version getVersion();

    /**
     * Whether the receiver is contained by another managed object instance.
     */
    public final native boolean isContained();

    private final native void addNestedObject(Object nestedObject);
}
