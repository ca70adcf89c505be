package com.lanbeto.platform;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of a key's fields, by field name, for a KeyQuery.
 */
public class KeyFieldValueList
{
    public void add(String fieldName, Object value)
    {
        m_values.put(fieldName, value);
    }

    final Map<String, Object> m_values = new LinkedHashMap<String, Object>();
}
