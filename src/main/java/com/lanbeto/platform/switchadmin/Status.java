/*
 * Two-valued result returned by the ConfigurationUtils native operations.
 */
package com.lanbeto.platform.switchadmin;

public enum Status
{
   Ok, Failed;

   private static Status from_ordinal(int o)
   {
      return Status.class.getEnumConstants()[o];
   }
}
