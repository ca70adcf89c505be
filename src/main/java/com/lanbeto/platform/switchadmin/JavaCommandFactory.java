/*
 * CommandFactory subclass that passes its name through and adds an abstract audit step that may
 * throw OperationFailed.
 */
package com.lanbeto.platform.switchadmin;

public abstract class JavaCommandFactory extends CommandFactory
{
   public JavaCommandFactory(String name)
   {
      super(name);
   }
    
   protected abstract void audit() throws OperationFailed;

   private static final String _RuntimeType = "switchadmin::JavaCommandFactory";
}
