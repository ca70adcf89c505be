package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.disteng.DENodeNotifier;

/**
 * To use, subclass this class, registering an &#064;Managed class.
 * Then, override the appropriate notification functions you would
 * like notified for.  When constructed, this NodeNotifier will
 * register as the Node notifier
 *
 * Replication must be turned on for this to work.
 */
@Managed
abstract public class NodeNotifier extends DENodeNotifier
{
    /**
     * Create a notifier
     */
    protected NodeNotifier()
    {
        // Unlike DeltaNotifier, this constructor takes no type name and makes no partition manager
        // call of its own. Any registration is left to the base class. Subclasses need only
        // implement active and unavailable.
        super();
    }

    /**
     * Notify a node transitioning to the active state.
     * Note well, it is NOT safe to skip the active notifier
     * and simply do work on unavailable nodes.  This is because
     * of the recovery of recovery problem where multiple failover events
     * require that the active node has completed all failover processing
     * before a peer can start its processing. It should be considered
     * similar to the death of a node - changes can only flow from
     * active node to those nodes that are not available
     * @param nodeName node that is now active
     */
    abstract protected void active(String nodeName);

    /**
     * Notify a node transitioning to the unavailable state
     * @param nodeName the node that transitioned
     */
    abstract protected void unavailable(String nodeName);
}
