// Stand-in for the node's native runtime: serves KeyQuery's natives from the object store.
package com.lanbeto.platform;

import com.lanbeto.platform.standin.ObjectStore;

import java.lang.reflect.Constructor;
import java.util.List;

final class KeyQueryHost
{
    /**
     * No lock is taken here: lockMode is ignored, although KeyQuery documents it as the lock to
     * take. getOrCreateSingleResult only passes it on to this method.
     */
    static Object getSingleResult(KeyQuery<?> self, LockMode lockMode)
    {
        ObjectStore.keyFields(self.m_type, self.m_keyName);
        List<?> found = ObjectStore.find(self.m_type, self.m_values.m_values);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Creates the object through the constructor that takes the key's values in field order. */
    static Object getOrCreateSingleResult(KeyQuery<?> self, LockMode lockMode,
                                          KeyFieldValueList additionalFields)
    {
        Object found = getSingleResult(self, lockMode);
        if (found != null)
        {
            return found;
        }
        String[] fields = ObjectStore.keyFields(self.m_type, self.m_keyName);
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++)
        {
            values[i] = self.m_values.m_values.get(fields[i]);
        }
        try
        {
            for (Constructor<?> constructor : self.m_type.getDeclaredConstructors())
            {
                if (constructor.getParameterCount() == fields.length)
                {
                    constructor.setAccessible(true);
                    Object created = constructor.newInstance(values);
                    if (additionalFields != null)
                    {
                        additionalFields.m_values.forEach(
                            (name, value) -> ObjectStore.setField(created, name, value));
                    }
                    return created;
                }
            }
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException(ex);
        }
        throw new IllegalStateException("no constructor of " + self.m_type.getName()
                                        + " takes the fields of key " + self.m_keyName);
    }
}
