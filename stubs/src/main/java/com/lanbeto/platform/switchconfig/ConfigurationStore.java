// Stand-in for the node's native runtime: the configuration store. A document (plain key = value
// lines, ${var} replaced from the substitutions and the substitutions file) is loaded as a Version
// of the Group named by its name within the GroupKind named by its type. Versions are Inactive
// until activated, one is active per group, and each state change adds a history row. The
// notifiers registered on a GroupKind get their audits first, then their callbacks; an audit that
// throws refuses the operation with its reason.
package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.standin.BuiltinAuthenticator;
import com.lanbeto.platform.standin.ObjectStore;
import com.lanbeto.platform.swbuiltin.AdminReport;
import com.lanbeto.platform.switchadmin.OperationFailed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ConfigurationStore
{
    private static final String[] DisplayColumns = { "Type", "Name", "Version", "State",
        "Load Time", "Initial Active Time", "State Change Time", "Principal", "Load Command" };
    private static final String[] HistoryColumns = { "Type", "Name", "Version", "State", "Date",
        "Principal" };
    private static final String DateFormat = "yyyy-MM-dd HH:mm:ss";

    private record Change(Date when, Version.State state, String principal)
    {
    }

    /** What the store keeps beside a loaded version: its text, nested configs and history. */
    private static final class Entry
    {
        final String m_text;
        final List<Config> m_configs = new ArrayList<>();
        final List<Change> m_history = new ArrayList<>();

        Entry(String text)
        {
            m_text = text;
        }
    }

    private interface Call
    {
        void on(Notifier notifier) throws OperationFailed;
    }

    private static final Map<Version, Entry> s_entries = new HashMap<>();
    private static final Map<String, List<Notifier>> s_notifiers = new HashMap<>();

    /** Loads a document as an Inactive version; null substitutions are none. */
    public static synchronized Version load(String identifier, String data, String substitutions,
                                            String substitutionsFileData) throws OperationFailed
    {
        Map<String, String> variables =
            pairs(Objects.toString(substitutionsFileData, "").split("\n"));
        variables.putAll(pairs(Objects.toString(substitutions, "").split(",")));
        String text = data;
        for (Map.Entry<String, String> variable : variables.entrySet())
        {
            text = text.replace("${" + variable.getKey() + "}", variable.getValue());
        }
        Map<String, String> fields = pairs(text.split("\n"));
        for (String field : List.of("type", "name", "version"))
        {
            if (fields.getOrDefault(field, "").isEmpty())
            {
                throw refused("Configuration " + identifier + " has no " + field);
            }
        }
        String type = fields.get("type");
        String name = fields.get("name");
        String version = fields.get("version");
        if (!matching(type, name, version).isEmpty())
        {
            throw refused(describe(type, name, version) + " is already loaded");
        }
        if (ObjectStore.find(GroupKind.class, Map.of("groupKind", type)).isEmpty())
        {
            new GroupKind(type);
        }
        Group group = group(type, name);
        boolean newGroup = group == null;
        if (newGroup)
        {
            group = new Group();
            ObjectStore.setField(group, "groupKind", type);
            ObjectStore.setField(group, "groupId", name);
        }
        Version loaded = new Version();
        Date now = now();
        ObjectStore.setField(loaded, "versionId", version);
        ObjectStore.setField(loaded, "groupId", name);
        ObjectStore.setField(loaded, "groupKindId", type);
        ObjectStore.setField(loaded, "loadDateTime", now);
        ObjectStore.setField(loaded, "loadCommand", identifier);
        ObjectStore.setField(loaded, "principal", principal());
        Entry entry = new Entry(text);
        s_entries.put(loaded, entry);
        change(loaded, Version.State.Inactive);
        try
        {
            // The audits of every notifier run before any load callback.
            audit(notifiers(type), n -> nest(entry, loaded, n, true));
            audit(notifiers(type), n -> nest(entry, loaded, n, false));
        }
        catch (OperationFailed | RuntimeException ex)
        {
            entry.m_configs.forEach(ManagedObject::delete);
            s_entries.remove(loaded);
            ManagedObject.delete(loaded);
            if (newGroup)
            {
                ManagedObject.delete(group);
            }
            // Any exception from a notifier rejects the load as an audit's OperationFailed does.
            throw ex instanceof OperationFailed failed ? failed : refused(ex.toString());
        }
        for (Config config : entry.m_configs)
        {
            config.versionId = version;
            config.groupId = name;
        }
        return loaded;
    }

    /** Activates a version, replacing the group's active one. */
    public static synchronized void activate(String type, String name, String version)
        throws OperationFailed
    {
        Version activating = version(type, name, version);
        if (activating.state == Version.State.Active)
        {
            throw refused(describe(activating) + " is already active");
        }
        Version current = activeVersion(type, name);
        List<Notifier> handling = new ArrayList<>();
        for (Notifier notifier : notifiers(type))
        {
            VersionResult result = notifier.handleVersion(activating);
            if (result == VersionResult.VersionUnknown)
            {
                throw refused(describe(activating) + " is unknown to a notifier of its type");
            }
            if (result == VersionResult.VersionContinue)
            {
                handling.add(notifier);
            }
        }
        audit(handling, n ->
        {
            if (current == null)
            {
                n.audit(activating);
            }
            else
            {
                n.auditReplace(current, activating);
            }
        });
        if (current != null)
        {
            change(current, Version.State.Inactive);
        }
        if (activating.initialActiveDateTime == null)
        {
            ObjectStore.setField(activating, "initialActiveDateTime", now());
        }
        change(activating, Version.State.Active);
        for (Notifier notifier : handling)
        {
            if (current == null)
            {
                notifier.active(activating);
            }
            else
            {
                notifier.replace(current, activating);
            }
        }
    }

    public static synchronized void deactivate(String type, String name, String version)
        throws OperationFailed
    {
        Version deactivating = version(type, name, version);
        if (deactivating.state != Version.State.Active)
        {
            throw refused(describe(deactivating) + " is not active");
        }
        List<Notifier> notifiers = notifiers(type);
        audit(notifiers, n -> n.auditInactive(deactivating));
        change(deactivating, Version.State.Inactive);
        notifiers.forEach(n -> n.inactive(deactivating));
    }

    /** Removes an Inactive version with its nested configs, and its group once it is empty. */
    public static synchronized void remove(String type, String name, String version)
        throws OperationFailed
    {
        Version removing = version(type, name, version);
        if (removing.state == Version.State.Active)
        {
            throw refused(describe(removing) + " is active and cannot be removed");
        }
        List<Notifier> notifiers = notifiers(type);
        audit(notifiers, n -> n.auditRemove(removing));
        notifiers.forEach(n -> n.remove(removing));
        s_entries.remove(removing).m_configs.forEach(ManagedObject::delete);
        ManagedObject.delete(removing);
        if (matching(type, name, "").isEmpty())
        {
            ManagedObject.delete(group(type, name));
        }
    }

    /** The loaded text of the versions that match; an empty type, name or version matches any. */
    public static synchronized String export(String type, String name, String version)
        throws OperationFailed
    {
        StringBuilder text = new StringBuilder();
        for (Version exported : loaded(type, name, version))
        {
            text.append(s_entries.get(exported).m_text);
        }
        return text.toString();
    }

    /** A report of the versions that match, or of their history. */
    public static synchronized byte[] display(String type, String name, String version,
                                              boolean history) throws OperationFailed
    {
        List<String[]> rows = new ArrayList<>();
        for (Version shown : loaded(type, name, version))
        {
            if (!history)
            {
                rows.add(new String[] { shown.groupKindId, shown.groupId, shown.versionId,
                    shown.state.name(), format(shown.loadDateTime),
                    format(shown.initialActiveDateTime), format(shown.stateChangeDateTime),
                    shown.principal, shown.loadCommand });
            }
            for (Change change : history ? s_entries.get(shown).m_history : List.<Change>of())
            {
                rows.add(new String[] { shown.groupKindId, shown.groupId, shown.versionId,
                    change.state().name(), format(change.when()), change.principal() });
            }
        }
        String[] columns = history ? HistoryColumns : DisplayColumns;
        AdminReport report = new AdminReport();
        report.setColumns(columns, new int[columns.length]);
        rows.forEach(report::addRecord);
        byte[] bytes = report.getReport();
        ManagedObject.delete(report);
        return bytes;
    }

    /** Drops the history rows of the versions that match up to a date, all when it is empty. */
    public static synchronized void clearHistory(String type, String name, String version,
                                                 String cutoffDate) throws OperationFailed
    {
        Date cutoff;
        try
        {
            cutoff = cutoffDate.isEmpty()
                ? null : new SimpleDateFormat(DateFormat).parse(cutoffDate);
        }
        catch (ParseException ex)
        {
            throw refused("Invalid date " + cutoffDate + ", expected " + DateFormat);
        }
        for (Version cleared : loaded(type, name, version))
        {
            s_entries.get(cleared).m_history.removeIf(
                change -> cutoff == null || !change.when().after(cutoff));
        }
    }

    public static String[] displayColumns()
    {
        return DisplayColumns.clone();
    }

    /** Registers a notifier on a group kind; a catch-up gives it each version already active. */
    static synchronized void registerNotifier(GroupKind kind, Notifier notifier, boolean catchup)
    {
        s_notifiers.computeIfAbsent(kind.groupKind, k -> new ArrayList<>()).add(notifier);
        for (Version active : catchup ? matching(kind.groupKind, "", "") : List.<Version>of())
        {
            if (active.state == Version.State.Active
                && notifier.handleVersion(active) == VersionResult.VersionContinue)
            {
                notifier.active(active);
            }
        }
    }

    static synchronized void unregisterNotifier(GroupKind kind, Notifier notifier)
    {
        s_notifiers.getOrDefault(kind.groupKind, new ArrayList<>()).remove(notifier);
    }

    static synchronized Group[] groups(GroupKind kind)
    {
        return ObjectStore.find(Group.class, Map.of("groupKind", kind.groupKind))
            .toArray(new Group[0]);
    }

    static synchronized GroupKind kind(Group group)
    {
        List<GroupKind> kinds =
            ObjectStore.find(GroupKind.class, Map.of("groupKind", group.groupKind));
        return kinds.isEmpty() ? null : kinds.get(0);
    }

    static synchronized Version[] versions(Group group)
    {
        return matching(group.groupKind, group.groupId, "").toArray(new Version[0]);
    }

    static synchronized Version activeVersion(String type, String name)
    {
        for (Version version : matching(type, name, ""))
        {
            if (version.state == Version.State.Active)
            {
                return version;
            }
        }
        return null;
    }

    static synchronized Group group(String type, String name)
    {
        List<Group> groups =
            ObjectStore.find(Group.class, Map.of("groupKind", type, "groupId", name));
        return groups.isEmpty() ? null : groups.get(0);
    }

    static synchronized Config[] configs(Version version)
    {
        Entry entry = s_entries.get(version);
        return entry == null ? new Config[0] : entry.m_configs.toArray(new Config[0]);
    }

    /** The version a config is nested under, null if none. */
    static synchronized Version version(Config config)
    {
        for (Map.Entry<Version, Entry> entry : s_entries.entrySet())
        {
            if (entry.getValue().m_configs.contains(config))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    static String describe(Version version)
    {
        return describe(version.groupKindId, version.groupId, version.versionId);
    }

    private static String describe(String type, String name, String version)
    {
        return "Configuration type: " + type + ", name: " + name + ", version: " + version;
    }

    /** Runs an audit or load callback of a notifier and keeps the configs it nests. */
    private static void nest(Entry entry, Version version, Notifier notifier, boolean audit)
        throws OperationFailed
    {
        OutParameter<Config[]> nested = new OutParameter<>();
        if (audit)
        {
            notifier.auditLoad(version, nested);
        }
        else
        {
            notifier.load(version, nested);
        }
        if (nested.getValue() != null)
        {
            entry.m_configs.addAll(Arrays.asList(nested.getValue()));
        }
    }

    /** Calls each notifier; the first that throws refuses the operation with its reason. */
    private static void audit(List<Notifier> notifiers, Call call) throws OperationFailed
    {
        try
        {
            for (Notifier notifier : notifiers)
            {
                call.on(notifier);
            }
        }
        catch (OperationFailed ex)
        {
            throw refused(ex.reason != null ? ex.reason : ex.getMessage());
        }
    }

    /** The live notifiers registered for a type; deleted ones are dropped. */
    private static List<Notifier> notifiers(String type)
    {
        List<Notifier> notifiers = s_notifiers.getOrDefault(type, new ArrayList<>());
        notifiers.removeIf(n -> !ObjectStore.contains(n));
        return new ArrayList<>(notifiers);
    }

    private static void change(Version version, Version.State state)
    {
        Date now = now();
        ObjectStore.setField(version, "state", state);
        ObjectStore.setField(version, "stateChangeDateTime", now);
        s_entries.get(version).m_history.add(new Change(now, state, principal()));
    }

    private static Version version(String type, String name, String version) throws OperationFailed
    {
        List<Version> found = matching(type, name, version);
        if (type.isEmpty() || name.isEmpty() || version.isEmpty() || found.isEmpty())
        {
            throw refused(describe(type, name, version) + " is not loaded");
        }
        return found.get(0);
    }

    /** The versions that match, refused when none does and something was asked for. */
    private static List<Version> loaded(String type, String name, String version)
        throws OperationFailed
    {
        List<Version> found = matching(type, name, version);
        if (found.isEmpty() && !(type + name + version).isEmpty())
        {
            throw refused(describe(type, name, version) + " is not loaded");
        }
        return found;
    }

    private static List<Version> matching(String type, String name, String version)
    {
        Map<String, Object> values = new HashMap<>();
        for (String[] field : new String[][] { { "groupKindId", type }, { "groupId", name },
                                                { "versionId", version } })
        {
            if (!field[1].isEmpty())
            {
                values.put(field[0], field[1]);
            }
        }
        List<Version> found = ObjectStore.find(Version.class, values);
        found.removeIf(v -> !s_entries.containsKey(v));
        return found;
    }

    /** The key = value pairs among some lines. */
    private static Map<String, String> pairs(String[] lines)
    {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String line : lines)
        {
            int equals = line.indexOf('=');
            if (equals > 0)
            {
                pairs.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        return pairs;
    }

    /** The principal that the built-in authenticator last authenticated on this thread. */
    private static String principal()
    {
        String principal = BuiltinAuthenticator.principal();
        return principal == null ? "" : principal;
    }

    /** Now, to the second that dates are shown and compared in. */
    private static Date now()
    {
        return new Date(System.currentTimeMillis() / 1000 * 1000);
    }

    private static String format(Date date)
    {
        return date == null ? "" : new SimpleDateFormat(DateFormat).format(date);
    }

    private static OperationFailed refused(String reason)
    {
        return new ConfigurationException(reason);
    }

    private ConfigurationStore()
    {
    }
}
