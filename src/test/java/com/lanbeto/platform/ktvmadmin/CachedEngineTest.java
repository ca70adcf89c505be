/*
 * Tests the cached-engine deploy path. Engine records every audit and deploy call,
 * CachedEngines.deploy picks an idle cached engine, audits the target, and only then deploys with
 * the parsed application parameters. CachedEngineDeployManager counts idle engines and deploys
 * refused because no engine was free. Engines are built while the engine-name property is set
 * briefly, and after each test all Engine objects are deleted and the refusal count is cleared, so
 * counts do not carry over between tests. The last test covers engine records and the security
 * fragment built by the coordinator executor.
 */
package com.lanbeto.platform.ktvmadmin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.ktvmadmin.engine.EngineRecord;
import com.lanbeto.platform.ktvmadmin.engine.EngineRecordFactory;
import com.lanbeto.platform.ktvmadmin.node.CoordinatorCommandExecutor;
import com.lanbeto.platform.standin.ObjectStore;
import com.lanbeto.platform.standin.Settings;
import com.lanbeto.platform.switchadmin.OperationFailed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CachedEngineTest
{
    /**
     * Audit returns m_refusal, so leaving it null lets the deploy go ahead, and deploy keeps the
     * parameter array exactly as it was received.
     */
    static class Engine extends CachedEngineDeployNotifier
    {
        final List<String> m_calls = new ArrayList<>();
        String m_refusal;
        String[] m_params;

        @Override
        public String audit(String targetName, String targetType)
        {
            m_calls.add("audit " + targetName + " " + targetType);
            // A non-null string refuses the deploy: the test shows it becomes
            // OperationFailed.reason and that deploy is never called.
            return m_refusal;
        }

        @Override
        public void deploy(String targetName, String targetVersion, String engineStateDirPath,
                           String[] applicationParams)
        {
            m_calls.add("deploy " + targetName + " " + targetVersion + " " + engineStateDirPath);
            m_params = applicationParams;
        }
    }

    /** Sets a system property and returns its previous value; null clears it. */
    static String set(String key, String value)
    {
        // The previous value is returned so callers can put it back in a finally block.
        String previous = System.getProperty(key);
        // System.setProperty throws NullPointerException for a null value, so null clears the key
        // instead.
        if (value == null)
        {
            System.clearProperty(key);
        }
        else
        {
            System.setProperty(key, value);
        }
        return previous;
    }

    /** A cached engine of the given name, registered as the kernel sees it start. */
    private static Engine engine(String name)
    {
        // The name is in effect only while the constructor runs, and the old value is restored
        // even if the constructor throws.
        String previous = set(Settings.EngineName, name);
        try
        {
            return new Engine();
        }
        finally
        {
            set(Settings.EngineName, previous);
        }
    }

    @AfterEach
    void deleteEngines()
    {
        // Deleting every Engine keeps idle counts in later tests from including engines built
        // here.
        ObjectStore.extent(Engine.class).forEach(ManagedObject::delete);
        CachedEngineDeployManager.clearCacheFullFailCount();
    }

    @Test
    void deployToAnIdleEngineAuditsThenDeploysWithTheParameters() throws OperationFailed
    {
        // Counts are compared against this starting value because engines from elsewhere may
        // already be idle.
        long idle = CachedEngineDeployManager.idleCachedEngineCount();
        Engine engine = engine("cached1");
        assertEquals(idle + 1, CachedEngineDeployManager.idleCachedEngineCount());
        // Deploy returns the chosen engine's name, and the quoted run '"a b"' reaches the engine
        // as the single argument "a b".
        assertEquals("cached1", CachedEngines.deploy("app", "java", "1.0", "/state", "-v \"a b\""));
        assertEquals(List.of("audit app java", "deploy app 1.0 /state"), engine.m_calls);
        assertArrayEquals(new String[] { "-v", "a b" }, engine.m_params);
        // The count returns to its starting value, so a deployed engine is no longer idle.
        assertEquals(idle, CachedEngineDeployManager.idleCachedEngineCount());
    }

    private static String[] deployed(String applicationParams) throws OperationFailed
    {
        // Earlier engines built by this helper stopped being idle when they were deployed, so the
        // fresh one is the engine deploy picks.
        Engine engine = engine("cached");
        CachedEngines.deploy("app", "java", "1.0", "/state", applicationParams);
        return engine.m_params;
    }

    @Test
    void parseApplicationParametersKeepsQuotedRunsTogether() throws OperationFailed
    {
        // Null and empty strings both give an empty array.
        assertArrayEquals(new String[0], deployed(null));
        assertArrayEquals(new String[0], deployed(""));
        assertArrayEquals(new String[] { "a", "b c d", "e" }, deployed("a \"b c d\" e"));
        assertArrayEquals(new String[] { "a", "b" }, deployed("\"a\" b"));
        // Two spaces give an empty argument between "a" and "b", so the string is split at each
        // single space, not at runs of spaces.
        assertArrayEquals(new String[] { "a", "", "b" }, deployed("a  b"));
    }

    @Test
    void auditReasonAndFullCacheRefuseTheDeploy()
    {
        // Long.MAX_VALUE stops every idle engine, so after one more is built the count is exactly
        // 1.
        CachedEngineDeployManager.stopIdleCachedEngines(Long.MAX_VALUE);
        Engine engine = engine("cached2");
        engine.m_refusal = "target app is not allowed";
        OperationFailed refused = assertThrows(OperationFailed.class,
            () -> CachedEngines.deploy("app", "java", "1.0", "/state", ""));
        assertEquals("target app is not allowed", refused.reason);
        assertEquals(List.of("audit app java"), engine.m_calls);
        // A refused audit leaves the engine idle.
        assertEquals(1, CachedEngineDeployManager.idleCachedEngineCount());

        // Stopping one engine takes the count from 1 to 0, so the next deploy finds no free engine
        // and is counted as a cache-full failure.
        CachedEngineDeployManager.stopIdleCachedEngines(1);
        assertEquals(0, CachedEngineDeployManager.idleCachedEngineCount());
        assertThrows(OperationFailed.class, () -> CachedEngines.deploy("app", "java", "1.0", "/s", ""));
        assertEquals(1, CachedEngineDeployManager.cacheFullFailCount());
        CachedEngineDeployManager.clearCacheFullFailCount();
        assertEquals(0, CachedEngineDeployManager.cacheFullFailCount());
    }

    @Test
    void managerNamesTheNodeAsContainerAndCountsByOne()
    {
        String previous = set(Settings.NodeName, "node7");
        try
        {
            // The container name is the node name taken from the system property.
            assertEquals("node7", CachedEngineDeployManager.getContainer());
        }
        finally
        {
            set(Settings.NodeName, previous);
        }
        long count = CachedEngineDeployManager.getNextCount();
        // Each call advances the counter by one.
        assertEquals(count + 1, CachedEngineDeployManager.getNextCount());
    }

    @Test
    void engineRecordsByNameAndCoordinatorSecurity()
    {
        EngineRecordFactory factory = new EngineRecordFactory();
        factory.initializeEngineRecord("e1");
        // Initializing the same name twice still leaves only one record.
        factory.initializeEngineRecord("e1");
        List<EngineRecord> records = ObjectStore.find(EngineRecord.class, Map.of("name", "e1"));
        assertEquals(1, records.size());
        records.get(0).target = "app";
        String printed = records.get(0).printRecord();
        // printRecord writes one "key = value" line per field, beginning with the name.
        assertTrue(printed.startsWith("name = e1\n") && printed.contains("\ntarget = app\n"), printed);
        factory.removeEngineRecord("e1");
        assertTrue(ManagedObject.isEmpty(records.get(0)));
        // The factory is itself a managed object and is deleted so it does not outlive the test.
        ManagedObject.delete(factory);

        CoordinatorCommandExecutor executor = new CoordinatorCommandExecutor();
        executor.setKeystore("/keys.jks", "k");
        executor.setTruststore("/trust.jks", "t");
        OutParameter<String> fragment = new OutParameter<>();
        // The fragment goes into the out parameter as "key = value" lines for the engine, the
        // keystore and the truststore.
        executor.updateSecurity("e1", fragment);
        assertEquals("engine = e1\nkeystore = /keys.jks\nkeystorePassword = k\n"
                     + "truststore = /trust.jks\ntruststorePassword = t\n", fragment.getValue());
        ManagedObject.delete(executor);
    }
}
