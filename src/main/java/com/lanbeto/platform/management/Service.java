package com.lanbeto.platform.management;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * <p>
 * A JMX service.
 * </p>
 * <p>
 * On startup the service initializes an RMI registry and then an RMI
 * service endpoint which is bound to that registry.
 * </p>
 * <p>
 * A Service is defined by:
 * <ul>
 * <li>property 'com.tibco.ep.dtm.jmx.registryport'
 * <p>
 * defines the port number of the service's RMI registry.  If
 * present and valid, this property supplies the port number to use.
 * If absent, a port value in a run time specified range (e.g. 8K-9K)
 * will be generated and tried at run time.  The property is needed
 * when the port must be known in advance of running.
 * </p>
 * <li>property 'com.tibco.ep.dtm.jmx.registryhost'
 * <p>
 * holds the host name at which the service is available along with the
 * associated port number.  The value achieved via
 * <code>getLocalHost()</code> is used.  This property is valued after
 * the service has been successfully deployed.
 * </p>
 * <li>property 'com.tibco.ep.dtm.jmx.registryurl'
 * <p>
 * defines the URL to be used for accessing the service.  This property
 * is valued after the service has been successfully deployed.  The service
 * obtains its URL from the method
 * <code>JMXConnectorServer.getAddress()</code> after its connector
 * server has been created and started successfully.
 * </ul>
 */
public class Service
{
    /** Property for the service state. */
    public static final String JMX_STATE_PROPERTY = "com.tibco.ep.dtm.jmx.state";

    /** Property for the registry port. */
    public static final String JMX_PORT_PROPERTY = "com.tibco.ep.dtm.jmx.registryport";

    /** Property for the registry host. */
    public static final String JMX_HOST_PROPERTY = "com.tibco.ep.dtm.jmx.registryhost";

    /** Property for the registry url. */
    public static final String JMX_URL_PROPERTY = "com.tibco.ep.dtm.jmx.registryurl";

    /**
     * Read once at class load. It is null when the property is unset.
     */
    private static final String ENGINE_NAME =
        System.getProperty ("com.lanbeto.platform.engine.name");

    static final String MyDomain = "";

    private static final String InfoTraceProperty =
        "com.lanbeto.platform.management.infoTrace";
    private static final String JMXEnableProperty =
       "com.lanbeto.platform.management.jmxEnable";
    private static final String JMXProtocolProviderProperty =
        "jmx.remote.protocol.provider.pkgs";
    private static final String DefaultJMXProtocolProviderPackage =
        "com.sun.jmx.remote.protocol";

    private static final int    RegistryPortStart = 8000;
    private static final int    RegistryPortRange = 1000;
    private static final int    MaximumPortRetryCount = 10;
    private static final int    MaximumRegistryRetryCount = 10;

    private MBeanServer         m_mbs;

    private JMXConnectorServer  m_cs;
    private Registry            m_registry;
    private Integer             m_registryPort;
    private Boolean             m_userPort;

    private String              m_url;
    private String              m_host;
    private String              m_hostAddress;

    private PluginService      m_ps;
    private Configuration       m_config;
    private Logger              m_logger;

    private static class InitializationException extends Exception
    {
        private static final long serialVersionUID = 1L;

        InitializationException (String message)
        {
            super (message);
        }
    }

