package com.lanbeto.platform.management;

import com.lanbeto.platform.component.Notifier;
import com.lanbeto.platform.swbuiltin.TransactionNotifier;

public class LifeCycle
    extends Notifier
{
    /********************************************************************
    *****************         Standard Methods            ***************
    ********************************************************************/

    /** Cleans up the service created in preConfigurationInitialize().
      */
    protected void
    postConfigurationTerminate()
    {
        cleanupService();
    }

    /** Creates and starts the management service.
      */
    @Override
    protected void
    preConfigurationInitialize()
    {
        // this instance will clean up if the initialization fails
        new Cleanup();
        // Create a service.
        Service service = new Service();
        // Start it up
        boolean ok = service.startup();
        // If it fails, set the service to null, and return
        if (! ok)
        {
            // After a failed startup nothing is stored, so neither a rollback nor
            // postConfigurationTerminate() will call shutdown().
            ServiceStore.m_service = null;
            return;
        }
        // All was successful, save the service
        ServiceStore.m_service = service;
    }

    /********************************************************************
    * Helper class
    ********************************************************************/

    // Holds the service statically so that it can be cleaned up on rollback.
    private static class ServiceStore
    {
        /**
         * This is static so that Cleanup's rollback and postConfigurationTerminate() both reach
         * the service created in preConfigurationInitialize().
         */
        static Service m_service;
    }

    /**
     * This may run twice, once from a rollback and once from termination. The null check and the
     * reset make any later call do nothing.
     */
    private static void
    cleanupService()
    {
        if (ServiceStore.m_service == null)
        {
            return;
        }
        ServiceStore.m_service.shutdown();
        ServiceStore.m_service = null;
    }

    /**
     * Created in preConfigurationInitialize(). If that transaction rolls back, this shuts down any
     * service already stored.
     */
    private static class Cleanup
    extends TransactionNotifier
    {
        public void
        onRollback()
        {
            cleanupService();
        }
    }
}
