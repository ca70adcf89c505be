package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.InOutParameter;
import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

/**
  * Holds the group kind name.
  */
@Managed
@KeyList(keys =
    @Key(name = "ByGroupKind",
         ordered = false,
         unique = true,
         fields = {"groupKind"}))
public class GroupKind {
    // ByGroupKind is unique on groupKind, so a second GroupKind with an existing name violates the
    // key. ConfigurationListener uses getOrCreateSingleResult for this reason.
    private static final String _RuntimeType = "switchconfig::GroupKind";

    /** The configuration group kind. */
    public final String groupKind;

    /**
     * Creates an instance of the group kind with the specified name.
     * @param kindName The group kind name.
     */
    public GroupKind(String kindName){
        groupKind = kindName;
    }

    /**
     * Registers a notifier for this kind.
     * @param notifier The notifier to register
     * @deprecated
     */
    @Deprecated
    public final native void registerNotifier(InOutParameter<Notifier> notifier);
    // Package-private and, unlike registerNotifier, not deprecated. ConfigurationListener calls it
    // for DoNotNotifyForCurrentActiveVersions, so already active versions get no callbacks.
    final native void registerNotifierSkipActiveCatchup(final InOutParameter<Notifier> notifier);

    /**
     * Unregisters a notifier for this kind.
     *
     * @param notifier The notifier to unregister
     * @deprecated
     */
    @Deprecated
    public final native void unregisterNotifier(InOutParameter<Notifier> notifier);

    /**
     * Return group kind name.
     */
    @Override
    public final native String toString();

    /**
     * Gets the groups associated with this kind.
     */
    public final native Group[] getNames();
}
