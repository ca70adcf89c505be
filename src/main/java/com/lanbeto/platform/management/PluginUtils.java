package com.lanbeto.platform.management;

import com.lanbeto.platform.switchadmin.PluginCompletionStatus;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.management.RuntimeMBeanException;

/** This is helper class for the PluginCommand class, for testability
 */
class PluginUtils
{   
    public PluginUtils()
    {
    }

    // 
    // parseParameters()
    //
    // parseParameters() parses the string parameterString and splits the
    // parameters into command parameters and global parameters.
    // The delimiter and debug parameters are global; the admin port and
    // the local host name are added to the globals as well.
    //
    // Returns a two element array: the command parameters followed by
    // the global parameters.
    //
    public static String[][] parseParameters(String parameterString)
    {
        Properties allParameters;

        try
        {
            // A parse error is rethrown as RuntimeMBeanException carrying the offending string, so
            // the JMX client sees what was rejected.
            allParameters = AdminServiceUtils.parseProperties(parameterString);
        }
        catch (IllegalArgumentException ex)
        {
            String msg = "Invalid parameters: " + parameterString;
            throw new RuntimeMBeanException(ex, msg);
        }
        Properties globals = new Properties();
        Properties params = new Properties();
        Set<String> list = allParameters.stringPropertyNames();
        for (String name : list)
        {
            String value = allParameters.getProperty(name);
            // Only "delimiter" and "debug" are global. Every other name goes to the plugin
            // command.
            if (name.equals(DelimiterParameter) || name.equals(DebugParameter))
            {
                globals.setProperty(name, value);
            }
            else
            {
                params.setProperty(name, value);
            }
        }

        String [] parameters = AdminServiceUtils.getParameters(params);

        // Get the DTM Administration Port from the relevant Property
        String portstr = System.getProperty(AdminPortProperty);
        // The admin port is added only when the property is set and non-empty.
        if (portstr != null && ! portstr.equals(""))
        {
            // We add the admin port to the globals for the plugin
            globals.setProperty("adminport", portstr);
        }

        // Add the local node hostname
        try
        {
            // A failed host lookup only leaves out "hostname". Parsing still succeeds.
            String host = InetAddress.getLocalHost().getHostName();
            globals.setProperty("hostname", host);
        }
        catch (UnknownHostException ex)
        {
            // Not fatal, the hostname is simply left out.
            Logger.getLogger("")
                .warning(
                     "Failed to get local host name: " +
                     ex.getMessage()
                );
        }

        String [] globalParameters = AdminServiceUtils.getParameters(globals);

        // The order is fixed: [0] command parameters, [1] globals. invoke() depends on it.
        String [][] result = new String[2][];
        result[0] = parameters;
        result[1] = globalParameters;
        return result;
    }

    // Execute the command and return a string array representing the
    // complete results, or throw a RuntimeMBeanException if the
    // command fails.
    public String[]
    executePluginCommand(String command, String target, String [] globalParameters, String [] commandParameters)
    {
        // These checks apply only when assertions are enabled.
        assert(command != null && ! command.equals(""));
        assert(target != null && ! target.equals(""));

        // Run the command
        PluginCommand cmd = new PluginCommand(command, target, globalParameters, commandParameters);
        // Add the resource list if we have one
        cmd.resourceList = resourceList;
        // PluginCommand authenticates the caller and submits the request within its own
        // transaction.
        cmd.execute();

        PluginCompletionStatus comp = cmd.completionStatus;
        String commandId = cmd.commandId;

        ResultsArray results = new ResultsArray();
        // Output from the initial request is kept, even when the command is still running.
        results.put(cmd.resultData);
        // Poll while the command is running. The first poll happens without
        // sleeping, then the sleep starts at 250 ms and doubles up to 2 seconds.
        int sleepMilliseconds = 0;
        // Sleeps before each poll go 0, 250, 500, 1000, 2000, 2000… ms. Doubling stops once 2000
        // is reached. The loop ends when the status leaves PluginRunning, or when the thread is
        // interrupted, which keeps its interrupt status and reports the command as failed.
        while (comp == PluginCompletionStatus.PluginRunning)
        {
            if (sleepMilliseconds != 0)
            {
                // Slow down a bit with each iteration.
                try { Thread.sleep(sleepMilliseconds); }
                catch (InterruptedException ex) { Thread.currentThread().interrupt(); break; }
                if (sleepMilliseconds < 2000)
                {
                    sleepMilliseconds *= 2;
                }
            }
            else
            {
                // 1/4 second. 
                sleepMilliseconds = 250;
            }
            PollCommand poller = new PollCommand(commandId);
            poller.execute();
            comp = poller.completionStatus;
            if (comp == PluginCompletionStatus.PluginError)
            {
                // On error, discard the earlier output and keep only the error result.
                results = new ResultsArray();
            }
            // Each poll's output is appended to what was collected so far.
            results.put(poller.resultData);
        }
        // Anything other than completion is reported back to the JMX caller
        // as a failure.
        if (comp != PluginCompletionStatus.PluginCompleted)
        {
            // The failure message is all collected output, decoded as ISO-8859-1. This also covers
            // PluginNeedResourceData from a poll.
            throw new RuntimeMBeanException(null, new String(results.array(), ResultUtils.ResultsCharset));
        }

        // Determine if we have the delimiter parameter, and what it might be.
        // If we don't have it, the default is assumed inside ResultUtils.
        String delimiter = null;
        if (globalParameters != null)
        {
            // The element after "delimiter" is taken as its value, and the index skips past it.
            for (int i = 0; i < globalParameters.length; i++)
            {
                String g = globalParameters[i];
                if (g.equals(DelimiterParameter))
                {
                    ++i;
                    assert(i < globalParameters.length);
                    delimiter = globalParameters[i];
                }
            }
        }

        // A null delimiter means ResultUtils uses a tab.
        ResultUtils ru = new ResultUtils(results.array(), delimiter);
        ru.execute();

        return ru.resultData;
    }

    // This field may be null
    String[] resourceList;

    private static final String DelimiterParameter = "delimiter";
    private static final String DebugParameter = "debug";

    private static final String AdminPortProperty = "com.tibco.ep.dtm.administration.port";
}
