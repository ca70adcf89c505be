// Stand-in for the node's native runtime: serves Group's natives from the configuration store.
package com.lanbeto.platform.switchconfig;

final class GroupHost
{
    static String toString(Group self)
    {
        return self.groupId;
    }

    static GroupKind getType(Group self)
    {
        return ConfigurationStore.kind(self);
    }

    static Version[] getVersions(Group self)
    {
        return ConfigurationStore.versions(self);
    }

    static Version getActiveVersion(Group self)
    {
        return ConfigurationStore.activeVersion(self.groupKind, self.groupId);
    }
}
