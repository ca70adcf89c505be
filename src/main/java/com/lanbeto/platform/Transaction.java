package com.lanbeto.platform;

/**
 * A unit of work on managed objects. execute() runs run() in a transaction bound to the thread;
 * inside another transaction it joins that one.
 */
public abstract class Transaction
{
    /**
     * Thrown by run() to roll the transaction back.
     */
    public static class Rollback extends Exception
    {
        private static final long serialVersionUID = 1L;
    }

    public Transaction()
    {
        this("");
    }

    public Transaction(String name)
    {
        m_name = name;
    }

    /**
     * The work done in the transaction.
     * @throws Rollback to roll the transaction back
     */
    protected abstract void run() throws Rollback;

    /**
     * Runs run() in a transaction: commits when it returns, rolls back when it throws Rollback or
     * any exception, and rethrows the exception.
     */
    public final void execute()
    {
        boolean outermost = begin(m_name);
        try
        {
            run();
        }
        catch (Rollback ex)
        {
            abort();
            return;
        }
        catch (RuntimeException | Error ex)
        {
            abort();
            throw ex;
        }
        if (outermost)
        {
            commit();
        }
    }

    /**
     * @return true if the thread is in a transaction
     */
    public static native boolean isActive();

    // Starts a transaction, or joins the thread's; true when this one started it.
    private static native boolean begin(String name);

    private static native void commit();

    private static native void abort();

    private final String m_name;
}
