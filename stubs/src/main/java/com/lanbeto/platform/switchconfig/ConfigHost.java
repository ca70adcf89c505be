// Stand-in for the node's native runtime: serves Config's natives from the configuration store; a
// config knows the version it is nested under and that version's type.
package com.lanbeto.platform.switchconfig;

final class ConfigHost
{
    static String getType(Config self)
    {
        Version version = ConfigurationStore.version(self);
        return version == null ? null : version.groupKindId;
    }

    static Version getVersion(Config self)
    {
        return ConfigurationStore.version(self);
    }
}
