package com.lanbeto.platform.disteng;

/**
 Exceptions thrown by the methods of the DEPartitionManager class will throw 
 DENotActiveNode when at least one of the nodes in the node list is not active in the cluster.
 */
public class DENotActiveNode extends Exception {
    public DENotActiveNode(){}
    public DENotActiveNode(String message){
        super (message);
    }
    public DENotActiveNode(String message, Throwable cause){
        super (message, cause);
    }
    
    public DENotActiveNode(Throwable cause){
        super (cause);
    }
    public static final long serialVersionUID = 1L;
    /**
     * None of the four constructors fills errMsg, so it stays null unless assigned directly, apart
     * from getMessage().
     */
    public String errMsg;
}
