/*
 * Checks the high-availability notifiers against events raised through Cluster. A NodeNotifier
 * subclass logs its active and unavailable calls as node E joins and leaves. Recorder is a
 * DeltaNotifier bound to a managed type name; it logs create, update and delete deliveries by
 * reading an int from each delta stream. Each test deletes its notifier in a finally block. The
 * last test shows that a notifier for an unknown type cannot be constructed.
 */
package com.lanbeto.platform.highavailability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbeto.platform.CDRInputStream;
import com.lanbeto.platform.ManagedClassError;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.standin.Cluster;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NotifierTest
{
    @Managed
    static class Account
    {
    }

    static class Recorder extends DeltaNotifier
    {
        /**
         * Events in arrival order, compared as a whole list by the delta test.
         */
        final List<String> m_events = new ArrayList<>();

        Recorder(String managedType)
        {
            super(managedType);
        }

        @Override
        public void onCreate(CDRInputStream newDelta)
        {
            m_events.add("create " + newDelta.getTypeName() + " " + read(newDelta));
        }

        @Override
        public void onDelete(CDRInputStream oldDelta)
        {
            m_events.add("delete " + read(oldDelta));
        }

        @Override
        public void onUpdate(CDRInputStream updateOldDelta, CDRInputStream updateNewDelta)
        {
            m_events.add("update " + read(updateOldDelta) + ">" + read(updateNewDelta));
        }

        /**
         * Wraps IOException in UncheckedIOException because the overridden callbacks declare no
         * checked exceptions.
         */
        private static int read(CDRInputStream delta)
        {
            try
            {
                return delta.readInt();
            }
            catch (IOException ex)
            {
                throw new UncheckedIOException(ex);
            }
        }
    }

    private static byte[] data(int value)
    {
        // Four bytes with the value in the last one; the test expects readInt to return it, giving
        // 1 for data(1) and 2 for data(2).
        return new byte[] {0, 0, 0, (byte) value};
    }

    @Test
    void nodeNotifierHearsNodesJoinAndLeave()
    {
        List<String> events = new ArrayList<>();
        NodeNotifier notifier = new NodeNotifier()
        {
            @Override
            protected void active(String nodeName)
            {
                events.add("active " + nodeName);
            }

            @Override
            protected void unavailable(String nodeName)
            {
                events.add("unavailable " + nodeName);
            }
        };
        try
        {
            // Joining and then leaving must produce exactly one active and one unavailable call,
            // in that order.
            Cluster.join("E");
            Cluster.leave("E");
            assertEquals(List.of("active E", "unavailable E"), events);
        }
        finally
        {
            ManagedObject.delete(notifier);
        }
    }

    @Test
    void deltaNotifierGetsTheChangesOfItsType()
    {
        String type = Account.class.getName();
        Recorder recorder = new Recorder(type);
        try
        {
            // null marks the side that does not exist: no old delta on create and no new delta on
            // delete.
            Cluster.deliver(type, Cluster.Create, null, data(1));
            Cluster.deliver(type, Cluster.Update, data(1), data(2));
            Cluster.deliver(type, Cluster.Delete, data(2), null);
            // Only the create entry includes the type name, taken from the new delta; update shows
            // old>new as read from the two streams.
            assertEquals(List.of("create " + type + " 1", "update 1>2", "delete 2"),
                         recorder.m_events);
        }
        finally
        {
            ManagedObject.delete(recorder);
        }
    }

    @Test
    void unknownTypeFailsConstruction()
    {
        // The transaction takes back the notifier that failed to construct.
        assertThrows(ManagedClassError.class, () -> new Transaction()
        {
            @Override
            protected void run()
            {
                // The type name matches no managed class, so construction is expected to throw
                // ManagedClassError, which execute passes on to assertThrows.
                new Recorder("no.such.Type");
            }
        }.execute());
    }
}
