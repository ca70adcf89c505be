package com.lanbeto.platform.disteng;

/**
 Exceptions thrown by the methods of the DEPartitionManager class will throw 
 DEPartitionNotFound a partition cannot be found in the cluster.
 */
public class DEPartitionNotFound extends Exception {
    public DEPartitionNotFound(){}
    public DEPartitionNotFound(String message){
        super (message);
    }
    public DEPartitionNotFound(String message, Throwable cause){
        super (message, cause);
    }
    
    public DEPartitionNotFound(Throwable cause){
        super (cause);
    }
    public static final long serialVersionUID = 1L;
    /**
     * No constructor assigns errMsg, so it stays null unless set directly; getMessage() is
     * separate from it.
     */
    public String errMsg;
}
