/*
 * Abstract callback registered per engine; the ByEngine key indexes instances by engineId as
 * unique, and subclasses build objects from a type name and name-value arguments.
 */
package com.lanbeto.platform.swmetadii;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

/**
 * Keep track of Java Callback objects that are registered
 */
@Managed @KeyList(keys = {
        @Key(name = "ByEngine", ordered = false, unique = true, fields = {"engineId"})})
public abstract class JavaCallback
{
    public JavaCallback(int id)
    {
        engineId = id;
    }
    // Set once in the constructor; each registered instance needs a distinct value.
    public final int engineId;
    public abstract Object callConstructor(String objectType, NameValue[] arguments);
    private static final String _RuntimeType = "swmetadii::JavaCallback";
}
