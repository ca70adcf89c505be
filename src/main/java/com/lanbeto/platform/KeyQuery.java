package com.lanbeto.platform;

/**
 * A query for the managed object whose key fields have given values.
 */
public class KeyQuery<T>
{
    KeyQuery(Class<T> type, String keyName)
    {
        m_type = type;
        m_keyName = keyName;
    }

    /**
     * @param values the values of the key's fields
     */
    public void defineQuery(KeyFieldValueList values)
    {
        m_values = values;
    }

    /**
     * @param lockMode the lock to take
     * @return the object with the defined key values, null if there is none
     */
    public native T getSingleResult(LockMode lockMode);

    /**
     * @param lockMode the lock to take
     * @param additionalFields values of other fields, set when the object is created
     * @return the object with the defined key values, created from them if there is none
     */
    public native T getOrCreateSingleResult(LockMode lockMode, KeyFieldValueList additionalFields);

    final Class<T> m_type;
    final String m_keyName;
    KeyFieldValueList m_values = new KeyFieldValueList();
}
