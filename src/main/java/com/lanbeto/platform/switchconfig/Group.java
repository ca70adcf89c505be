package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

/**
 * Holds the group name and version list.
 */
@Managed
@KeyList( keys =
    @Key(
        name = "ByGroupKindId",
        ordered = false,
        unique = true,
        fields = { "groupKind", "groupId" } ) )
public class Group
{
    // ByGroupKindId is unique on groupKind plus groupId, so one Group exists per id within a kind.
    // The same id may recur under another kind.
    private static final String _RuntimeType = "switchconfig::Group";

    // Protected, so only subclasses and this package can construct a Group.
    protected Group(){}

    /** The configuration group type. */
    public final String groupKind = null;

    /** The configuration group identifier. */
    public final String groupId = null;

    /** 
     * Returns the group name.
     */
    @Override
    public final native String toString();

    /** Returns the group kind. */
    public final native GroupKind getType();

    /**
     * Returns an array holding all versions associated with the receiver.
     */
    public final native Version[] getVersions();

    /**
     * Returns the receiver's active version.
     */
    public final native Version getActiveVersion();
}
