/*
 * Starts one node for the whole class, with LifeCycle and Starter as components, one user, access
 * rules for every sample command and a fixed node name, then drives the Management MBean's execute
 * operation over JMX as a client would. Sample is a target whose commands exercise typed
 * arguments, stream data, tabular reports, asynchronous status, dropped results, aborts, principal
 * and access checks, and resource files. Locked is an invisible target with no access rules.
 * Errors thrown by the MBean reach the test wrapped in RuntimeMBeanException, and error() unwraps
 * them to the message; properties saved when the class loads are restored after the last test.
 */
package com.lanbeto.platform.management;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.component.Notifier;
import com.lanbeto.platform.standin.Node;
import com.lanbeto.platform.standin.Settings;
import com.lanbeto.platform.swbuiltin.AdminReport;
import com.lanbeto.platform.switchadmin.CommandStatus;
import com.lanbeto.platform.switchadmin.ha.ClusterCommandFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The node started in this JVM with its management service, used over JMX as a client would. */
class ManagementServiceTest
{
    /**
     * The name is the target argument of execute, and the description appears in help output.
     */
    @ManagementTarget(name = "sample", description = "A sample target")
    static class Sample extends Target
    {
        /**
         * name is required and times defaults to 2, so "name=Ann" returns "Ann\nAnn\n", which
         * comes back as two lines with no empty trailing line.
         */
        @Command(description = "Greets")
        String greet(@Parameter(name = "name", required = true) String name,
                     @Parameter(name = "times", defaultValue = @Default("2")) int times)
        {
            return (name + "\n").repeat(times);
        }

        /**
         * The parameter string supplies file paths, which reach the command as an input and an
         * output stream.
         */
        @Command
        String copy(@Parameter(name = "from") InputData from, @Parameter(name = "to") OutputData to)
            throws IOException
        {
            byte[] data = from.inputStream().readAllBytes();
            to.outputStream().write(data);
            return "copied " + data.length + " bytes";
        }

        @Command
        AdminReport table()
        {
            AdminReport report = new AdminReport();
            report.setColumns(new String[] { "name", "size" }, new int[2]);
            report.addRecord(new String[] { "a", "1" });
            report.addRecord(new String[] { "b", "2" });
            return report;
        }

        @Command
        void slow(@Parameter(name = "fail") boolean fail)
        {
            // The command marks itself in progress and returns at once; after 300 ms the thread
            // reports completion with the result "finished", or failure with the message "it
            // failed". execute polls until then, returning the status message first and the result
            // after it.
            update(CommandStatus.CommandInProgress, null, null);
            statusMessage("started");
            new Thread(() ->
            {
                try
                {
                    // An interrupt only shortens the wait; the final update still runs.
                    Thread.sleep(300);
                }
                catch (InterruptedException ex)
                {
                }
                update(fail ? CommandStatus.CommandFailed : CommandStatus.CommandCompleted,
                       "finished\n".getBytes(), fail ? "it failed" : null);
            }).start();
        }

        @Command
        String clear()
        {
            statusMessage("dropped");
            // Both the status message and the results are dropped, so only the returned "kept"
            // reaches the caller.
            clearResults();
            disconnected();
            return "kept";
        }

        @Command
        String abort()
        {
            // The abort flag makes execute fail with the aborted message even though the command
            // returns normally.
            setAbortFlag();
            return "done";
        }

        @Command
        String whoami()
        {
            // greet is in the configured access list and nope is not, so admin gets "true" and
            // then "false".
            String principal = getCurrentPrincipalName();
            return principal + " " + checkAccess(principal, "sample", "greet") + " "
                + checkAccess(principal, "sample", "nope");
        }

        @Command
        String read(@Parameter(name = "name") String name) throws IOException
        {
            // For a name that is not a resource held in a file, the path is null, so the reply
            // reads "no null".
            String path = getResourceFilePath(name);
            return isResourceInFile(name) ? path + "\n" + Files.readString(Path.of(path))
                                          : "no " + path;
        }
    }

    /**
     * visible = false keeps this target out of the Targets attribute.
     */
    @ManagementTarget(name = "locked", visible = false)
    static class Locked extends Target
    {
        @Command
        void open()
        {
        }
    }

    /** A component that creates the sample target when the node starts. */
    static class Starter extends Notifier
    {
        /**
         * Static so that postConfigurationTerminate deletes the same Sample that
         * preConfigurationInitialize created.
         */
        static Sample s_sample;

        @Override
        protected void preConfigurationInitialize()
        {
            s_sample = new Sample();
        }

        @Override
        protected void postConfigurationTerminate()
        {
            ManagedObject.delete(s_sample);
        }
    }

