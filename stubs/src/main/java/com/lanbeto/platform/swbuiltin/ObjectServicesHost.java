// Stand-in for the node's native runtime: object services, answered from the object store and the
// thread's transaction. Objects are written as XML: an object element naming its class, with a
// field element for each field that is set, holding its value or the object it refers to. An
// array is an array element with an item element for each value, or a null element; a Date is its
// milliseconds.
package com.lanbeto.platform.swbuiltin;

import com.lanbeto.platform.standin.ObjectStore;
import com.lanbeto.platform.standin.Transactions;

import java.io.StringReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sun.reflect.ReflectionFactory;

final class ObjectServicesHost
{
    static boolean createdInTransaction(Object t)
    {
        if (!ObjectStore.isManaged(t.getClass()))
        {
            throw new IllegalArgumentException(t + " is not a managed object");
        }
        return Transactions.createdInTransaction(t);
    }

    static boolean deletedInTransaction(Object t)
    {
        return !ObjectStore.isManaged(t.getClass()) || Transactions.deletedInTransaction(t);
    }

    static boolean modifiedInTransaction(Object t)
    {
        return !ObjectStore.isManaged(t.getClass()) || Transactions.createdInTransaction(t)
            || Transactions.deletedInTransaction(t) || Transactions.modifiedInTransaction(t);
    }

    /** A singleton is the only object of its type in the store; being in memory, it has no
     *  further layer to be written to. */
    static void flush(Object t)
    {
        if (!ObjectStore.contains(t) || ObjectStore.extent(t.getClass()).size() != 1)
        {
            throw new IllegalArgumentException(t + " is not a managed singleton");
        }
    }

    static String objectToString(Object t)
    {
        StringBuilder xml = new StringBuilder();
        try
        {
            write(xml, t);
        }
        catch (IllegalAccessException ex)
        {
            throw new IllegalStateException(ex);
        }
        return xml.toString();
    }

    /** Creates the objects without running their constructors; managed ones join the store. */
    static Object stringToObject(String str)
    {
        try
        {
            return read(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(str))).getDocumentElement());
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException("not an object's XML: " + str, ex);
        }
    }

    static void runObjectNotifier(ObjectNotifier t)
    {
        t.inTransaction(t);
    }

    private static void write(StringBuilder xml, Object object) throws IllegalAccessException
    {
        Class<?> type = object.getClass();
        if (type.getName().startsWith("java."))
        {
            throw new IllegalArgumentException("cannot write a " + type.getName());
        }
        xml.append("<object class=\"").append(type.getName()).append("\">");
        for (Field field : fields(type))
        {
            Object value = field.get(object);
            if (value == null)
            {
                continue;
            }
            xml.append("<field name=\"").append(field.getName()).append("\">");
            writeValue(xml, value);
            xml.append("</field>");
        }
        xml.append("</object>");
    }

    private static void writeValue(StringBuilder xml, Object value) throws IllegalAccessException
    {
        if (value.getClass().isArray())
        {
            xml.append("<array>");
            for (int i = 0; i < Array.getLength(value); i++)
            {
                Object item = Array.get(value, i);
                xml.append(item == null ? "<null/>" : "<item>");
                if (item != null)
                {
                    writeValue(xml, item);
                    xml.append("</item>");
                }
            }
            xml.append("</array>");
        }
        else if (value instanceof String || value instanceof Enum || value instanceof Date
                 || MethodType.methodType(value.getClass()).unwrap().returnType().isPrimitive())
        {
            String text = value instanceof Enum ? ((Enum<?>) value).name()
                : value instanceof Date ? String.valueOf(((Date) value).getTime()) : value.toString();
            xml.append(text.replace("&", "&amp;").replace("<", "&lt;"));
        }
        else
        {
            write(xml, value);
        }
    }

    private static Object read(Element element) throws Exception
    {
        Class<?> type = Class.forName(element.getAttribute("class"));
        Object object = ReflectionFactory.getReflectionFactory()
            .newConstructorForSerialization(type, Object.class.getDeclaredConstructor()).newInstance();
        NodeList values = element.getChildNodes();
        for (int i = 0; i < values.getLength(); i++)
        {
            Element value = (Element) values.item(i);
            Field field = fields(type).stream()
                .filter(f -> f.getName().equals(value.getAttribute("name"))).findFirst().get();
            field.set(object, readValue(field.getType(), value));
        }
        if (ObjectStore.isManaged(type))
        {
            ObjectStore.manage(object);
        }
        return object;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object readValue(Class<?> type, Element value) throws Exception
    {
        Class<?> boxed = MethodType.methodType(type).wrap().returnType();
        String text = value.getTextContent();
        if (type.isArray())
        {
            NodeList items = value.getFirstChild().getChildNodes();
            Object array = Array.newInstance(type.getComponentType(), items.getLength());
            for (int i = 0; i < items.getLength(); i++)
            {
                Element item = (Element) items.item(i);
                Array.set(array, i, item.getTagName().equals("null") ? null
                          : readValue(type.getComponentType(), item));
            }
            return array;
        }
        return value.getFirstChild() instanceof Element ? read((Element) value.getFirstChild())
            : boxed == String.class ? text
            : boxed == Character.class ? text.charAt(0)
            : boxed == Date.class ? new Date(Long.parseLong(text))
            : type.isEnum() ? Enum.valueOf((Class) type, text)
            : boxed.getMethod("valueOf", String.class).invoke(null, text);
    }

    /** The instance fields of a type and its superclasses that are not transient. */
    private static List<Field> fields(Class<?> type)
    {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            for (Field field : c.getDeclaredFields())
            {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0)
                {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
