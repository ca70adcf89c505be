package com.lanbeto.platform.switchadmin.Node;

import com.lanbeto.platform.switchconfig.Config;

/**
 * The MemoryThrottle is a kind of configuration element that contains
 * various configurable properties of the Memory Throttle.
 ****/
public class MemoryThrottle extends Config {
    /** This contains the frequency at which the used memory will
     * be polled.
     ****/
    public long frequency;

    /** This contains the percentage of memory used at which the
     * throttle will be applied.
     ****/
    public long thresholdPercentage;

    /**
     * Follows the package path after com.lanbeto.platform, with :: in place of dots; keep it in
     * step if the class or package is renamed.
     */
    private static final String _RuntimeType = "switchadmin::Node::MemoryThrottle";

}
