/*
 * Tests EngineServices and ObjectServices against settings in system properties, the Node, the
 * object store and transactions. s_events is a shared list: the Component terminate callback and a
 * replacement Node.s_exit hook both append to it, so one test can check the order in which stop
 * runs them. Account is a managed notifier whose fields hold an enum, a reference, a date and
 * arrays for the string round trip. Its inTransaction callback stores in m_notified the object it
 * was given. deleteObjects removes every Account after each test, and the engine test restores the
 * properties, the exit hook and the authenticator set in a finally block.
 */
package com.lanbeto.platform.swbuiltin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.component.Notifier;
import com.lanbeto.platform.standin.BuiltinAuthenticator;
import com.lanbeto.platform.standin.Node;
import com.lanbeto.platform.standin.ObjectStore;
import com.lanbeto.platform.standin.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.IntConsumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EngineServicesTest
{
    /**
     * Static so callbacks on objects the test never constructs itself can still append to it.
     */
    static final List<String> s_events = new ArrayList<>();

    /**
     * Named in the Components setting below; its terminate callback records "terminated" when the
     * node stops.
     */
    static class Component extends Notifier
    {
        @Override
        protected void postConfigurationTerminate()
        {
            s_events.add("terminated");
        }
    }

    enum Grade { Gold, Silver }

    /**
     * inTransaction stores its argument in m_notified, which the tests compare with assertSame to
     * see which object was notified.
     */
    static class Account extends ObjectNotifier
    {
        final String m_owner;
        EngineServices.ThrottleState m_state;
        long m_balance;
        Account m_next;
        Date m_opened;
        Grade[] m_grades;
        long[] m_limits;
        transient Object m_notified;

        Account(String owner)
        {
            m_owner = owner;
        }

        @Override
        public void inTransaction(Object t)
        {
            m_notified = t;
        }
    }

    @AfterEach
    void deleteObjects()
    {
        // Accounts stay in the object store after a test, including copies made by stringToObject,
        // so every one in the extent is deleted.
        ObjectStore.extent(Account.class).forEach(ManagedObject::delete);
    }

    @Test
    void engineServicesAnswerFromTheSettingsAndStopEndsTheNode()
    {
        // A clone, so that setProperties in the finally block puts back exactly the earlier set
        // and drops the four settings added here.
        Properties properties = (Properties) System.getProperties().clone();
        // The authenticators present before the node starts; any found later that are not in this
        // list are deleted in the finally block.
        List<BuiltinAuthenticator> authenticators = ObjectStore.extent(BuiltinAuthenticator.class);
        IntConsumer exit = Node.s_exit;
        try
        {
            System.setProperty(Settings.EngineName, "e1");
            System.setProperty(Settings.NodeName, "n1");
            System.setProperty(Settings.EngineInstance, "2");
            System.setProperty(Settings.Components, Component.class.getName());
            assertEquals("e1", EngineServices.getEngineName());
            assertEquals("n1", EngineServices.getNodeName());
            assertEquals(2, EngineServices.getEngineInstance());
            EngineServices.enableAbortTestMode();
            EngineServices.disableAbortTestMode();
            // The throttle state must read the same through both calls.
            assertEquals(EngineServices.throttle(), EngineServices.getThrottleState());

            s_events.clear();
            Node.start();
            // Replaces the node's exit hook; it records the exit code and whether isStopping is
            // still true when exit is called.
            Node.s_exit = code -> s_events.add("exit " + code + " " + EngineServices.isStopping());
            EngineServices.stop(3);
            // Components are terminated before exit is called with code 3 while stopping is in
            // progress; once stop returns, the node is no longer started and the stopping flag is
            // reset.
            assertEquals(List.of("terminated", "exit 3 true"), s_events);
            assertFalse(Node.isStarted());
            assertFalse(EngineServices.isStopping());
        }
        finally
        {
            Node.s_exit = exit;
            // Stopped again here so a failed assertion before the stop still leaves no node
            // running.
            Node.stop();
            System.setProperties(properties);
            ObjectStore.extent(BuiltinAuthenticator.class).stream()
                .filter(a -> !authenticators.contains(a)).forEach(ManagedObject::delete);
        }
    }

    @Test
    void objectServicesAnswerFromTheStoreAndTheTransactionAndNotifyAtCommit()
    {
        // Both accounts exist before the transaction, so they count as neither created nor
        // modified in it until changed.
        Account existing = new Account("old");
        Account kept = new Account("kept");
        new Transaction("objects")
        {
            @Override
            protected void run()
            {
                Account created = new Account("new");
                ManagedObject.delete(existing);
                // An object made inside the transaction counts as both created and modified.
                assertTrue(ObjectServices.createdInTransaction(created));
                assertFalse(ObjectServices.createdInTransaction(kept));
                assertTrue(ObjectServices.deletedInTransaction(existing));
                assertFalse(ObjectServices.deletedInTransaction(kept));
                assertTrue(ObjectServices.modifiedInTransaction(created));
                assertFalse(ObjectServices.modifiedInTransaction(kept));
                // Writing a field inside the transaction marks kept as modified.
                kept.m_balance = 1;
                assertTrue(ObjectServices.modifiedInTransaction(kept));
                // An object that is not managed is reported as deleted instead of being refused.
                assertTrue(ObjectServices.deletedInTransaction("unmanaged"));
            }
        }.execute();
        // At commit, the modified account and the deleted account each get inTransaction with
        // themselves as the argument.
        assertSame(kept, kept.m_notified);
        assertSame(existing, existing.m_notified);

        kept.m_state = EngineServices.ThrottleState.Stall;
        kept.m_balance = 12;
        // The nested owner holds & and < so the text form must carry those characters unchanged.
        kept.m_next = new Account("a&b<c");
        kept.m_opened = new Date(5);
        kept.m_grades = new Grade[] {Grade.Silver, null};
        kept.m_limits = new long[0];
        // The string round trip builds a new Account graph and carries the enum, the long, the
        // nested reference, the date, the null array entry and the empty array.
        Account copy = (Account) ObjectServices.stringToObject(ObjectServices.objectToString(kept));
        assertNotSame(kept, copy);
        assertEquals("kept", copy.m_owner);
        assertEquals(EngineServices.ThrottleState.Stall, copy.m_state);
        assertEquals(12, copy.m_balance);
        assertEquals("a&b<c", copy.m_next.m_owner);
        assertEquals(new Date(5), copy.m_opened);
        assertArrayEquals(kept.m_grades, copy.m_grades);
        assertArrayEquals(kept.m_limits, copy.m_limits);
        // Both the copy and its nested account are in the object store.
        assertTrue(ObjectStore.contains(copy) && ObjectStore.contains(copy.m_next));

        // runObjectNotifier calls the copy's own inTransaction with the copy itself.
        ObjectServices.runObjectNotifier(copy);
        assertSame(copy, copy.m_notified);
    }

    @Test
    void objectServicesRefuseUnmanagedObjectsAndNonSingletons()
    {
        // Unlike deletedInTransaction, these calls refuse an object that is not managed.
        assertThrows(IllegalArgumentException.class, () -> ObjectServices.createdInTransaction("x"));
        assertThrows(IllegalArgumentException.class, () -> ObjectServices.flush("x"));
        Account only = new Account("only");
        // flush accepts an Account while it is the only one in the extent; once a second exists,
        // the same call is refused.
        ObjectServices.flush(only);
        new Account("second");
        assertThrows(IllegalArgumentException.class, () -> ObjectServices.flush(only));
    }

    @Test
    void transactionNotifiersOwnCallbacksDoNothing()
    {
        // An array, so the anonymous transaction body can hand back the notifier it created.
        TransactionNotifier[] committed = new TransactionNotifier[1];
        new Transaction()
        {
            @Override
            protected void run()
            {
                committed[0] = new TransactionNotifier();
            }
        }.execute();
        // A notifier created in a rolled-back transaction does not stay; the one created in the
        // committed transaction does. Neither transaction fails because of the notifier's own
        // callbacks.
        new Transaction()
        {
            @Override
            protected void run() throws Rollback
            {
                new TransactionNotifier();
                throw new Rollback();
            }
        }.execute();
        assertTrue(ObjectStore.contains(committed[0]));
        ManagedObject.delete(committed[0]);
    }
}
