// Stand-in for the node's native runtime: Notifier's own callbacks, for a notifier that does not
// override them: the audits accept, the other callbacks do nothing and nest nothing, and every
// version is processed.
package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.OutParameter;

final class NotifierHost
{
    static void load(Notifier self, Version version, OutParameter<Config[]> nested)
    {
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
