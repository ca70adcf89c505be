package com.lanbeto.platform.switchadmin.Node;

import com.lanbeto.platform.switchconfig.Config;

/**
 * The EventBus is a kind of configuration element that 
 * contains various configurable properties of the EventBus.
 ****/
public class EventBus extends Config {
    /** The number of seconds to wait for a destination of a
     * published message.
     ****/
    public long    noDestinationTimeoutSeconds;

    /**
     * Built from the package below com.lanbeto.platform and the class name, joined with ::.
     */
    private static final String _RuntimeType = "switchadmin::Node::EventBus";

}
