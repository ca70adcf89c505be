package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.KeyInfo;
import com.lanbeto.platform.QueryScope;
import com.lanbeto.platform.disteng.DEKeyInfo;
import com.lanbeto.platform.disteng.DEKeyObjectRequest;
import com.lanbeto.platform.disteng.DEKeyQueryType;
import com.lanbeto.platform.disteng.DELoadObjectRequest;
import com.lanbeto.platform.disteng.DEPartitionManager;

/**
 * Class that implements the distributed queries.
 */
final class DistributedQuery implements com.lanbeto.platform.DistributedQuery
{
     /**
     * Find an object that matches the specified key from a remote node
     * @param scope node scope
     * @param objDomainId domain for the object to be returned
     * @param objTypeId type for the object to be returned
     * @param keyDomainId domain for the key
     * @param keyTypeId type for the key
     * @param keyData object key
     * @param objLock the lock type required on the returned object
     */
    public void findObject(QueryScope scope,
                           int objDomainId,
                           int objTypeId,
                           int keyDomainId,
                           int keyTypeId,
                           byte[] keyData,
                           int objLock)
    {
        // A new partition manager is built on every call, so no state is kept between queries.
        DEPartitionManager pm = new DEPartitionManager();

        DEKeyObjectRequest keyRequest = new DEKeyObjectRequest();
        DEKeyInfo keyInfo = new DEKeyInfo();

        // The request goes only to the nodes named by the scope.
        keyRequest.remoteNodes = scope.getNodes();
        keyRequest.queryType = DEKeyQueryType.FindObject;
        keyRequest.objDomainId = objDomainId;
        keyRequest.objTypeId = objTypeId;
        keyRequest.keyDomainId = keyDomainId;
        keyRequest.keyTypeId = keyTypeId;
        keyRequest.objLock = objLock;

        keyInfo.keyDepth = 0;       // Not applicable for this query type
        keyInfo.rop = 0;            // Not applicable for this query type
        keyInfo.keyData = keyData;
        keyRequest.keyInfo = keyInfo;

        // The method returns nothing, so any result of the lookup is not handed back to the caller
        // here.
        pm.findObjectByKey(keyRequest);
    }
    
    /**
     * Find the minimum object that matches the specified key from a 
     * remote node set
     * @param scope node scope
     * @param objDomainId domain for the object to be returned
     * @param objTypeId type for the object to be returned
     * @param keyDomainId domain for the key
     * @param keyTypeId type for the key
     * @param keyDepth depth of the specified key
     * @param rop the relational operator to apply on the key
     * @param keyData object key
     * @param objLock the lock type required on the returned object
     */
    public void findMinimum(QueryScope scope,
                            int objDomainId,
                            int objTypeId,
                            int keyDomainId,
                            int keyTypeId,
                            int keyDepth,
                            int rop,
                            byte[] keyData,
                            int objLock)
    {
        DEPartitionManager pm = new DEPartitionManager();

        DEKeyObjectRequest keyRequest = new DEKeyObjectRequest();
        DEKeyInfo keyInfo = new DEKeyInfo();

        keyRequest.remoteNodes = scope.getNodes();
        // FindMin, unlike FindObject, uses the caller's keyDepth and rop. Keep this method in step
        // with findMaximum, which differs only in the query type.
        keyRequest.queryType = DEKeyQueryType.FindMin;
        keyRequest.objDomainId = objDomainId;
        keyRequest.objTypeId = objTypeId;
        keyRequest.keyDomainId = keyDomainId;
        keyRequest.keyTypeId = keyTypeId;
        keyRequest.objLock = objLock;

        // rop is the relational operator applied to the key, limited to its first keyDepth parts.
        keyInfo.keyDepth = keyDepth;
        keyInfo.rop = rop;
        keyInfo.keyData = keyData;
        keyRequest.keyInfo = keyInfo;

        pm.findObjectByKey(keyRequest);
    }
    
    /**
     * Find the maximum object that matches the specified key 
     * from a remote node set
     * @param scope node scope
     * @param objDomainId domain for the object to be returned
     * @param objTypeId type for the object to be returned
     * @param keyDomainId domain for the key
     * @param keyTypeId type for the key
     * @param keyDepth depth of the specified key
     * @param rop the relational operator to apply on the key
     * @param keyData object key
     * @param objLock the lock type required on the returned object
     */
    public void findMaximum(QueryScope scope,
                            int objDomainId,
                            int objTypeId,
                            int keyDomainId,
                            int keyTypeId,
                            int keyDepth,
                            int rop,
                            byte[] keyData,
                            int objLock)
    {
        DEPartitionManager pm = new DEPartitionManager();

        DEKeyObjectRequest keyRequest = new DEKeyObjectRequest();
        DEKeyInfo keyInfo = new DEKeyInfo();

        keyRequest.remoteNodes = scope.getNodes();
        // FindMax is the only difference from findMinimum. Every other field is filled the same
        // way.
        keyRequest.queryType = DEKeyQueryType.FindMax;
        keyRequest.objDomainId = objDomainId;
        keyRequest.objTypeId = objTypeId;
        keyRequest.keyDomainId = keyDomainId;
        keyRequest.keyTypeId = keyTypeId;
        keyRequest.objLock = objLock;

        keyInfo.keyDepth = keyDepth;
        keyInfo.rop = rop;
        keyInfo.keyData = keyData;
        keyRequest.keyInfo = keyInfo;

        pm.findObjectByKey(keyRequest);
    }

