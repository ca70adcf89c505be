// Stand-in for the node's native runtime: the plugin service's built-in "configuration" target.
package com.lanbeto.platform.switchadmin;

import java.util.Map;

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
        // SKELETON: to be written for real (issue 4).
        throw new OperationFailed("configuration command " + command + " is not served yet");
    }

    private ConfigurationTarget()
    {
    }
}