    /**
     * Users are given as "user:password" and access rules as comma-separated "target:command"
     * pairs.
     */
    private static final Map<String, String> s_settings = Map.of(
        Settings.Users, "admin:secret",
        Settings.Access, "sample:greet,sample:copy,sample:table,sample:slow,sample:clear,"
                        + "sample:abort,sample:whoami,sample:read",
        Settings.Components, LifeCycle.class.getName() + "," + Starter.class.getName(),
        Settings.NodeName, "node-a");
    private static final Properties s_saved = (Properties) System.getProperties().clone();
    private static MBeanServerConnection s_server;
    private static JMXConnector s_connector;
    private static ObjectName s_name;

    @BeforeAll
    static void startNode() throws Exception
    {
        // Every listed key is cleared first, including the engine name, which is not set again, so
        // values left by other tests do not reach this node.
        for (String name : List.of(Settings.Users, Settings.Access, Settings.Components,
                                   Settings.NodeName, Settings.EngineName))
        {
            System.clearProperty(name);
        }
        s_settings.forEach(System::setProperty);
        Node.start();
        s_connector = connect(new String[] { "admin", "secret" });
        s_server = s_connector.getMBeanServerConnection();
        s_name = new ObjectName("com.lanbeto.platform.management:type=Management");
    }

    @AfterAll
    static void stopNode() throws IOException
    {
        s_connector.close();
        Node.stop();
        System.setProperties(s_saved);
    }

    private static JMXConnector connect(Object credentials) throws IOException
    {
        Map<String, Object> env = new HashMap<>();
        // Null credentials leave the CREDENTIALS entry out altogether, which is the no-credentials
        // case the refusal test needs.
        if (credentials != null)
        {
            env.put(JMXConnector.CREDENTIALS, credentials);
        }
        return JMXConnectorFactory.connect(
            new JMXServiceURL(System.getProperty(Service.JMX_URL_PROPERTY)), env);
    }

    private static String[] execute(String command, String target, String parameters)
        throws Exception
    {
        return (String[]) s_server.invoke(s_name, "execute",
                                          new Object[] { command, target, parameters },
                                          new String[] { "java.lang.String", "java.lang.String",
                                                         "java.lang.String" });
    }

    private static String error(String command, String target, String parameters)
    {
        // the MBean server wraps what the MBean throws
        return assertThrows(RuntimeMBeanException.class,
                            () -> execute(command, target, parameters))
            .getTargetException().getMessage();
    }

    @Test
    void serviceStartsOnAFreePortAndPublishesItsAddress() throws Exception
    {
        assertEquals("Started", System.getProperty(Service.JMX_STATE_PROPERTY));
        int port = Integer.parseInt(System.getProperty(Service.JMX_PORT_PROPERTY));
        // The published port falls between 8000 and 8999.
        assertTrue(port >= 8000 && port < 9000, "port " + port);
        // The RMI registry on that port holds the standard "jmxrmi" binding.
        assertTrue(Arrays.asList(LocateRegistry.getRegistry("localhost", port).list())
                   .contains("jmxrmi"));
        // relayed as group (the engine's name), the host:port address, and the URL
        String address = " " + System.getProperty(Service.JMX_HOST_PROPERTY) + ":" + port;
        String url = System.getProperty(Service.JMX_URL_PROPERTY);
        // The node relays the address as a key ending in " host:port", mapped to the service URL.
        assertTrue(Node.jmxInfo().entrySet().stream()
                   .anyMatch(info -> info.getKey().endsWith(address) && info.getValue().equals(url)));
    }

    @Test
    void onlyAConfiguredUserWithItsPasswordConnects() throws IOException
    {
        connect(new String[] { "admin", "secret" }).close();
        // the password stays out of the public credentials, which any holder of the subject reads
        assertTrue(new Authenticator().authenticate(new String[] { "admin", "secret" })
                   .getPublicCredentials().isEmpty());
        // A wrong password, an unknown user, an empty user name and missing credentials are all
        // rejected.
        for (Object credentials : new Object[] { new String[] { "admin", "wrong" },
                                                 new String[] { "nobody", "secret" },
                                                 new String[] { "", "secret" }, null })
        {
            assertThrows(SecurityException.class, () -> connect(credentials));
        }
    }

    @Test
    void attributesNameTheNodeAndItsVisibleTargets() throws Exception
    {
        assertEquals("node-a", s_server.getAttribute(s_name, "Node Name"));
        // The locked target exists only while Targets is read, so its absence from the list comes
        // from visible = false and not from deletion.
        Locked locked = new Locked();
        List<String> targets = Arrays.asList((String[]) s_server.getAttribute(s_name, "Targets"));
        ManagedObject.delete(locked);
        assertTrue(targets.containsAll(List.of("configuration", "sample")), targets.toString());
        assertFalse(targets.contains("locked"));
    }