    /**
     * Load all of the objects that match the specified key from a remote
     * node set
     * @param scope node scope
     * @param objDomainId domain for the object to be returned
     * @param objTypeId type for the object to be returned
     * @param keyDomainId domain for the key
     * @param keyTypeId type for the key
     * @param keyData object key
     * @param objLock the lock type required on the returned object
     */
    public void loadObjects(QueryScope scope,
                            int objDomainId,
                            int objTypeId,
                            int keyDomainId,
                            int keyTypeId,
                            byte[] keyData,
                            int objLock)
    {
        DEPartitionManager pm = new DEPartitionManager();

        // Load queries use DELoadObjectRequest, whose key goes in keyInfo1 rather than keyInfo.
        DELoadObjectRequest loadRequest = new DELoadObjectRequest();
        DEKeyInfo keyInfo = new DEKeyInfo();

        loadRequest.remoteNodes = scope.getNodes();
        loadRequest.queryType = DEKeyQueryType.LoadObjectByKey;
        loadRequest.objDomainId = objDomainId;
        loadRequest.objTypeId = objTypeId;
        loadRequest.keyDomainId = keyDomainId;
        loadRequest.keyTypeId = keyTypeId;
        loadRequest.direction = 0;      // Not applicable for this query type
        loadRequest.objLock = objLock;

        keyInfo.keyDepth = 0;       // Not applicable for this query type
        keyInfo.rop = 0;            // Not applicable for this query type
        keyInfo.keyData = keyData;
        // Only keyInfo1 is set. keyInfo2, filters and rangeQueryType keep their defaults.
        loadRequest.keyInfo1 = keyInfo;

        // More than 1 object could be loaded by the query.
        pm.loadObjects(loadRequest);
    }

    /**
     * This function loads a range of objects from a remote node set, based
     * on the specified range endpoint key.  
     * @param scope node scope
     * @param objDomainId domain for the object to be returned
     * @param objTypeId type for the object to be returned
     * @param keyDomainId domain for the key
     * @param keyTypeId type for the key
     * @param direction direction to search for objects (up or down)
     * @param objLock the lock type required on the returned object
     * @param keyDepth depth of the specified key
     * @param rop the relational operator to apply on the key
     * @param keyData object key
     * @param filters the filter keys used on this search
     */
    public void loadRange1(QueryScope scope,
                           int objDomainId,
                           int objTypeId,
                           int keyDomainId,
                           int keyTypeId,
                           int direction,
                           int objLock,
                           int keyDepth,
                           int rop,
                           byte[] keyData,
                           KeyInfo[] filters)
    {
        DEPartitionManager pm = new DEPartitionManager();

        DELoadObjectRequest loadRequest = new DELoadObjectRequest();
        DEKeyInfo keyInfo = new DEKeyInfo();

        loadRequest.remoteNodes = scope.getNodes();
        loadRequest.queryType = DEKeyQueryType.LoadRange1;
        loadRequest.objDomainId = objDomainId;
        loadRequest.objTypeId = objTypeId;
        loadRequest.keyDomainId = keyDomainId;
        loadRequest.keyTypeId = keyTypeId;
        // direction chooses whether the search moves up or down from the endpoint key.
        loadRequest.direction = direction;
        loadRequest.objLock = objLock;

        keyInfo.keyDepth = keyDepth;
        keyInfo.rop = rop;
        keyInfo.keyData = keyData;
        loadRequest.keyInfo1 = keyInfo;

        // If filters were specified, do conversion to the DE interface.
        if (filters != null)
        {
            // The converted array keeps the caller's order and length. A null filters argument
            // leaves the request's filters at their default, while an empty array sends zero
            // filters. A null element throws NullPointerException.
            loadRequest.filters = new DEKeyInfo[filters.length];

            for (int i = 0; i < filters.length; i++)
            {
                // A fresh DEKeyInfo is built for each filter, so entries do not share state.
                DEKeyInfo filterInfo = new DEKeyInfo();

                filterInfo.keyDepth = filters[i].getKeyDepth();
                filterInfo.rop = filters[i].getROP();
                filterInfo.keyData = filters[i].getKeyData();
                loadRequest.filters[i] = filterInfo;
            }
        }

        // More than 1 object could be loaded by the query.
        pm.loadObjects(loadRequest);
    }

