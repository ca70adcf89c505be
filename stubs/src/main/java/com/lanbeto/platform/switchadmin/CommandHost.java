// Stand-in for the node's native runtime: what a command reports while it runs. update sets its
// status and adds its output, and keeps its message (the error's text when it fails);
// statusMessage adds a line of output, clearResults drops it; an aborted command has failed. The
// plugin service reads these back. A command also knows the principal and the resources of the
// request that runs it; each resource is handed to it as a file, removed when the request ends.
package com.lanbeto.platform.switchadmin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

final class CommandHost
{
    private static final class Report
    {
        CommandStatus m_status;
        final ByteArrayOutputStream m_output = new ByteArrayOutputStream();
        String m_message;
        boolean m_aborted;
        String m_principal;
        final Map<String, Path> m_files = new HashMap<>();
    }

    private static final Map<Command, Report> s_reports =
        Collections.synchronizedMap(new WeakHashMap<>());

    private static Report report(Command self)
    {
        return s_reports.computeIfAbsent(self, c -> new Report());
    }

    static void update(Command self, CommandStatus status, byte[] data, String message)
    {
        Report report = report(self);
        synchronized (report)
        {
            report.m_status = status;
            if (data != null)
            {
                report.m_output.writeBytes(data);
            }
            report.m_message = message;
        }
    }

    static void statusMessage(Command self, String message)
    {
        Report report = report(self);
        synchronized (report)
        {
            report.m_output.writeBytes((message + "\n").getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** The file stays on the node where the command wrote it. */
    static void addOutputFile(Command self, String name, String abspath)
    {
    }

    static void clearResults(Command self)
    {
        Report report = report(self);
        synchronized (report)
        {
            report.m_output.reset();
        }
    }

    static void disconnected(Command self)
    {
    }

    static boolean isResourceInFile(Command self, String resourceName)
    {
        Report report = report(self);
        synchronized (report)
        {
            return report.m_files.containsKey(resourceName);
        }
    }

    static String getResourceFilePath(Command self, String resourceName)
    {
        Report report = report(self);
        synchronized (report)
        {
            Path file = report.m_files.get(resourceName);
            return file == null ? null : file.toString();
        }
    }

    private static Path write(String data)
    {
        try
        {
            return Files.writeString(Files.createTempFile("resource", null), data);
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Gives a command the principal of the request that runs it, and each of the request's
     * resources (name and data) as a file.
     */
    static void request(Command self, String principal, Map<String, String> resources)
    {
        Report report = report(self);
        synchronized (report)
        {
            report.m_principal = principal;
            resources.forEach((name, data) -> report.m_files.put(name, write(data)));
        }
    }

    /** The request has ended: the files of its resources go. */
    static void ended(Command self)
    {
        Report report = report(self);
        synchronized (report)
        {
            for (Path file : report.m_files.values())
            {
                file.toFile().delete();
            }
            report.m_files.clear();
        }
    }

    static String principal(Command self)
    {
        Report report = report(self);
        synchronized (report)
        {
            return report.m_principal;
        }
    }

    static void abort(Command self)
    {
        Report report = report(self);
        synchronized (report)
        {
            report.m_aborted = true;
        }
    }

    /**
     * The status last reported; a command that reported none has completed, an aborted one has
     * failed.
     */
    static CommandStatus status(Command self)
    {
        Report report = report(self);
        synchronized (report)
        {
            if (report.m_aborted)
            {
                return CommandStatus.CommandFailed;
            }
            return report.m_status == null ? CommandStatus.CommandCompleted : report.m_status;
        }
    }

    /** The output reported since the last call. */
    static byte[] takeOutput(Command self)
    {
        Report report = report(self);
        synchronized (report)
        {
            byte[] output = report.m_output.toByteArray();
            report.m_output.reset();
            return output;
        }
    }

    static String message(Command self)
    {
        Report report = report(self);
        synchronized (report)
        {
            if (report.m_aborted)
            {
                return "Command [" + self.commandName + "] for target [" + self.targetName
                    + "] was aborted";
            }
            return report.m_message;
        }
    }
}
