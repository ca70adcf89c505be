// Stand-in for the node's native runtime: the node launcher. It names the engine and the node,
// creates the built-in authenticator, starts each component notifier named by the components
// setting inside a transaction, prints the JMX address relayed to it, and stops the components
// when standard input ends or the process is stopped, or ends the node with an exit code.
package com.lanbeto.platform.standin;

import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.component.Notifier;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntConsumer;

public final class Node
{
    private static final String DefaultComponent = "com.lanbeto.platform.management.LifeCycle";

    private static final List<Notifier> s_components = new ArrayList<>();
    /** What the kernel was told through JMXInfoRelay: group/element to value. */
    private static final Map<String, String> s_jmxInfo = new ConcurrentHashMap<>();
    private static volatile boolean s_started;
    private static volatile boolean s_stopping;
    /** Ends the process with an exit code; a test may replace it. */
    public static volatile IntConsumer s_exit = System::exit;

    public static void main(String[] args) throws IOException
    {
        start();
        s_jmxInfo.forEach((element, value) -> System.out.println("JMX " + element + " " + value));
        Thread stop = new Thread(Node::stop);
        Runtime.getRuntime().addShutdownHook(stop);
        while (System.in.read() >= 0)
        {
            // run until standard input ends
        }
        stop();
        Runtime.getRuntime().removeShutdownHook(stop);
        System.exit(0);
    }

    /** Starts the node: names it, creates the authenticator and starts the components. */
    public static synchronized void start()
    {
        if (s_started)
        {
            return;
        }
        System.setProperty(Settings.EngineName, System.getProperty(Settings.EngineName, "engine"));
        System.setProperty(Settings.NodeName, System.getProperty(Settings.NodeName, "node"));
        inTransaction("built-in authenticator", () ->
        {
            if (ObjectStore.extent(BuiltinAuthenticator.class).isEmpty())
            {
                new BuiltinAuthenticator();
            }
        });
        s_started = true;
        List<String> names = Settings.list(Settings.Components);
        for (String name : names.isEmpty() ? List.of(DefaultComponent) : names)
        {
            Notifier component = (Notifier) newInstance(name);
            s_components.add(component);
            inTransaction("start " + name, () -> call(component, "preConfigurationInitialize"));
        }
    }

    /** Stops the components, last started first. */
    public static synchronized void stop()
    {
        if (!s_started)
        {
            return;
        }
        List<Notifier> components = new ArrayList<>(s_components);
        s_components.clear();
        for (int i = components.size() - 1; i >= 0; i--)
        {
            Notifier component = components.get(i);
            inTransaction("stop", () -> call(component, "postConfigurationTerminate"));
        }
        s_started = false;
    }

    /** Stops the node and ends the process with an exit code; the node is stopping meanwhile. */
    public static void exit(int exitCode)
    {
        s_stopping = true;
        try
        {
            stop();
            s_exit.accept(exitCode);
        }
        finally
        {
            s_stopping = false;
        }
    }

    public static boolean isStopping()
    {
        return s_stopping;
    }

    /** True from the moment the node starts its components until they have stopped. */
    public static boolean isStarted()
    {
        return s_started;
    }

    /** Records a piece of JMX information relayed by the management service; no element clears
     *  the group. */
    public static void setJMXInfo(String group, String element, String value)
    {
        if (element.isEmpty())
        {
            s_jmxInfo.keySet().removeIf(key -> key.startsWith(group + " "));
            return;
        }
        s_jmxInfo.put(group + " " + element, value);
    }

    public static Map<String, String> jmxInfo()
    {
        return s_jmxInfo;
    }

    private static void inTransaction(String name, Runnable work)
    {
        new Transaction(name)
        {
            @Override
            protected void run()
            {
                work.run();
            }
        }.execute();
    }

    private static void call(Notifier component, String method)
    {
        try
        {
            Method callback = Notifier.class.getDeclaredMethod(method);
            callback.setAccessible(true);
            callback.invoke(component);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException(method + " of " + component.getClass().getName()
                                            + " failed", ex);
        }
    }

    private static Object newInstance(String className)
    {
        try
        {
            var constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalArgumentException("cannot create component " + className, ex);
        }
    }

    private Node()
    {
    }
}