    @Test
    void executeRunsATargetsCommandWithItsArguments(@TempDir Path dir) throws Exception
    {
        assertArrayEquals(new String[] { "Ann", "Ann" }, execute("greet", "sample", "name=Ann"));
        Path from = Files.writeString(dir.resolve("in.txt"), "data");
        Path to = dir.resolve("out.txt");
        // Parameters are space-separated key=value pairs, and a value may be wrapped in double
        // quotes.
        assertArrayEquals(new String[] { "copied 4 bytes" },
                          execute("copy", "sample", "from=" + from + " to=\"" + to + "\""));
        assertEquals("data", Files.readString(to));
        String[] help = execute("help", "sample", "");
        // Help answers with key="value" lines: one for the target, then one for each parameter
        // with its required flag, default and description.
        assertEquals("target name=\"sample\" version=\"1\" description=\"A sample target\"", help[0]);
        assertTrue(Arrays.asList(help).contains(
            "parameter name=\"times\" required=\"false\" default=\"2\" description=\"\""));
    }

    @Test
    void tabularResultsComeBackAsRowsHeaderFirst() throws Exception
    {
        // The header row comes first and columns are joined with a tab unless a delimiter
        // parameter is given.
        assertArrayEquals(new String[] { "name\tsize", "a\t1", "b\t2" },
                          execute("table", "sample", ""));
        assertArrayEquals(new String[] { "name;size", "a;1", "b;2" },
                          execute("table", "sample", "delimiter=;"));
    }

    @Test
    void aCommandInProgressIsPolledUntilItCompletesOrFails() throws Exception
    {
        assertArrayEquals(new String[] { "started", "finished" }, execute("slow", "sample", ""));
        assertEquals("it failed", error("slow", "sample", "fail=true"));
    }

    @Test
    void aCommandCanDropItsOutputOrAbortItsRequest() throws Exception
    {
        assertArrayEquals(new String[] { "kept" }, execute("clear", "sample", ""));
        assertEquals("Command [abort] for target [sample] was aborted", error("abort", "sample", ""));
    }

    @Test
    void aCommandKnowsTheRequestsPrincipalAndTheAccessRules() throws Exception
    {
        assertArrayEquals(new String[] { "admin true false" }, execute("whoami", "sample", ""));
    }

    @Test
    void aCommandReadsTheRequestsResourcesFromFilesThatLastAsLongAsTheRequest()
    {
        // as the Configuration MBean sends resources: name/data pairs, for an authenticated subject
        Subject subject = new Subject();
        // The password is held in the private credentials, so it stays out of the public ones.
        subject.getPrincipals().add(new JMXPrincipal("admin"));
        subject.getPrivateCredentials().add("secret");
        PluginUtils utils = new PluginUtils();
        // Resources are given as name/data pairs; here the resource "in" holds "data".
        utils.resourceList = new String[] { "in", "data" };
        Function<String, String[]> read = name -> Subject.doAs(subject, (PrivilegedAction<String[]>)
            () -> utils.executePluginCommand("read", "sample", null, new String[] { "name", name }));
        String[] in = read.apply("in");
        assertEquals("data", in[1]);
        // The file that held the resource is gone once the request has returned.
        assertFalse(Files.exists(Path.of(in[0])));
        assertArrayEquals(new String[] { "no null" }, read.apply("out"));
    }

    @Test
    void aModeledTargetAnswersHelpButDoesNotRunItsCommands() throws Exception
    {
        // The cluster factory registers a target named "cluster"; help answers with its class
        // name, but its commands are refused.
        ClusterCommandFactory cluster = new ClusterCommandFactory("cluster");
        String[] help = execute("help", "cluster", "");
        String refused = error("status", "cluster", "");
        ManagedObject.delete(cluster);
        assertArrayEquals(new String[] { " target cluster (" + cluster.getClass().getName() + ")" },
                          help);
        assertEquals("The stand-in does not run modeled commands: command [status] for target "
                     + "[cluster]", refused);
    }

    @Test
    void failuresReachTheCaller()
    {
        // Missing required parameters, unknown commands and unknown targets are each reported by
        // name.
        assertEquals("Missing required parameter [name]", error("greet", "sample", "times=1"));
        assertEquals("Unknown command [nope] for target [sample]", error("nope", "sample", ""));
        assertEquals("Unknown target [none]", error("greet", "none", ""));
        // Malformed parameter strings are a key with no "=", an empty value and an unclosed quote.
        for (String bad : new String[] { "name", "name=", "name=\"Ann" })
        {
            assertEquals("Invalid parameters: " + bad, error("greet", "sample", bad));
        }
        // the locked target has no access-control rules; deleting its last object releases it
        Locked first = new Locked();
        Locked second = new Locked();
        ManagedObject.delete(first);
        // The expected message ends with two spaces and is matched exactly.
        assertEquals("Administrative operation [open] for target [locked] does not have any "
                     + "access control rules defined.  ", error("open", "locked", ""));
        ManagedObject.delete(second);
        assertEquals("Unknown target [locked]", error("open", "locked", ""));
    }
}
