// Stand-in for the node's native runtime: serves Version's natives from the configuration store.
package com.lanbeto.platform.switchconfig;

final class VersionHost
{
    static Config[] getConfigs(Version self)
    {
        return ConfigurationStore.configs(self);
    }

    static Group getName(Version self)
    {
        return ConfigurationStore.group(self.groupKindId, self.groupId);
    }

    static boolean isActive(Version self)
    {
        return self.state == Version.State.Active;
    }

    static String toString(Version self)
    {
        return ConfigurationStore.describe(self) + ", state: " + self.state;
    }
}
