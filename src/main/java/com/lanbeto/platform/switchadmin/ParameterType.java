/*
 * Package-private set of three parameter value types, with an ordinal-to-constant lookup.
 */
package com.lanbeto.platform.switchadmin;

enum ParameterType
{
   StringParameterType, IntegerParameterType, BooleanParameterType;

   private static ParameterType from_ordinal(int o)
   {
     return ParameterType.class.getEnumConstants()[o];
   }
}
