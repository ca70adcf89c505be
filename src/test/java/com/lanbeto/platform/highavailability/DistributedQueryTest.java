/*
 * Calls each DistributedQuery entry point and reads back the requests that DEPartitionManagerHost
 * records, turning each request into one line of text for comparison. Before each test the
 * recorded list is cleared and Settings.Nodes is set to B,C, so the scope's nodes count as active;
 * the property is cleared afterwards. describe handles two request kinds, key-object requests and
 * load-object requests. key renders a DEKeyInfo as keyDepth, rop and its first keyData byte.
 */
package com.lanbeto.platform.highavailability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.KeyInfo;
import com.lanbeto.platform.QueryScope;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.disteng.DEKeyInfo;
import com.lanbeto.platform.disteng.DEKeyObjectRequest;
import com.lanbeto.platform.disteng.DELoadObjectRequest;
import com.lanbeto.platform.disteng.DEPartitionManagerHost;
import com.lanbeto.platform.standin.Cluster;
import com.lanbeto.platform.standin.Settings;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Plays the kernel, which calls DistributedQuery.
class DistributedQueryTest
{
    private final DistributedQuery m_query = new DistributedQuery();
    /**
     * Names the same two nodes that Settings.Nodes lists.
     */
    private final QueryScope m_scope = new QueryScope(new String[] {"B", "C"});

    @BeforeEach
    void nodes()
    {
        // Nodes outside this list, such as F in the scope test, fail the active-node check.
        System.setProperty(Settings.Nodes, "B,C");
        // The recorded requests are shared, so clearing them leaves only this test's requests to
        // compare.
        DEPartitionManagerHost.requests().clear();
    }

    @AfterEach
    void cleanUp()
    {
        System.clearProperty(Settings.Nodes);
    }

    private static String key(DEKeyInfo info)
    {
        // A missing key shows as a dash; only keyData[0] is printed, so the tests use one-byte
        // keys.
        return info == null ? "-" : info.keyDepth + "/" + info.rop + "/" + info.keyData[0];
    }

    private static String describe(Object request)
    {
        // Key-object requests carry one key; any other request is cast to a load request with two
        // keys and filters.
        if (request instanceof DEKeyObjectRequest)
        {
            DEKeyObjectRequest r = (DEKeyObjectRequest) request;
            // The ids are concatenated without separators, so object ids 1, 2 and key ids 3, 4
            // read as 1234.
            return r.queryType + " " + r.objDomainId + r.objTypeId + r.keyDomainId + r.keyTypeId
                + " lock " + r.objLock + " key " + key(r.keyInfo) + " "
                + Arrays.toString(r.remoteNodes);
        }
        DELoadObjectRequest r = (DELoadObjectRequest) request;
        // A null filter array prints as an empty list.
        List<String> filters = r.filters == null ? List.of()
            : Arrays.stream(r.filters).map(DistributedQueryTest::key).toList();
        return r.queryType + " " + r.objDomainId + r.objTypeId + r.keyDomainId + r.keyTypeId
            + " lock " + r.objLock + " dir " + r.direction + " range " + r.rangeQueryType
            + " keys " + key(r.keyInfo1) + " " + key(r.keyInfo2) + " filters " + filters + " "
            + Arrays.toString(r.remoteNodes);
    }

    @Test
    void eachQueryReachesTheKernelAsItsRequest()
    {
        byte[] key1 = {1};
        // findObject sends its key with depth and rop 0, so it prints 0/0/1, while findMinimum and
        // findMaximum pass 6 and 7 as depth and rop.
        m_query.findObject(m_scope, 1, 2, 3, 4, key1, 5);
        m_query.findMinimum(m_scope, 1, 2, 3, 4, 6, 7, key1, 5);
        m_query.findMaximum(m_scope, 1, 2, 3, 4, 6, 7, new byte[] {2}, 5);
        m_query.loadObjects(m_scope, 1, 2, 3, 4, key1, 5);
        // The two KeyInfo entries become the filters 9/10/3 and 11/12/4 with direction 8;
        // loadRange2 instead passes a second key, 13/14/2, and range type 15.
        m_query.loadRange1(m_scope, 1, 2, 3, 4, 8, 5, 6, 7, key1,
                           new KeyInfo[] {new KeyInfo(9, 10, new byte[] {3}),
                                          new KeyInfo(11, 12, new byte[] {4})});
        m_query.loadRange2(m_scope, 1, 2, 3, 4, 8, 5, 6, 7, key1, 13, 14, new byte[] {2}, null, 15);
        // An extent load takes no key ids, so they print as 00 after the object ids 1 and 2, and
        // both keys show as dashes.
        m_query.loadObjectExtent(m_scope, 1, 2, 5);

        assertEquals(List.of(
            "FindObject 1234 lock 5 key 0/0/1 [B, C]",
            "FindMin 1234 lock 5 key 6/7/1 [B, C]",
            "FindMax 1234 lock 5 key 6/7/2 [B, C]",
            "LoadObjectByKey 1234 lock 5 dir 0 range 0 keys 0/0/1 - filters [] [B, C]",
            "LoadRange1 1234 lock 5 dir 8 range 0 keys 6/7/1 - filters [9/10/3, 11/12/4] [B, C]",
            "LoadRange2 1234 lock 5 dir 8 range 15 keys 6/7/1 13/14/2 filters [] [B, C]",
            "LoadObjectExtent 1200 lock 5 dir 0 range 0 keys - - filters [] [B, C]"),
            DEPartitionManagerHost.requests().stream()
                .map(DistributedQueryTest::describe).toList());
    }

    @Test
    void scopeNodesMustBeActive() throws InterruptedException
    {
        QueryScope scope = new QueryScope(new String[] {"B", "F"});
        // F is not in Settings.Nodes, so both queries fail before a request is recorded, as the
        // empty list shows.
        assertThrows(ResourceUnavailableException.class,
                     () -> m_query.findObject(scope, 1, 2, 3, 4, new byte[] {1}, 5));
        assertThrows(ResourceUnavailableException.class,
                     () -> m_query.loadObjectExtent(scope, 1, 2, 5));
        assertTrue(DEPartitionManagerHost.requests().isEmpty());

        // validateNodesActive is expected to block until F joins: the thread is still alive after
        // 200 ms and must end within 5 s of Cluster.join.
        Thread waiting = new Thread(() -> m_query.validateNodesActive(scope));
        waiting.start();
        waiting.join(200);
        assertTrue(waiting.isAlive());
        Cluster.join("F");
        try
        {
            waiting.join(5000);
            assertFalse(waiting.isAlive());
        }
        finally
        {
            // Takes F out again so that it does not stay in the cluster for later tests.
            Cluster.leave("F");
        }
    }
}
