// Stand-in for the node's native runtime: the plugin service. Its targets are the built-in
// configuration target and every visible command factory. A request to a Java command factory
// audits it, asks it for a command, gives the command the request's principal and resources, runs
// it and deletes it once it has completed or failed; a command still in progress gets an id that
// executePoll follows. A modeled command factory answers help; its commands are not run.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.InOutParameter;
import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.standin.BuiltinAuthenticator;
import com.lanbeto.platform.standin.ObjectStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class PluginServiceHost
{
    private static final String HelpCommand = "help";
    private static final int HelpVersion = 1;

    private static final class Running
    {
        final JavaCommandFactory m_factory;
        final Command m_command;

        Running(JavaCommandFactory factory, Command command)
        {
            m_factory = factory;
            m_command = command;
        }
    }

    private static final Map<String, Running> s_running = new ConcurrentHashMap<>();
    private static final AtomicLong s_ids = new AtomicLong();

    static void getTargetList(PluginService self, OutParameter<String[]> targets)
    {
        List<String> names = new ArrayList<>(List.of(ConfigurationTarget.Name));
        for (CommandFactory factory : ObjectStore.extent(CommandFactory.class))
        {
            if (factory.visible())
            {
                names.add(factory.name);
            }
        }
        targets.setValue(names.toArray(new String[0]));
    }

    /**
     * Served as its caller, management.PluginCommand, passes it: the target, the command, the
     * global parameters, the command's name/value pairs and the resources as name/data pairs; out
     * come the resources needed, the id of a command in progress, the exit status and the results.
     */
    static PluginCompletionStatus executeRequest(PluginService self, String target, String command,
                                                 String[] globalParameters, String[] parameters,
                                                 String[] resources,
                                                 OutParameter<String[]> resourcesNeeded,
                                                 OutParameter<String> id,
                                                 OutParameter<Integer> exitStatus,
                                                 OutParameter<byte[]> results)
    {
        String[] arguments = parameters == null ? new String[0] : parameters;
        try
        {
            if (target.equals(ConfigurationTarget.Name))
            {
                results.setValue(ConfigurationTarget.execute(command, pairs(arguments),
                                                             pairs(resources)));
                exitStatus.setValue(0);
                return PluginCompletionStatus.PluginCompleted;
            }
            CommandFactory found = factory(target);
            if (command.equals(HelpCommand))
            {
                results.setValue(bytes(found.structuredHelp(HelpVersion)));
                exitStatus.setValue(0);
                return PluginCompletionStatus.PluginCompleted;
            }
            if (!(found instanceof JavaCommandFactory))
            {
                throw new OperationFailed("The stand-in does not run modeled commands: command ["
                                          + command + "] for target [" + target + "]");
            }
            JavaCommandFactory factory = (JavaCommandFactory) found;
            factory.audit();
            Command created = factory.createCommand(target);
            created.targetName = target;
            created.commandName = command;
            CommandHost.request(created, BuiltinAuthenticator.principal(), pairs(resources));
            ((JavaCommand) created).execute(arguments);
            PluginCompletionStatus status = outcome(factory, created, exitStatus, results);
            if (status == PluginCompletionStatus.PluginRunning)
            {
                id.setValue(String.valueOf(s_ids.incrementAndGet()));
                s_running.put(id.getValue(), new Running(factory, created));
            }
            return status;
        }
        catch (OperationFailed ex)
        {
            results.setValue(bytes(ex.reason != null ? ex.reason : ex.getMessage()));
            exitStatus.setValue(1);
            return PluginCompletionStatus.PluginError;
        }
    }

    /** Follows a command in progress by the id that executeRequest gave it. */
    static PluginCompletionStatus executePoll(PluginService self, String id,
                                              OutParameter<Integer> exitStatus,
                                              OutParameter<byte[]> results)
    {
        Running running = s_running.get(id);
        if (running == null)
        {
            results.setValue(bytes("Unknown command id [" + id + "]"));
            exitStatus.setValue(1);
            return PluginCompletionStatus.PluginError;
        }
        PluginCompletionStatus status =
            outcome(running.m_factory, running.m_command, exitStatus, results);
        if (status != PluginCompletionStatus.PluginRunning)
        {
            s_running.remove(id);
        }
        return status;
    }

    /** What a command has reported; one that has completed or failed is deleted. */
    private static PluginCompletionStatus outcome(JavaCommandFactory factory, Command command,
                                                  OutParameter<Integer> exitStatus,
                                                  OutParameter<byte[]> results)
    {
        CommandStatus status = CommandHost.status(command);
        byte[] output = CommandHost.takeOutput(command);
        if (status == CommandStatus.CommandInProgress)
        {
            results.setValue(output);
            return PluginCompletionStatus.PluginRunning;
        }
        CommandHost.ended(command);
        InOutParameter<Command> deleted = new InOutParameter<>();
        deleted.setValue(command);
        factory.deleteCommand(deleted);
        if (status == CommandStatus.CommandFailed)
        {
            String message = CommandHost.message(command);
            results.setValue(message == null ? output : bytes(message));
            exitStatus.setValue(1);
            return PluginCompletionStatus.PluginError;
        }
        results.setValue(output);
        exitStatus.setValue(0);
        return PluginCompletionStatus.PluginCompleted;
    }

    private static CommandFactory factory(String target) throws OperationFailed
    {
        List<CommandFactory> found = ObjectStore.find(CommandFactory.class, Map.of("name", target));
        if (found.isEmpty())
        {
            throw new OperationFailed("Unknown target [" + target + "]");
        }
        return found.get(0);
    }

    /** Name/value pairs by name. */
    private static Map<String, String> pairs(String[] values)
    {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (int i = 0; i + 1 < values.length; i += 2)
        {
            pairs.put(values[i], values[i + 1]);
        }
        return pairs;
    }

    private static byte[] bytes(String text)
    {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
