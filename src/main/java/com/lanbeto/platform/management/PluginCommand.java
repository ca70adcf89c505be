package com.lanbeto.platform.management;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.switchadmin.PluginCompletionStatus;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.logging.Logger;

import javax.security.auth.Subject;

// Execute the plugin command
class PluginCommand extends Transaction
{
    /**
     * Runs as a transaction. The caller sets resourceList before execute() and reads resultData,
     * commandId and completionStatus afterwards.
     */
    PluginCommand(String command, String target, String [] globalParameters, String [] parameters)
    {
        m_command = command;
        m_target = target;
        m_globalParameters = globalParameters;
        m_parameters = parameters;
        m_logger = Logger.getLogger("");
    }

    protected void
    run(
    )
    {
        // Authenticate
        AccessControlContext acc=AccessController.getContext();

        // The subject comes from the access control context of the JMX call. Null means the
        // connection carried no credentials, so the request is rejected before any plugin work.
        Subject subject = Subject.getSubject(acc);
        if (subject == null)
        {
            // No subject, we aren't in a secure connection.
            throw new SecurityException("Node credentials must be specified when connecting to the JMX server. Connect to the JMX server using remote monitoring.");
        }
        // A SecurityException thrown here leaves run() before the request is sent.
        new DTMAdminAuthenticatorWrapper(subject).authenticate();

        // The resource list is set by the caller before execution and may be null.
        String [] resources = resourceList;

        // Execute the plugin service. This method is given the command and all its
        // parameters, and returns a code telling what we should do.
        if (resources == null)
        {
            // A null resource list is passed on as an empty array.
            resources = new String[0];
        }
        OutParameter<String[]> resourcesNeeded = new OutParameter<String[]>();
        OutParameter<byte[]> results = new OutParameter<byte[]>();
        OutParameter<String> id = new OutParameter<String>();
        OutParameter<Integer> exitStatus = new OutParameter<Integer>();
        m_logger.fine("executing command [" + m_command + "] target [" + m_target + "] ...");
        com.lanbeto.platform.switchadmin.PluginService ps = new com.lanbeto.platform.switchadmin.PluginService();
        completionStatus = ps.executeRequest(
                m_target,
                m_command,
                m_globalParameters,
                m_parameters,
                resources,
                resourcesNeeded,
                id,
                exitStatus,
                results
        );

        // Record the outcome of the request. Result bytes are decoded
        // using the ResultsCharset.

        switch (completionStatus)
        {
            case PluginRunning:
                // Only a running command returns an id. executePluginCommand() polls with it.
                commandId = id.getValue();
                // Don't expect data with Running, but take it anyway
                resultData = results.getValue();
                break;
            // Completed falls through so it shares the result assignment with PluginError. The
            // status check below limits the warning to errors.
            case PluginCompleted:
                m_logger.fine("Command [" + m_command + "] target [" + m_target + "] succeeded");
                // Fall thru
            case PluginError:
                if (completionStatus == PluginCompletionStatus.PluginError)
                {
                    // ISO-8859-1 maps every byte to one character, so any result bytes decode
                    // without error.
                    m_logger.warning(
                        "Command [" + m_command +
                        "] target [" + m_target + 
                        "] failed: "  + new String(results.getValue(), ResultUtils.ResultsCharset)
                    );
                }
                resultData = results.getValue();
                break;
            case PluginNeedResourceData:{
                String msg = "Unsupported request for resource data from Command [" + m_command + "] target [" + m_target + "]";
                m_logger.warning(msg);
                // The status stays PluginNeedResourceData, so executePluginCommand() reports this
                // message to the caller as a failure.
                resultData = msg.getBytes();
                break;
            }
        }

        m_logger.fine("PluginCommand cleaning up ...");

        m_logger.fine("PluginCommand all done");
    }

    private final String m_command;
    private final String m_target;
    private final String [] m_parameters;
    private final String [] m_globalParameters;
    private final Logger m_logger;

    // These are the results needed by the PluginService class.
    byte [] resultData;
    String commandId;
    /**
     * This may be null. run() substitutes an empty array.
     */
    String[] resourceList;
    PluginCompletionStatus completionStatus;
}
