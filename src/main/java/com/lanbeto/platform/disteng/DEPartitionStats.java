package com.lanbeto.platform.disteng;

//    Partition statistics.
public class DEPartitionStats {
    /**
     * Every counter is an int, so it wraps to negative after 2,147,483,647 events;
     * clearPartitionStats resets them.
     */
    public int createCount;        // Since last enabled or since defined.
    public int updateCount;        // Since last enabled or since defined.
    public int deleteCount;        // Since last enabled or since defined.
    public int createFailures;     // Since last enabled or since defined.
    public int updateFailures;     // Since last enabled or since defined.
    public int deleteFailures;     // Since last enabled or since defined.
    public int asyncCreateFailures;// Since last enabled or since defined.
    public int asyncUpdateFailures;// Since last enabled or since defined.
    public int asyncDeleteFailures;// Since last enabled or since defined.
}
