// Stand-in for the node's native runtime: the discovery database, services and their properties
// kept in memory. It runs once the node is started.
package com.lanbeto.platform.discovery;

import com.lanbeto.platform.standin.Node;

import java.util.LinkedHashMap;
import java.util.Map;

final class ProxyHost
{
    private static final class Entry
    {
        final Service m_service = new Service();
        final Map<String, String> m_properties = new LinkedHashMap<>();
    }

    private static final Map<String, Entry> s_services = new LinkedHashMap<>();

    static synchronized boolean getService(String name, Service service)
    {
        Entry entry = s_services.get(name);
        if (entry == null)
        {
            return false;
        }
        service.name = entry.m_service.name;
        service.type = entry.m_service.type;
        service.address = entry.m_service.address;
        return true;
    }

    static synchronized Property[] getServiceProperties(String path) throws DiscoveryException
    {
        Map<String, String> properties = entry(path).m_properties;
        Property[] result = new Property[properties.size()];
        int p = 0;
        for (Map.Entry<String, String> property : properties.entrySet())
        {
            result[p] = new Property();
            result[p].name = property.getKey();
            result[p++].value = property.getValue();
        }
        return result;
    }

    static synchronized void setServiceProperty(String path, String name, String value)
        throws DiscoveryException
    {
        entry(path).m_properties.put(name, value);
    }

    static synchronized void removeServiceProperty(String path, String name)
        throws DiscoveryException
    {
        Map<String, String> properties = entry(path).m_properties;
        if (!properties.containsKey(name))
        {
            throw new DiscoveryException("service " + path + " has no property " + name);
        }
        properties.remove(name);
    }

    static synchronized void addService(String name, String type, String address, Property[] props)
        throws DiscoveryException
    {
        if (s_services.containsKey(name))
        {
            throw new DiscoveryException("service " + name + " already exists");
        }
        Entry entry = new Entry();
        entry.m_service.name = name;
        entry.m_service.type = type;
        entry.m_service.address = address;
        for (Property property : props)
        {
            entry.m_properties.put(property.name, property.value);
        }
        s_services.put(name, entry);
    }

    static synchronized void removeService(String name) throws DiscoveryException
    {
        entry(name);
        s_services.remove(name);
    }

    static boolean isRunning()
    {
        return Node.isStarted();
    }

    private static Entry entry(String name) throws DiscoveryException
    {
        Entry entry = s_services.get(name);
        if (entry == null)
        {
            throw new DiscoveryException("no service " + name);
        }
        return entry;
    }
}
