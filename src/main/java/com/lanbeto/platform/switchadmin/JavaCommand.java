/*
 * Command subtype whose subclasses supply execute and commandVisible, while the abort flag, access
 * checks and the current principal name come from final native methods.
 */
package com.lanbeto.platform.switchadmin;

public abstract class JavaCommand extends Command
{
   protected JavaCommand() {}

   protected abstract void execute(String[] args);

   protected final native void setAbortFlag();

   protected final native boolean checkAccess(String principal, String targetName, String command);

   protected final native String getCurrentPrincipalName();

   public abstract boolean    commandVisible(String authenticatedPrincipal);
   
   private static final String _RuntimeType = "switchadmin::JavaCommand";
}
