/*
 * Abstract named factory that builds a Command for a target. Subclasses supply createCommand and
 * structuredHelp, while deletion, visibility and the final access check are native. The class
 * annotation declares a unique key over the name field.
 */
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.InOutParameter;
import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

@Managed
@KeyList(keys = {
@Key(name = "ByName", ordered = false, unique = true, fields = { "name" } )
})
public abstract class CommandFactory
{  
   public CommandFactory (String name)
   {
      this.name = name;
   }
   protected final String name;
 

   // Reports failure by throwing OperationFailed.
   protected abstract Command createCommand(String target) throws OperationFailed;
   protected native void deleteCommand(InOutParameter<Command> command);
   private  native void deleteCommand_super(InOutParameter<Command> command);
   protected final native boolean hasAccessControl(String principal, String command);
   protected native boolean visible();
   private  native boolean visible_super();  
protected abstract
   String structuredHelp (int indent);
   
   private static final String _RuntimeType = "switchadmin::CommandFactory";
}
