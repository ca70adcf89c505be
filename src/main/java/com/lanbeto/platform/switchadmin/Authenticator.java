/*
 * Abstract authentication and authorization contract with a name fixed at construction. Subclasses
 * implement credential checks, per-principal command permission checks, role lookups and reporting
 * of the current principal. The class annotation declares a unique key over the name field.
 */
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

@Managed
@KeyList(keys = {
@Key(name = "ByName", ordered = false, unique = true, fields = { "name" } )
})
public abstract class Authenticator
{  
   public Authenticator(String name)
   {
      this.name = name;
   }
   protected final String name;
   // Never set in this class, so it stays false until a subclass assigns it.
   protected boolean enabled;
   protected String adminRealmName;
   
   public abstract boolean authenticate(String userName, String password, String realmName); 
   public abstract boolean isPermittedToExecute(String principalName, String commandName, String resourceName);
   public abstract boolean roleHasResourceWithExecute(String roleName, String commandName);
   public abstract String getCurrentAuthenticatedPrincipal();

   private static final String _RuntimeType = "switchadmin::Authenticator";
}
