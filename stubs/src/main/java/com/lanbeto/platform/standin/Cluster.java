// Stand-in for the node's native runtime: the cluster's membership and its replicated changes. The
// active nodes are the local node and the nodes of the nodes setting, plus the nodes that joined
// and less those that left; each join or leave goes to every DENodeNotifier. A change to an object
// of a type with a registered delta notifier goes to the DEDeltaNotifiers of that type.
package com.lanbeto.platform.standin;

import com.lanbeto.platform.disteng.DEDeltaNotifier;
import com.lanbeto.platform.disteng.DENodeNotifier;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Cluster
{
    /** Delta types: what DEDeltaNotifier.notify is told. */
    public static final int Create = 0;
    public static final int Delete = 1;
    public static final int Update = 2;

    private static final Set<String> s_joined = new HashSet<>();
    private static final Set<String> s_left = new HashSet<>();
    private static final Set<String> s_deltaTypes = new HashSet<>();

    public static synchronized boolean isActive(String node)
    {
        if (s_joined.contains(node))
        {
            return true;
        }
        return !s_left.contains(node)
            && (node.equals(Settings.nodeName()) || Settings.list(Settings.Nodes).contains(node));
    }

    /** Makes a node active; the node notifiers are told if it was not. */
    public static void join(String node)
    {
        change(node, true);
    }

    /** Makes a node unavailable; the node notifiers are told if it was active. */
    public static void leave(String node)
    {
        change(node, false);
    }

    /** Blocks until a node is active. */
    public static synchronized void await(String node) throws InterruptedException
    {
        while (!isActive(node))
        {
            Cluster.class.wait();
        }
    }

    public static synchronized void registerDeltaType(String typeName)
    {
        s_deltaTypes.add(typeName);
    }

    /** Delivers a replicated change of an object of a type (Create, Delete or Update) with the
     *  object's data before and after it to the delta notifiers of the type, if it has any. */
    public static void deliver(String typeName, int deltaType, byte[] oldData, byte[] newData)
    {
        synchronized (Cluster.class)
        {
            if (!s_deltaTypes.contains(typeName))
            {
                return;
            }
        }
        for (DEDeltaNotifier notifier : ObjectStore.find(DEDeltaNotifier.class,
                                                         Map.of("m_typeName", typeName)))
        {
            call(notifier, DEDeltaNotifier.class, "notify",
                 new Class<?>[] {int.class, byte[].class, byte[].class},
                 deltaType, oldData, newData);
        }
    }

    private static void change(String node, boolean active)
    {
        synchronized (Cluster.class)
        {
            if (isActive(node) == active)
            {
                return;
            }
            s_joined.remove(node);
            s_left.remove(node);
            if (isActive(node) != active)
            {
                (active ? s_joined : s_left).add(node);
            }
            Cluster.class.notifyAll();
        }
        for (DENodeNotifier notifier : ObjectStore.extent(DENodeNotifier.class))
        {
            call(notifier, DENodeNotifier.class, active ? "active" : "unavailable",
                 new Class<?>[] {String.class}, node);
        }
    }

    private static void call(Object target, Class<?> declaring, String name, Class<?>[] types,
                             Object... args)
    {
        try
        {
            Method method = declaring.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(target, args);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException(name + " of " + target.getClass().getName()
                                            + " failed", ex);
        }
    }

    private Cluster()
    {
    }
}
