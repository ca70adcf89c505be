/*
 * Checks the order of TransactionNotifier callbacks by recording them in the shared s_calls list,
 * which each test clears first. Recorder notifiers created inside a transaction log prepare and
 * commit on success. On rollback they log whether the transaction is still active and whether they
 * were created in it. The run helper wraps a body in a Transaction; nesting it shows an inner
 * transaction joining the outer one rather than committing alone.
 */
package com.lanbeto.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.swbuiltin.ObjectServices;
import com.lanbeto.platform.swbuiltin.TransactionNotifier;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransactionTest
{
    /**
     * Static so that Recorder, a static nested class, can reach it; because it outlives a test,
     * each test clears it first.
     */
    static final List<String> s_calls = new ArrayList<>();

    static class Recorder extends TransactionNotifier
    {
        @Override
        public void onPrepare()
        {
            s_calls.add("prepare");
        }

        @Override
        public void onCommit()
        {
            s_calls.add("commit");
        }

        @Override
        public void onRollback()
        {
            // the transaction is still current, with this notifier created in it
            s_calls.add("rollback " + (Transaction.isActive()
                                       && ObjectServices.createdInTransaction(this)));
        }
    }

    private static void run(Runnable body)
    {
        new Transaction("test")
        {
            @Override
            protected void run() throws Rollback
            {
                body.run();
            }
        }.execute();
    }

    @Test
    void commitCallsPrepareThenCommit()
    {
        s_calls.clear();
        run(() ->
        {
            assertTrue(Transaction.isActive());
            new Recorder();
            // a nested transaction joins the outer one
            run(Recorder::new);
            assertTrue(Transaction.isActive());
        });
        // The outer recorder and the one from the nested run both get prepare before either gets
        // commit, so one commit covers both.
        assertEquals(List.of("prepare", "prepare", "commit", "commit"), s_calls);
        assertFalse(Transaction.isActive());
    }

    @Test
    void rollbackOrExceptionCallsOnRollbackInTheTransaction()
    {
        s_calls.clear();
        new Transaction()
        {
            @Override
            protected void run() throws Rollback
            {
                new Recorder();
                throw new Rollback();
            }
        }.execute();
        // An exception other than Rollback is expected to roll the transaction back and then reach
        // the caller of execute.
        assertThrows(IllegalStateException.class, () -> run(() ->
        {
            new Recorder();
            throw new IllegalStateException("fails");
        }));
        assertEquals(List.of("rollback true", "rollback true"), s_calls);
        assertFalse(Transaction.isActive());
    }
}
