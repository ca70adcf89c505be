// Stand-in for the node's native runtime: the distribution engine's white-box test hooks. The
// stand-in keeps no write channels to other nodes and no per-type state, so it has none to clean
// or reset.
package com.lanbeto.platform.disteng;

final class WhiteBoxHost
{
    private static int s_nodeTimeoutSeconds;

    /** Returns the previous timeout, 0 before the first call. */
    static synchronized int setNodeTimeout(WhiteBox self, int seconds)
    {
        int previous = s_nodeTimeoutSeconds;
        s_nodeTimeoutSeconds = seconds;
        return previous;
    }

    static void cleanWriteChannels(WhiteBox self, String ipAddress)
    {
    }

    static void resetTypes(WhiteBox self)
    {
    }
}
