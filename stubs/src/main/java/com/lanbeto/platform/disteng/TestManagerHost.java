// Stand-in for the node's native runtime: the distribution engine's test manager. The stand-in's
// distribution is in memory and ready from the start, so there is nothing to set up.
package com.lanbeto.platform.disteng;

final class TestManagerHost
{
    static void startDistribution(TestManager self)
    {
    }
}
