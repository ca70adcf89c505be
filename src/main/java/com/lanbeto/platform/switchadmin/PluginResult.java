/*
 * Three plugin outcomes. from_ordinal throws for any index outside 0 to 2.
 */
package com.lanbeto.platform.switchadmin;

public enum PluginResult
{
   PluginOk, PluginFailed, NeedResourceData;
   
   private static PluginResult from_ordinal(int o)
   {
     return PluginResult.class.getEnumConstants()[o];
   }
}
