package com.lanbeto.platform.disteng;

/* Point to Point Messaging -- Used for loading objects from remote nodes */
public class DELoadObjectRequest {
    public DEKeyQueryType queryType;
    public int objDomainId;
    public int objTypeId;
    public int keyDomainId;
    public int keyTypeId;
    /**
     * Unlike DEKeyObjectRequest there are two key infos; both stay null until assigned.
     */
    public DEKeyInfo keyInfo1;
    public DEKeyInfo keyInfo2;
    public int rangeQueryType;
    public int direction;
    public DEKeyInfo[] filters;
    public String[] remoteNodes;
    public int objLock;
}
