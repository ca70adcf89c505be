// Stand-in for the node's native runtime: prints an engine record, one "field = value" line a field.
package com.lanbeto.platform.ktvmadmin.engine;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

final class EngineRecordHost
{
    static String printRecord(EngineRecord self)
    {
        StringBuilder record = new StringBuilder();
        for (Field field : EngineRecord.class.getDeclaredFields())
        {
            if (!Modifier.isStatic(field.getModifiers()))
            {
                try
                {
                    record.append(field.getName()).append(" = ").append(field.get(self)).append('\n');
                }
                catch (IllegalAccessException ex)
                {
                    throw new IllegalStateException(ex);
                }
            }
        }
        return record.toString();
    }
}
