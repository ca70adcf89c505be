/*
 * Declares the queries run across a QueryScope's nodes. Every method takes the scope first. The
 * object queries name the object's type by domain and type id, and most also name a key the same
 * way along with its encoded data. Every method except validateNodesActive takes a lock value. No
 * method returns a value.
 */
package com.lanbeto.platform;

/**
 * Queries that the kernel runs across the nodes of a QueryScope.
 */
public interface DistributedQuery
{
    /**
     * Takes key data with no depth or relational operator, unlike findMinimum and findMaximum.
     */
    void findObject(QueryScope scope,
                    int objDomainId,
                    int objTypeId,
                    int keyDomainId,
                    int keyTypeId,
                    byte[] keyData,
                    int objLock);

    /**
     * The keyDepth, rop and keyData arguments match a KeyInfo's three fields; findMaximum takes
     * the same list.
     */
    void findMinimum(QueryScope scope,
                     int objDomainId,
                     int objTypeId,
                     int keyDomainId,
                     int keyTypeId,
                     int keyDepth,
                     int rop,
                     byte[] keyData,
                     int objLock);

    void findMaximum(QueryScope scope,
                     int objDomainId,
                     int objTypeId,
                     int keyDomainId,
                     int keyTypeId,
                     int keyDepth,
                     int rop,
                     byte[] keyData,
                     int objLock);

    void loadObjects(QueryScope scope,
                     int objDomainId,
                     int objTypeId,
                     int keyDomainId,
                     int keyTypeId,
                     byte[] keyData,
                     int objLock);

    /**
     * One bound given as depth, operator and data, plus KeyInfo filters.
     */
    void loadRange1(QueryScope scope,
                    int objDomainId,
                    int objTypeId,
                    int keyDomainId,
                    int keyTypeId,
                    int direction,
                    int objLock,
                    int keyDepth,
                    int rop,
                    byte[] keyData,
                    KeyInfo[] filters);

    /**
     * Like loadRange1 but with two bounds and a rangeQueryType.
     */
    void loadRange2(QueryScope scope,
                    int objDomainId,
                    int objTypeId,
                    int keyDomainId,
                    int keyTypeId,
                    int direction,
                    int objLock,
                    int keyDepth1,
                    int rop1,
                    byte[] keyData1,
                    int keyDepth2,
                    int rop2,
                    byte[] keyData2,
                    KeyInfo[] filters,
                    int rangeQueryType);

    /**
     * Takes no key arguments, only the object type and lock.
     */
    void loadObjectExtent(QueryScope scope,
                          int objDomainId,
                          int objTypeId,
                          int objLock);

    void validateNodesActive(QueryScope scope);
}
