package com.lanbeto.platform.switchconfig;

/**
 * Result for handle version to be set to indicate whether a Group should
 * continue processing versions.
 */
public enum VersionResult
{
    /**
     * Indicates that the version should continue to be processed by activation
     * callbacks and that we are not done looking at versions in the Group. This
     * is the default value.
     */
    VersionContinue,
    /**
     * Indicates that the version should not be processed by activation
     * callbacks but that we are not done looking at versions in the Group.
     * It might be desirable to return this value if the version applies only
     * to a sub-set of the platform configuration for example.
     */
    VersionComplete,
    /**
     * The callback has no interest in this version and we should not continue
     * to process versions. This is analogous to an audit failure.
     */
    VersionUnknown;

    /** Maps an ordinal to its constant. */
    private static VersionResult from_ordinal(int ordinal) {
        // Declaration order sets the ordinals: 0 VersionContinue, 1 VersionComplete, 2
        // VersionUnknown. Any other ordinal throws ArrayIndexOutOfBoundsException.
        // ConfigurationListener.VersionResult uses another order.
        return VersionResult.class.getEnumConstants()[ordinal];
    }
}