    /**
     * Invoked to startup the service.
     */
    public boolean startup ()
    {
        // The root logger is used, so messages go to the root handlers.
        m_logger = Logger.getLogger ("");
        try
        {
            String enable = System.getProperty (JMXEnableProperty);
            // Only the exact lowercase value "false" disables the service. Any other value,
            // including "FALSE", proceeds.
            if (enable != null && enable.equals ("false"))
            {
                System.out.println ("INFO: JMX management disabled.");
                System.setProperty (
                    JMX_STATE_PROPERTY,
                    "Stopped: disabled via property " + JMXEnableProperty);
                return false;
            }
            // Order matters. initialize decides the port mode used by createRegistry, the server
            // URL names that registry's port, and register needs the MBean server stored by
            // createServer. publish runs last so the properties appear only after every step
            // succeeds.
            initialize ();
            createRegistry ();
            createServer ();
            register ();
            publish ();
            return true;
        }
        catch (InitializationException ex)
        {
            // A failed step leaves its message in the state property, and the address properties
            // stay unset. An MBean, connector server or registry that an earlier step started is
            // released.
            deregister ();
            releaseServer ();
            releaseRegistry ();
            System.setProperty (JMX_STATE_PROPERTY, "Error: " + ex.getMessage ());
            return false;
        }
    }

    public void shutdown ()
    {
        JMXInfoRelay.setJMXInfo (ENGINE_NAME, "", "");
        deregister ();
        releaseServer ();
        releaseRegistry ();
        // This also removes a user-supplied port, so a later startup picks a random port unless
        // the property is set again.
        System.clearProperty (JMX_PORT_PROPERTY);
        System.clearProperty (JMX_HOST_PROPERTY);
        System.clearProperty (JMX_URL_PROPERTY);
        System.clearProperty (JMX_STATE_PROPERTY);
    }

    /*
     * Called by createRegistry, this tries random ports until it finds one
     * that works. It might not be great if the port was swiped between the
     * identification of the current port and the registry setup.
     */
    private boolean getFreePort ()
    {
        m_logger.finest ("getFreePort() starting up ...");
        Boolean found = false;
        Random rand = new Random ();
        // nextInt(1000) yields 0 to 999, so candidate ports run from 8000 to 8999, and a port may
        // be drawn more than once.
        int port = RegistryPortStart + rand.nextInt (RegistryPortRange);
        for (int i = 0; i < MaximumPortRetryCount; i++)
        {
            try
            {
                m_logger.finest ("getFreePort() trying: " + port);
                // Binding and closing only probes the port. It is released before the registry
                // binds it, so another process may take it in between; the retry loop in
                // createRegistry absorbs that.
                new ServerSocket (port).close ();
                found = true;
                break;
            }
            catch (IOException ioe)
            {
                m_logger.finest ("getFreePort() failed to bind to port " +
                                 port + ".");
            }
            port = RegistryPortStart + rand.nextInt (RegistryPortRange);
        }
        if (!found)
        {
            m_logger.warning
                ("Failed to start JMX Management Service. Could not " +
                 "find an available port.  Specify an available " +
                 "port using the " + JMX_PORT_PROPERTY + " property.");
            return false;
        }
        m_logger.finest ("getFreePort() found available port: " + port);
        m_registryPort = port;
        return true;
    }

    private void initialize () throws InitializationException
    {
        m_logger.finest ("initialize() starting up ...");
        // Reset on every startup so values from an earlier run do not decide whether the port is
        // user supplied.
        m_registryPort = 0;
        m_userPort = false;
        String port = System.getProperty (JMX_PORT_PROPERTY);
        if (port != null)
        {
            try
            {
                // Integer.decode also accepts hex and octal forms. "0x1F90" gives 8080, while
                // "08080" is read as octal and throws.
                m_registryPort = Integer.decode (port);
                m_userPort = true;
            }
            catch (NumberFormatException ex)
            {
                String errmsg = "Bad value " + port +
                    " for property " + JMX_PORT_PROPERTY;
                m_logger.severe (errmsg + ": " + ex.getMessage ());
                // Cannot start without this property.
                throw new InitializationException (errmsg);
            }
        }
        try
        {
            m_host = InetAddress.getLocalHost ().getHostName ();
            m_hostAddress = InetAddress.getLocalHost ().getHostAddress ();
        }
        catch (UnknownHostException ex)
        {
            m_logger.warning ("Failed to get local host name");
            // Both fall back to "localhost" so the service URL can still be built.
            m_host = "localhost";
            m_hostAddress = "localhost";
        }
    }

