package com.lanbeto.platform.switchadmin.Node;

import com.lanbeto.platform.switchconfig.Config;

/**
 * The Flusher is a kind of configuration element that 
 * contains various configurable properties of Flusher.
 ****/
public class Flusher extends Config {
    /** 
     * The number of seconds between flushes.
     */
    public long flushIntervalSeconds;

    /**
     * The maximum number of objects of one type handled at a time.
     */
    public long maximumObjectsPerType;

    /**
     * Follows the package path after com.lanbeto.platform with :: separators, as in the other Node
     * classes.
     */
    private static final String _RuntimeType = "switchadmin::Node::Flusher";

}