    /**
     * This function loads a range of objects from a remote node set, based
     * on the specified range endpoint keys.  
     * @param scope node scope
     * @param objDomainId domain for the object to be returned
     * @param objTypeId type for the object to be returned
     * @param keyDomainId domain for the key
     * @param keyTypeId type for the key
     * @param direction direction to search for objects (up or down)
     * @param objLock the lock type required on the returned object
     * @param keyDepth1 depth of the first range key
     * @param rop1 the relational operator to apply on the first range key
     * @param keyData1 data for the first range key
     * @param keyDepth2 depth of the second range key
     * @param rop2 the relational operator to apply on the second range key
     * @param keyData2 data for the second range key
     * @param filters the filter keys used on this search
     * @param rangeQueryType the type of range query
     */
    public void loadRange2(QueryScope scope,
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
                           int rangeQueryType)
    {
        DEPartitionManager pm = new DEPartitionManager();

        DELoadObjectRequest loadRequest = new DELoadObjectRequest();
        DEKeyInfo keyInfo1 = new DEKeyInfo();
        // keyInfo1 holds the first range endpoint and keyInfo2 the second. Swapping them changes
        // which bound each rop applies to.
        DEKeyInfo keyInfo2 = new DEKeyInfo();

        loadRequest.remoteNodes = scope.getNodes();
        loadRequest.queryType = DEKeyQueryType.LoadRange2;
        loadRequest.objDomainId = objDomainId;
        loadRequest.objTypeId = objTypeId;
        loadRequest.keyDomainId = keyDomainId;
        loadRequest.keyTypeId = keyTypeId;
        loadRequest.direction = direction;
        loadRequest.objLock = objLock;

        keyInfo1.keyDepth = keyDepth1;
        keyInfo1.rop = rop1;
        keyInfo1.keyData = keyData1;
        loadRequest.keyInfo1 = keyInfo1;

        keyInfo2.keyDepth = keyDepth2;
        keyInfo2.rop = rop2;
        keyInfo2.keyData = keyData2;
        loadRequest.keyInfo2 = keyInfo2;
        // rangeQueryType is set only for LoadRange2 requests.
        loadRequest.rangeQueryType = rangeQueryType;
        
        // If filters were specified, do conversion to the DE interface.
        if (filters != null)
        {
            // This conversion matches the one in loadRange1. Change both together.
            loadRequest.filters = new DEKeyInfo[filters.length];

            for (int i = 0; i < filters.length; i++)
            {
                DEKeyInfo filterInfo = new DEKeyInfo();

                filterInfo.keyDepth = filters[i].getKeyDepth();
                filterInfo.rop = filters[i].getROP();
                filterInfo.keyData = filters[i].getKeyData();
                loadRequest.filters[i] = filterInfo;
            }
        }
        
        // More than 1 object could be loaded by the query.
        pm.loadObjects(loadRequest);
    }

    /**
     * Iterate across all instances of the specified type, calling the
     * corresponding callback on the local node
     * @param scope node scope
     * @param objDomainId domain for the object to be returned
     * @param objTypeId type for the object to be returned
     * @param objLock the lock type required on the returned object
     */
    public void loadObjectExtent(QueryScope scope,
                                 int objDomainId,
                                 int objTypeId,
                                 int objLock)
    {
        DEPartitionManager pm = new DEPartitionManager();

        // An extent query selects every instance of the type, so no key info or filters are set.
        DELoadObjectRequest loadRequest = new DELoadObjectRequest();
        loadRequest.remoteNodes = scope.getNodes();
        loadRequest.queryType = DEKeyQueryType.LoadObjectExtent;
        loadRequest.objDomainId = objDomainId;
        loadRequest.objTypeId = objTypeId;
        loadRequest.keyDomainId = 0;    // Not applicable for this query type
        loadRequest.keyTypeId = 0;      // Not applicable for this query type
        loadRequest.direction = 0;      // Not applicable for this query type
        loadRequest.objLock = objLock;

        // Filters, keyInfo1, keyInfo2 not applicable
        pm.loadObjects(loadRequest);    // This could be very big
    }

    /**
     * Wait for each node in the scope.
     * @param scope node scope object
     */
    public void validateNodesActive(QueryScope scope)
    {
        // Nodes are waited on one at a time, in array order. An empty scope returns at once, and a
        // null node array throws NullPointerException.
        String [] nodes = scope.getNodes();
        for (int i = 0; i < nodes.length; i++)
            PartitionManager.waitForNode(nodes[i]);
    }
}
