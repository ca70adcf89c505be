// Stand-in for the node's native runtime: TransactionNotifier's own callbacks, which do nothing.
package com.lanbeto.platform.swbuiltin;

final class TransactionNotifierHost
{
    static void onPrepare(TransactionNotifier self)
    {
    }

    static void onCommit(TransactionNotifier self)
    {
    }

    static void onRollback(TransactionNotifier self)
    {
    }
}
