package com.lanbeto.platform.disteng;

/* Point to Point Messaging -- Used for both Find Object and Load Object methods */
public class DEKeyObjectRequest {
    /**
     * No field has a default, so objects stay null and ints zero until set.
     */
    public DEKeyQueryType queryType;
    public int objDomainId;
    public int objTypeId;
    public int keyDomainId;
    public int keyTypeId;
    public DEKeyInfo keyInfo;
    public String[] remoteNodes;
    public int objLock;
}
