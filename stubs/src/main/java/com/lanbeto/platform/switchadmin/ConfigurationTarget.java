// Stand-in for the node's native runtime: the plugin service's built-in "configuration" target. It
// runs the commands of the management Configuration MBean against the configuration store.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.switchconfig.ConfigurationException;
import com.lanbeto.platform.switchconfig.ConfigurationStore;
import com.lanbeto.platform.switchconfig.Version;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

public final class ConfigurationTarget
{
    public static final String Name = "configuration";

    /**
     * Runs a configuration command.
     * @param command the command, such as load or display
     * @param arguments the command's arguments, by name
     * @param resources the request's resources, by name
     * @return the command's output: an admin report's bytes, or text
     * @throws OperationFailed with the kernel's reason when the command is refused
     */
    public static byte[] execute(String command, Map<String, String> arguments,
                                 Map<String, String> resources) throws OperationFailed
    {
        String type = argument(arguments, "type");
        String name = argument(arguments, "name");
        String version = argument(arguments, "version");
        Configuration configuration = new Configuration(type, name, version);
        switch (command)
        {
            case "display":
                // A report with no row is null; the request answers an empty result instead.
                byte[] report = ConfigurationStore.display(
                    type, name, version, Boolean.parseBoolean(arguments.get("history")));
                return report == null ? new byte[0] : report;
            case "load":
                String source = argument(arguments, "source");
                String file = argument(arguments, "substitutionfile");
                Version loaded = ConfigurationStore.load(
                    source, resource(resources, source), argument(arguments, "substitutions"),
                    file.isEmpty() ? "" : resource(resources, file));
                return text("Loaded " + new Configuration(loaded.groupKindId, loaded.groupId,
                                                          loaded.versionId));
            case "activate":
                ConfigurationStore.activate(type, name, version);
                return text("Activated " + configuration);
            case "deactivate":
                ConfigurationStore.deactivate(type, name, version);
                return text("Deactivated " + configuration);
            case "remove":
                ConfigurationStore.remove(type, name, version);
                return text("Removed " + configuration);
            case "export":
                return text(ConfigurationStore.export(type, name, version));
            case "clearhistory":
                ConfigurationStore.clearHistory(type, name, version, argument(arguments, "date"));
                return text("Cleared the history of " + configuration);
            default:
                throw new ConfigurationException("Unknown configuration command " + command);
        }
    }

    private static String argument(Map<String, String> arguments, String name)
    {
        return Objects.requireNonNullElse(arguments.get(name), "");
    }

    private static String resource(Map<String, String> resources, String name)
        throws OperationFailed
    {
        String data = resources.get(name);
        if (data == null)
        {
            throw new ConfigurationException("Cannot find or open configuration file " + name);
        }
        return data;
    }

    private static byte[] text(String text)
    {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private ConfigurationTarget()
    {
    }
}