    private void createRegistry () throws InitializationException
    {
        m_logger.finest ("createRegistry(): starting up ...");

        Integer i = 0;
        Registry reg = null;

        // A user supplied port is tried only once; otherwise random
        // free ports are tried until the registry is created.
        do
        {
            // Post-increment lets attempts run for i = 0 to 9, so at most ten registries are
            // tried. A user port skips getFreePort, and the while condition ends the loop after
            // one pass. Otherwise a failed getFreePort ends the loop with reg still null.
            if (i++ >= MaximumRegistryRetryCount || (!m_userPort && !getFreePort ()))
            {
                break;
            }
            try
            {
               m_logger.finest ("Creating RMI registry at port: " + m_registryPort);
               reg = LocateRegistry.createRegistry (m_registryPort);
            }
            catch (RemoteException ex)
            {
                m_logger.finest("Failed to create RMI registry: " + ex.getMessage());
            }
        }
        while (!m_userPort && reg == null);

        if (reg == null)
        {
            String errmsg = "Failed to start JMX Management Service" +
                ". Error during creation of service registry.  ";
            m_logger.warning (errmsg + "Specify an available port using the " +
                              JMX_PORT_PROPERTY + " property.");
            throw new InitializationException (errmsg);
        }
        m_registry = reg;
        m_logger.finest ("created RMI registry ok!");
    }

    /**
     * Stops the connector server that createServer started.
     */
    private void releaseServer ()
    {
        if (m_cs != null)
        {
            try
            {
                m_cs.stop ();
            }
            catch (IOException ex)
            {
            }
            // Cleared even when stop fails, so a second shutdown skips the connector.
            m_cs = null;
        }
    }

    /**
     * Unexports the registry that createRegistry created, which frees its port.
     */
    private void releaseRegistry ()
    {
        if (m_registry != null)
        {
            try
            {
                UnicastRemoteObject.unexportObject (m_registry, true);
            }
            catch (NoSuchObjectException ex)
            {
            }
            m_registry = null;
        }
    }

    private void createServer () throws InitializationException
    {
        m_logger.finest ("createServer(): getting MBeanServer ...");


        String addr = "service:jmx:rmi:///jndi/rmi://" + m_host + ":" +
            m_registryPort + "/jmxrmi";

        JMXServiceURL url = null;
        try
        {
            m_logger.finest ("creating new URL ...");
            url = new JMXServiceURL(addr);
        }
        catch (MalformedURLException ex)
        {
            m_logger.log (Level.SEVERE, "Service URL creation failed", ex);
            throw new InitializationException (
                "Service URL creation failed: " + ex.getMessage ());
        }
        m_logger.finest ("created new URL: " + url.toString ());

        // Link this connector to the registry initialized above.
        Map<String, Object> env = new HashMap<String, Object>();

        // Apply the provided authentication
        Authenticator auth = new Authenticator ();
        env.put ("jmx.remote.authenticator", auth);

        // Use the RMI registry as the JNDI naming context.
        env.put ("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");

        // Allow an existing registry entry to be replaced.
        env.put ("jmx.remote.jndi.rebind", "true");

        String provider = System.getProperty (JMXProtocolProviderProperty);
        // An absent or empty property falls back to the "com.sun.jmx.remote.protocol" package
        // prefix.
        if (provider == null || provider.equals (""))
        {
            provider = DefaultJMXProtocolProviderPackage;
        }
        env.put (JMXProtocolProviderProperty, provider);

        // The platform MBean server is shared across the JVM, so registering the same object names
        // twice fails with InstanceAlreadyExistsException.
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        JMXConnectorServer cs = null;
        try
        {
            m_logger.finest ("creating new JMX connector server ...");
            cs = JMXConnectorServerFactory.newJMXConnectorServer (
                url, env, mbs);
            assert cs != null;
            cs.start ();
            m_logger.finest ("started connector server ok ...");
            // The address reported after start replaces the requested one, and that form is what
            // publish exposes.
            url = cs.getAddress();
            assert url != null;
            m_url = url.toString();
            // Set only after a successful start, so shutdown stops only a started connector.
            m_cs = cs;
        }
        catch (IOException ex)
        {
            String errmsg = "Failed to start JMX Management Service" +
                ". Error during creation of connector server: " + ex.getMessage ();
            m_logger.warning (errmsg +
                ".  Specify an available port using the " +
                JMX_PORT_PROPERTY + " property.");
            throw new InitializationException (errmsg);
        }
        m_logger.finest ("createServer(): all done.");
        m_mbs = mbs;
    }

