package com.lanbeto.platform.disteng;

/**
 Exceptions thrown by the methods of the DEPartitionManager class will throw 
 DENodeMismatch when the defined nodes are not active in the cluster.
 */
public class DENodeMismatch extends Exception {
    public DENodeMismatch(){}
    public DENodeMismatch(String message){
        super (message);
    }
    public DENodeMismatch(String message, Throwable cause){
        super (message, cause);
    }
    
    public DENodeMismatch(Throwable cause){
        super (cause);
    }
    public static final long serialVersionUID = 1L;
    /**
     * No constructor sets errMsg; it stays null unless assigned directly and is separate from
     * getMessage().
     */
    public String errMsg;
}
