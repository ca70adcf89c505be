// Stand-in for the node's native runtime: serves GroupKind's natives from the configuration store.
package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.InOutParameter;

final class GroupKindHost
{
    static void registerNotifier(GroupKind self, InOutParameter<Notifier> notifier)
    {
        ConfigurationStore.registerNotifier(self, notifier.getValue(), true);
    }

    static void registerNotifierSkipActiveCatchup(GroupKind self, InOutParameter<Notifier> notifier)
    {
        ConfigurationStore.registerNotifier(self, notifier.getValue(), false);
    }

    static void unregisterNotifier(GroupKind self, InOutParameter<Notifier> notifier)
    {
        ConfigurationStore.unregisterNotifier(self, notifier.getValue());
    }

    static String toString(GroupKind self)
    {
        return self.groupKind;
    }

    static Group[] getNames(GroupKind self)
    {
        return ConfigurationStore.groups(self);
    }
}
