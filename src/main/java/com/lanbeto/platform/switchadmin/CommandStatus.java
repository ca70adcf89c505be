/*
 * Three command outcomes; from_ordinal maps a declared position back to its constant.
 */
package com.lanbeto.platform.switchadmin;

public enum CommandStatus
{
   CommandCompleted, CommandFailed, CommandInProgress;
 
   private static CommandStatus from_ordinal(int o)
   {
     return CommandStatus.class.getEnumConstants()[o];
   }
}
