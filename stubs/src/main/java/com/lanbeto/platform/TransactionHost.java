// Stand-in for the node's native runtime: serves Transaction's natives.
package com.lanbeto.platform;

import com.lanbeto.platform.standin.Transactions;

final class TransactionHost
{
    static boolean isActive()
    {
        return Transactions.isActive();
    }

    static boolean begin(String name)
    {
        return Transactions.begin(name);
    }

    static void commit()
    {
        Transactions.commit();
    }

    static void abort()
    {
        Transactions.abort();
    }
}
