// Stand-in for the node's native runtime: engine services, answered from the node's settings, the
// node launcher and the JVM's memory use.
package com.lanbeto.platform.swbuiltin;

import com.lanbeto.platform.standin.Node;
import com.lanbeto.platform.standin.Settings;

final class EngineServicesHost
{
    static boolean isStopping()
    {
        return Node.isStopping();
    }

    static void stop(int exitCode)
    {
        Node.exit(exitCode);
    }

    static String getEngineName()
    {
        return Settings.engineName();
    }

    static String getNodeName()
    {
        return Settings.nodeName();
    }

    static int getEngineInstance()
    {
        return Integer.getInteger(Settings.EngineInstance, 0);
    }

    /** The stand-in keeps no transaction log, so no transaction is too big for it: nothing to
     *  switch. */
    static void enableAbortTestMode()
    {
    }

    static void disableAbortTestMode()
    {
    }

    /** The stand-in has no thread under its control to hold back: the state is only reported. */
    static EngineServices.ThrottleState throttle()
    {
        return getThrottleState();
    }

    /** Clear below 80% of the heap in use, Throttled from 80%, Stall past 90%. */
    static EngineServices.ThrottleState getThrottleState()
    {
        Runtime runtime = Runtime.getRuntime();
        double used = (double) (runtime.totalMemory() - runtime.freeMemory()) / runtime.maxMemory();
        return used > 0.9 ? EngineServices.ThrottleState.Stall
            : used >= 0.8 ? EngineServices.ThrottleState.Throttled
            : EngineServices.ThrottleState.Clear;
    }
}
