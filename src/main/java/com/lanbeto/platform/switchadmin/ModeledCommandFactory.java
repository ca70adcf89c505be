/*
 * CommandFactory subclass whose structuredHelp is native, so subclasses need only supply
 * createCommand.
 */
package com.lanbeto.platform.switchadmin;

public abstract class ModeledCommandFactory extends CommandFactory
{
   public ModeledCommandFactory(String name)
   {
      super(name);
   }

   @Override
   protected native String structuredHelp (int indent);   

   private static final String _RuntimeType = "switchadmin::ModeledCommandFactory";
}
