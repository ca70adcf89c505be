package com.lanbeto.platform;

/**
 * Creates queries on the keys of a managed class.
 */
public class KeyManager<T>
{
    /**
     * @param type the managed class
     * @param keyName the name of one of its keys
     * @return a query on that key
     */
    public KeyQuery<T> createKeyQuery(Class<T> type, String keyName)
    {
        return new KeyQuery<T>(type, keyName);
    }
}
