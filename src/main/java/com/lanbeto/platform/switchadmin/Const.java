/*
 * Non-instantiable holder of native static accessors for authenticator key and field names.
 */
package com.lanbeto.platform.switchadmin;

public class Const
{
   public static final native String AuthenticatorKeyName();
   public static final native String AuthenticatorNameFieldName();
   public static final native String AuthenticatorName();

   private Const() {}
}
