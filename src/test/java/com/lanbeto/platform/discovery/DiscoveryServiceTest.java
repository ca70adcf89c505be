/*
 * Exercises DiscoveryService on a node started with Publisher as its component, chosen through a
 * system property. Publisher adds the idle service while the node starts and removes it while it
 * stops. It stores any failure in s_failure instead of throwing, so a test can read it after a
 * stop and restart. After each test the node is stopped and the saved system properties are
 * restored. One test walks services and their properties through add, set, remove and lookup; the
 * other checks the failure messages for a stopped node and for unknown or duplicate names.
 */
package com.lanbeto.platform.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbeto.platform.component.Notifier;
import com.lanbeto.platform.discovery.DiscoveryService.DiscoveryException;
import com.lanbeto.platform.discovery.DiscoveryService.ServiceProperty;
import com.lanbeto.platform.standin.Node;
import com.lanbeto.platform.standin.Settings;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class DiscoveryServiceTest
{
    /** Publishes its service while it runs. */
    static class Publisher extends Notifier
    {
        /**
         * Set by call when a Publisher callback throws; it stays null while both callbacks succeed
         * after it was last cleared.
         */
        static Throwable s_failure;

        @Override
        protected void preConfigurationInitialize()
        {
            // Registers idle with no properties during start, so a started node already lists it.
            call(() -> DiscoveryService.addService("idle", "tcp", "localhost:82", null));
        }

        @Override
        protected void postConfigurationTerminate()
        {
            call(() -> DiscoveryService.removeService("idle"));
        }

        /**
         * Catches Throwable so a failure inside start or stop does not propagate into the node;
         * the test checks s_failure instead.
         */
        private static void call(Executable call)
        {
            try
            {
                call.execute();
            }
            catch (Throwable ex)
            {
                s_failure = ex;
            }
        }
    }

    /**
     * Cloned when the test instance is built, before any test sets Settings.Components, so
     * stopNode can put the original properties back.
     */
    private final Properties m_saved = (Properties) System.getProperties().clone();

    private void startNode()
    {
        System.setProperty(Settings.Components, Publisher.class.getName());
        Node.start();
    }

    @AfterEach
    void stopNode()
    {
        Node.stop();
        System.setProperties(m_saved);
    }

    private static ServiceProperty property(String name, String value)
    {
        ServiceProperty property = new ServiceProperty();
        property.name = name;
        property.value = value;
        return property;
    }

    /**
     * Joins name=value pairs, each followed by a space, in the order getServiceProperties returns
     * them; a service with no properties gives an empty string.
     */
    private static String properties(String service) throws DiscoveryException
    {
        StringBuilder text = new StringBuilder();
        for (ServiceProperty property : DiscoveryService.getServiceProperties(service))
        {
            text.append(property.name).append('=').append(property.value).append(' ');
        }
        return text.toString();
    }

    private static void fails(String reason, Executable call)
    {
        // Fails the test unless the call throws DiscoveryException with exactly this message.
        assertEquals(reason, assertThrows(DiscoveryException.class, call).getMessage());
    }

    @Test
    void servicesAndTheirPropertiesOfTheStartedNodeAndItsComponents() throws Exception
    {
        Publisher.s_failure = null;
        startNode();
        assertEquals("localhost:82", DiscoveryService.getService("idle").address);
        DiscoveryService.addService("orders", "http", "localhost:80",
                                    new ServiceProperty[] { property("a", "1") });
        DiscoveryService.addService("bare", "tcp", "localhost:81", null);
        DiscoveryService.Service orders = DiscoveryService.getService("orders");
        assertEquals("orders http localhost:80",
                     orders.name + " " + orders.type + " " + orders.address);
        DiscoveryService.setServiceProperty("orders", "b", "2");
        DiscoveryService.setServiceProperty("orders", "a", "3");
        // Setting an existing name replaces its value in place: a keeps its place ahead of b but
        // now holds 3.
        assertEquals("a=3 b=2 ", properties("orders"));
        DiscoveryService.removeServiceProperty("orders", "a");
        assertEquals("b=2 ", properties("orders"));
        assertEquals("", properties("bare"));
        DiscoveryService.removeService("orders");
        DiscoveryService.removeService("bare");
        assertNull(DiscoveryService.getService("orders"));
        // The stop and restart run Publisher's remove and then its add again; a leftover idle
        // service would make that add fail and set s_failure.
        Node.stop();
        startNode();
        assertNull(Publisher.s_failure);
    }

    @Test
    void unknownNamesStoppedNodeAndKernelRefusals() throws DiscoveryException
    {
        String notRunning = DiscoveryService.DISCOVERY_SERVICE_NOT_RUNNING;
        // No node is running yet, so all six operations report the not-running message.
        fails(notRunning, () -> DiscoveryService.getService("s"));
        fails(notRunning, () -> DiscoveryService.getServiceProperties("s"));
        fails(notRunning, () -> DiscoveryService.setServiceProperty("s", "p", "v"));
        fails(notRunning, () -> DiscoveryService.removeServiceProperty("s", "p"));
        fails(notRunning, () -> DiscoveryService.addService("s", "t", "a", null));
        fails(notRunning, () -> DiscoveryService.removeService("s"));

        startNode();
        assertNull(DiscoveryService.getService("s"));
        fails("failed to find service s", () -> DiscoveryService.setServiceProperty("s", "p", "v"));
        fails("failed to find service s", () -> DiscoveryService.removeServiceProperty("s", "p"));
        // removeService words its unknown-name failure differently from the property calls.
        fails("no service s", () -> DiscoveryService.removeService("s"));
        DiscoveryService.addService("s", "t", "a", null);
        try
        {
            fails("service s already exists", () -> DiscoveryService.addService("s", "t", "a", null));
            fails("service s has no property p",
                  () -> DiscoveryService.removeServiceProperty("s", "p"));
        }
        finally
        {
            // Removes s even when an assertion fails, so the service is not left on the node.
            DiscoveryService.removeService("s");
        }
    }
}
