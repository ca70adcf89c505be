// Stand-in for the node's native runtime: serves Config's natives from the configuration store; a
// config knows the version it is nested under, is contained while it has one, and has that
// version's type, which is its group kind.
package com.lanbeto.platform.switchconfig;

final class ConfigHost
{
    static String getType(Config self)
    {
        Version version = ConfigurationStore.version(self);
        return version == null ? null : version.groupKindId;
    }

    static String getConfigGroupKind(Config self)
    {
        return getType(self);
    }

    static Version getVersion(Config self)
    {
        return ConfigurationStore.version(self);
    }

    static boolean isContained(Config self)
    {
        return ConfigurationStore.version(self) != null;
    }
}
