/*
 * Checks that running LifeCycle.preConfigurationInitialize inside a transaction starts the
 * management service, and that rolling that transaction back shuts the service down and clears its
 * state and URL properties.
 */
package com.lanbeto.platform.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanbeto.platform.Transaction;

import org.junit.jupiter.api.Test;

class LifeCycleTest
{
    @Test
    void rollbackOfTheStartingTransactionShutsTheServiceDown()
    {
        // A one-element array lets the anonymous class record the state seen inside the
        // transaction, because captured locals must be effectively final.
        String[] state = new String[1];
        new Transaction("start")
        {
            @Override
            protected void run() throws Rollback
            {
                new LifeCycle().preConfigurationInitialize();
                state[0] = System.getProperty(Service.JMX_STATE_PROPERTY);
                // The rollback is thrown on purpose so the service has to be shut down.
                throw new Rollback();
            }
        }.execute();
        assertEquals("Started", state[0]);
        assertNull(System.getProperty(Service.JMX_STATE_PROPERTY));
        assertNull(System.getProperty(Service.JMX_URL_PROPERTY));
    }
}
