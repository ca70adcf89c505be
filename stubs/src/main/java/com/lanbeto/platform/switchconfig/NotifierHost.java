// Stand-in for the node's native runtime: Notifier's own callbacks, for a notifier that does not
// override them: the audits accept, the callbacks do nothing, nothing is nested and every version
// is processed.
package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.OutParameter;

final class NotifierHost
{
    static void load(Notifier self, Version version, OutParameter<Config[]> nested)
    {
        nested.setValue(new Config[0]);
    }

    static void active(Notifier self, Version version)
    {
    }

    static void inactive(Notifier self, Version version)
    {
    }

    static void replace(Notifier self, Version currentVersion, Version pendingVersion)
    {
    }

    static void remove(Notifier self, Version version)
    {
    }

    static VersionResult handleVersion(Notifier self, Version version)
    {
        return VersionResult.VersionContinue;
    }

    static void auditLoad(Notifier self, Version version, OutParameter<Config[]> configurations)
    {
        configurations.setValue(new Config[0]);
    }

    static void audit(Notifier self, Version version)
    {
    }

    static void auditReplace(Notifier self, Version deactivating, Version activating)
    {
    }

    static void auditInactive(Notifier self, Version version)
    {
    }

    static void auditRemove(Notifier self, Version version)
    {
    }
}
