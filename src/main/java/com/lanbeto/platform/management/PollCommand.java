/*
 * Runs one status check for a plugin command that is still running, as a transaction of its own.
 * run authenticates the caller from the current access-control subject, asks the switchadmin
 * plugin service for the command's state by id, and leaves the status and any output in package
 * fields that PluginUtils reads after execute returns, once per polling round.
 */
package com.lanbeto.platform.management;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.switchadmin.PluginCompletionStatus;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.logging.Logger;

import javax.security.auth.Subject;

class PollCommand extends Transaction
{
    PollCommand(String commandId)
    {
        // The id is the one PluginCommand received along with PluginRunning.
        m_commandId = commandId;
        m_logger = Logger.getLogger("");
    }

    protected void
    run(
    )
    {
        // Authenticate
        AccessControlContext acc=AccessController.getContext();
        // Authentication runs on every poll, not just once; a failure throws SecurityException out
        // of run.
        new DTMAdminAuthenticatorWrapper(Subject.getSubject(acc)).authenticate();

        com.lanbeto.platform.switchadmin.PluginService ps = new com.lanbeto.platform.switchadmin.PluginService();
        OutParameter<byte[]>results = new OutParameter<byte[]>();
        OutParameter<Integer>exitStatus = new OutParameter<Integer>();
        m_logger.fine("executing poll command ...");

        completionStatus = ps.executePoll(
                m_commandId,
                exitStatus,
                results
        );

        // Set all values from the outParams
        switch (completionStatus)
        {
            // Output from a running command is kept too, so PluginUtils can append partial output
            // round by round.
            case PluginRunning:
            case PluginCompleted:
                resultData = results.getValue();
                break;
            case PluginError:
                byte [] msg = results.getValue();
                m_logger.warning(
                    "Poll for commandId [" + m_commandId +
                    "] got error [" + new String(msg, ResultUtils.ResultsCharset) + "]"
                );
                resultData = msg;
                break;
            // resultData keeps its default null in this case.
            case PluginNeedResourceData:
                // Resource data is not supported during a poll, just log it.
                m_logger.warning("Poll for commandId [" + m_commandId +"] requested resource data!");
                break;
        }

        m_logger.fine("PollCommand cleaning up ...");

        m_logger.fine("PollCommand all done");
    }

    byte [] resultData;
    PluginCompletionStatus completionStatus;
    private final String m_commandId;
    private final Logger m_logger;
}
