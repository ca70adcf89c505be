/*
 * Tests that the JMX service driven by LifeCycle reads its enable and port settings from system
 * properties and reports its state, host, port and URL back as properties. The URL is also listed
 * in Node.jmxInfo while the service runs. Each life-cycle call runs inside a Transaction through
 * inTransaction, and clearSettings removes the settings after every test. The first test follows a
 * start, stop and restart on one port. The second checks the stopped state left by a disabling
 * setting and the error state left by a port that is not a number.
 */
package com.lanbeto.platform.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.standin.Node;

import java.net.BindException;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServiceTest
{
    /**
     * Name of the setting that turns the service off; the stopped-state message asserted below
     * must end with this exact name.
     */
    private static final String EnableProperty = "com.lanbeto.platform.management.jmxEnable";

    /**
     * Runs after every test so a setting made by one test, or a state the service reported, does
     * not reach the next test.
     */
    @AfterEach
    void clearSettings()
    {
        System.clearProperty(EnableProperty);
        System.clearProperty(Service.JMX_PORT_PROPERTY);
        System.clearProperty(Service.JMX_STATE_PROPERTY);
    }

    /**
     * Makes work the body of a Transaction named "service" and executes it at once, so each
     * life-cycle callback runs inside a transaction.
     */
    private static void inTransaction(Runnable work)
    {
        new Transaction("service")
        {
            @Override
            protected void run()
            {
                work.run();
            }
        }.execute();
    }

    @Test
    void theRegistryPortSettingIsUsedAndStoppingClearsTheProperties() throws Exception
    {
        int port;
        // Binding port 0 lets the system pick a free port; the socket closes when the try ends, so
        // the service can bind the same number.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        System.setProperty(Service.JMX_PORT_PROPERTY, String.valueOf(port));
        LifeCycle lifeCycle = new LifeCycle();
        inTransaction(lifeCycle::preConfigurationInitialize);
        // The URL is read now because the property is gone after the stop, yet the value is still
        // needed to check Node.jmxInfo.
        String url = System.getProperty(Service.JMX_URL_PROPERTY);
        assertEquals("Started", System.getProperty(Service.JMX_STATE_PROPERTY));
        assertEquals(String.valueOf(port), System.getProperty(Service.JMX_PORT_PROPERTY));
        // The URL must embed host and port; with host H and port 50000 it contains "H:50000".
        assertTrue(url.contains(System.getProperty(Service.JMX_HOST_PROPERTY) + ":" + port));
        // Listing the RMI registry on that port shows a registry really listens there and holds a
        // binding named "jmxrmi".
        assertTrue(Arrays.asList(LocateRegistry.getRegistry("localhost", port).list())
                   .contains("jmxrmi"));
        assertTrue(Node.jmxInfo().containsValue(url));

        inTransaction(lifeCycle::postConfigurationTerminate);
        for (String property : new String[] { Service.JMX_STATE_PROPERTY, Service.JMX_PORT_PROPERTY,
                                              Service.JMX_HOST_PROPERTY, Service.JMX_URL_PROPERTY })
        {
            // The property name is passed as the message, so a failure says which property was
            // left set.
            assertNull(System.getProperty(property), property);
        }
        assertFalse(Node.jmxInfo().containsValue(url));

        // stopping frees the registry's port, as soon as its accept thread lets go of it, so the
        // service starts on it again
        for (int tries = 0; ; tries++)
        {
            // Tries every 20 ms; the assert fails once tries reaches 100, so the wait is about two
            // seconds at most.
            try (ServerSocket again = new ServerSocket(port))
            {
                // A successful bind means the port is free, and this socket closes again before
                // the service restarts on it.
                break;
            }
            catch (BindException ex)
            {
                assertTrue(tries < 100, "port " + port + " stays bound");
                Thread.sleep(20);
            }
        }
        // Set again because stopping cleared the port property.
        System.setProperty(Service.JMX_PORT_PROPERTY, String.valueOf(port));
        inTransaction(lifeCycle::preConfigurationInitialize);
        assertEquals("Started", System.getProperty(Service.JMX_STATE_PROPERTY));
        // Stopped again so the registry does not keep the port after the test.
        inTransaction(lifeCycle::postConfigurationTerminate);
    }

    @Test
    void aDisablingSettingOrABadPortLeavesTheServiceStopped()
    {
        System.setProperty(EnableProperty, "false");
        // The disabled state is reported as a property even though the service never starts.
        inTransaction(new LifeCycle()::preConfigurationInitialize);
        assertEquals("Stopped: disabled via property " + EnableProperty,
                     System.getProperty(Service.JMX_STATE_PROPERTY));

        System.clearProperty(EnableProperty);
        // A port that does not parse leaves the service in an error state naming the bad value and
        // the property, and no URL is reported.
        System.setProperty(Service.JMX_PORT_PROPERTY, "eighty");
        inTransaction(new LifeCycle()::preConfigurationInitialize);
        assertEquals("Error: Bad value eighty for property " + Service.JMX_PORT_PROPERTY,
                     System.getProperty(Service.JMX_STATE_PROPERTY));
        assertNull(System.getProperty(Service.JMX_URL_PROPERTY));
    }
}
