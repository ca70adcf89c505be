/*
 * Five completion states. from_ordinal indexes the declared order, so reordering the constants
 * changes every mapping.
 */
package com.lanbeto.platform.switchadmin;

public enum PluginCompletionStatus
{
   PluginCompleted, PluginError, PluginNeedResourceData, PluginRunning, PluginHasOutputFile;
   
   private static PluginCompletionStatus from_ordinal(int o)
   {
     return PluginCompletionStatus.class.getEnumConstants()[o];
   }
}
