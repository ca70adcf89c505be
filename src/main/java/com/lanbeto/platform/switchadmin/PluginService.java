/*
 * Native entry points for plugin work: list targets, submit a request against a target, and poll
 * for completion. Results come back through OutParameter arguments alongside a
 * PluginCompletionStatus.
 */
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.annotation.Managed;

@Managed
public class PluginService
{
   public final native void getTargetList(OutParameter<String[]> targets);
   /**
    * Resource names and their data arrive as separate arrays. Output file names, a message, an
    * integer result code and raw output bytes are filled as out parameters.
    */
   public final native PluginCompletionStatus executeRequest(String target,
                                                             String command,
                                                             String[] resourceNames,
                                                             String[] resourceData,
                                                             String[] arguments,
                                                             OutParameter<String[]> outputFileNames,
                                                             OutParameter<String> message,
                                                             OutParameter<Integer> resultCode,
                                                             OutParameter<byte[]> outputData);

   /**
    * Polls by principal rather than by target, returning only a result code and output bytes.
    */
   public final native PluginCompletionStatus executePoll(String principal,
                                                          OutParameter<Integer> resultCode,
                                                          OutParameter<byte[]> outputData);

   private static final String _RuntimeType = "switchadmin::PluginService";
}
