/*
 * Abstract Command subtype adding nothing beyond a protected constructor.
 */
package com.lanbeto.platform.switchadmin;

public abstract class ModeledCommand extends Command
{
   protected ModeledCommand() {}
   
   private static final String _RuntimeType = "switchadmin::ModeledCommand";
}
