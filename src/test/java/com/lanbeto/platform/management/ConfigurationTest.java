/*
 * Tests the Configuration MBean, both over a JMX connection and by calling it directly. The node
 * starts once for the class with a single user, admin, and no extra components. The test connects
 * using the URL that the management service publishes in a system property, and all properties are
 * restored at the end. The invoke helper reaches the MBean through the server as a client would,
 * while refused calls invoke on a new Configuration object to check argument validation.
 */
package com.lanbeto.platform.management;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.standin.Node;
import com.lanbeto.platform.standin.Settings;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigurationTest
{
    private static final Properties s_saved = (Properties) System.getProperties().clone();
    private static JMXConnector s_connector;
    private static MBeanServerConnection s_server;

    @BeforeAll
    static void startNode() throws Exception
    {
        System.setProperty(Settings.Users, "admin:secret");
        // Clearing the components setting keeps components set by other tests out of this node.
        System.clearProperty(Settings.Components);
        Node.start();
        s_connector = JMXConnectorFactory.connect(
            new JMXServiceURL(System.getProperty(Service.JMX_URL_PROPERTY)),
            Map.of(JMXConnector.CREDENTIALS, new String[] { "admin", "secret" }));
        s_server = s_connector.getMBeanServerConnection();
    }

    @AfterAll
    static void stopNode() throws Exception
    {
        s_connector.close();
        Node.stop();
        System.setProperties(s_saved);
    }

    private static String[] invoke(String operation, Object... arguments) throws Exception
    {
        // The signature is built from each argument's runtime class, so a boolean is sent as
        // java.lang.Boolean and a null argument cannot be passed this way; null cases go through
        // refused instead.
        return (String[]) s_server.invoke(
            new ObjectName("com.lanbeto.platform.management:type=Configuration"), operation,
            arguments, Arrays.stream(arguments).map(a -> a.getClass().getName())
                .toArray(String[]::new));
    }

    private static void refused(String message, String operation, Object... arguments)
    {
        // Calling the object directly shows that it throws RuntimeMBeanException itself, carrying
        // the message being checked.
        assertEquals(message, assertThrows(RuntimeMBeanException.class,
                                           () -> new Configuration().invoke(operation, arguments,
                                                                            null)).getMessage());
    }

    @Test
    void loadAndDisplayOverJmx() throws Exception
    {
        // The source is "key = value" lines, and the reply names the loaded type, name and
        // version.
        assertArrayEquals(new String[] { "Loaded type: jmx, name: doc, version: 1" },
                          invoke("load", "type = jmx\nname = doc\nversion = 1\n"));
        // The first row is a header; each configuration then gives one comma-separated row with
        // its state, times, the connection's principal and its load command. The initial active
        // time is empty because this configuration was never activated.
        String[] shown = invoke("display", "jmx", "", "", false);
        assertEquals("Type,Name,Version,State,Load Time,Initial Active Time,State Change Time,"
                     + "Principal,Load Command", shown[0]);
        assertTrue(shown[1].matches("jmx,doc,1,Inactive,[-0-9 :]+,,[-0-9 :]+,admin,"
                                    + "/configuration/data.kcs"), shown[1]);
        // Removing it keeps the class-wide node free of this configuration for the other tests.
        invoke("remove", "jmx", "doc", "1");
    }

    @Test
    void namedResourceWithSubstitutionsThroughEveryCommand() throws Exception
    {
        // The arguments are a resource name, text with ${} placeholders, three flags, a
        // substitution string, and a substitutions file name with its contents. The string's v=2
        // wins over the file's v = 1, so n becomes "named" and the version 2.
        invoke("loadNamedResource", "named.kcs", "type = jmx\nname = ${n}\nversion = ${v}\n",
               false, false, false, "v=2", "subs.txt", "n = named\nv = 1\n");
        String[] named = { "jmx", "named", "2" };
        assertEquals("Activated type: jmx, name: named, version: 2", invoke("activate", named)[0]);
        // An active configuration cannot be removed, and the reason is carried by the target
        // exception.
        assertEquals("Configuration type: jmx, name: named, version: 2 is active and cannot be"
                     + " removed", assertThrows(RuntimeMBeanException.class,
                                                () -> invoke("remove", named))
                         .getTargetException().getMessage());
        // Export returns the configuration's lines after the placeholders have been substituted.
        assertArrayEquals(new String[] { "type = jmx", "name = named", "version = 2" },
                          invoke("export", named));
        invoke("deactivate", named);
        // With the history flag set, display gives four rows here; after clearhistory it gives
        // none, not even a header.
        assertEquals(4, invoke("display", "jmx", "named", "2", true).length);
        invoke("clearhistory", "jmx", "named", "2", "");
        assertEquals(0, invoke("display", "jmx", "named", "2", true).length);
        assertEquals("Removed type: jmx, name: named, version: 2", invoke("remove", named)[0]);
    }

    @Test
    void argumentChecksRefuseBeforeTheCommandRuns()
    {
        // Each operation checks its argument count first and reports the count it received.
        refused("Configuration operation load got incorrect number of parameters [0].", "load");
        refused("Configuration operation loadNamedResource got incorrect number of parameters [7].",
                "loadNamedResource", "n", "d", false, false, false, "", "f");
        refused("Configuration operation activate got incorrect number of parameters [2].",
                "activate", "t", "n");
        refused("Configuration operation export got incorrect number of parameters [0].", "export");
        // The cast makes varargs pass a one-element array holding null instead of a null array.
        refused("load() operation got null source parameter.", "load", (Object) null);
        // loadNamedResource reports a null name or a null source with the load() wording.
        refused("load() operation got null name parameter.", "loadNamedResource", null, "d");
        refused("load() operation got null source parameter.", "loadNamedResource", "n", null);
        refused("Configuration MBean got invalid command: unload", "unload");
    }
}