    /**
     * Registers the plugin service and configuration MBeans.
     */
    private void register () throws InitializationException
    {
        m_logger.finest ("register() starting up!");
        MBeanServer mbs = m_mbs;
        PluginService ps = new PluginService();
        Configuration config = new Configuration();
        try
        {
            m_logger.finest ("registering plugin service mbean ...");
            mbs.registerMBean (ps, ps.getObjectName());
            // Each is stored as soon as it is registered, so deregister removes it even when the
            // next registration fails.
            m_ps = ps;
            m_logger.finest ("registering configuration mbean ...");
            mbs.registerMBean (config, config.getObjectName());
            m_config = config;
        }
        catch (InstanceAlreadyExistsException ex)
        {
            m_logger.log (Level.SEVERE, "Service registration failed",
                          ex);
            throw new InitializationException ("Service registration failed: " +
                                               ex.getMessage ());
        }
        catch (MBeanRegistrationException ex)
        {
            m_logger.log (Level.SEVERE, "Service registration failed",
                          ex);
            throw new InitializationException ("Service registration failed: " +
                                               ex.getMessage ());
        }
        catch (NotCompliantMBeanException ex)
        {
            m_logger.log (Level.SEVERE, "Service registration failed",
                          ex);
            throw new InitializationException ( "Service registration failed: " +
                                                ex.getMessage ());
        }
        m_logger.finest ("register(): all done!");
    }

    /**
     * Deregisters the plugin service and configuration MBeans.
     */
    private void deregister ()
    {
        m_logger.finest ("deregister() starting up!");
        MBeanServer mbs = m_mbs;
        try
        {
            // m_ps is set only by register, which runs after createServer stored m_mbs, so mbs is
            // set whenever an unregister is reached. The fields are not cleared, so a repeat call
            // gets InstanceNotFoundException, which is ignored.
            if (m_ps != null)
            {
                mbs.unregisterMBean (m_ps.getObjectName ());
            }
            if (m_config != null)
            {
                mbs.unregisterMBean (m_config.getObjectName ());
            }
        }
        catch (InstanceNotFoundException ex)
        {
        }
        catch (MBeanRegistrationException ex)
        {
        }
    }

    /**
     * Publishes the service address.
     *
     * <p>Sets the state, port, host and URL properties and passes
     * the address and URL to the JMX info relay.</p>
     */
    private void publish ()
    {
        // Output to stdout when info tracing is enabled.
        if (System.getProperty (InfoTraceProperty) != null)
        {
            // The mere presence of the property enables this output, whatever its value.
            System.out.println ("INFO: JMX Management Service started at:\n\t" +
                                m_host + ":" + m_registryPort + "\n\t" +
                                m_hostAddress + ":" + m_registryPort + "\n\t" +
                                m_url);
        }

        System.setProperty (JMX_STATE_PROPERTY, "Started");
        System.setProperty (JMX_PORT_PROPERTY, m_registryPort.toString());
        System.setProperty (JMX_HOST_PROPERTY, m_host);
        System.setProperty (JMX_URL_PROPERTY, m_url);

        // Host and registry port only, e.g. "node1:8123". The full URL is passed separately.
        String address = m_host + ":" + m_registryPort;
        JMXInfoRelay.setJMXInfo (ENGINE_NAME, address, m_url);
    }
}
