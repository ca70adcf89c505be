package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

import java.util.Date;

/**
 * A version identifier for Config.
 */
@Managed
@KeyList(keys = {
    @Key(
        name = "ByVersionGroupKindId",
        ordered = false,
        unique = true,
        fields = { "versionId", "groupId", "groupKindId" } ),
    @Key(
        name = "ByGroupState",
        ordered = false,
        unique = false,
        fields = { "groupKindId", "groupId", "state" } ) } )
public class Version {
    // ByVersionGroupKindId is unique on versionId, groupId and groupKindId, so a version id may
    // repeat across groups or kinds. ByGroupState is non-unique and finds versions by kind, group
    // and state.
    private static final String _RuntimeType = "switchconfig::Version";

    // Protected, so only subclasses and this package can construct a Version.
    protected Version(){}

    /** Version state. */
    public enum State {
        /** Marks the version as Active.*/
        Active,
        /** Marks the version as Inactive.*/
        Inactive;

        /** Maps an ordinal to its constant. */
        private static State from_ordinal(int ordinal) {
            // getEnumConstants returns constants in declaration order, so 0 is Active and 1 is
            // Inactive. Any other ordinal throws ArrayIndexOutOfBoundsException, and reordering
            // the constants changes the mapping.
            return State.class.getEnumConstants()[ordinal];
        }
    }

    /** An ID indicating the configuration version.
     *  When creating objects of type @link com.lanbeto.platform.switchconfig.Config
     *  it is not necessary to set the configuration's versionId explicitly
     */
    public final String versionId = null;

    /** An ID indicating the name associated with the version.
     *  When creating objects of type @link com.lanbeto.platform.switchconfig.Config
     *  it is not necessary to set the configuration's groupId explicitly
     */
    public final String groupId = null;

    /** The configuration group type. */
    public final String groupKindId = null;

    /** The date and time when the version was loaded. */
    public final Date loadDateTime = null;

    /** The date and time when the version was initially activated. */
    public final Date initialActiveDateTime = null;

    /** The command that was used to load the version. */
    public final String loadCommand = null;

    /** The date and time when the version's state was last changed. */
    public final Date stateChangeDateTime = null;

    /** The session principal. */
    public final String principal = null;

    /** The version state. */
    public final State state = null;

    /** Gets the configurations associated with the version. */
    public final native Config[] getConfigs();

    /**
     * Returns the group that holds the all versions loaded with the
     * associated receiver name.
     */
    public final native Group getName();

    /**
     * Indicates whether the version is active.
     */
    public final native boolean isActive();

    /**
     * Returns a string representation of the version.
     */
    @Override
    public final native String toString();
}
