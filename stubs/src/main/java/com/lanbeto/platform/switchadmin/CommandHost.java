// Stand-in for the node's native runtime: what a command reports while it runs. update sets its
// status and adds its output, and keeps its message (the error's text when it fails);
// statusMessage adds a line of output. The plugin service reads these back.
package com.lanbeto.platform.switchadmin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

final class CommandHost
{
    private static final class Report
    {
        CommandStatus m_status;
        final ByteArrayOutputStream m_output = new ByteArrayOutputStream();
        String m_message;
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

    /** The status last reported; a command that reported none has completed. */
    static CommandStatus status(Command self)
    {
        Report report = report(self);
        synchronized (report)
        {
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
            return report.m_message;
        }
    }
}
