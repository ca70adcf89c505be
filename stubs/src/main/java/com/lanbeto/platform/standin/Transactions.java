// Stand-in for the node's native runtime: transactions bound to the thread. A TransactionNotifier
// created in one gets onPrepare and onCommit when it commits, or onRollback when it rolls back,
// while the transaction is still current; the rollback then takes back the objects created and
// deleted in it. An ObjectNotifier created, deleted or modified in one gets inTransaction when it
// commits.
package com.lanbeto.platform.standin;

import com.lanbeto.platform.disteng.DEPartitionManagerHost;
import com.lanbeto.platform.swbuiltin.ObjectNotifier;
import com.lanbeto.platform.swbuiltin.TransactionNotifier;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Transactions
{
    private static final class Transaction
    {
        final String m_name;
        final List<Object> m_created = new ArrayList<>();
        final List<Object> m_deleted = new ArrayList<>();
        final List<Object> m_modified = new ArrayList<>();
        final List<TransactionNotifier> m_notifiers = new ArrayList<>();
        final List<Runnable> m_undo = new ArrayList<>();

        Transaction(String name)
        {
            m_name = name;
        }
    }

    private static final ThreadLocal<Transaction> s_current = new ThreadLocal<>();

    /** Starts a transaction, or joins the thread's; true when this call started it. */
    public static boolean begin(String name)
    {
        if (s_current.get() != null)
        {
            return false;
        }
        s_current.set(new Transaction(name));
        return true;
    }

    public static boolean isActive()
    {
        return s_current.get() != null;
    }

    public static String name()
    {
        return isActive() ? s_current.get().m_name : null;
    }

    public static void commit()
    {
        Transaction tx = s_current.get();
        if (tx == null)
        {
            return;
        }
        try
        {
            Set<Object> touched = new LinkedHashSet<>(tx.m_created);
            touched.addAll(tx.m_deleted);
            touched.addAll(tx.m_modified);
            for (Object object : touched)
            {
                if (object instanceof ObjectNotifier)
                {
                    ((ObjectNotifier) object).inTransaction(object);
                }
            }
            for (TransactionNotifier notifier : tx.m_notifiers)
            {
                notifier.onPrepare();
            }
        }
        catch (RuntimeException | Error ex)
        {
            abort();
            throw ex;
        }
        s_current.remove();
        for (TransactionNotifier notifier : tx.m_notifiers)
        {
            notifier.onCommit();
        }
    }

    public static void abort()
    {
        Transaction tx = s_current.get();
        if (tx == null)
        {
            return;
        }
        try
        {
            for (TransactionNotifier notifier : tx.m_notifiers)
            {
                notifier.onRollback();
            }
        }
        finally
        {
            rollBack(tx);
        }
    }

    private static void rollBack(Transaction tx)
    {
        s_current.remove();
        for (Object object : tx.m_created)
        {
            ObjectStore.remove(object);
        }
        for (Object object : tx.m_deleted)
        {
            if (!tx.m_created.contains(object))
            {
                ObjectStore.restore(object);
            }
        }
        for (int i = tx.m_undo.size() - 1; i >= 0; i--)
        {
            tx.m_undo.get(i).run();
        }
    }

    /** Registers work that a rollback of the thread's transaction undoes. */
    public static void onRollback(Runnable undo)
    {
        if (isActive())
        {
            s_current.get().m_undo.add(undo);
        }
    }

    public static boolean createdInTransaction(Object object)
    {
        return isActive() && s_current.get().m_created.contains(object);
    }

    public static boolean deletedInTransaction(Object object)
    {
        return isActive() && s_current.get().m_deleted.contains(object);
    }

    static void created(Object object)
    {
        DEPartitionManagerHost.count(object, Cluster.Create);
        Transaction tx = s_current.get();
        if (tx == null)
        {
            return;
        }
        tx.m_created.add(object);
        if (object instanceof TransactionNotifier)
        {
            tx.m_notifiers.add((TransactionNotifier) object);
        }
    }

    public static boolean modifiedInTransaction(Object object)
    {
        return isActive() && s_current.get().m_modified.contains(object);
    }

    static void modified(Object object)
    {
        if (!modifiedInTransaction(object))
        {
            DEPartitionManagerHost.count(object, Cluster.Update);
            s_current.get().m_modified.add(object);
        }
    }

    static void deleted(Object object)
    {
        DEPartitionManagerHost.count(object, Cluster.Delete);
        if (isActive())
        {
            s_current.get().m_deleted.add(object);
        }
    }

    private Transactions()
    {
    }
}
