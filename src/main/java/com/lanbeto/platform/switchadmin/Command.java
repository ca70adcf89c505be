/*
 * Base command holding a target, a command name and resource name and data arrays, with native
 * hooks for reporting status, output files and resource lookups. Each protected native that is not
 * final can be overridden and is paired with a private native of the same signature.
 */
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.annotation.Managed;

@Managed
public class Command
{
   public String targetName; 
   public String commandName;
   public String[] resourcesNeeded;
   public String[] resourceData;
   
   /**
    * Protected, so instances come only from subclasses or this package.
    */
   protected Command() {}
   
   protected final native void update(CommandStatus status, byte[] data, String message);
   protected native void statusMessage(String message);
   private  native void statusMessage_super(String message);
   protected final native void addOutputFile(String name, String abspath);
   protected final native void clearResults();
   protected native void disconnected();
   private  native void disconnected_super();
   
   protected native boolean isResourceInFile(String resourceName);
   private native boolean isResourceInFile_super(String resourceName);
   protected native String getResourceFilePath(String resourceName);
   private native String getResourceFilePath_super(String resourceName);
   
   private static final String _RuntimeType = "switchadmin::Command";
}
