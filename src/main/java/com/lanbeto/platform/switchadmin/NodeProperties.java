/*
 * Static-only key/value access backed by native code. getValue returns its result through an
 * OutParameter, not a return value.
 */
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;

public final class NodeProperties
{
   private NodeProperties()
   {}

   public static final native void setValue(String key, String value);
   public static final native void getValue(String key, OutParameter<String> value);

   private static final String _RuntimeType = "switchadmin::NodeProperties";
}
