// Stand-in for the node's native runtime: the store of managed objects. Every object of a @Managed
// class is here from its construction until ManagedObject.delete.
package com.lanbeto.platform.standin;

import com.lanbeto.platform.DeleteTrigger;
import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ObjectStore
{
    private static final List<Object> s_objects = new ArrayList<>();

    /** Called by the agent when a constructor of a managed class returns; an object whose unique
     *  key values equal another's is refused and does not enter the store. */
    public static void manage(Object object)
    {
        synchronized (s_objects)
        {
            String duplicate = duplicateKey(object);
            if (duplicate != null)
            {
                remove(object);
                throw new IllegalStateException(duplicate);
            }
            if (contains(object))
            {
                return;
            }
            s_objects.add(object);
        }
        Transactions.created(object);
    }

    /** Deletes a managed object, running its DeleteTrigger first. */
    public static void delete(Object object)
    {
        if (!contains(object))
        {
            return;
        }
        if (object instanceof DeleteTrigger)
        {
            ((DeleteTrigger) object).uponDelete();
        }
        remove(object);
        Transactions.deleted(object);
    }

    /** Called by the agent before a field of a managed object is written. */
    public static void modified(Object object)
    {
        if (Transactions.isActive() && contains(object))
        {
            Transactions.modified(object);
        }
    }

    static void remove(Object object)
    {
        synchronized (s_objects)
        {
            s_objects.removeIf(o -> o == object);
        }
    }

    static void restore(Object object)
    {
        synchronized (s_objects)
        {
            s_objects.add(object);
        }
    }

    public static boolean contains(Object object)
    {
        synchronized (s_objects)
        {
            return s_objects.stream().anyMatch(o -> o == object);
        }
    }

    /** True when a class is, or extends, a @Managed class. */
    public static boolean isManaged(Class<?> type)
    {
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            if (c.isAnnotationPresent(Managed.class))
            {
                return true;
            }
        }
        return false;
    }

    /** Every managed object of a type, in the order they were created. */
    public static <T> List<T> extent(Class<T> type)
    {
        List<T> objects = new ArrayList<>();
        synchronized (s_objects)
        {
            for (Object object : s_objects)
            {
                if (type.isInstance(object))
                {
                    objects.add(type.cast(object));
                }
            }
        }
        return objects;
    }

    /** Says which unique key of an object another object in the store has the same values of;
     *  null when none does. A key whose values are all unset is not checked yet. */
    private static String duplicateKey(Object object)
    {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
        {
            KeyList keys = c.getAnnotation(KeyList.class);
            for (Key key : keys == null ? new Key[0] : keys.keys())
            {
                Map<String, Object> values = new LinkedHashMap<>();
                for (String name : key.fields())
                {
                    values.put(name, field(object, name));
                }
                if (!key.unique() || values.values().stream().allMatch(Objects::isNull))
                {
                    continue;
                }
                for (Object other : find(c, values))
                {
                    if (other != object)
                    {
                        return "duplicate unique key " + key.name() + " of " + c.getName()
                            + ": " + values;
                    }
                }
            }
        }
        return null;
    }

    /** The fields of a key declared on a type or one of its superclasses. */
    public static String[] keyFields(Class<?> type, String keyName)
    {
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            KeyList keys = c.getAnnotation(KeyList.class);
            for (Key key : keys == null ? new Key[0] : keys.keys())
            {
                if (key.name().equals(keyName))
                {
                    return key.fields();
                }
            }
        }
        throw new IllegalArgumentException("no key " + keyName + " on " + type.getName());
    }

    /** The objects of a type whose fields have the given values. */
    public static <T> List<T> find(Class<T> type, Map<String, Object> values)
    {
        List<T> found = new ArrayList<>();
        for (T object : extent(type))
        {
            boolean matches = true;
            for (Map.Entry<String, Object> value : values.entrySet())
            {
                matches &= Objects.equals(field(object, value.getKey()), value.getValue());
            }
            if (matches)
            {
                found.add(object);
            }
        }
        return found;
    }

    /** The value of a field of an object, declared on its class or a superclass. */
    public static Object field(Object object, String name)
    {
        try
        {
            return declaredField(object.getClass(), name).get(object);
        }
        catch (IllegalAccessException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /** Sets a field of an object, declared on its class or a superclass. */
    public static void setField(Object object, String name, Object value)
    {
        try
        {
            declaredField(object.getClass(), name).set(object, value);
        }
        catch (IllegalAccessException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private static Field declaredField(Class<?> type, String name)
    {
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            try
            {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            }
            catch (NoSuchFieldException ex)
            {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + type.getName());
    }

    private ObjectStore()
    {
    }
}
