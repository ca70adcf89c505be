package com.lanbeto.platform.disteng;

import com.lanbeto.platform.annotation.Managed;

/**
 The abstract DENodeNotifier class is inherited to implement client callback
 functionality. Applications inherit from this class to effect behavior when a cluster 
 node state changes.
 */
@Managed
public abstract class DENodeNotifier {
    /**
     Constructs a DENodeNotifier.
     */
    public DENodeNotifier() {
    }
    /**
     Applications implement the interface to receive notification when a node becomes active.
     */
    protected abstract void active(String nodeName);

    /**
     Applications implement the interface to receive notification when a node becomes unavailable.
     */
    protected abstract void unavailable(String nodeName);

    /**
     * Follows the disteng::ClassName form used by every Managed class in this package; renaming
     * the class leaves this string behind unless changed too.
     */
    private static final String _RuntimeType = "disteng::DENodeNotifier";
}
