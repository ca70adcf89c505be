/*
 * Tests the callbacks the switchconfig layer sends to listeners and notifiers as Configuration
 * versions are loaded, activated, replaced, deactivated and removed. recorder builds a
 * ConfigurationListener that appends one event per callback to the caller's list, so each test can
 * assert the exact order. Its handleVersion and audits choose their behaviour from the version id.
 * group looks up the Group of a type through a key query, and load builds a minimal version text;
 * several tests end by checking that group returns null once every version is removed. The last
 * two tests register a plain Notifier on a GroupKind through an InOutParameter instead of using a
 * listener.
 */
package com.lanbeto.platform.switchconfig;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.InOutParameter;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.switchadmin.Configuration;
import com.lanbeto.platform.switchconfig.ConfigurationListener.ActivatedCatchup;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigurationListenerTest
{
    /** A listener recording its callbacks; it refuses the audits of version "refused". */
    static ConfigurationListener recorder(String type, ActivatedCatchup catchup,
                                          List<String> events)
    {
        // The listener type and the catch-up choice are passed on; each override below only
        // records an event, except loaded, which also adds one nested Config.
        return new ConfigurationListener(type, catchup)
        {
            @Override
            public void loaded(Version version, List<Config> nested)
            {
                events.add("loaded " + version.versionId + " " + version.state);
                // Every loaded version gets one nested Config, which the first test reads back
                // through getConfigs.
                nested.add(new Config());
            }

            @Override
            public void activated(Version version)
            {
                // isActive is recorded to show that the version is already active when activated
                // runs.
                events.add("activated " + version.versionId + " " + version.isActive());
            }

            @Override
            public void deactivated(Version version)
            {
                events.add("deactivated " + version.versionId);
            }

            @Override
            public void replaced(Version deactivating, Version activating)
            {
                events.add("replaced " + deactivating.versionId + " " + activating.versionId);
            }

            @Override
            public void removed(Version version)
            {
                events.add("removed " + version.versionId);
            }

            @Override
            public VersionResult handleVersion(Version version)
            {
                // Id "complete" gives COMPLETE, "unknown" gives UNKNOWN, and anything else gives
                // CONTINUE. The events in the second test show that UNKNOWN refuses the activation
                // before any audit and COMPLETE activates with no audit or activated event.
                return version.versionId.equals("complete") ? VersionResult.COMPLETE
                    : version.versionId.equals("unknown") ? VersionResult.UNKNOWN
                    : VersionResult.CONTINUE;
            }

            @Override
            public void auditLoad(Version version) throws ConfigurationException
            {
                audit("auditLoad", version);
            }

            @Override
            public void auditActivate(Version version) throws ConfigurationException
            {
                audit("auditActivate", version);
            }

            @Override
            public void auditDeactivate(Version version) throws ConfigurationException
            {
                audit("auditDeactivate", version);
            }

            @Override
            public void auditReplace(Version deactivating, Version activating)
                throws ConfigurationException
            {
                // The outgoing id goes into the label and the incoming version follows it, so
                // replacing 1 by 2 records "auditReplace 1 2".
                audit("auditReplace " + deactivating.versionId, activating);
            }

            @Override
            public void auditRemove(Version version) throws ConfigurationException
            {
                audit("auditRemove", version);
            }

            private void audit(String audit, Version version) throws ConfigurationException
            {
                events.add(audit + " " + version.versionId);
                // Loads always pass, so a "refused" version can be loaded and then refused when it
                // is activated.
                if (version.versionId.equals("refused") && !audit.equals("auditLoad"))
                {
                    // The message embeds the version's toString, which the second test expects to
                    // end in "version: refused, state: Inactive".
                    throw new ConfigurationException(audit + " refused " + version);
                }
            }
        };
    }

    static Group group(String type)
    {
        // The "ByGroupKindId" key matches on group kind and group id. The id is always "group", as
        // in load, and the lookup gives null once no such group is left.
        KeyQuery<Group> query =
            new KeyManager<Group>().createKeyQuery(Group.class, "ByGroupKindId");
        KeyFieldValueList values = new KeyFieldValueList();
        values.add("groupKind", type);
        values.add("groupId", "group");
        query.defineQuery(values);
        return query.getSingleResult(LockMode.READLOCK);
    }

    static Configuration load(String type, String version) throws Exception
    {
        return Configuration.load(type, "type=" + type + "\nname=group\nversion=" + version, "", "",
                                  false);
    }

    @Test
    void listenerSeesLoadActivateReplaceDeactivateAndRemove() throws Exception
    {
        List<String> events = new ArrayList<>();
        ConfigurationListener listener =
            recorder("replace", ActivatedCatchup.NotifyForCurrentActiveVersions, events);
        Configuration one = load("replace", "1");
        Configuration two = load("replace", "2");
        // Activating 2 while 1 is active goes through replace, not a deactivate and an activate:
        // the events read auditReplace 1 2, then replaced 1 2.
        one.activate();
        two.activate();

        Group group = group("replace");
        Version[] versions = group.getVersions();
        assertEquals("group", group.toString());
        assertEquals("replace", group.getType().toString());
        assertArrayEquals(new Group[] { group }, group.getType().getNames());
        // versions[1] is version 2, which the replace made the active one.
        assertSame(versions[1], group.getActiveVersion());
        assertSame(group, versions[0].getName());
        assertEquals("Configuration type: replace, name: group, version: 2, state: Active",
                     versions[1].toString());
        // The Config added in loaded is linked back to its version and takes its type and version
        // id.
        Config nested = versions[0].getConfigs()[0];
        assertSame(versions[0], nested.getVersion());
        assertEquals("replace", nested.getType());
        assertEquals("1", nested.versionId);

        two.deactivate();
        two.remove();
        one.remove();
        // Each load is audited and then loaded as Inactive, and the first activation is audited
        // and then activated. The second activation goes through replace, and each later
        // deactivate or remove is audited before its callback.
        assertEquals(List.of("auditLoad 1", "loaded 1 Inactive", "auditLoad 2", "loaded 2 Inactive",
                             "auditActivate 1", "activated 1 true", "auditReplace 1 2",
                             "replaced 1 2", "auditDeactivate 2", "deactivated 2",
                             "auditRemove 2", "removed 2",
                             "auditRemove 1", "removed 1"), events);
        // The nested Config is empty once its version has been removed.
        assertTrue(ManagedObject.isEmpty(nested));
        ManagedObject.delete(listener);
    }

    @Test
    void auditsAndHandleVersionDecideAndCatchupFollowsTheListenersForm() throws Exception
    {
        List<String> events = new ArrayList<>();
        ConfigurationListener listener =
            recorder("rules", ActivatedCatchup.NotifyForCurrentActiveVersions, events);
        Configuration refused = load("rules", "refused");
        // The audit's exception comes out of activate with its message as the reason.
        ConfigurationException audit =
            assertThrows(ConfigurationException.class, refused::activate);
        assertEquals("auditActivate refused Configuration type: rules, name: group,"
                     + " version: refused, state: Inactive", audit.reason);
        Configuration unknown = load("rules", "unknown");
        assertEquals("Configuration type: rules, name: group, version: unknown is unknown to a"
                     + " notifier of its type",
                     assertThrows(ConfigurationException.class, unknown::activate).reason);
        Configuration complete = load("rules", "complete");
        complete.activate();
        // After the refusal, the unknown and complete activations add no events; only their loads
        // appear.
        assertEquals(List.of("auditLoad refused", "loaded refused Inactive",
                             "auditActivate refused", "auditLoad unknown",
                             "loaded unknown Inactive", "auditLoad complete",
                             "loaded complete Inactive"), events);
        complete.deactivate();
        Configuration active = load("rules", "active");
        active.activate();

        List<String> caughtUp = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        // A listener created while a version is active gets activated at once under
        // NotifyForCurrentActiveVersions and nothing under DoNotNotifyForCurrentActiveVersions.
        ConfigurationListener catchup =
            recorder("rules", ActivatedCatchup.NotifyForCurrentActiveVersions, caughtUp);
        ConfigurationListener skipping =
            recorder("rules", ActivatedCatchup.DoNotNotifyForCurrentActiveVersions, skipped);
        assertEquals(List.of("activated active true"), caughtUp);
        assertEquals(List.of(), skipped);

        // With every listener deleted, the deactivate and removes below produce no events.
        ManagedObject.delete(listener);
        ManagedObject.delete(catchup);
        ManagedObject.delete(skipping);
        events.clear();
        active.deactivate();
        for (Configuration loaded : List.of(refused, unknown, complete, active))
        {
            loaded.remove();
        }
        assertEquals(List.of(), events);
        // Removing every version of the type also removes its group.
        assertNull(group("rules"));
    }

    @Test
    void aListenerThrowingFromLoadedRejectsTheLoad() throws Exception
    {
        ConfigurationListener listener = new ConfigurationListener("unchecked")
        {
            @Override
            public void loaded(Version version, List<Config> nested)
            {
                nested.add(new Config());
                throw new IllegalStateException("no");
            }
        };
        // An unchecked exception from loaded rejects the load as a ConfigurationException whose
        // reason is the exception's toString. No group remains, even though a nested Config was
        // added before the throw.
        assertEquals("java.lang.IllegalStateException: no",
                     assertThrows(ConfigurationException.class, () -> load("unchecked", "1"))
                         .reason);
        assertNull(group("unchecked"));
        ManagedObject.delete(listener);
    }

    @Test
    void aPlainNotifierKeepsTheDefaultsOfWhatItDoesNotOverride() throws Exception
    {
        List<String> events = new ArrayList<>();
        // registerNotifier takes the notifier inside an InOutParameter, so the notifier is later
        // read back from it to be deleted.
        InOutParameter<Notifier> notifier = new InOutParameter<>();
        notifier.setValue(new Notifier()
        {
            @Override
            public void active(Version version)
            {
                events.add("active " + version.versionId);
            }
        });
        new GroupKind("plain").registerNotifier(notifier);
        Configuration one = load("plain", "1");
        Configuration two = load("plain", "2");
        one.activate();
        two.activate();
        two.deactivate();
        one.remove();
        two.remove();
        // Only the first activation reaches active; the replace of 1 by 2 and the steps after it
        // go to defaults that record nothing.
        assertEquals(List.of("active 1"), events);
        assertNull(group("plain"));
        ManagedObject.delete(notifier.getValue());
    }

    @Test
    void anUnregisteredNotifierGetsNoMoreCallbacks() throws Exception
    {
        InOutParameter<Notifier> notifier = new InOutParameter<>();
        notifier.setValue(new Notifier()
        {
            @Override
            public void auditLoad(Version version, OutParameter<Config[]> configurations)
                throws ConfigurationException
            {
                // Refusing in auditLoad makes every load of the type fail while the notifier is
                // registered.
                throw new ConfigurationException("refused");
            }
        });
        GroupKind kind = new GroupKind("unregister");
        kind.registerNotifier(notifier);
        assertThrows(ConfigurationException.class, () -> load("unregister", "1"));
        kind.unregisterNotifier(notifier);
        // Once the notifier is unregistered, the same version loads and is removed at once.
        load("unregister", "1").remove();
        assertNull(group("unregister"));
        ManagedObject.delete(notifier.getValue());
    }
}
