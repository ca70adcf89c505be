/*
 * Empty package-private class with only a public no-argument constructor.
 */
package com.lanbeto.platform.switchadmin;

class ParameterDescriptor
{
   public ParameterDescriptor() {}
}
